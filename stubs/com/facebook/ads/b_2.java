// Stand-in for the Facebook Audience Network SDK's ad-choices view under its short name.
package com.facebook.ads;

import android.content.Context;

public class b_2 extends AdChoicesView {
    public b_2(Context context, NativeAd ad) {
        super(context, ad, false);
    }
}
