/*
 * Holds one native request's fixed inputs and a state that starts at none; the base never changes
 * that state. TmeAppCompatActivity calls load and waits for onLoaded or onError on the
 * NativeViewListener. After onLoaded it empties the container and calls showLoadedNative.
 */
package com.dramerio.tmelib.internal.advertising.nativeads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
 * One provider's native ad for one placement id, inflated from layoutId into the container by
 * showLoadedNative. position is the provider's place in the location's list.
 */
public abstract class NativeAdapterBase {
    public enum NativeState {
        none,
        loading,
        loaded,
        failed
    }

    protected final String name;
    /**
     * Echoed back in onError, so the activity next tries the id at position + 1.
     */
    protected final int position;
    protected final ViewGroup container;
    protected final Activity activity;
    protected final String placement;
    protected final int layoutId;
    protected final NativeViewListener viewListener;
    protected NativeState state = NativeState.none;

    protected NativeAdapterBase(String name, int position, ViewGroup container, Activity activity,
                                String placement, int layoutId, NativeViewListener viewListener) {
        this.name = name;
        this.position = position;
        this.container = container;
        this.activity = activity;
        this.placement = placement;
        this.layoutId = layoutId;
        this.viewListener = viewListener;
    }

    public abstract void load();

    public abstract void showLoadedNative();

    /**
     * Only logs; the base never calls it itself.
     */
    protected void onAdLoaded() {
        Log.d("TMENative", name + " shown " + placement);
    }

    /**
     * Reported as the provider in onNativeLoaded.
     */
    public String getName() {
        return name;
    }
}
