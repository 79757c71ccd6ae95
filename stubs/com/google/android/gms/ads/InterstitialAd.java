// Stand-in for the Google Mobile Ads (AdMob) SDK's InterstitialAd: loadAd answers no fill
// (onAdFailedToLoad(3)) unless a test called TestFill.setFill(true) (-> onAdLoaded, isLoaded true
// until shown); show() of a loaded ad calls onAdOpened, then at once onAdClosed (the stand-in shows
// no screen). Callbacks are posted on the main thread to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = TestFill.sFill;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = fill;
                if (mListener == null) {
                    return;
                }
                if (fill) {
                    mListener.onAdLoaded();
                } else {
                    mListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdOpened();
                }
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }
        });
    }
}
