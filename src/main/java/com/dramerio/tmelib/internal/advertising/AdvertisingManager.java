package com.dramerio.tmelib.internal.advertising;

import com.dramerio.tmelib.TmeLib;

/**
 * Says whether ads may show (the global flag of TmeLib) and counts the ads shown and clicked in
 * this process.
 */
public class AdvertisingManager {
    private static final AdvertisingManager INSTANCE = new AdvertisingManager();

    private int interstitialsShown;
    private int interstitialsClicked;
    private int bannersClicked;
    private int nativesClicked;

    public static AdvertisingManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads preferences on every call, so a change applies to the next check; it throws before
     * TmeLib.init.
     */
    public boolean isEnabled() {
        return TmeLib.areAdsEnabledGlobally();
    }

    /**
     * The counters are synchronized, so increments coming from several threads are not lost.
     */
    public synchronized void onInterstitialShown() {
        interstitialsShown++;
    }

    public synchronized void onInterstitialClicked() {
        interstitialsClicked++;
    }

    /**
     * Counts into bannersClicked.
     */
    public synchronized void onAdClicked() {
        bannersClicked++;
    }

    public synchronized void onNativeAdClicked() {
        nativesClicked++;
    }
}
