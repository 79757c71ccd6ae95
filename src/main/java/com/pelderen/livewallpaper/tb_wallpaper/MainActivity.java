/*
 * Receives the customize screens' listener callbacks. Loading callbacks from the clock-hands,
 * auto-particle and wallpaper pickers show or hide one shared progress bar. Each "show more"
 * callback opens a store page of its own type. Every store opening goes through showStoreFragment,
 * which first shows an interstitial at the open-store location. The store fragment is added only
 * once that interstitial's callback reports it closed.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.view.View;
import android.widget.ProgressBar;

import com.dramerio.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;

public class MainActivity extends BaseMainActivity implements CustomizeAutoParticle.Listener, CustomizeClockHands.Listener, CustomizeManualParticle.Listener, CustomizeWallpaper.Listener
{
    /**
     * Location key that showStoreFragment passes to showInterstitial before any store page is
     * added.
     */
    public static final String LOCATION_OPEN_STORE = "open-store";

    /**
     * onAutoParticleLoading and onWallpaperLoading repeat this logic against the same
     * R.id.progress_bar. A false from one picker therefore hides the bar even while another picker
     * still reports loading. Nothing happens when no ProgressBar comes back from castOrNull.
     */
    @Override
    public void onClockHandsLoading(boolean loading)
    {
        ProgressBar pb = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (pb != null)
        {
            if (loading)
            {
                pb.setVisibility(View.VISIBLE);
            } else
            {
                pb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAutoParticleLoading(boolean loading)
    {
        ProgressBar pb = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (pb != null)
        {
            if (loading)
            {
                pb.setVisibility(View.VISIBLE);
            } else
            {
                pb.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShowMoreParticles(CustomizeManualParticle particleFragment)
    {
        // The store type passed to showStoreFragment picks which store page opens; each "show more"
        // listener uses its own.
        showStoreFragment(StoreFragment.STORE_TYPE_MANUAL_PARTICLES);
    }

    @Override
    public void onShowMoreAutoParticles(CustomizeAutoParticle autoParticleFragment)
    {
        showStoreFragment(StoreFragment.STORE_TYPE_AUTO_PARTICLES);
    }

    @Override
    public void onShowMoreWallpapers(CustomizeWallpaper particleFragment)
    {
        // Only the backgrounds and clock-hands paths tag an analytics event before opening the
        // store; the two particle paths do not.
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_BACKGROUNDS);
        showStoreFragment(StoreFragment.STORE_TYPE_BACKGROUNDS);
    }

    @Override
    public void onShowMoreClockHands(CustomizeClockHands customizeClockHands)
    {
        Analytics.tagEvent(Analytics.Event.VIEW_MORE_CLOCK_HANDS);
        showStoreFragment(StoreFragment.STORE_TYPE_CLOCK_HANDS);
    }

    @Override
    public void onWallpaperLoading(boolean loading)
    {
        ProgressBar pb = Utils.castOrNull(findViewById(R.id.progress_bar), ProgressBar.class);
        if (pb != null)
        {
            if (loading)
            {
                pb.setVisibility(View.VISIBLE);
            } else
            {
                pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The transaction is committed inside onClosed, so the store appears only after the
     * interstitial callback runs. add keeps the current fragment underneath, and addToBackStack
     * lets Back remove the store again. storeType is final so the anonymous callback can capture
     * it.
     */
    private void showStoreFragment(final int storeType)
    {
        showInterstitial(LOCATION_OPEN_STORE, new TmeInterstitialCallback()
        {
            @Override
            public void onClosed()
            {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, StoreFragment.newInstance(storeType), FRAGMENT_TAG_STORE)
                        .addToBackStack(FRAGMENT_TAG_STORE)
                        .commit();
            }
        });
    }

}
