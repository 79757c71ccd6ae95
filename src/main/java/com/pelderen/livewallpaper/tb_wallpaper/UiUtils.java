/*
 * Keeps three one-way flags in default preferences. Each setter writes only true through setFlag,
 * and each getter reads false until its setter has run, so no code here can clear a flag.
 * openStore opens a package's store page through the market scheme and falls back to the web page.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelderen.livewallpaper.Utils;

/**
 * Flags kept in preferences (wallpaper applied, reminders shown) and store links.
 */
public class UiUtils {
    /**
     * These strings are the stored keys themselves, so renaming one loses the flag already saved
     * under it.
     */
    private static final String KEY_WALLPAPER_APPLIED = "com.timmy.WALLPAPER_APPLIED";
    private static final String KEY_APPLY_NOTIFICATION_SHOWN = "com.timmy.APPLY_NOTIFICATION_SHOWN";
    private static final String KEY_RATE_NOTIFICATION_SHOWN = "com.timmy.RATE_NOTIFICATION_SHOWN";

    public static void setApplyWallpaper(Context context) {
        setFlag(context, KEY_WALLPAPER_APPLIED);
    }

    public static boolean isWallpaperApplied(Context context) {
        return Utils.getSharedPrefs(context).getBoolean(KEY_WALLPAPER_APPLIED, false);
    }

    public static void setShowApplyWallpaperNotification(Context context) {
        setFlag(context, KEY_APPLY_NOTIFICATION_SHOWN);
    }

    public static boolean isShowApplyWallpaperNotification(Context context) {
        return Utils.getSharedPrefs(context).getBoolean(KEY_APPLY_NOTIFICATION_SHOWN, false);
    }

    public static void setShowRateNotification(Context context) {
        setFlag(context, KEY_RATE_NOTIFICATION_SHOWN);
    }

    public static boolean isRateNotification(Context context) {
        return Utils.getSharedPrefs(context).getBoolean(KEY_RATE_NOTIFICATION_SHOWN, false);
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so a
     * getter called right after sees true.
     */
    private static void setFlag(Context context, String key) {
        Utils.getSharedPrefs(context).edit().putBoolean(key, true).apply();
    }

    /**
     * Opens the package's store page in the market app, or on the web when no market app is there.
     */
    public static void openStore(String packageName, Activity activity) {
        try {
            // When no app handles the market scheme, ActivityNotFoundException sends the call to
            // the web fallback.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // This second start is not caught, so a device that also cannot view the web address
            // throws from here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
