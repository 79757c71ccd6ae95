package com.dramerio.tmelib;

import android.view.ViewGroup;

/**
 * One banner request: the settings location to read its ids from, the container the banner
 * replaces the content of, and the callback.
 */
public class TmeBannerConfig {
    /**
     * Selects the id list under "banners"; a location missing there ends in onError.
     */
    private String location;
    /**
     * Must be set before loadBanner; it is handed to every banner tried.
     */
    private ViewGroup container;
    /**
     * May stay null; the activity then only reports to the events listener.
     */
    private TmeBannerCallback callback;

    /**
     * Each setter returns this, so a request can be built in one chain.
     */
    public TmeBannerConfig setLocation(String location) {
        this.location = location;
        return this;
    }

    public TmeBannerConfig setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public TmeBannerConfig setCallback(TmeBannerCallback callback) {
        this.callback = callback;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public TmeBannerCallback getCallback() {
        return callback;
    }
}
