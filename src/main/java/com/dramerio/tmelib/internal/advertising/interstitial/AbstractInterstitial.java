/*
 * Base class for one interstitial ad provider. It tracks a load state and a last-event state,
 * reports loads, shows, closes and failures to an AdvertisingConfig listener, and forwards clicks
 * and dismissals to the app's events listener. Subclasses implement load() and report results
 * through onLoadFailed, handleAdLoaded, handleAdClosed and handleAdClicked. A show goes through
 * show(), which records the start time and the pending callback. The later close goes through
 * markClosed, which computes timings, hands the callback to notifyDismissed and starts the next
 * load at once. Notifications are posted to a main-looper Handler, so they run on the UI thread.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdError;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;

public abstract class AbstractInterstitial
{
    protected final TmeAppCompatActivity activity;
    /**
     * Tracks the load cycle: only invalid makes isIdle true, and only loading makes isLoading
     * true.
     */
    protected LoadState loadState;
    /**
     * Last provider event, kept so restoreState can replay it after a resume; pause resets it to
     * none.
     */
    protected AdState state;
    private final AdvertisingConfig listener;
    /**
     * Bound to the main looper, so posted callbacks and the delayed show notice run on the UI
     * thread whichever thread triggered them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private  AdvertisingManager tracker;
    protected String name;
    private  String unitId;
    private Context context = null;
    protected boolean paused;
    /**
     * Zero means no click since the current show began; markClosed uses this to choose between a
     * dismissed event and a returned-after-click event.
     */
    private long clickTime;
    private boolean showing;
    private long showStartTime;
    private TmeInterstitialCallback pendingCallback;
    private String placement;
    /**
     * Set by markLoaded and cleared by markClosed; the manager only shows ads for which this is
     * true.
     */
    private boolean ready;
    private  TmeAdvertisingEventsListener eventsListener;
    /**
     * Counts automatic reloads after a failure; markLoaded resets it to 0.
     */
    protected int attempts = 0;
    protected AdError error;

    public String getName()
    {
        return name;
    }

    public enum AdState
    {
        none,
        ad_loaded,
        ad_closed,
        ad_failed,
    }

    public enum LoadState
    {
        loading,
        loaded,
        invalid,
        closed
    }

    /**
     * A new ad starts paused, invalid and not ready; nothing loads until load() is called, which
     * the manager does when it registers the ad.
     */
    public AbstractInterstitial(String providerName, String unitId, AdvertisingConfig listener, TmeAppCompatActivity activity, TmeAdvertisingEventsListener eventsListener)
    {
        if (InterstitialFactory.debug)
            Log.d("TMEInterstitial", String.format("( %20s ) <init>", providerName));

        this.name = providerName;
        this.unitId = unitId;
        this.listener = listener;
        this.activity = activity;
        this.paused = true;
        this.loadState = LoadState.invalid;
        this.state = AdState.none;
        this.ready = false;
        this.eventsListener = eventsListener;
        this.tracker = AdvertisingManager.getInstance();
    }

    public abstract void load();

    /**
     * Reloads at most once between successful loads. On the first failure attempts goes from 0 to
     * 1 and load() runs again; a second failure with attempts at 1 does nothing until markLoaded
     * resets the counter.
     */
    public void retry(int code)
    {
        if (attempts < 1)
        {
            attempts += 1;
            load();
        }
    }

    protected void onLoadFailed(AdError errorCode)
    {
        if (InterstitialFactory.debug)
            log("onAdFailedToLoad errorCode = " + errorCode);

        // Marking the ad invalid before the retry leaves it idle unless load() changes the state.
        // The listener is told only after the retry has started, so the manager's readiness check
        // sees whatever state the retry left.
        loadState = LoadState.invalid;
        retry(errorCode.getCode());

        if (this.listener != null)
        {
            this.listener.onAdFailed(getName(), placement);
        }
    }

    protected void log(String message)
    {
        Log.d("TMEInterstitial " + this.name, message);
    }

    public void show(String placement, TmeInterstitialCallback callback)
    {
        if (InterstitialFactory.debug)
            log("show");

        // Readiness is not checked here; the manager picks a ready ad before calling. Resetting
        // clickTime keeps a click from an earlier show from being counted.
        tracker.onInterstitialShown();
        showing = true;
        this.placement = placement;
        clickTime = 0L;
        showStartTime = System.currentTimeMillis();

        pendingCallback = callback;
        scheduleShow(placement, callback);
    }

    protected void resume()
    {
        if (InterstitialFactory.debug)
            Log.d("TMEInterstitial", String.format("( %20s ) resume", name));

        paused = false;
    }

    public void onDestroy()
    {
        return;
    }

    public void pause()
    {
        if (InterstitialFactory.debug)
            Log.d("TMEInterstitial", String.format("( %20s ) pause", name));

        paused = true;
        state = AdState.none;
    }

    /**
     * Replays the event held in state after a resume. Because pause() sets state to none, only
     * events recorded after the last pause are replayed. A failure is replayed as a generic code
     * -1, and only when the load state isn't invalid and an error is recorded.
     */
    public void restoreState()
    {
        if (InterstitialFactory.debug)
            log("restoreLostState");

        if (state == AdState.ad_loaded)
        {
            handleAdLoaded();
        }
        else if (state == AdState.ad_closed)
        {
            handleAdClosed();
        }
        else if (state == AdState.ad_failed && loadState != LoadState.invalid && error != null)
        {
            onLoadFailed(new AdError(-1, "don't know..."));
        }
        else
        {
            if (InterstitialFactory.debug)
                log("restoreLostState nothing to restore");
        }
    }

    protected void handleAdLoaded()
    {
        if (InterstitialFactory.debug)
            log("onAdLoaded");

        loadState = LoadState.loaded;
        markLoaded();
    }

    protected void handleAdClosed()
    {
        if (InterstitialFactory.debug)
            log("onAdClosed");

        markClosed();
        // Reloading right after a close prepares another ad for the next show.
        load();
    }

    protected void handleAdClicked()
    {
        tracker.onInterstitialClicked();
        long time = System.currentTimeMillis();
        // Time from show to click; an ad shown at 1000 ms and clicked at 4000 ms gives 3000.
        final long duration = time - showStartTime;
        clickTime = time;

        eventsListener.onInterstitialClicked(activity, placement, name, duration);

        if (InterstitialFactory.debug)
        {
            Log.d("JORDAN", "adClick" + name + " / " + placement);
        }
    }

    private void notifyDismissed(final long duration, final long sinceClick)
    {
        // The pending callback is taken and cleared before posting, so it fires at most once per
        // show even if a close is reported again.
        final TmeInterstitialCallback callback = pendingCallback;
        pendingCallback = null;

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onDismissed();
                    callback.onClosed();
                }

                // A click during the show turns the close into a returned-after-click event;
                // otherwise it is a plain dismissal.
                if (sinceClick > 0)
                {
                    eventsListener.onInterstitialReturnedAfterClick(activity, placement, name, sinceClick);
                }
                else
                {
                    eventsListener.onInterstitialDismissed(activity, placement, name, duration);
                }
            }
        });
    }

    private void scheduleShow(final String placement, final TmeInterstitialCallback callback)
    {
        // The app's onShow arrives 200 ms after show() is called, and the listener is notified
        // before the app callback.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onAdShown(getName(), placement);
                }

                if (callback != null)
                {
                    callback.onShow();
                }
            }
        }, 200);
    }

    private void markLoaded()
    {
        ready = true;
        attempts = 0;
        error = null;

        if (listener != null)
        {
            listener.onAdLoaded(name);
        }
    }

    private void markClosed()
    {
        showing = false;
        ready = false;

        if (listener != null)
        {
            listener.onAdClosed(name, placement);
        }

        long time = System.currentTimeMillis();
        final long duration = time - showStartTime;
        // Example: shown at 1000, clicked at 3000, closed at 8000 gives duration 7000 and
        // sinceClick 5000, so the returned-after-click event carries 5000. Without a click,
        // sinceClick is 0 and the dismissal carries 7000.
        final long sinceClick = clickTime == 0 ? 0 : (time - clickTime);

        clickTime = 0;
        showStartTime = 0;

        notifyDismissed(duration, sinceClick);
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean isIdle()
    {
        return loadState == LoadState.invalid;
    }

    public boolean isLoading()
    {
        return loadState == LoadState.loading;
    }

    public String stateName()
    {
        return loadState.toString();
    }

    public String getUnitId()
    {
        return unitId;
    }

    public String describe()
    {
        return String.format(" ( %s unit=%s %s )", name, unitId, loadState);
    }
}
