package com.dramerio.tmelib.internal.advertising.nativeads;

/**
 * Told when one native provider has loaded its ad (not yet shown), or failed.
 */
public interface NativeViewListener {
    /**
     * The ad is not yet in the container; the receiver calls showLoadedNative.
     */
    void onLoaded(NativeAdapterBase ad);

    void onError(int position, NativeError error);
}
