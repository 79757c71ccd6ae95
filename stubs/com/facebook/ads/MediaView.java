// Stand-in for the Facebook Audience Network SDK's MediaView (a native ad's media area, used in
// layouts); setNativeAd shows the ad's title as the media's description (the stand-in has no media).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        setContentDescription(ad == null ? null : ad.getAdTitle());
    }
}
