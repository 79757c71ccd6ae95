/*
 * Finishes the customize flow by logging the chosen look and then asking the system for its
 * live-wallpaper chooser. applyTheme reads the current store background from Utils' static state,
 * and the clock hands name and the three toggles from default preferences. It uses the same
 * defaults as the renderer hand-off in Utils (Default, true), so the logged values match what the
 * renderer was given.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;

/**
 * Last customize step: once the progress is through, opens the system's live-wallpaper chooser.
 * Its result comes back to the activity under REQUEST_APPLY_WALLPAPER.
 */
public class ApplyWallpaper extends ApplyApp {
    /**
     * Request code sent with the chooser intent; whatever handles the activity's result must match
     * this value.
     */
    public static final int REQUEST_APPLY_WALLPAPER = 101;

    @Override
    protected void applyTheme() {
        Activity activity = getActivity();
        // With no activity there is nothing to log against or launch from, so the step does
        // nothing.
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = Utils.getSharedPrefs(activity);
        CustomSettings.StoreData.Background background = Utils.getCurrentBackgroundObject();
        // A null background object means the bundled one and is logged as Default. The clock hands
        // key holds a set's name, or is absent for the default hands.
        Analytics.tagEvent(Analytics.Event.APPLY_WALLPAPER,
                new Analytics.ParamValue(Analytics.Param.BACKGROUND, background == null ? "Default" : background.name),
                new Analytics.ParamValue(Analytics.Param.CLOCK_HANDS, prefs.getString(Utils.KEY_CLOCK_HANDS, "Default")),
                new Analytics.ParamValue(Analytics.Param.WATER_ENABLED, String.valueOf(prefs.getBoolean(activity.getString(R.string.key_water), true))),
                new Analytics.ParamValue(Analytics.Param.RAIN_ENABLED, String.valueOf(prefs.getBoolean(activity.getString(R.string.key_autodrop), true))),
                new Analytics.ParamValue(Analytics.Param.PARTICLES_ENABLED, String.valueOf(prefs.getBoolean(activity.getString(R.string.key_touch), true))));
        // On a device with no chooser the error is only logged: the wallpaper is not applied and
        // no result comes back.
        try {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), REQUEST_APPLY_WALLPAPER);
        } catch (ActivityNotFoundException e) {
            Log.e("ApplyWallpaper", "no live wallpaper chooser", e);
        }
    }
}
