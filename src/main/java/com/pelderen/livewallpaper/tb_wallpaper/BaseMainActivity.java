/*
 * Hosts the wallpaper app's fragment flow and ties it to ads, the billingProcessor callbacks and a
 * one-time download report. onCreate restores the saved back-stack count and top tag, starts
 * TheTick, which feeds the time to Native, and creates billingProcessor only while ads are on. It
 * also fetches custom settings and shows the start page. Continuing from the start page, by its
 * action, a back press or request code 1000, shows the open interstitial and then the pager or
 * designer fragment. onBackStackChanged keeps the tracked count and top tag current, and
 * onBackPressed and the store-close interstitial read them.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import retrofit2.Callback;
import retrofit2.Response;

import com.b.a.a.a.c_2;
import com.b.a.a.a.h;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.net.NetService;
import com.pelderen.livewallpaper.widgets.TheTick;
import com.pelderen.livewallpaper.widgets.TheTickCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseMainActivity extends TmeAppCompatActivity implements FragmentManager.OnBackStackChangedListener, c_2.b_2,
        ApplyApp.Listener, DesignerFragment.Listener, OtherApps.Listener, StartPageFragment.Listener {

    /**
     * Ad placement names passed to showInterstitial; of these placements, this class itself only
     * shows LOCATION_CLOSE_STORE.
     */
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_1 = "customize-page-1";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_2 = "customize-page-2";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_3 = "customize-page-3";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_4 = "customize-page-4";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_5 = "customize-page-5";
    public static final String LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_6 = "customize-page-6";

    public static final String LOCATION_BANNER_MAIN = "main";

    public static final String LOCATION_BANNER_LOADER = "Loader";

    /**
     * Shares the string "main" with LOCATION_BANNER_MAIN; getFacebookNativeManager caches by this
     * string, so callers passing either constant get the same NativeAdsManager.
     */
    public static final String LOCATION_NATIVE_MAIN = "main";
    public static final String LOCATION_NATIVE_RECYCLER = "WpList";
    public static final String LOCATION_CLOSE_STORE = "back-store";

    /**
     * Used as a request code, not a result code: onActivityResult compares requestCode against it
     * to show the back-store interstitial.
     */
    protected static final int RESULT_MORE_CLOSED = 1337;
    /**
     * Bundle keys under which onSaveInstanceState stores the back-stack tracking fields so
     * onCreate can restore them after recreation.
     */
    private static final String STATE_CURRENT_BACK_STACK_FRAGMENT_COUNT = "current-back-stack-fragment-count";
    private static final String STATE_TOP_BACK_STACK_FRAGMENT_TAG = "top-back-stack-fragment-tag";

    /**
     * In this class only PAGER and PROMOTED are put on the back stack, each with its tag as the
     * entry name, which onBackStackChanged then reads as the top tag.
     */
    protected static final String FRAGMENT_TAG_START = "StartFragment";
    protected static final String FRAGMENT_TAG_DESIGNER = "DesignerFragment";
    protected static final String FRAGMENT_TAG_PROMOTED = "PromotedFragment";
    protected static final String FRAGMENT_TAG_PAGER = "PagerFragment";
    protected static final String FRAGMENT_TAG_STORE = "StoreFragment";
    /**
     * Main-looper handler, so getFacebookNativeManager delivers its result on the UI thread and
     * always asynchronously, even on a cache hit.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private c_2 billingProcessor;
    private TheTick mTheTick;
    /**
     * Receives clock ticks from TheTick and forwards hour, minute and second to Native; onDestroy
     * tears the tick down.
     */
    private TheTickCallback mTheTickCallback = new TheTickCallback() {
        @Override
        public void onTick(int hour, int minute, int second) {
            Native.setCurrentTime(hour, minute, second);
        }
    };

    /**
     * One NativeAdsManager per placement location, filled lazily by getFacebookNativeManager and
     * never removed.
     */
    private Map<String, NativeAdsManager> mFacebookNativeManagers = new HashMap<>();
    /**
     * True until the open interstitial after the start page closes; while true, back press
     * continues from the start page instead of navigating.
     */
    private boolean isLoadingResources = true;

    private SharedPreferences preferences;
    /**
     * Back-stack size and top entry name as of the last onBackStackChanged; comparing against them
     * shows when a pop removed the store page.
     */
    private int mCurrentBackStackFragmentCount = 0;
    private String mTopBackStackFragmentTag = null;
    private CustomSettings customSettings;
    /**
     * Time the start page was shown, in ms; onContinueFromStartPage reports the elapsed time since
     * then as the loading duration.
     */
    private long mShowStartFragmentTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_main);

        // Restoring these lets onBackStackChanged compare against the real previous state after
        // recreation instead of zero and null.
        if (savedInstanceState != null) {
            mCurrentBackStackFragmentCount = savedInstanceState.getInt(STATE_CURRENT_BACK_STACK_FRAGMENT_COUNT);
            mTopBackStackFragmentTag = savedInstanceState.getString(STATE_TOP_BACK_STACK_FRAGMENT_TAG);
        }

        Analytics.tagEvent(Analytics.Event.OPEN_APP);

        mTheTick = new TheTick(getApplicationContext(), mTheTickCallback);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // billingProcessor is created only when ads are still on and c_2.a(this) returns true, so
        // every later use checks it for null.
        if (TmeLib.areAdsEnabledGlobally()) {
            // Initialize In-App Plugin.
            if (c_2.a(this)) {
                billingProcessor = new c_2(this, "YOUR_BASE64_LICENSE_KEY", this);
                billingProcessor.e();
            }
        }

        // customSettings stays null until this callback fires; onContinueFromStartPage treats null
        // as not showing the designer page.
        getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {

            @Override
            public void onResult(TmeCustomSettings tmeCustomSettings) {
                customSettings = (CustomSettings) tmeCustomSettings;
            }
        });

        // Sends the report only if no earlier run recorded a successful response.
        loadRealTimeDownload(this);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Taken right before the start page is shown so the reported loading duration covers its
        // whole display time.
        mShowStartFragmentTime = System.currentTimeMillis();
        showFragment(BaseMainActivity.FRAGMENT_TAG_START);
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        String topFragmentTag = null;
        // With an empty stack topFragmentTag stays null and no interstitial check is made.
        if (backStackEntryCount != 0) {
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
            topFragmentTag = entry.getName();

            // A falling count with the store on top means the store was popped: e.g. count 2 with
            // store on top, then 1, shows the back-store interstitial; a push never does.
            if (mCurrentBackStackFragmentCount > backStackEntryCount &&
                    mTopBackStackFragmentTag.equals(FRAGMENT_TAG_STORE)) {
                showInterstitial(LOCATION_CLOSE_STORE, null);
            }
        }

        // Updated after the check, so the comparison above always sees the previous state.
        mCurrentBackStackFragmentCount = backStackEntryCount;
        mTopBackStackFragmentTag = topFragmentTag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_CURRENT_BACK_STACK_FRAGMENT_COUNT, mCurrentBackStackFragmentCount);
        outState.putString(STATE_TOP_BACK_STACK_FRAGMENT_TAG, mTopBackStackFragmentTag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return from that request shows the interstitial.
        if (requestCode == RESULT_MORE_CLOSED) {
            showInterstitial(LOCATION_CLOSE_STORE, null);
        }

        // A return from request code 1000 continues exactly as the start page's continue action
        // does.
        if (requestCode == 1000) {
            onContinueFromStartPage();
        }

        // Only a successful apply marks the wallpaper applied, which onBackPressed and
        // startApplyService later check, and triggers the rate service and success dialog.
        if (requestCode == ApplyWallpaper.REQUEST_APPLY_WALLPAPER && resultCode == Activity.RESULT_OK) {
            UiUtils.setApplyWallpaper(this);

            // Start rate service.
            startRateService();

            Dialogs.showApplySuccessfully(this);
        }

        // The result reaches the superclass only when billingProcessor exists and its a(...)
        // returns false; the checks above run first in any case.
        if (billingProcessor != null) {
            if (!billingProcessor.a(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingProcessor != null) {
            billingProcessor.c();
        }

        // Stops the clock callbacks started in onCreate.
        mTheTick.teardown(getApplicationContext());
    }

    /**
     * Hands back, through callback, a NativeAdsManager for location: a cached one, or on first
     * request one built from the placement id that getFacebookNativeId supplies, which is then
     * cached.
     */
    public void getFacebookNativeManager(final String location, final TmeResultCallback<NativeAdsManager> callback) {
        if (mFacebookNativeManagers.containsKey(location)) {
            final NativeAdsManager nativeManager = mFacebookNativeManagers.get(location);
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(nativeManager);
                }
            });
        } else {
            getFacebookNativeId(location, new TmeResultCallback<String>() {
                @Override
                public void onResult(String placementId) {
                    // The third argument asks the manager for up to three ads per load.
                    final NativeAdsManager nativeManager = new NativeAdsManager(BaseMainActivity.this, placementId, 3);
                    mFacebookNativeManagers.put(location, nativeManager);

                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(nativeManager);
                        }
                    });
                }
            });
        }
    }

    @Override
    public CustomSettings getCustomSettings() {
        // Narrows the library's settings to this app's CustomSettings; the cast throws
        // ClassCastException if another TmeCustomSettings type comes back.
        return (CustomSettings) super.getCustomSettings();
    }

    /**
     * Replaces the content of fragment_container for the given tag; unknown tags return before
     * anything is committed. Only PAGER goes on the back stack, after the stack is cleared, so the
     * pager becomes the single entry.
     */
    private void showFragment(String sFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (sFragment) {
            case FRAGMENT_TAG_PAGER:
                clearFragmentBackStack();
                fragmentTransaction.replace(R.id.fragment_container, new PagerFragment(), FRAGMENT_TAG_PAGER);
                fragmentTransaction.addToBackStack(FRAGMENT_TAG_PAGER);
                break;

            case FRAGMENT_TAG_START:
                fragmentTransaction.replace(R.id.fragment_container, new StartPageFragment(), FRAGMENT_TAG_START);
                break;

            case FRAGMENT_TAG_DESIGNER:
                fragmentTransaction.replace(R.id.fragment_container, new DesignerFragment(), FRAGMENT_TAG_DESIGNER);
                break;

            default:
                return;
        }

        // commitAllowingStateLoss lets the switch run from delayed or ad callbacks that may arrive
        // after onSaveInstanceState, at the cost of losing the change if state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Popping the first entry inclusively removes every entry; executePendingTransactions makes
     * the pop take effect now, before the caller's replace is committed.
     */
    private void clearFragmentBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(0);
            getSupportFragmentManager().popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void onProductPurchased(String productId, h details) {
        setAdFree();

        // new Handler() binds to the calling thread's looper; the pager is shown 100 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                showFragment(BaseMainActivity.FRAGMENT_TAG_PAGER);

            }
        }, 100);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Ads are turned off only when billingProcessor exists and its a("ad_remove") returns
        // true.
        if (billingProcessor != null && billingProcessor.a("ad_remove")) {
            setAdFree();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Ignore
    }

    @Override
    public void onBillingInitialized() {
        // Ignore
    }

    private void setAdFree() {
        // onContinueFromStartPage reads this flag, so once it is off, continuing always leads
        // straight to the pager.
        TmeLib.setAdsEnabledGlobally(false); //Remove Ads
    }

    @Override
    public void onPromoteThemeClicked(PromotedThemesResponse promotedTheme) {
        goToPromotedItem(promotedTheme, "OtherApps");
    }

    /**
     * Turns the shared btn_next into an enabled Apply button for the configured fragment; its
     * listener replaces any next-step handler set by setActiveButton.
     */
    @Override
    public void onWallpaperConfigured(final ApplyApp fragment) {
        Button buttonNext = Utils.castOrNull(findViewById(R.id.btn_next), Button.class);
        if (buttonNext != null) {
            buttonNext.setEnabled(true);
            buttonNext.setVisibility(View.VISIBLE);
            buttonNext.setText(R.string.btn_apply);
            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.applyTheme();
                }
            });
        }
    }

    @Override
    public void goToPromotedItem(PromotedThemesResponse promotedTheme, String from) {
        // Adds PromotedFragment on top instead of replacing, so the page below remains and back
        // pops to it; the entry name lets onBackStackChanged see it as the top tag.
        Analytics.tagEvent(Analytics.Event.VIEW_PROMOTED_THEME, new Analytics.ParamValue(Analytics.Param.FROM, from));

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, PromotedFragment.newInstance(promotedTheme, from), FRAGMENT_TAG_PROMOTED)
                .addToBackStack(FRAGMENT_TAG_PROMOTED)
                .commitAllowingStateLoss();
    }

    @Override
    public void onContinueFromStartPage() {
        long currentTime = System.currentTimeMillis();
        // E.g. shown at 10000 ms and continued at 13500 ms reports a duration of "3500".
        long duration = currentTime - mShowStartFragmentTime;
        Analytics.tagEvent(Analytics.Event.LOADING_DIALOG_DISMISSED, new Analytics.ParamValue(Analytics.Param.DURATION, Long.toString(duration)));

        // isLoadingResources flips only after the interstitial closes, so a back press before that
        // calls this method again.
        showOpenInterstitial(new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                isLoadingResources = false;

                // With ads off the pager always follows; otherwise the designer page is shown only
                // when settings have arrived and ask for it.
                if (!TmeLib.areAdsEnabledGlobally()) {
                    showFragment(BaseMainActivity.FRAGMENT_TAG_PAGER);
                } else if (customSettings != null && customSettings.showDesignerFragment) {
                    showFragment(BaseMainActivity.FRAGMENT_TAG_DESIGNER);
                } else {
                    showFragment(BaseMainActivity.FRAGMENT_TAG_PAGER);
                }
            }
        });

    }

    @Override
    public void onContinueWithAds() {
        showFragment(BaseMainActivity.FRAGMENT_TAG_PAGER);
    }

    @Override
    public void onContinueWithoutAds() {
        // Passes "ad_remove" to billingProcessor.a; when billingProcessor was never created this
        // choice does nothing.
        if (billingProcessor != null) {
            billingProcessor.a(this, "ad_remove");
        }
    }

    @Override
    public void onBackPressed() {
        // While the start page is still up, back acts like continue instead of leaving.
        if (isLoadingResources) {
            onContinueFromStartPage();
        } else {
            // Manually handle pressing back in the PagerFragment so that we can flip through
            // previous pages
            if (BaseMainActivity.FRAGMENT_TAG_PAGER.equals(mTopBackStackFragmentTag)) {
                PagerFragment fragment = (PagerFragment) getSupportFragmentManager().findFragmentByTag(BaseMainActivity.FRAGMENT_TAG_PAGER);
                // customOnBackPressed returns false when it moved to an earlier step, which
                // consumes the back press here.
                if (!fragment.customOnBackPressed()) {
                    return;
                }
            }

            // Back may pop or leave only with more than one entry or once a wallpaper is applied;
            // e.g. the pager alone (1 entry) with nothing applied shows the not-applied dialog
            // instead.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1 || UiUtils.isWallpaperApplied(this)) {
                super.onBackPressed();
            } else {
                Dialogs.showNotAppliedDialog(this);
            }
        }
    }

    @Override
    protected void onPause() {
        // False while paused and true while resumed, so readers of this preference can tell
        // whether the activity is in front.
        preferences.edit().putBoolean("com.timmy.IS_BACK_IN_APP", false).apply();

        // Start the service that will show the notification telling the user they should apply their
        // wallpaper.
        startApplyService();
        super.onPause();
    }

    @Override
    protected void onResume() {
        preferences.edit().putBoolean("com.timmy.IS_BACK_IN_APP", true).apply();
        super.onResume();
    }

    private void startApplyService() {
        // The pause time is stored on every pause, even when the service is not started.
        preferences.edit().putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", System.currentTimeMillis()).apply();

        // The reminder service starts only when no wallpaper is applied and
        // isShowApplyWallpaperNotification is false.
        if (!UiUtils.isWallpaperApplied(this) && !UiUtils.isShowApplyWallpaperNotification(this)) {
            Intent intent = new Intent(this, ApplyNotificationService.class);
            startService(intent);
        }
    }

    private void startRateService() {
        // The rate service starts only while isRateNotification is false.
        if (!UiUtils.isRateNotification(this)) {
            Intent intent = new Intent(this, RateNotificationService.class);
            startService(intent);
        }
    }

    /**
     * Load real time download.
     */
    private void loadRealTimeDownload(final Context context) {
        // Retried on every onCreate until one response succeeds, since the flag is set only in
        // onResponse on success.
        if (preferences != null && !preferences.getBoolean("com.timmy.REAL_TIME_REQUEST", false)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    // getAdvertisingIdInfo blocks, so it runs off the main thread; any failure
                    // leaves the id null and the report is still sent.
                    String advertisingId = null;
                    try {
                        AdvertisingIdClient.Info adInfo =
                                AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        advertisingId = adInfo.getId();
                    } catch (Exception ignore) {
                    }
                    return advertisingId;
                }


                @Override
                protected void onPostExecute(String advertisingId) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Height comes first: a portrait 1080x1920 screen gives "1920x1080".
                    String screenSize = displayMetrics.heightPixels + "x" + displayMetrics.widthPixels;
                    String country;
                    try {
                        // Country comes from the SIM, falling back to the default locale when the
                        // service is missing, throws, or gives an empty value.
                        TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (teleMgr != null) {
                            country = teleMgr.getSimCountryIso();
                        } else {
                            country = Locale.getDefault().getCountry();
                        }
                    } catch (Exception e) {
                        country = Locale.getDefault().getCountry();
                    }

                    if (TextUtils.isEmpty(country)) {
                        country = Locale.getDefault().getCountry();
                    }

                    String language = Locale.getDefault().getLanguage();
                    int themeId = TmeLib.getConfig().themeId;

                    // Built in onPostExecute on the main thread; enqueue sends the request
                    // asynchronously.
                    NetService.getRestApi(NetService.ApiType.HARVESTER, context)
                            .getRealTimeDownloads(country, language, themeId, 1, screenSize, advertisingId).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {
                            // An error answer is not marked, so the report is sent again on a later start.
                            if (response.isSuccessful()) {
                                preferences.edit().putBoolean("com.timmy.REAL_TIME_REQUEST", true).apply();
                            }
                        }

                        // A failed call also leaves the flag unset, so the next onCreate tries
                        // again.
                        @Override
                        public void onFailure(retrofit2.Call<Void> call, Throwable t) {
                            // ignore
                        }
                    });
                }
            }.execute();
        }
    }
}
