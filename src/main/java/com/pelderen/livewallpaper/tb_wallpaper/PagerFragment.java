/*
 * Sets up the six customize steps of a pager. For each step it links a button id, a customize
 * screen class, an interstitial location, a label string and an analytics event, using the
 * inherited initButton. It then selects the page at the saved index. Four steps use the initButton
 * overload without a container id. OtherApps and ApplyWallpaper pass
 * R.id.fragment_customize_container explicitly.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderen.livewallpaper.analytics.Analytics;

public class PagerFragment extends BasePagerFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only delegates to BasePagerFragment; the layout comes entirely from the base class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        int[] ids;
        String[] tags;
        Analytics.Event[] stepEvents;

        // The three arrays are parallel: index i pairs the i-th button id with the i-th
        // interstitial location and step event. Adding a step means extending all three in the
        // same order.
        tags = new String[]{
                BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_1,
                BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_2,
                BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_3,
                BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_4,
                BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_5,
                BaseMainActivity.LOCATION_INTERSTITIAL_CUSTOMIZE_PAGE_6
        };

        ids = new int[]{
                R.id.btn_page1,
                R.id.btn_page2,
                R.id.btn_page3,
                R.id.btn_page4,
                R.id.btn_page5,
                R.id.btn_page6
        };

        stepEvents = new Analytics.Event[]{
                Analytics.Event.REACHED_STEP_1,
                Analytics.Event.REACHED_STEP_2,
                Analytics.Event.REACHED_STEP_3,
                Analytics.Event.REACHED_STEP_4,
                Analytics.Event.REACHED_STEP_5,
                Analytics.Event.REACHED_STEP_6
        };

        // A fresh SparseArray is created before the initButton calls fill it, so entries from an
        // earlier onActivityCreated are not kept.
        mButtonInfos = new SparseArray<>();

        initButton(ids[0], CustomizeWallpaper.class, tags[0], R.string.txt_step_bkg, stepEvents[0]);
        initButton(ids[1], CustomizeClockHands.class, tags[1], R.string.txt_step_hands, stepEvents[1]);
        initButton(ids[2], CustomizeHue.class, tags[2], R.string.txt_step_hue, stepEvents[2]);
        initButton(ids[3], CustomizeInteraction.class, tags[3], R.string.txt_step_touch, stepEvents[3]);
        // The fifth step uses OtherApps, the native-ad list.
        initButton(ids[4], OtherApps.class, R.id.fragment_customize_container, tags[4], R.string.txt_step_ad, stepEvents[4]);
        initButton(ids[5], ApplyWallpaper.class, R.id.fragment_customize_container, tags[5], R.string.txt_step_apply, stepEvents[5]);

        // SparseArray orders entries by key, so mCurrentPageIdx indexes keys in ascending key
        // order, not in initButton call order.
        selectPage(mButtonInfos.keyAt(mCurrentPageIdx));
    }

}
