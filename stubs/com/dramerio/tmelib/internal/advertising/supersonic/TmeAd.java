// Stand-in for the Supersonic (ironSource) ad-network client behind the "supersonic" interstitial
// provider: a plain client that answers every load with "no fill" on the main thread, so the
// library's error paths run. It never shows an ad.
package com.dramerio.tmelib.internal.advertising.supersonic;

import android.os.Handler;
import android.os.Looper;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.interstitial.AbstractInterstitial;
import com.dramerio.tmelib.internal.advertising.interstitial.AdvertisingConfig;

public class TmeAd extends AbstractInterstitial {
    private static final int NO_FILL = 509;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TmeAd(String placement, AdvertisingConfig config, TmeAppCompatActivity activity, String appKey,
                 String advertisingId, TmeAdvertisingEventsListener eventsListener) {
        super("supersonic", placement, config, activity, eventsListener);
    }

    @Override
    public void load() {
        if (attempts < 1) {
            attempts++;
            loadState = LoadState.loading;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    error = new AdError(NO_FILL, "No fill");
                    if (paused) {
                        state = AdState.ad_failed;
                    } else {
                        onLoadFailed(error);
                        error = null;
                    }
                }
            });
        }
    }
}
