/*
 * Shows a Facebook Audience Network banner, 50 dp high, inside a given container as one
 * BannerAdapterBase implementation. load() builds a fresh AdView and starts its request. The SDK
 * listener then either shows the banner and reports it loaded, or marks it failed and reports an
 * error for its position.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.banners.BannerAdapterBase;
import com.dramerio.tmelib.internal.advertising.banners.BannerListener;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeError;

public class FacebookBanner extends BannerAdapterBase {
    private AdView adView;

    public FacebookBanner(ViewGroup container, Activity activity, String placement, int position, BannerListener listener) {
        super("facebook", container, activity, placement, position, listener);
    }

    private AdListener bannerListener = new AdListener() {

        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingManager.getInstance().onAdClicked();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The banner is placed in the container and its state set to loaded before the
            // listener is told, so the listener always sees a banner that is already shown.
            showLoadedBanner();
            listener.onLoaded(FacebookBanner.this);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            state = BannerState.failed;
            // The listener gets a plain NativeError with none of the Facebook details; the SDK's
            // message goes only to the debug log.
            listener.onError(position, new NativeError());
            Log.d("facebook", error.getErrorMessage());
        }
    };

    @Override
    public void load() {
        state = BannerState.loading;
        adView = new AdView(activity, placement, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(bannerListener);

        //Load the ad
        adView.loadAd();
    }

    @Override
    public void showLoadedBanner() {
        state = BannerState.loaded;
        onAdLoaded();

        //Replace the container's content with the banner
        container.removeAllViews();
        container.addView(adView);
    }
}
