package com.dramerio.tmelib.internal.advertising.banners;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
 * One provider's banner for one placement id, shown in the container once loaded. position is the
 * provider's place in the location's list, so a failure can move on to the next one.
 */
public abstract class BannerAdapterBase {
    public enum BannerState {
        none,
        loading,
        loaded,
        failed
    }

    protected final String name;
    protected final ViewGroup container;
    protected final Activity activity;
    protected final String placement;
    /**
     * Returned in BannerListener.onError, and the caller moves on to position + 1.
     */
    protected final int position;
    protected final BannerListener listener;
    /**
     * Starts at none; subclasses move it through loading to loaded or failed.
     */
    protected BannerState state = BannerState.none;

    protected BannerAdapterBase(String name, ViewGroup container, Activity activity, String placement,
                                int position, BannerListener listener) {
        this.name = name;
        this.container = container;
        this.activity = activity;
        this.placement = placement;
        this.position = position;
        this.listener = listener;
    }

    /**
     * Must end in exactly one of listener.onLoaded or listener.onError; the caller's chain
     * advances only through onError.
     */
    public abstract void load();

    public abstract void showLoadedBanner();

    protected void onAdLoaded() {
        Log.d("TMEBanner", name + " loaded " + placement);
    }

    public String getName() {
        return name;
    }
}
