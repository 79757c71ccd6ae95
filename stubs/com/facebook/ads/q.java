// Stand-in for the Facebook Audience Network SDK's natives manager under its short name:
// q(context, placementId, count); a(q.a_2) sets the listener; a() loads (no fill -> onAdError,
// unless a test set TestFill -> count ads, then onAdsLoaded); d() loaded; b() ads left;
// c() hands out the next ad (null when none is left).
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class q {
    public interface a_2 {
        void onAdsLoaded();

        void onAdError(c_2 error);
    }

    private final Context mContext;
    private final String mPlacementId;
    private final int mCount;
    private final List<n> mAds = new ArrayList<>();
    private a_2 mListener;
    private boolean mLoaded;

    public q(Context context, String placementId, int count) {
        mContext = context;
        mPlacementId = placementId;
        mCount = count;
    }

    public void a(a_2 listener) {
        mListener = listener;
    }

    public void a() {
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
                    mAds.add(new n(mContext, mPlacementId, texts));
                }
                mLoaded = true;
                if (mListener != null) {
                    mListener.onAdsLoaded();
                }
            }
        });
    }

    public boolean d() {
        return mLoaded;
    }

    public int b() {
        return mAds.size();
    }

    public n c() {
        return mAds.isEmpty() ? null : mAds.remove(0);
    }
}
