// Stand-in for the Facebook Audience Network SDK's NativeAd: loadAd answers no fill (onError), unless
// a test set TestFill (onAdLoaded with the test's texts); the icon address is null (no icon);
// registerViewForInteraction makes the views report clicks (onAdClicked); destroy() drops the
// listener, so an answer still on its way is not delivered.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NativeAd implements Ad {
    /** Which media to cache before onAdLoaded. */
    public enum MediaCacheFlag { ALL }

    private AdListener mListener;
    private String[] mTexts = new String[3];

    public NativeAd(Context context, String placementId) {
    }

    /** Fills the ad with the test's title, body and call-to-action texts. */
    void setTexts(String[] texts) {
        mTexts = texts;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(MediaCacheFlag mediaCache) {
        final String[] texts = TestFill.texts();
        TestFill.post(new Runnable() {
            @Override
            public void run() {
                if (texts != null) {
                    setTexts(texts);
                }
                if (mListener == null) {
                    return;
                }
                if (texts != null) {
                    mListener.onAdLoaded(NativeAd.this);
                } else {
                    mListener.onError(NativeAd.this, TestFill.noFill());
                }
            }
        });
    }

    public String getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return mTexts[0];
    }

    public String getAdSubtitle() {
        return mTexts[1];
    }

    public String getAdBody() {
        return mTexts[1];
    }

    public String getAdCallToAction() {
        return mTexts[2];
    }

    public void registerViewForInteraction(View root, List<View> clickables) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View v : clickables) {
            if (v != null) {
                v.setOnClickListener(click);
            }
        }
    }

    public void destroy() {
        mListener = null;
    }

    public static void downloadAndDisplayImage(String icon, ImageView view) {
        if (icon == null) {
            view.setImageDrawable(null);
        } else {
            Picasso.with(view.getContext()).load(icon).into(view);
        }
    }
}
