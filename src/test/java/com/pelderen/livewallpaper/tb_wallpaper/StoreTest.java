/*
 * Tests the store opened from the backgrounds step. StepsTestBase starts MainActivity with its own
 * settings server. Two tests walk to the pager, open the store from the last card row, check the
 * grid's layout, pick an item by title, and check the card row and
 * Utils.getCurrentBackgroundObject. The third test builds a MoreAdapter in a bare RecyclerView to
 * check how a native slot is rebound after its placeholder was shown.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.TestFill;
import com.facebook.ads.NativeAdsManager;
import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.Utils;

import org.junit.Test;

import java.util.Arrays;

/** The store opened from the backgrounds step: its grid, and a pick reaching the step. */
public class StoreTest extends StepsTestBase {

    @Test
    public void pickAddsTheCardAppliesItAndClosesTheStore() {
        toPager();
        ViewGroup row = row();
        openStore(row);
        // six backgrounds: two per row, a full-width native row before the fifth item; natives
        // fail, so it shows a promoted theme
        ViewGroup grid = activity.findViewById(R.id.recycler_view_more);
        // Rows are two items, two items, the native row, then two items: six backgrounds in four
        // rows.
        assertEquals(4, grid.getChildCount());
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        assertEquals("Forest", text(((ViewGroup) grid.getChildAt(1)).getChildAt(0), R.id.card_text));
        assertEquals(1, ((ViewGroup) grid.getChildAt(2)).getChildCount());
        assertEquals("Neon Clock", text(grid.getChildAt(2), R.id.tme_fb_native_title));

        pick("Aurora");
        // Picking a new background grows the row from four children to five, with the new card at
        // index 3.
        assertEquals(5, row.getChildCount());
        assertEquals("Aurora", text(row.getChildAt(3), R.id.card_text));
        // The current background is set after the store closes, so the test polls for it.
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);
        assertEquals("Aurora", Utils.getCurrentBackgroundObject().name);
        // Closing the store after a pick requests an interstitial tagged with the location
        // back-store.
        assertTrue(Localytics.getTaggedEvents().stream().anyMatch(e -> e.name.equals("TmeInterstitialRequested")
                && "back-store".equals(e.attributes.get("Location"))));
    }

    @Test
    public void rePickedItemMovesItsCardInsteadOfAddingOne() {
        toPager();
        ViewGroup row = row();
        openStore(row);
        pick("Night Sky");
        // Night Sky is already in the row, so the count stays at four. Its card sits at index 2,
        // right after Sunset.
        assertEquals(4, row.getChildCount());
        assertEquals("Sunset", text(row.getChildAt(1), R.id.card_text));
        assertEquals("Night Sky", text(row.getChildAt(2), R.id.card_text));
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);
        assertEquals("Night Sky", Utils.getCurrentBackgroundObject().name);
    }

    @Test
    public void aNativeSlotBoundAgainAfterItsPlaceholderShowsTheWholeAdOnce() {
        // Only needed for the loaded settings, which supply the promoted theme for the
        // placeholder.
        start();
        MoreAdapter adapter = new MoreAdapter();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        adapter.setItems(Arrays.<Object>asList(new MoreAdapter.NativeItem(activity.getCustomSettings().promotedThemes.get(0))));
        // The error comes first, so the slot is first bound with the promoted-theme placeholder.
        adapter.onNativesLoadingError();
        // Fill values are set only around this load and cleared right after.
        TestFill.setFill("Title", "Body", "Install");
        NativeAdsManager natives = new NativeAdsManager(activity, "WpList", 2);
        natives.loadAds();
        TestFill.setFill(null, null, null);
        idle();
        adapter.onNativesLoadingFinished(natives);
        // Delivered twice on purpose. The rebound slot must show the ad's title, subtitle and
        // media, with exactly one AdChoices view rather than one per bind.
        adapter.onNativesLoadingFinished(natives);

        View slot = list.getChildAt(0);
        assertEquals("Title", text(slot, R.id.tme_fb_native_title));
        assertEquals(View.VISIBLE, slot.findViewById(R.id.tme_fb_native_subtitle).getVisibility());
        assertEquals(View.VISIBLE, slot.findViewById(R.id.tme_fb_native_media).getVisibility());
        assertEquals(1, ((ViewGroup) slot.findViewById(R.id.tme_fb_native_ad_choices_container)).getChildCount());
    }
}
