/*
 * Defines the hooks TmeAppCompatActivity calls as each ad request moves from request, through
 * per-provider results, to its outcome. A banner or native request gives one Requested event at
 * once. Once settings are in, it gives a ProviderError for each placement id that fails, then
 * Loaded or Error. Interstitial events come from the activity's manager listener and from its
 * ReportingCallback; the activity also hands this listener to InterstitialFactory.create.
 */
package com.dramerio.tmelib;

/**
 * Receives every ad event of a TmeAppCompatActivity at its moment; each does nothing unless
 * overridden (TmeLocalyticsAdapter forwards them to analytics).
 */
public abstract class TmeAdvertisingEventsListener {
    public void onBannerRequested(TmeAppCompatActivity activity, String location) {
    }

    public void onBannerLoaded(TmeAppCompatActivity activity, String location, String provider) {
    }

    /**
     * Called once per failed placement id, before the next id is tried; provider is "facebook" in
     * every call the activity makes.
     */
    public void onBannerProviderError(TmeAppCompatActivity activity, String location, String provider) {
    }

    /**
     * The final failure: every id failed, the location had none, or ads were off.
     */
    public void onBannerError(TmeAppCompatActivity activity, String location) {
    }

    public void onNativeRequested(TmeAppCompatActivity activity, String location) {
    }

    public void onNativeLoaded(TmeAppCompatActivity activity, String location, String provider) {
    }

    public void onNativeProviderError(TmeAppCompatActivity activity, String location, String provider) {
    }

    public void onNativeError(TmeAppCompatActivity activity, String location) {
    }

    public void onInterstitialRequested(TmeAppCompatActivity activity, String location) {
    }

    /**
     * Per provider, with no location, as each interstitial loads.
     */
    public void onInterstitialProviderLoaded(TmeAppCompatActivity activity, String provider) {
    }

    public void onInterstitialProviderError(TmeAppCompatActivity activity, String provider) {
    }

    public void onInterstitialError(TmeAppCompatActivity activity, String location) {
    }

    /**
     * location is the placement name the manager reports.
     */
    public void onInterstitialShown(TmeAppCompatActivity activity, String location, String provider) {
    }

    public void onInterstitialClicked(TmeAppCompatActivity activity, String location, String provider,
                                      long millisSinceShown) {
    }

    public void onInterstitialDismissed(TmeAppCompatActivity activity, String location, String provider,
                                        long millisSinceShown) {
    }

    public void onInterstitialReturnedAfterClick(TmeAppCompatActivity activity, String location,
                                                 String provider, long millisSinceClick) {
    }
}
