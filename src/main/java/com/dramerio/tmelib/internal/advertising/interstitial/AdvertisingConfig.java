package com.dramerio.tmelib.internal.advertising.interstitial;

/**
 * What one interstitial reports to its manager.
 */
public interface AdvertisingConfig {
    void onAdLoaded(String provider);

    void onAdFailed(String provider, String placementName);

    void onAdShown(String provider, String placementName);

    /**
     * Carries the provider, unlike InterstitialListener.onAdClosed.
     */
    void onAdClosed(String provider, String placementName);
}
