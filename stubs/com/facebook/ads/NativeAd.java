// Stand-in for the Facebook Audience Network SDK's NativeAd: a(listener) sets the listener, a(b_2)
// loads (no fill -> onError, unless a test set TestFill -> onAdLoaded with the test's texts),
// e() icon address (none: null), g() title, h() subtitle, i() body, j() call-to-action text,
// a(view, clickables) registers clicks (-> onAdClicked), static a(icon, view) shows an icon,
// destroy() drops the listener, so an answer still on its way is not delivered.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NativeAd implements Ad {
    /** Which media to cache before onAdLoaded; e = all. */
    public enum b_2 { e }

    private AdListener mListener;
    private String[] mTexts = new String[3];

    public NativeAd(Context context, String placementId) {
    }

    /** Fills the ad with the test's title, body and call-to-action texts. */
    void setTexts(String[] texts) {
        mTexts = texts;
    }

    public void a(AdListener listener) {
        mListener = listener;
    }

    public void a(b_2 mediaCache) {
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

    public String e() {
        return null;
    }

    public String g() {
        return mTexts[0];
    }

    public String h() {
        return mTexts[1];
    }

    public String i() {
        return mTexts[1];
    }

    public String j() {
        return mTexts[2];
    }

    public void a(View root, List<View> clickables) {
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

    public static void a(String icon, ImageView view) {
        if (icon == null) {
            view.setImageDrawable(null);
        } else {
            Picasso.with(view.getContext()).load(icon).into(view);
        }
    }
}
