// Stand-in for the t-me house-ads interstitial client that TmeInterstitial drives: a plain client
// that answers every load with "no fill" (onError) on the main thread, to the listener set at that
// time. Nothing loads, so show() shows nothing.
package com.dramerio.tmelib.internal.advertising.tme.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class TmeInterstitialDelegate implements Ad {
    private static final int NO_FILL = 1001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean destroyed;

    public TmeInterstitialDelegate(TmeAppCompatActivity activity, String unitId, int delay, boolean cacheEnabled,
                                   boolean testMode, boolean verboseLogging) {
    }

    public void setCacheEnabled(boolean cacheEnabled) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onError(TmeInterstitialDelegate.this, new AdError(NO_FILL, "No fill"));
                }
            }
        });
    }

    public void show() {
    }

    public void destroy() {
        destroyed = true;
    }
}
