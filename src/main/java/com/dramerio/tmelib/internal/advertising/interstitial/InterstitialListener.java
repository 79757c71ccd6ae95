package com.dramerio.tmelib.internal.advertising.interstitial;

/**
 * What an InterstitialManager reports to its activity; onReady comes once, when the ad for the
 * "open" placement has loaded or no ad is loading any more.
 */
public interface InterstitialListener {
    /**
     * TmeAppCompatActivity also treats a missing manager, or one with every load idle, as ready.
     */
    void onReady();

    void onAdLoaded(String provider);

    void onAdFailed(String provider, String placementName);

    void onAdShown(String provider, String placementName);

    /**
     * Gets only the placement name, not the provider.
     */
    void onAdClosed(String placementName);
}
