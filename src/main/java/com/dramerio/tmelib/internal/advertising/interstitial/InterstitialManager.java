/*
 * Holds the registered interstitial ads of all providers, keeps them sorted by a per-provider
 * priority taken from remote settings, and picks which ad to show for a placement. The load*
 * methods create provider ads and register them through addAd, which sorts the list and may start
 * loading. show and showById pick a ready ad, check the advertising switch and the placement
 * rules, and after each show raise that provider's priority so other providers come first next
 * time. Every ad reports back through the one ManagerListener, which forwards events to the
 * InterstitialListener and posts onReady once loading has settled. A failed show is reported
 * later, on the main thread, through the callback's onError and onClosed.
 */
package com.dramerio.tmelib.internal.advertising.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dramerio.tmelib.TmeAdvertisingEventsListener;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;
import com.dramerio.tmelib.internal.advertising.AdvertisingManager;
import com.dramerio.tmelib.internal.advertising.admob.AdmobInterstitial;
import com.dramerio.tmelib.internal.advertising.supersonic.TmeAd;
import com.dramerio.tmelib.internal.advertising.facebook.FacebookInterstitial;
import com.dramerio.tmelib.internal.advertising.facebook.TmeInterstitial;
import com.dramerio.tmelib.internal.settings.RemoteSettings;
import com.dramerio.tmelib.internal.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InterstitialManager
{
	private final ManagerListener listener = new ManagerListener();
	/**
	 * One mutable priority entry per configured provider, rebuilt only by loadProviders; the
	 * comparator looks ads up here by name.
	 */
	private final List<ProviderState> providers = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final InterstitialListener callbacks;
	private final TmeAppCompatActivity activity;
	private final AdvertisingManager connectivity;
	private RemoteSettings.SettingsSnapshot config;
	/**
	 * Kept in ascending priority order after every add and every show; ads whose name matches no
	 * provider entry sort last.
	 */
	private ArrayList<AbstractInterstitial> ads;
	/**
	 * Holds placement names, not ad ids, and is only checked when avoidRepeats is true.
	 */
	private ArrayList<String> shownIds;
	private final RemoteSettings settings;
	private TmeAdvertisingEventsListener eventsListener;
	private boolean avoidRepeats = false;

	public InterstitialManager(InterstitialListener callbacks, TmeAppCompatActivity activity, RemoteSettings settings, TmeAdvertisingEventsListener eventsListener)
	{
		this.activity = activity;
		this.callbacks = callbacks;
		ads = new ArrayList<>();
		connectivity = AdvertisingManager.getInstance();
		shownIds = new ArrayList<>();
		this.settings = settings;
		this.eventsListener = eventsListener;
		// Field initializers, including listener and priorityComparator, run before this body, so
		// loadProviders can use them here.
		loadProviders(SettingsManager.getInstance().getSettings(activity, settings));
	}

	private void notifyFailure(final TmeInterstitialCallback callback)
	{
		if (callback != null)
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					callback.onError();
					callback.onClosed();
				}
			});
		}
	}

	private void addAd(AbstractInterstitial ad)
	{
		// Only the first ad registered for a given unit id starts loading right away
		boolean force = true;

		if (ad.getUnitId() != null)
		{
			for (AbstractInterstitial other : ads)
			{
				if (ad.getUnitId().equals(other.getUnitId()))
				{
					force = false;
					break;
				}
			}
		}

		ads.add(ad);
		sortAds();

		if (force)
		{
			ad.load();
		}
	}

	/**
	 * Expects m_active to be ready; both public show paths check this before calling.
	 */
	private void showAd(AbstractInterstitial m_active, String placement, TmeInterstitialCallback callback)
	{
		if (!connectivity.isEnabled())
		{
			notifyFailure(callback);
		}
		else
		{
			// With avoidRepeats on, each placement name can show an ad only once for the life of
			// this manager; later requests fail.
			if (avoidRepeats)
			{
				if (shownIds.contains(placement))
				{
					notifyFailure(callback);
					return;
				}

				shownIds.add(placement);
			}

			if (InterstitialFactory.debug)
			{
				Log.d("TMEInt", "showThisInt " + m_active.getName());
			}

			m_active.show(placement, callback);
			// Raises the provider's priority value after each show, which pushes it later in
			// ascending order.
			countShow(m_active.getName());
		}
	}

	private void loadProviders(RemoteSettings.SettingsSnapshot config)
	{
		// config must be set before findOpenEntry, which reads it to find the "open" placement.
		this.config = config;
		listener.findOpenEntry();
		providers.clear();

		if ((config != null) && (config.interstitials != null) && (config.interstitials.providers != null))
		{
			for (RemoteSettings.ProviderSetting p : config.interstitials.providers)
			{
				providers.add(new ProviderState(p));
			}
		}
	}

	private void sortAds()
	{
		Collections.sort(ads, priorityComparator);
	}

	/**
	 * The first ready ad in priority order wins, limited to the providers listed by the matching
	 * placement; a placement with no entry, or with a null provider list, allows every provider.
	 * Expects config and its placements list to be present.
	 */
	private AbstractInterstitial findReadyAd(String placement)
	{
		RemoteSettings.PlacementSetting cfg = null;

		for(RemoteSettings.PlacementSetting t : this.config.interstitials.placements)
		{
			if ((t != null) && (t.name != null) && (t.name.equals(placement)))
			{
				cfg = t;
				break;
			}
		}

		List<String> availableProviderNames = null;

		if (cfg != null)
		{
			availableProviderNames = cfg.providers;
		}

		for (AbstractInterstitial ad : ads)
		{
			if (ad.isReady())
			{
				if (availableProviderNames == null || availableProviderNames.contains(ad.getName()))
				{
					return ad;
				}
			}
		}

		return null;
	}

	private void countShow(String provider)
	{
		ProviderState s = findProvider(provider);

		if (s != null)
		{
			// Example: a provider at priority 1 with an increment of 5 moves to 6, behind a
			// provider at 3.
			s.priority += s.config.priorityIncrement;
			sortAds();
		}
		else
		{
			sortAds();

			if (InterstitialFactory.debug)
				Log.d("TMEInt ERROR ", provider);
		}
	}

	private ProviderState findProvider(String provider)
	{
		// Without a config no ad has a priority entry, so the comparator treats every pair as
		// equal.
		if (config == null || providers == null)
		{
			return null;
		}

		for(ProviderState s : providers)
		{
			// Ad names are matched exactly against configured provider names; several ads can
			// share a name, such as the facebook variants, and so share one priority.
			if (s.config.name.equals(provider))
			{
				return s;
			}
		}

		return null;
	}

	/**
	 * Also true when no ads are registered.
	 */
	public boolean allIdle()
	{
		for (AbstractInterstitial ad : ads)
		{
			if (!ad.isIdle()) return false;
		}
		return true;
	}

	public int count()
	{
		return ads.size();
	}

	public AbstractInterstitial getAd(int i)
	{
		return ads.get(i);
	}

	public void pause()
	{
		if (InterstitialFactory.debug)
			Log.d("TMEAdvertisting", "onPause");

		for (AbstractInterstitial ad : ads)
		{
			ad.pause();
		}
	}

	/**
	 * The arguments are not used. All ads are resumed before any ad replays its state, so a replay
	 * that triggers callbacks finds every ad already unpaused.
	 */
	public void resume(InterstitialListener callbacks, TmeAppCompatActivity activity)
	{
		if (InterstitialFactory.debug)
			Log.d("TMEAdv", "onResume");

		for (AbstractInterstitial ad : ads)
		{
			ad.resume();
		}

		for (AbstractInterstitial ad : ads)
		{
			ad.restoreState();
		}
	}

	public void loadDirect(String unitId, String advertisingId)
	{
		// The literal string "null" is treated like a missing unit id, here and in every load
		// method below.
		if ((unitId!=null) && (!unitId.equals("null")))
		{
			// Only the part before the first slash is passed to TmeAd; "abc/xyz" gives "abc", and
			// an id with no slash is passed whole.
			String[] provider = unitId.split("/");
			addAd(new TmeAd(null, listener, activity, provider[0], advertisingId, eventsListener));
		}
	}

	public void loadTme(String facebookUnit)
	{
		// Delegates with the infinity and primary flags on and priority 1.
		loadFacebookWithOptions(facebookUnit, true, true, 1);
	}

	public void loadFacebook(String unitId)
	{
		// Unlike loadDirect and loadAdmob, this method does nothing while advertising is disabled.
		if (unitId != null && !unitId.equals("null") && connectivity.isEnabled())
		{
			addAd(FacebookInterstitial.create("facebook", listener, activity, unitId, eventsListener));
		}
	}

	public void loadAdmobCpm(String unitId)
	{
		if (unitId!=null && !(unitId.equals("null")) && connectivity.isEnabled())
	    {
	        addAd(AdmobInterstitial.create("admob", listener, activity, unitId, eventsListener));
	    }
	 }

	public void loadAdmob(String unitId)
	{
		if (unitId!=null && !(unitId.equals("null")))
	    {
	        addAd(AdmobInterstitial.createCpm("admob", listener, activity, unitId, eventsListener));
	    }
	}

	public void loadFacebookCpm(String unitId)
	{
		if ((unitId!=null) && (!unitId.equals("null")) && connectivity.isEnabled())
	    {
	        addAd(FacebookInterstitial.createCpm("facebook", listener, activity, unitId, eventsListener));
	    }
	}

	public void loadFacebookWithOptions(String raw, boolean useInfinity, boolean primary, int priority)
	{
		if(raw!=null  && !(raw.equals("null")) && connectivity.isEnabled())
		{
			addAd(new TmeInterstitial("facebook", listener, activity, raw, eventsListener, useInfinity, primary, priority));
		}
	}

	public void show(String placement, TmeInterstitialCallback mActiveCallback)
	{
		if (!connectivity.isEnabled())
		{
			notifyFailure(mActiveCallback);
		}
		else
		{
			AbstractInterstitial m_active = findReadyAd(placement);

			if (m_active != null)
			{
				showAd(m_active, placement, mActiveCallback);
			}
			else
			{
				notifyFailure(mActiveCallback);
			}
		}
	}

	/**
	 * Scans every ad with this name. The first ready one is shown; idle ones start loading and the
	 * scan goes on; any others are only logged. If none was shown, it falls back to show(), which
	 * may pick a different provider.
	 */
	public void showById(String id, String placement, TmeInterstitialCallback mActiveCallback)
	{
		for (AbstractInterstitial ad : ads)
		{
			if (ad.getName().equals(id))
			{
				if (ad.isReady())
				{
					showAd(ad, placement, mActiveCallback);
					return;
				}
				else if (ad.isIdle())
				{
					ad.load();
					continue;
				}

				Log.d("TMEInt showInt(%s) is " + ad.stateName(), ad.getName());
			}
		}

		Log.d("TMEInt showInt(%s) pref", id);
		show(placement, mActiveCallback);
	}

	public boolean hasAd(String id)
	{
		for (AbstractInterstitial ad : ads)
		{
			if (ad.getName().equals(id))
			{
				return true;
			}
		}

		return false;
	}

	public boolean isReady(String id)
	{
		for (AbstractInterstitial ad : ads)
		{
			if (ad.getName().equals(id) && ad.isReady())
			{
				return true;
			}
		}

		return false;
	}

	public boolean isLoading(String id)
	{
		for (AbstractInterstitial ad : ads)
		{
			if (ad.getName().equals(id) && ad.isLoading())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Each ad is destroyed and then removed from the list; later show calls find no ad and report
	 * failure.
	 */
	public void onDestroy()
    {
        if (InterstitialFactory.debug)
            Log.d("TMEAdv", "onDestroy");

        for (AbstractInterstitial ad : ads)
        {
            ad.onDestroy();
        }

        ads.clear();
    }

	private static class ProviderState
	{
		public final RemoteSettings.ProviderSetting config;
		public int priority;

		public ProviderState(RemoteSettings.ProviderSetting config)
		{
			this.config = config;
			// Starts at the configured priority; countShow raises it by priorityIncrement on each
			// show.
			this.priority = this.config.priority;
		}
	}

	/**
	 * One instance is shared by every ad, so notified is a single flag for the whole manager.
	 */
	private class ManagerListener implements AdvertisingConfig
	{
		private RemoteSettings.PlacementSetting openEntry;
		/**
		 * Never reset, so onReady is posted at most once per manager.
		 */
		private boolean notified = false;

		private void findOpenEntry()
		{
			if ((config != null) && (config.interstitials != null))
			{
				for (RemoteSettings.PlacementSetting t : config.interstitials.placements)
				{
					if (t.name.equals("open"))
					{
						openEntry = t;
						return;
					}
				}
			}
		}

		private void notifyIfReady()
		{
			if (!notified)
			{
				if (canNotify())
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (callbacks != null)
							{
								callbacks.onReady();
							}
						}
					});

					notified = true;
				}
			}
		}

		// Ready once the preferred "open" provider (or otherwise the first ad by priority) has finished loading
		private boolean canNotify()
		{
			// An empty list, or a list in which every ad is invalid, counts as settled.
			if (allIdle())
			{
				return true;
			}

			if ((openEntry != null) && (openEntry.preferredProvider != null) && hasAd(openEntry.preferredProvider))
			{
				if (isLoading(openEntry.preferredProvider))
				{
					return false;
				}
				else if (isReady(openEntry.preferredProvider))
				{
					return true;
				}
			}

			// Walks the ads in priority order: a ready ad before any loading one means ready, and
			// a loading ad ahead of any ready one means wait. For example, [loading, ready] gives
			// false and [ready, loading] gives true.
			for (int i = 0; i < count(); i++)
			{
				AbstractInterstitial ad = getAd(i);

				if (ad.isReady())
				{
					return true;
				}
				else if (ad.isLoading())
				{
					return false;
				}
			}

			// If no ad is ready or loading, loading also counts as settled.
			return true;
		}

		@Override
		public void onAdLoaded(String provider)
		{
			// Each load or failure rechecks readiness; shows and closes do not.
			callbacks.onAdLoaded(provider);
			notifyIfReady();
		}

		@Override
		public void onAdClosed(String provider, String placementName)
		{
			callbacks.onAdClosed(placementName);
		}

		@Override
		public void onAdShown(String provider, String placementName)
		{
			callbacks.onAdShown(provider, placementName);
		}

		@Override
		public void onAdFailed(String provider, String placementName)
		{
			callbacks.onAdFailed(provider, placementName);
			notifyIfReady();
		}
	}

	private final Comparator<AbstractInterstitial> priorityComparator = new Comparator<AbstractInterstitial>()
	{
		@Override
		public int compare(AbstractInterstitial lhs, AbstractInterstitial rhs)
		{
			ProviderState s1 = findProvider(lhs.getName());
			ProviderState s2 = findProvider(rhs.getName());

			// Ads with the same entry, or with no entry at all, compare equal, and
			// Collections.sort is stable, so they keep their insertion order.
			if (s1 == s2)
			{
				return 0;
			}
			else if (s1 == null)
			{
				return 1;
			}
			else if (s2 == null)
			{
				return -1;
			}

			// Ascending order: priorities 1 and 3 give -2, so the ad with the lower value comes
			// first and is shown first.
			return s1.priority - s2.priority;
		}
	};
}
