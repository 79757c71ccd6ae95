package com.pelderen.livewallpapers.structs;

/**
 * Hue choices for the renderer: color_values[i] is choice i as (h, s, v); speeds are the bundled
 * hue cycling speeds and are empty for store hues.
 */
public class HueChangerData {
    public float[] speeds;
    /**
     * Gson fills these by field name from hue_changer_data; a missing key leaves the field null.
     */
    public Tuple[] color_values;
}
