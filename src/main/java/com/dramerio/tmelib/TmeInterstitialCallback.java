package com.dramerio.tmelib;

/**
 * Follows one interstitial request. onClosed ends every request exactly once, whether an ad was
 * shown (onShow, onDismissed) or not (onError); the other calls are optional.
 */
public abstract class TmeInterstitialCallback {
    public void onShow() {
    }

    public void onDismissed() {
    }

    public void onError() {
    }

    /**
     * Always the last call of a request; each method does nothing unless overridden.
     */
    public void onClosed() {
    }
}
