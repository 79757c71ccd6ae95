/*
 * Presents interstitials through TmeInterstitialDelegate under the base class name "t-me", reusing
 * the Facebook SDK's listener and error types. The constructor initializes the Facebook SDK,
 * builds the delegate for the unit with a delay, and applies the cache and logging flags. load(),
 * show(), resume() and onDestroy() each forward to the delegate. Delegate events reach the base
 * class through delegateListener, which only records outcomes in state while paused. retry() does
 * nothing.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.AbstractInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.tme.interstitial.TmeInterstitialDelegate;

public class TmeInterstitial extends AbstractInterstitial {
    private TmeInterstitialDelegate tmeDelegate;
    private boolean cacheEnabled = false;
    private boolean testMode = false;
    private boolean verboseLogging = false;

    public TmeInterstitial(
            @NonNull String placement,
            @NonNull AdvertisingConfig config,
            @Nullable TmeAppCompatActivity activity,
            @NonNull String unitId,
            @NonNull TmeAdvertisingEventsListener adapter,
            boolean cacheEnabled,
            boolean verboseLogging,
            int delay)
    {
        super("t-me", placement, config, activity, adapter);
        // Logs the incoming cache flag, logging flag and delay under the instance's name as tag.
        Log.d(name, cacheEnabled + " " + verboseLogging + " " + delay);

        FacebookSdkInitializer.initialize();
        // The delegate is built from the fields cacheEnabled, testMode and verboseLogging, all
        // still false here. The cache and logging parameters are then applied through the setters,
        // while testMode stays false.
        tmeDelegate = new TmeInterstitialDelegate(activity, unitId, delay, this.cacheEnabled, testMode, this.verboseLogging);
        tmeDelegate.setCacheEnabled(cacheEnabled);
        tmeDelegate.setVerboseLogging(verboseLogging);
    }

    @Override
    public void load() {
        if (attempts < 1)
        {
            attempts++;
            // As in the other adapters, a throwing load leaves the ad idle, so nobody waits for it.
            loadState = LoadState.loading;

            try {
                 tmeDelegate.load();
            }
            catch (Exception ex) {
                loadState = LoadState.invalid;
            }
        }
    }

    @Override
    public void retry(int code) {
        // Retries are not handled
    }

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        super.show(placement, callback);
        tmeDelegate.show();
    }

    @Override
    public void resume() {
        super.resume();
        // In this class delegateListener is handed to the delegate only here, so delegate events
        // reach the base class after resume() has run.
        tmeDelegate.setListener(delegateListener); //Re-attach the listener
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is destroyed before its listener is detached and both references are
        // dropped.
        tmeDelegate.destroy();
        tmeDelegate.setListener(null);
        delegateListener = null;
        tmeDelegate = null;
    }

    private InterstitialAdListener delegateListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad delegate, com.facebook.ads.AdError error) {
            // As in FacebookInterstitial, the error stays stored only when it arrives while
            // paused; otherwise it is reported at once and cleared.
            TmeInterstitial.this.error = new AdError(error.getErrorCode(), error.getErrorMessage());
            if (paused) {
                state = AdState.ad_failed;
            } else {
                onLoadFailed(TmeInterstitial.this.error);
                TmeInterstitial.this.error = null;
            }
        }

        @Override
        public void onAdLoaded(Ad delegate) {
            if (paused) {
                state = AdState.ad_loaded;
            } else {
                handleAdLoaded();
            }
        }

        @Override
        public void onAdClicked(Ad delegate) {
            handleAdClicked();
        }

        // Display needs no action; only load, failure, click and dismissal reach the base class.
        @Override
        public void onInterstitialDisplayed(Ad delegate) {
        }

        @Override
        public void onInterstitialDismissed(Ad delegate) {
            if (paused) {
                state = AdState.ad_closed;
            } else {
                handleAdClosed();
            }
        }
    };
}
