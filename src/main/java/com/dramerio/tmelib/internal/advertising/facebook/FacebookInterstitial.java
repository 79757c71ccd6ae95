/*
 * Adapts a Facebook Audience Network interstitial to AbstractInterstitial in the same shape as the
 * AdMob adapter. The factories pick the base class name, and the constructor initializes the SDK
 * and binds the ad to its unit. load() requests only while attempts is below 1, and show() hands
 * over to the SDK after the base class takes the placement and callback. Unlike the AdMob adapter,
 * retry() reloads for one specific code. SDK events pass through one listener that only records
 * them in state while paused.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.AbstractInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialFactory;

public class FacebookInterstitial extends AbstractInterstitial {
    private InterstitialAd interstitialAd;

    private FacebookInterstitial(
            @NonNull String name,
            @NonNull String placement,
            @NonNull AdvertisingConfig config,
            @Nullable TmeAppCompatActivity activity,
            @NonNull String unitId,
            @NonNull TmeAdvertisingEventsListener adapter)
    {
        super(name, placement, config, activity, adapter);

        // The SDK initializer runs before the InterstitialAd is built from it; the ad takes the
        // activity itself as its context rather than the application context.
        FacebookSdkInitializer.initialize();
        this.interstitialAd = new InterstitialAd(activity, unitId);
        this.interstitialAd.setAdListener(adListener);
    }

    public static FacebookInterstitial create(String placement, AdvertisingConfig config, TmeAppCompatActivity activity, String unitId, TmeAdvertisingEventsListener adapter) {
        return new FacebookInterstitial("facebook", placement, config, activity, unitId, adapter);
    }

    public static FacebookInterstitial createCpm(String placement, AdvertisingConfig config, TmeAppCompatActivity activity, String unitId, TmeAdvertisingEventsListener adapter) {
        return new FacebookInterstitial("facebook-cpm", placement, config, activity, unitId, adapter);
    }

    @Override
    public void load() {
        if (attempts < 1)
        {
            attempts++;
            
            if (InterstitialFactory.debug) log("loadFacebook");

            // loadState is set outside the try, so it reads loading when loadAd is entered. If
            // loadAd throws, the catch moves it to invalid and logs the message when debug is on.
            loadState = LoadState.loading;
            try {
                interstitialAd.loadAd();
            }
            catch (Exception ex)
            {
                loadState = LoadState.invalid;
                if (InterstitialFactory.debug) log(ex.getMessage());
            }
        }
    }

    @Override
    public void retry(int code) {
        // Only code 2001 triggers a reload; any other code is ignored. The reload goes through
        // load(), which still does nothing once attempts has reached 1.
        switch (code) {
            case 2001:
                load();
                break;
            default:
                break;
        }
    }

    @Override
    public void show(String placement, TmeInterstitialCallback callback) {
        super.show(placement, callback);
        interstitialAd.show();
    }

    @Override
    public void resume() {
        super.resume();
        interstitialAd.setAdListener(adListener); // Reattach this listener
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK ad is destroyed before its listener is detached and both references are cleared;
        // with no null check, this expects the ad to still exist.
        interstitialAd.destroy();
        interstitialAd.setAdListener(null);
        adListener = null;
        interstitialAd = null;
    }
    
    private InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad delegate, com.facebook.ads.AdError error) {
            // The error is stored on the instance in both branches. When not paused it is reported
            // at once and then cleared, so within this listener a remaining error means the
            // failure came while paused.
            FacebookInterstitial.this.error = new AdError(error.getErrorCode(), error.getErrorMessage());
            if (paused) {
                state = AdState.ad_failed;
            } else {
                onLoadFailed(FacebookInterstitial.this.error);
                FacebookInterstitial.this.error = null;
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (paused) {
                state = AdState.ad_loaded;
            } else {
                handleAdLoaded();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Clicks are forwarded even while paused, unlike load, failure and dismissal.
            handleAdClicked();
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            if (InterstitialFactory.debug) log("onAdOpened");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (paused) {
                state = AdState.ad_closed;
            } else {
                handleAdClosed();
            }
        }
    };
}
