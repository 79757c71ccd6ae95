/*
 * Describes the JSON shape of the app's custom settings for Gson. Each @SerializedName gives the
 * key a field is read from, so a top-level "store-data" object holds lists of backgrounds, clock
 * hand sets and particles, next to promoted themes and two feature flags. Other pages read these
 * objects: the hue page turns a background's hues into colour tuples, and the clock hand page
 * loads each hand's image and stores its position.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import com.google.gson.annotations.SerializedName;
import com.dramerio.tmelib.TmeCustomSettings;

import java.io.Serializable;
import java.util.List;

public class CustomSettings extends TmeCustomSettings {

    public static class StoreData {

        public static class Background implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * One colour variant of a background; the hue page builds an h, s, v tuple from it and
             * shows its name and preview on a card.
             */
            static class Hue implements Serializable {
                private static final long serialVersionUID = 1L;
                @SerializedName("h") public float h;
                @SerializedName("s") public float s;
                @SerializedName("v") public float v;
                @SerializedName("preview") public String preview;
                @SerializedName("name") public String name;
            }
            @SerializedName("name") public String name;
            @SerializedName("preview") public String preview;
            @SerializedName("url") public String url;
            @SerializedName("hues") public List<Hue> hueList;
        }
        public static class ClockHands implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * One hand image; the clock hand page saves x and y with the loaded texture as that
             * hand's position.
             */
            public static class Hand implements Serializable {
                private static final long serialVersionUID = 1L;
                /**
                 * Read from the JSON key "file", not "url"; the clock hand page passes it to
                 * Picasso.
                 */
                @SerializedName("file") public String url;
                @SerializedName("x") public float x;
                @SerializedName("y") public float y;
            }

            @SerializedName("name") public String name;
            @SerializedName("preview") public String preview;
            /**
             * The keys "hour", "min" and "sec" map to the three hands, and each is downloaded
             * separately when a set is tapped.
             */
            @SerializedName("hour") public Hand hour;
            @SerializedName("min") public Hand minute;
            @SerializedName("sec") public Hand second;
        }
        public static class Particle implements Serializable {
            private static final long serialVersionUID = 2L;
            @SerializedName("preview") public String preview;
            @SerializedName("type") public String typeName;
            @SerializedName("name") public String name;
            @SerializedName("images") public List<String> imageList;
        }

        @SerializedName("background")  public List<Background> bgList;
        @SerializedName("clock_hands") public List<ClockHands> handsList;
        @SerializedName("particles")   public List<Particle> particleList;
    }

    /**
     * Null when the JSON has no "store-data"; the clock hand page checks this before reading
     * handsList.
     */
    @SerializedName("store-data") public StoreData storeData;
    @SerializedName("promoted-themes") public List<PromotedThemesResponse> promotedThemes;
    @SerializedName("show_weather_curtain") public boolean showWeatherCurtain;
    @SerializedName("show_designer_fragment") public boolean showDesignerFragment;

}
