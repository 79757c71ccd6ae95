/*
 * Gives each screen its ad and settings life. When the settings result arrives on the main thread,
 * onSettingsLoaded stores the snapshot and custom settings, builds the interstitial manager, runs
 * the requests queued meanwhile and releases waiting open-interstitial requests. Interstitial
 * requests run one at a time; the ReportingCallback that started a show owns the showing flag
 * until its onClosed. Banner and native loads walk the location's placement ids, one Facebook
 * adapter per attempt, moving on after each failure.
 */
package com.dramerio.tmelib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.banners.BannerAdapterBase;
import com.dramerio.tmelib.internal.advertising.banners.BannerListener;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookBanner;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookNative;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialFactory;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialListener;
import com.dramerio.tmelib.internal.advertising.interstitial.InterstitialManager;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeAdapterBase;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeError;
import com.dramerio.tmelib.internal.advertising.nativeads.NativeViewListener;
import com.dramerio.tmelib.internal.settings.RemoteSettings;
import com.dramerio.tmelib.internal.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Activity base that gives the app its ads and remote settings: it loads the settings document on
 * create, builds the interstitial manager from it, pauses, resumes and destroys that manager with
 * the activity, and reports every ad event to the events listener of TmeLib's config.
 */
public class TmeAppCompatActivity extends AppCompatActivity {
    private static final String LOCATION_OPEN = "open";
    /**
     * The only adapters built here are Facebook's, so every banner and native provider error names
     * this provider.
     */
    private static final String PROVIDER_FACEBOOK = "facebook";

    /**
     * Posts to the main looper, so callbacks never run inside the call that asked for them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Requests made before the settings arrive; run once, in order, by onSettingsLoaded.
     */
    private final List<Runnable> settingsTasks = new ArrayList<>();
    /**
     * Open-interstitial requests waiting until interstitialsReady.
     */
    private final List<TmeInterstitialCallback> openCallbacks = new ArrayList<>();
    private TmeAdvertisingEventsListener eventsListener;
    private RemoteSettings remoteSettings;
    /**
     * Stays null when neither the download nor the kept document parses.
     */
    private RemoteSettings.SettingsSnapshot settings;
    private TmeCustomSettings customSettings;
    private InterstitialManager interstitialManager;
    private boolean settingsLoaded;
    private boolean interstitialsReady;
    /**
     * True from the show call until that request's onClosed; refused requests never touch it.
     */
    private boolean interstitialShowing;
    /**
     * Mirrors onResume/onPause, so a manager built while paused starts paused.
     */
    private boolean resumed;
    /**
     * Set in onDestroy; stops late settings results and posted tasks.
     */
    private boolean destroyed;

    private final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onReady() {
            // Release the waiting open requests as soon as the open ad is ready.
            interstitialsReady = true;
            flushOpenCallbacks();
        }

        @Override
        public void onAdLoaded(String provider) {
            eventsListener.onInterstitialProviderLoaded(TmeAppCompatActivity.this, provider);
        }

        @Override
        public void onAdFailed(String provider, String placementName) {
            eventsListener.onInterstitialProviderError(TmeAppCompatActivity.this, provider);
        }

        @Override
        public void onAdShown(String provider, String placementName) {
            // The placement name is passed as the location argument.
            eventsListener.onInterstitialShown(TmeAppCompatActivity.this, placementName, provider);
        }

        @Override
        public void onAdClosed(String placementName) {
            // The dismissal is reported by the interstitial itself, with its duration.
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TmeLib.Config config = TmeLib.getConfig();
        // An empty listener stands in when the app gave none, so event calls never need a null
        // check.
        eventsListener = config != null && config.eventsListener != null
                ? config.eventsListener : new TmeAdvertisingEventsListener() { };
        // A null address makes the download return null, so the kept document from an earlier
        // start is used instead.
        remoteSettings = new RemoteSettings(config != null ? config.settingsUrl : null);
        SettingsManager.getInstance().load(this, remoteSettings, new TmeResultCallback<RemoteSettings.SettingsSnapshot>() {
            @Override
            public void onResult(RemoteSettings.SettingsSnapshot result) {
                onSettingsLoaded(result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (interstitialManager != null) {
            interstitialManager.resume(interstitialListener, this);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (interstitialManager != null) {
            interstitialManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set first so a settings result or posted task arriving after this does nothing.
        destroyed = true;
        if (interstitialManager != null) {
            interstitialManager.onDestroy();
            // Cleared so a later showInterstitial reports an error instead of using the destroyed
            // manager.
            interstitialManager = null;
        }
        super.onDestroy();
    }

    private void onSettingsLoaded(RemoteSettings.SettingsSnapshot result) {
        // The fetch runs on its own thread and can finish after the activity is gone.
        if (destroyed) {
            return;
        }
        settings = result;
        settingsLoaded = true;
        TmeLib.Config config = TmeLib.getConfig();
        if (config != null) {
            customSettings = SettingsManager.getInstance().getCustomSettings(result, config.customSettingsClass);
        }

        // SettingsManager sets remoteSettings' snapshot before this callback, so the factory reads
        // the same settings.
        interstitialManager = InterstitialFactory.create(this, remoteSettings, interstitialListener, eventsListener);
        // onResume will resume it; without this a manager built while paused would run in the
        // background.
        if (interstitialManager != null && !resumed) {
            interstitialManager.pause();
        }

        // Tasks queued before the load run now, directly and in request order; the list is emptied
        // so none runs twice.
        List<Runnable> tasks = new ArrayList<>(settingsTasks);
        settingsTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
        // Without a manager, or with no ad loading, no onReady will come; the waiting open
        // requests end now.
        interstitialsReady |= interstitialManager == null || interstitialManager.allIdle();
        // |= keeps true if onReady already came. With no manager, ready becomes true here and each
        // waiting open request gets onError then onClosed.
        if (interstitialsReady) {
            flushOpenCallbacks();
        }
    }

    /**
     * Runs the task on the main thread once the settings are loaded (or known to be missing),
     * never inside this call.
     */
    private void whenSettingsLoaded(final Runnable task) {
        // Posting even when loaded keeps the callback asynchronous in both cases; the destroyed
        // check drops tasks posted before onDestroy.
        if (settingsLoaded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        task.run();
                    }
                }
            });
        } else {
            settingsTasks.add(task);
        }
    }

    /**
     * Calls back with the app's custom settings (null when none can be had), always later on the
     * main thread.
     */
    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        whenSettingsLoaded(new Runnable() {
            @Override
            public void run() {
                // Read when the task runs, after onSettingsLoaded has set it.
                callback.onResult(customSettings);
            }
        });
    }

    /**
     * The app's custom settings, or null while they are loading or when none can be had.
     */
    public TmeCustomSettings getCustomSettings() {
        return customSettings;
    }

    /**
     * Shows the ready interstitial for the location; the callback always ends in onClosed, at once
     * (after onError) when nothing can show.
     */
    public void showInterstitial(String location, TmeInterstitialCallback callback) {
        // Reported even when the request is refused right away.
        eventsListener.onInterstitialRequested(this, location);
        final ReportingCallback reporting = new ReportingCallback(location, callback);

        // A second request while one shows, or one with no manager, gets onError then onClosed,
        // posted so the caller's callback never runs inside this call.
        if (interstitialManager == null || interstitialShowing) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reporting.onError();
                    reporting.onClosed();
                }
            });
            return;
        }

        // Set before show, so a request made from within show is refused; reporting.showing marks
        // this request as the one whose onClosed frees the flag.
        interstitialShowing = true;
        reporting.showing = true;
        interstitialManager.show(location, reporting);
    }

    /**
     * Waits until the interstitials for the start are ready, then shows the "open" one.
     */
    public void showOpenInterstitial(TmeInterstitialCallback callback) {
        // Before ready, requests wait. When they are released, the first shows and each later one
        // is refused while it is showing.
        if (interstitialsReady) {
            showInterstitial(LOCATION_OPEN, callback);
        } else {
            openCallbacks.add(callback);
        }
    }

    private void flushOpenCallbacks() {
        // Copy and clear first so the list is empty before any request runs.
        List<TmeInterstitialCallback> callbacks = new ArrayList<>(openCallbacks);
        openCallbacks.clear();
        for (TmeInterstitialCallback callback : callbacks) {
            showInterstitial(LOCATION_OPEN, callback);
        }
    }

    /**
     * Loads a banner for the config's location into its container, trying the location's
     * placement ids in order.
     */
    public void loadBanner(final TmeBannerConfig config) {
        eventsListener.onBannerRequested(this, config.getLocation());
        whenSettingsLoaded(new Runnable() {
            @Override
            public void run() {
                // With no settings the id list is empty, so the first attempt ends at once in
                // onBannerError.
                loadBanner(config, placementIds(settings == null ? null : settings.banners, config.getLocation()), 0);
            }
        });
    }

    private void loadBanner(final TmeBannerConfig config, final List<String> ids, int position) {
        final TmeBannerCallback callback = config.getCallback();
        // Walks the ids until one loads or position passes the end. Ads are checked on every
        // attempt, so turning them off mid-chain ends it. Needs TmeLib.init, which preferences()
        // requires. Example: ids [a, b] both failing give two ProviderErrors, then position 2 ≥
        // size 2 gives onBannerError and callback.onError.
        if (position >= ids.size() || !AdvertisingManager.getInstance().isEnabled()) {
            eventsListener.onBannerError(this, config.getLocation());
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        new FacebookBanner(config.getContainer(), this, ids.get(position), position, new BannerListener() {
            @Override
            public void onLoaded(BannerAdapterBase banner) {
                eventsListener.onBannerLoaded(TmeAppCompatActivity.this, config.getLocation(), banner.getName());
                if (callback != null) {
                    callback.onReady();
                }
            }

            @Override
            public void onError(int failedPosition, NativeError error) {
                eventsListener.onBannerProviderError(TmeAppCompatActivity.this, config.getLocation(), PROVIDER_FACEBOOK);
                // The next attempt follows the position the provider reports, plus one.
                loadBanner(config, ids, failedPosition + 1);
            }
        }).load();
    }

    /**
     * Loads a native ad for the config's location into its container, trying the location's
     * placement ids in order.
     */
    public void loadNative(final TmeNativeConfig config) {
        eventsListener.onNativeRequested(this, config.getLocation());
        whenSettingsLoaded(new Runnable() {
            @Override
            public void run() {
                loadNative(config, placementIds(settings == null ? null : settings.natives, config.getLocation()), 0);
            }
        });
    }

    private void loadNative(final TmeNativeConfig config, final List<String> ids, int position) {
        // There is no app callback for natives; the outcome reaches only the events listener.
        if (position >= ids.size() || !AdvertisingManager.getInstance().isEnabled()) {
            eventsListener.onNativeError(this, config.getLocation());
            return;
        }

        new FacebookNative(position, config.getContainer(), this, ids.get(position), R.layout.tme_native_ad,
                new NativeViewListener() {
                    @Override
                    public void onLoaded(NativeAdapterBase ad) {
                        // The native listener is told before the ad is shown, so the old content
                        // is removed and the ad shown here.
                        config.getContainer().removeAllViews();
                        ad.showLoadedNative();
                        eventsListener.onNativeLoaded(TmeAppCompatActivity.this, config.getLocation(), ad.getName());
                    }

                    @Override
                    public void onError(int failedPosition, NativeError error) {
                        eventsListener.onNativeProviderError(TmeAppCompatActivity.this, config.getLocation(), PROVIDER_FACEBOOK);
                        loadNative(config, ids, failedPosition + 1);
                    }
                }).load();
    }

    /**
     * Calls back with the first native placement id of the location, or null when it has none.
     */
    public void getFacebookNativeId(final String location, final TmeResultCallback<String> callback) {
        whenSettingsLoaded(new Runnable() {
            @Override
            public void run() {
                List<String> ids = placementIds(settings == null ? null : settings.natives, location);
                // Empty list gives null; otherwise the first id.
                callback.onResult(ids.isEmpty() ? null : ids.get(0));
            }
        });
    }

    /**
     * Returns the settings' own list; a missing map or location gives an immutable empty list.
     */
    private static List<String> placementIds(Map<String, List<String>> byLocation, String location) {
        List<String> ids = byLocation == null ? null : byLocation.get(location);
        return ids == null ? Collections.<String>emptyList() : ids;
    }

    /**
     * Passes one request's calls on to the app's callback and reports its error; its onClosed
     * frees the activity for the next interstitial.
     */
    private class ReportingCallback extends TmeInterstitialCallback {
        private final String location;
        private final TmeInterstitialCallback callback;
        /**
         * Set only for the request handed to the manager.
         */
        boolean showing;

        ReportingCallback(String location, TmeInterstitialCallback callback) {
            this.location = location;
            this.callback = callback;
        }

        @Override
        public void onShow() {
            if (callback != null) {
                callback.onShow();
            }
        }

        @Override
        public void onDismissed() {
            if (callback != null) {
                callback.onDismissed();
            }
        }

        @Override
        public void onError() {
            // Every error reaches the events listener before the app's callback.
            eventsListener.onInterstitialError(TmeAppCompatActivity.this, location);
            if (callback != null) {
                callback.onError();
            }
        }

        @Override
        public void onClosed() {
            // Only the request that took the flag frees it, so a refused request's onClosed cannot
            // end a show in progress.
            if (showing) {
                interstitialShowing = false;
            }
            if (callback != null) {
                callback.onClosed();
            }
        }
    }
}
