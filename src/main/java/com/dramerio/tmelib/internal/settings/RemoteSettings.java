package com.dramerio.tmelib.internal.settings;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The settings document of one activity: where it is fetched from and, once SettingsManager has
 * loaded it, its parsed content. The nested classes are the document's shape, read with Gson:
 * <pre>
 * { "interstitials": { "providers": [ {"name", "unitId", "priority", "priorityIncrement"} ],
 *                      "placements": [ {"name", "providers": [names], "preferredProvider"} ] },
 *   "banners": { location: [ placement ids, tried in order ] },
 *   "natives": { location: [ placement ids, tried in order ] },
 *   "custom": { the app's own settings, read into the class given to TmeLib } }
 * </pre>
 */
public class RemoteSettings {
    /**
     * Used for both connecting and reading, and the read limit applies to each blocking read, so a
     * slow server can take longer than 10 s in total.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    public static class SettingsSnapshot {
        public InterstitialSettings interstitials;
        public Map<String, List<String>> banners;
        public Map<String, List<String>> natives;
        public JsonObject custom;
    }

    public static class InterstitialSettings {
        public List<ProviderSetting> providers;
        public List<PlacementSetting> placements;
    }

    /**
     * One interstitial network; the lowest priority shows first, and each show adds
     * priorityIncrement to it.
     */
    public static class ProviderSetting {
        public String name;
        public String unitId;
        public int priority;
        public int priorityIncrement;
    }

    /**
     * One place in the app that shows interstitials, with the providers allowed there.
     */
    public static class PlacementSetting {
        public String name;
        public List<String> providers;
        public String preferredProvider;
    }

    private final String address;
    /**
     * Package-private and null until SettingsManager.load sets it on the main thread, just before
     * its callback.
     */
    SettingsSnapshot snapshot;

    public RemoteSettings(String address) {
        this.address = address;
    }

    /**
     * Reads the document; null when there is no address or the server cannot be had. Blocks, so
     * it runs off the main thread.
     */
    String download() {
        // A null address gives null, which makes SettingsManager fall back to the kept document.
        if (address == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status other than 200, even another 2xx, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("TMESettings", address + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the whole body until the end of the stream, 8 KiB at a time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w("TMESettings", "cannot fetch " + address + ": " + e);
            return null;
        } finally {
            // Runs on every path, including the status and IOException returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
