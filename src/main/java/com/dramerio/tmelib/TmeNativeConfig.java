package com.dramerio.tmelib;

import android.view.ViewGroup;

/**
 * One native ad request: the settings location to read its ids from and the container the ad is
 * shown in.
 */
public class TmeNativeConfig {
    private String location;
    private ViewGroup container;

    public TmeNativeConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeNativeConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public ViewGroup getContainer() {
        return container;
    }
}
