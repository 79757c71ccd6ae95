// Stand-in for the Facebook Audience Network SDK's banner AdView: loadAd answers no fill
// (onError) unless a test set TestFill; a filled banner calls onAdLoaded. It draws nothing itself.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener mListener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setMinimumHeight(Math.round(size.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        final boolean fill = TestFill.texts() != null;
        TestFill.post(new Runnable() {
            @Override
            public void run() {
                AdListener l = mListener;
                if (l == null) {
                    return;
                }
                if (fill) {
                    l.onAdLoaded(AdView.this);
                } else {
                    l.onError(AdView.this, TestFill.noFill());
                }
            }
        });
    }
}
