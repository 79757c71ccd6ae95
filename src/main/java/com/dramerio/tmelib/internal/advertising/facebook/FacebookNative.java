/*
 * Loads a Facebook Audience Network native ad and renders it into a caller-supplied layout inside
 * the container. load() replaces any earlier NativeAd and starts a request. The SDK listener
 * reports success or failure to the view listener, with failures tagged by position.
 * showLoadedNative() then marks the ad loaded and fills the views. Clicks go to the
 * AdvertisingManager singleton.
 */
package com.dramerio.tmelib.internal.advertising.facebook;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.dramerio.tmelib.R;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdapterBase;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeError;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeViewListener;

import java.util.Arrays;

public class FacebookNative extends NativeAdapterBase {
    private NativeAd nativeAd;

    public FacebookNative(int position, ViewGroup container, Activity activity, String placement, int layoutId, NativeViewListener viewListener) {
        super("facebook", position, container, activity, placement, layoutId, viewListener);
    }

    private AdListener listener = new AdListener() {
        @Override
        public void onAdClicked(Ad ad) {
            AdvertisingManager.getInstance().onNativeAdClicked();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Loading only notifies the view listener; within this class nothing is rendered until
            // showLoadedNative() runs.
            viewListener.onLoaded(FacebookNative.this);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            state = NativeState.failed;
            viewListener.onError(position, new NativeError());
            Log.d("facebook", error.getErrorMessage());
        }
    };

    private void populateNativeViews() {
        // With attachToRoot true, inflate adds the layout to container and returns container
        // itself. The lookup below therefore searches the whole container, including any views it
        // already held.
        View view = LayoutInflater.from(activity).inflate(layoutId, container, true);
        ViewGroup nativeRoot = view.findViewById(R.id.tme_fb_native_root);


        // Each optional view is filled only when the layout declares it, so a layout may leave out
        // the icon, title, subtitle, body or call-to-action.
        ImageView adIcon = nativeRoot.findViewById(R.id.tme_fb_native_icon);
        if (adIcon != null) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
        }

        TextView adTitle = nativeRoot.findViewById(R.id.tme_fb_native_title);
        if (adTitle != null) {
            adTitle.setText(nativeAd.getAdTitle());
        }

        TextView adSubTitle = nativeRoot.findViewById(R.id.tme_fb_native_subtitle);
        if (adSubTitle != null) {
            adSubTitle.setText(nativeAd.getAdSubtitle());
        }

        TextView adBody = nativeRoot.findViewById(R.id.tme_fb_native_content);
        if (adBody != null) {
            adBody.setText(nativeAd.getAdBody());
        }

        Button callToAction = nativeRoot.findViewById(R.id.tme_fb_native_call_to_action);
        if (callToAction != null) {
            callToAction.setText(nativeAd.getAdCallToAction());
        }

        // Show the ad media.
        MediaView nativeAdMedia = nativeRoot.findViewById(R.id.tme_fb_native_media);
        // The media view is used without a null check, so every layout passed here must contain
        // tme_fb_native_media.
        nativeAdMedia.setNativeAd(nativeAd);

        // Add the Choices icon
        ViewGroup adChoicesContainer = nativeRoot.findViewById(R.id.tme_fb_native_ad_choices_container);
        if (adChoicesContainer != null) {
            // The AdChoices view is built from the loaded ad and appended to its container, which
            // is optional in the layout.
            AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
            adChoicesContainer.addView(adChoicesView);
        }

        //Register clicks; the call-to-action only when the layout has one
        nativeAd.registerViewForInteraction(nativeRoot, callToAction != null ? Arrays.<View>asList(nativeAdMedia, callToAction)
                : Arrays.<View>asList(nativeAdMedia));
    }

    @Override
    public void load() {
        state = NativeState.loading;
        // Each load makes a new NativeAd for the placement, replacing and destroying any earlier one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(activity, placement);
        nativeAd.setAdListener(listener);
        // MediaCacheFlag.ALL asks the SDK to cache every media type along with the ad.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void showLoadedNative() {
        // State is set and the base class notified before the views are populated.
        state = NativeState.loaded;
        onAdLoaded();
        populateNativeViews();
    }
}
