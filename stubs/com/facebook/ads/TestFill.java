// Stand-in helper for the Facebook Audience Network SDK stand-ins in this package (not an SDK class).
// By default every load answers "no fill" (error 1001) through its listener, posted on the main thread.
// The one test hook: setFill(title, body, callToAction) with any non-null text makes every later load
// fill (interstitials, banners, natives; natives carry these texts, the subtitle shows the body);
// setFill(null, null, null) goes back to no fill. Only tests call it.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class TestFill {
    private static volatile String[] sTexts;

    private TestFill() {
    }

    public static void setFill(String title, String body, String callToAction) {
        sTexts = title == null && body == null && callToAction == null
                ? null : new String[] {title, body, callToAction};
    }

    /** Title, body, call to action; null when loads do not fill. */
    static String[] texts() {
        return sTexts;
    }

    static AdError noFill() {
        return new AdError(1001, "No fill");
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
