/*
 * Wraps a Google Mobile Ads interstitial so it fits the AbstractInterstitial lifecycle. The
 * factories choose the base class name, the constructor creates and wires the SDK ad, load()
 * starts a request only while attempts is below 1, and show() hands over to the SDK after the base
 * class has taken the placement and callback. SDK callbacks land in one AdListener. It either
 * calls the base class handlers at once or, while paused, only records the outcome in the
 * inherited state and error fields. onDestroy detaches and drops both the SDK ad and the listener.
 */
package com.dramerio.tmelib.internal.advertising.admob;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.AbstractInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.AdvertisingConfig;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialFactory;

public class AdmobInterstitial extends AbstractInterstitial {
    private InterstitialAd interstitialAd;

    private AdmobInterstitial(
            @NonNull String name,
            @NonNull String placement,
            @NonNull AdvertisingConfig config,
            @Nullable TmeAppCompatActivity activity,
            @NonNull String unitId,
            @NonNull TmeAdvertisingEventsListener adapter)
    {
        super(name, placement, config, activity, adapter);

        // Without an activity no SDK ad is built and interstitialAd stays null. adListener is
        // already set at this point, because field initializers run after super(...) returns and
        // before the rest of the constructor body.
        if (activity != null)
        {
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            interstitialAd.setAdUnitId(unitId);
            interstitialAd.setAdListener(adListener);
        }
    }

    /**
     * The two factories differ only in the name handed to the base class, "admob-cpm" versus
     * "admob"; every other argument is passed through as given.
     */
    public static AdmobInterstitial createCpm(@NonNull String placement,
                                              @NonNull AdvertisingConfig config,
                                              @Nullable TmeAppCompatActivity activity,
                                              @NonNull String unitId,
                                              @NonNull TmeAdvertisingEventsListener adapter)
    {
        return new AdmobInterstitial("admob-cpm", placement, config, activity, unitId, adapter);
    }

    public static AdmobInterstitial create(@NonNull String placement,
                                           @NonNull AdvertisingConfig config,
                                           @Nullable TmeAppCompatActivity activity,
                                           @NonNull String unitId,
                                           @NonNull TmeAdvertisingEventsListener adapter)
    {
        return new AdmobInterstitial("admob", placement, config, activity, unitId, adapter);
    }
    
    @Override
    public void load() {
        // This class only ever increments attempts. Once it reaches 1, further calls return
        // without a new request unless the counter is lowered elsewhere.
        if (attempts < 1)
        {
            attempts++;
            
            if (InterstitialFactory.debug) log("load" + describe());

            try {
                // loadState is set before the request, so a synchronous throw becomes invalid
                // instead of leaving the ad marked loading. This includes the throw from a null
                // interstitialAd.
                loadState = LoadState.loading;
                interstitialAd.loadAd(AdmobRequestFactory.createRequest());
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
        interstitialAd.show();
    }

    @Override
    public void resume() {
        super.resume();

        try {
            // The try absorbs any exception, so resume also completes when no SDK ad was built.
            interstitialAd.setAdListener(adListener); //Re-attach the listener
        }
        catch (Exception ex) {
            //Nothing to do here
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            // The listener is detached from the SDK first, then both references are dropped. The
            // null check skips this whole block on a later call.
            adListener = null;
            interstitialAd = null;
        }
    }
    
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            // While paused, close, load and failure are only recorded in state (and error); when
            // not paused they go straight to the base class handlers.
            if (paused) {
                state = AdState.ad_closed;
            } else {
                handleAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (paused) {
                // Both branches build the error from the SDK's numeric code and a fixed message;
                // only the paused branch keeps it in the error field.
                error = new AdError(errorCode, "some admob error");
                state = AdState.ad_failed;
            } else {
                onLoadFailed(new AdError(errorCode, "some admob error"));
            }
        }

        @Override
        public void onAdLeftApplication() {
            //Leaving the application is reported as a click
            handleAdClicked();
        }

        @Override
        public void onAdLoaded() {
            if (paused) {
                state = AdState.ad_loaded;
            } else {
                handleAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            // Opening only produces a debug log; it is the close, not the open, that reaches the
            // base class.
            if (InterstitialFactory.debug) log("onAdOpened");
        }
    };
}
