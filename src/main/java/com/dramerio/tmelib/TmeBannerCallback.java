package com.dramerio.tmelib;

/**
 * Told when a banner request ends: onReady once a banner fills the container, onError when every
 * provider failed.
 */
public interface TmeBannerCallback {
    void onReady();

    /**
     * Also comes when ads are off or the location has no placement ids.
     */
    void onError();
}
