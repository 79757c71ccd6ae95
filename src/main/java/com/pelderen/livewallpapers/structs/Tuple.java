package com.pelderen.livewallpapers.structs;

/**
 * Three floats handed to the renderer as one value, e.g. a hue as h, s, v.
 */
public class Tuple {
    /**
     * Gson fills these by name from hue_changer_data, so the JSON keys must be x, y and z.
     */
    public float x;
    public float y;
    public float z;

    public Tuple(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
