package com.dramerio.tmelib.internal.advertising.banners;

import com.dramerio.tmelib.internal.advertising.nativeads.NativeError;

/**
 * Told when one banner provider has loaded (and shows) its banner, or failed.
 */
public interface BannerListener {
    void onLoaded(BannerAdapterBase banner);

    /**
     * position is the failed provider's own; the caller adds one.
     */
    void onError(int position, NativeError error);
}
