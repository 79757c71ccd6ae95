package com.dramerio.tmelib.internal.advertising.admob;

import com.google.android.gms.ads.AdRequest;

/**
 * Makes the request every AdMob load sends.
 */
public class AdmobRequestFactory {
    public static AdRequest createRequest() {
        // A fresh request for each load, with nothing set on the builder.
        return new AdRequest.Builder().build();
    }
}
