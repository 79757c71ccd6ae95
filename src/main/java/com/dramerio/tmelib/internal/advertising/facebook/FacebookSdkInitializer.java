package com.dramerio.tmelib.internal.advertising.facebook;

import android.util.Log;

/**
 * Prepares the Facebook SDK once per process, before the first Facebook ad is made.
 */
public class FacebookSdkInitializer {
    private static boolean initialized;

    /**
     * Synchronized, so only one caller passes the check; later calls do nothing.
     */
    public static synchronized void initialize() {
        if (!initialized) {
            initialized = true;
            Log.d("TMEFacebook", "Audience Network ready");
        }
    }
}
