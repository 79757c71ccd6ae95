// Stand-in for the Facebook Audience Network SDK's InterstitialAd: loadAd answers no fill (onError),
// unless a test set TestFill (onAdLoaded); show() of a loaded ad calls onInterstitialDisplayed, then
// at once onInterstitialDismissed (the stand-in shows no screen). Callbacks are posted on the main
// thread to the listener set at that time.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        final boolean fill = TestFill.texts() != null;
        TestFill.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mLoaded = fill;
                if (mListener == null) {
                    return;
                }
                if (fill) {
                    mListener.onAdLoaded(InterstitialAd.this);
                } else {
                    mListener.onError(InterstitialAd.this, TestFill.noFill());
                }
            }
        });
    }

    /** Shows the loaded ad; false when none is loaded. */
    public boolean show() {
        if (!mLoaded || mDestroyed) {
            return false;
        }
        mLoaded = false;
        TestFill.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onInterstitialDisplayed(InterstitialAd.this);
                }
                if (mListener != null) {
                    mListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }
}
