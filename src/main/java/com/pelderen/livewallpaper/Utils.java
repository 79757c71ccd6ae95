package com.pelderen.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpapers.structs.Texture;

/**
 * Shared helpers: preferences, casts, and the hand-off of the chosen background, clock hands,
 * hue and touch settings to the renderer (Native).
 */
public class Utils {
    /**
     * Preference keys kept by this class. The three toggles use resource-string keys instead:
     * key_water, key_autodrop and key_touch.
     */
    public static final String KEY_BACKGROUND = "current_background";
    public static final String KEY_CLOCK_HANDS = "current_clock_hands";
    public static final String KEY_HUE = "current_hue";
    public static final String KEY_AUTODROP_NR = "autodrop_nr";
    public static final int DEFAULT_AUTODROP_NR = 3;

    /**
     * Filled from preferences by loadCurrentBackground at app start and replaced by every
     * saveBackground that has a texture.
     */
    private static CustomSettings.StoreData.Background sCurrentBackground;

    /**
     * Returns null both for a null object and for an object of another type, so it never throws
     * ClassCastException.
     */
    public static <T> T castOrNull(Object object, Class<T> clazz) {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Hands the drawable's bitmap to the renderer as the background; returns its texture, or null
     * (and changes nothing) when there is no bitmap.
     */
    public static Texture changeBackground(Context context, BitmapDrawable drawable) {
        // A null drawable, or one without a bitmap, gives a null texture, so the renderer keeps
        // its current background.
        Texture texture = drawable == null ? null : Texture.fromBitmap(drawable.getBitmap());
        if (texture != null) {
            Native.setBackground(texture);
        }
        return texture;
    }

    /**
     * Keeps the applied background: a store Background tag becomes the current background object,
     * any other tag (the bundled card) clears it. Nothing is saved without a texture.
     */
    public static void saveBackground(Context context, Object tag, Texture texture) {
        if (texture == null) {
            return;
        }
        // Any tag that is not a store Background, null included, records the bundled background.
        sCurrentBackground = castOrNull(tag, CustomSettings.StoreData.Background.class);
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        // The key is removed rather than given a null value, so loadCurrentBackground reads it
        // back as null.
        if (sCurrentBackground == null) {
            editor.remove(KEY_BACKGROUND);
        } else {
            editor.putString(KEY_BACKGROUND, new Gson().toJson(sCurrentBackground));
        }
        editor.apply();
    }

    /**
     * The store background last applied, or null for the bundled one.
     */
    public static CustomSettings.StoreData.Background getCurrentBackgroundObject() {
        return sCurrentBackground;
    }

    /**
     * Reads back the background saved by saveBackground (called once at app start).
     */
    public static void loadCurrentBackground(Context context) {
        String json = getSharedPrefs(context).getString(KEY_BACKGROUND, null);
        // A missing key means the bundled background.
        sCurrentBackground = json == null ? null : new Gson().fromJson(json, CustomSettings.StoreData.Background.class);
    }

    public static void saveDefaultClockHands(Context context) {
        getSharedPrefs(context).edit().remove(KEY_CLOCK_HANDS).apply();
    }

    /**
     * Hands three hand images and their positions from data to the renderer and returns their
     * textures (hour, minute, second). All nulls mean the default hands and return null; a set
     * with a missing image changes nothing and returns null.
     */
    public static Texture[] changeClockHands(BitmapDrawable hour, BitmapDrawable minute, BitmapDrawable second,
                                             CustomSettings.StoreData.ClockHands data) {
        // All three null resets the renderer to its default hands. The saved name is removed
        // separately, by saveDefaultClockHands.
        if (hour == null && minute == null && second == null) {
            Native.setClockHands(null, null, null, null, null, null);
            return null;
        }
        Texture[] textures = new Texture[]{
                hour == null ? null : Texture.fromBitmap(hour.getBitmap()),
                minute == null ? null : Texture.fromBitmap(minute.getBitmap()),
                second == null ? null : Texture.fromBitmap(second.getBitmap())};
        // The positions come from data. Without data, or with any hand image missing, nothing
        // reaches the renderer and the textures built so far are dropped.
        if (data == null || textures[0] == null || textures[1] == null || textures[2] == null) {
            return null;
        }
        Native.setClockHands(textures[0], new Vec2(data.hour.x, data.hour.y),
                textures[1], new Vec2(data.minute.x, data.minute.y),
                textures[2], new Vec2(data.second.x, data.second.y));
        return textures;
    }

    /**
     * Keeps the name of the applied hand set; the textures and positions are already with the
     * renderer.
     */
    public static void saveClockHands(Context context, String name, Vec2 hourPos, Texture hour, Vec2 minutePos,
                                      Texture minute, Vec2 secondPos, Texture second) {
        // Only the name is kept. ApplyWallpaper reads it back and reports "Default" when it is
        // absent.
        getSharedPrefs(context).edit().putString(KEY_CLOCK_HANDS, name).apply();
    }

    public static void sendHueToNative(int index, SharedPreferences prefs, Context context) {
        // The choice is kept under KEY_HUE as well as being handed to the renderer.
        prefs.edit().putInt(KEY_HUE, index).apply();
        Native.setHueIndex(index);
    }

    // The toggles default to on, as the interaction cards show them.
    public static void sendToggleWaterToNative(SharedPreferences prefs, Context context) {
        Native.setWater(prefs.getBoolean(context.getString(R.string.key_water), true));
    }

    public static void sendToggleAutodropToNative(SharedPreferences prefs, Context context) {
        Native.setAutoDrop(prefs.getBoolean(context.getString(R.string.key_autodrop), true));
    }

    public static void sendAutodropNrToNative(SharedPreferences prefs, Context context) {
        // Without a saved count the renderer gets DEFAULT_AUTODROP_NR, which is 3.
        Native.setAutoDropCount(prefs.getInt(KEY_AUTODROP_NR, DEFAULT_AUTODROP_NR));
    }

    public static void sendTouchToggleToNative(SharedPreferences prefs, Context context) {
        Native.setTouch(prefs.getBoolean(context.getString(R.string.key_touch), true));
    }

    /**
     * Releases the renderer created for a preview; a null referrer is ignored.
     */
    public static void destroyRendererByReferrer(Object referrer) {
        Native.destroyRenderer(referrer);
    }
}
