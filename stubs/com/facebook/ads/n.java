// Stand-in for the Facebook Audience Network SDK's native ad under its short name: the ads a
// natives manager (q) hands out, already loaded with the test's texts.
package com.facebook.ads;

import android.content.Context;

public class n extends NativeAd {
    n(Context context, String placementId, String[] texts) {
        super(context, placementId);
        setTexts(texts);
    }
}
