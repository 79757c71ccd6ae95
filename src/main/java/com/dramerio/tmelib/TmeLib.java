package com.dramerio.tmelib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Entry point of the library: the app calls init once from its Application with a Config, and
 * every TmeAppCompatActivity reads it from here.
 */
public class TmeLib {
    private static final String PREFERENCES = "tmelib";
    private static final String KEY_ADS_ENABLED = "ads_enabled";

    private static Context sContext;
    private static Config sConfig;

    /**
     * What the app gives the library: its theme id, the class its custom settings are read into,
     * the listener that receives every ad event, and the address of the settings document.
     */
    public static class Config {
        public final int themeId;
        public final Class<? extends TmeCustomSettings> customSettingsClass;
        public final TmeAdvertisingEventsListener eventsListener;
        public final String settingsUrl;

        public Config(int themeId,
                      Class<? extends TmeCustomSettings> customSettingsClass,
                      TmeAdvertisingEventsListener eventsListener,
                      String settingsUrl) {
            this.themeId = themeId;
            this.customSettingsClass = customSettingsClass;
            this.eventsListener = eventsListener;
            this.settingsUrl = settingsUrl;
        }
    }

    public static void init(Context context, Config config) {
        // Keeps the application context, so the static field holds no activity.
        sContext = context.getApplicationContext();
        // Until init runs this stays null; activities then use a do-nothing listener, no settings
        // address and no custom settings.
        sConfig = config;
    }

    public static Config getConfig() {
        return sConfig;
    }

    /**
     * True until the app turns ads off (the ad removal purchase); the flag is kept in preferences,
     * so it lasts across starts.
     */
    public static boolean areAdsEnabledGlobally() {
        // Defaults to true, so ads show until setAdsEnabledGlobally(false) is called.
        return preferences().getBoolean(KEY_ADS_ENABLED, true);
    }

    public static void setAdsEnabledGlobally(boolean enabled) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        preferences().edit().putBoolean(KEY_ADS_ENABLED, enabled).apply();
    }

    private static SharedPreferences preferences() {
        // Every ads check goes through here, so banner and native loads throw when init was never
        // called.
        if (sContext == null) {
            throw new IllegalStateException("TmeLib.init was not called");
        }
        return sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
