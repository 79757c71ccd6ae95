// Stand-in helper for the Google Mobile Ads (AdMob) stand-ins in this package (not an SDK class).
// By default every load answers "no fill" (onAdFailedToLoad(3)), posted on the main thread.
// The one test hook: setFill(true) makes later loads fill; setFill(false) goes back. Only tests call it.
package com.google.android.gms.ads;

public final class TestFill {
    static volatile boolean sFill;

    private TestFill() {
    }

    public static void setFill(boolean fill) {
        sFill = fill;
    }
}
