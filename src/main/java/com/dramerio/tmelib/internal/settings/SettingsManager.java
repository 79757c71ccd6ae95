package com.dramerio.tmelib.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Loads settings documents and keeps the last good one in preferences, so that a start without
 * the server still has the settings it had before.
 */
public class SettingsManager {
    private static final String PREFERENCES = "tmelib_settings";
    private static final String KEY_DOCUMENT = "document";
    /**
     * One instance per process; the document kept in preferences is shared by every activity.
     */
    private static final SettingsManager INSTANCE = new SettingsManager();

    private final Gson gson = new Gson();
    /**
     * Results are delivered on the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches remote's document on a background thread, then on the main thread keeps it if it
     * parses, or falls back to the kept one, and calls back with the result (null when there is
     * neither).
     */
    public void load(Context context, final RemoteSettings remote,
                     final TmeResultCallback<RemoteSettings.SettingsSnapshot> callback) {
        // The application context, so the background thread holds no activity.
        final Context appContext = context.getApplicationContext();
        // Each load starts its own thread; nothing limits or cancels them, and the result is still
        // posted after the activity is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks for up to the connection timeouts, which is why this runs off the main
                // thread.
                final String document = remote.download();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and the preferences read also run on the main thread. The
                        // snapshot is stored before the callback, so getSettings called from
                        // inside the callback already sees it.
                        remote.snapshot = accept(appContext, document);
                        callback.onResult(remote.snapshot);
                    }
                });
            }
        }, "tmelib-settings").start();
    }

    /**
     * remote's loaded settings, or the kept document when remote has none.
     */
    public RemoteSettings.SettingsSnapshot getSettings(Context context, RemoteSettings remote) {
        if (remote != null && remote.snapshot != null) {
            return remote.snapshot;
        }
        // With a null document, accept only parses the kept one.
        return accept(context, null);
    }

    /**
     * The "custom" object of the settings read into the app's class; null when it is missing or
     * does not fit.
     */
    public <T extends TmeCustomSettings> T getCustomSettings(RemoteSettings.SettingsSnapshot settings, Class<T> type) {
        // A null type returns null, the same as when the settings or their custom object are
        // missing.
        if (settings == null || settings.custom == null || type == null) {
            return null;
        }
        try {
            // Fields absent from the object keep their Java defaults in the app's class.
            return gson.fromJson(settings.custom, type);
        } catch (JsonParseException e) {
            Log.w("TMESettings", "custom settings do not fit " + type.getName() + ": " + e);
            return null;
        }
    }

    private RemoteSettings.SettingsSnapshot accept(Context context, String document) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        RemoteSettings.SettingsSnapshot snapshot = parse(document);
        // Only a document that parses replaces the kept one, so a failed download never erases the
        // last good settings.
        if (snapshot != null) {
            // "{}" parses to a snapshot whose fields are all null and still replaces the kept
            // document.
            preferences.edit().putString(KEY_DOCUMENT, document).apply();
            return snapshot;
        }
        // null when nothing was ever kept, or when the kept document no longer parses.
        return parse(preferences.getString(KEY_DOCUMENT, null));
    }

    private RemoteSettings.SettingsSnapshot parse(String document) {
        if (document == null) {
            return null;
        }
        try {
            return gson.fromJson(document, RemoteSettings.SettingsSnapshot.class);
        } catch (JsonParseException e) {
            Log.w("TMESettings", "settings document does not parse: " + e);
            return null;
        }
    }
}
