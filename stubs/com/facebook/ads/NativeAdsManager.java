// Stand-in for the Facebook Audience Network SDK's NativeAdsManager: loadAds answers no fill
// (onAdError), unless a test set TestFill (count ads, then onAdsLoaded); nextNativeAd hands out the
// next ad (null when none is left).
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context mContext;
    private final String mPlacementId;
    private final int mCount;
    private final List<NativeAd> mAds = new ArrayList<>();
    private Listener mListener;
    private boolean mLoaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
        mCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds() {
        final String[] texts = TestFill.texts();
        TestFill.post(new Runnable() {
            @Override
            public void run() {
                if (texts == null) {
                    if (mListener != null) {
                        mListener.onAdError(TestFill.noFill());
                    }
                    return;
                }
                mAds.clear();
                for (int i = 0; i < mCount; i++) {
                    NativeAd ad = new NativeAd(mContext, mPlacementId);
                    ad.setTexts(texts);
                    mAds.add(ad);
                }
                mLoaded = true;
                if (mListener != null) {
                    mListener.onAdsLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public int getUniqueNativeAdCount() {
        return mAds.size();
    }

    public NativeAd nextNativeAd() {
        return mAds.isEmpty() ? null : mAds.remove(0);
    }
}
