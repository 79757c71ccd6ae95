/*
 * Parses the bundled hue choices from a raw resource into a HueChangerData with Gson. Any read
 * failure is rethrown unchecked.
 */
package com.pelderen.livewallpaper;

import android.content.Context;

import com.google.gson.Gson;
import com.pelderen.livewallpaper.tb_wallpaper.R;
import com.pelderen.livewallpapers.structs.HueChangerData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the app's bundled configuration files.
 */
public class ConfigUtils {

    /**
     * The bundled hue choices (res/raw/hue_changer_data), one per list_hue_entries entry.
     */
    public static HueChangerData loadHueChangerData(Context context) {
        // try-with-resources closes the reader, and with it the resource stream, on both the
        // return path and the error path. The bytes are decoded as UTF-8.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.hue_changer_data), "UTF-8")) {
            return new Gson().fromJson(reader, HueChangerData.class);
        } catch (IOException e) {
            // The checked IOException becomes an IllegalStateException named after the resource,
            // so callers need no throws clause.
            throw new IllegalStateException("hue_changer_data", e);
        }
    }
}
