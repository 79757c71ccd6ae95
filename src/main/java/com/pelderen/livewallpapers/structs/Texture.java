package com.pelderen.livewallpapers.structs;

import android.graphics.Bitmap;

/**
 * An image as the renderer takes it: width, height and ARGB pixels row by row.
 */
public class Texture {
    public final int width;
    public final int height;
    public final int[] pixels;

    public Texture(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    /**
     * Returns null for a missing bitmap.
     */
    public static Texture fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel: a 1080x1920 bitmap takes 2,073,600 ints, about 8 MB.
        int[] pixels = new int[w * h];
        // The stride equals the width, so rows are packed with no padding.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new Texture(w, h, pixels);
    }
}
