package com.pelderen.livewallpaper;

/**
 * A 2D position, e.g. the pivot of a clock hand in its texture.
 */
public class Vec2 {
    public float x;
    public float y;

    /**
     * Any float is accepted; no range is checked here.
     */
    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
