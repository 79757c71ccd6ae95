/*
 * Shows a two-column grid of store items of one type (backgrounds, clock hands, manual particles
 * or auto particles), with full-width native rows that carry promoted themes mixed in. The store
 * type comes from the arguments in onCreate. onActivityCreated asks the host MainActivity for
 * custom settings, builds the item list from their store data and hands it to MoreAdapter. It then
 * asks for a native ads manager and reports its load state to the adapter, either right away or
 * later through FacebookNativesListener. StoreSpanSizeLookup sizes cells from the adapter's view
 * types, and StoreItemClickListener either posts the chosen item on EventBus and leaves the screen
 * or opens a promoted theme.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StoreFragment extends Fragment
{
    /**
     * Store type values; any other value reads no list, so the grid stays empty.
     */
    public static final int STORE_TYPE_BACKGROUNDS = 1;
    public static final int STORE_TYPE_MANUAL_PARTICLES = 2;
    public static final int STORE_TYPE_CLOCK_HANDS = 3;
    public static final int STORE_TYPE_AUTO_PARTICLES = 4;

    /**
     * Arguments supported by this class
     */
    public static final String ARG_STORE_TYPE = "StoreType";
    /**
     * Shared by the span lookup, the click listener and the ads listener; it is created in
     * onCreateView, before any of them run.
     */
    private MoreAdapter mAdapter;
    /**
     * Kept so FacebookNativesListener can pass the manager to the adapter once ads load.
     */
    private NativeAdsManager mNativesManager;
    private int mStoreType;

    public static StoreFragment newInstance(int storeType)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_TYPE, storeType);
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getInt returns 0 when the key is missing, and 0 matches no store type.
        mStoreType = args.getInt(ARG_STORE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);
        // Two columns: each preview takes one, and each native row takes both (see
        // StoreSpanSizeLookup).
        int spanCount = 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new StoreSpanSizeLookup());

        mAdapter = new MoreAdapter();
        mAdapter.setOnItemClickListener(new StoreItemClickListener());
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_more);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The host must be MainActivity, which supplies custom settings, native ads managers and
        // goToPromotedItem.
        final MainActivity activity = (MainActivity) getActivity();
        activity.getCustomSettings(new TmeResultCallback<TmeCustomSettings>()
        {
            @Override
            public void onResult(TmeCustomSettings tmeCustomSettings)
            {
                // Null when the settings are missing or of another class; then there is no store
                // data, nothing below runs and the grid stays empty.
                final CustomSettings customSettings = Utils.castOrNull(tmeCustomSettings, CustomSettings.class);
                CustomSettings.StoreData storeData = customSettings == null ? null : customSettings.storeData;
                if(storeData != null)
                {
                    List<Object> storeItems = new ArrayList<Object>();
                    int count = 0;
                    List<CustomSettings.StoreData.Particle> filteredParticles = null;
                    String currentBgPreview = null;
                    // The first pass only works out how many preview items there are and, for
                    // particles, which ones they are.
                    switch (mStoreType)
                    {
                        case STORE_TYPE_BACKGROUNDS:
                            count = storeData.bgList.size();
                            break;
                        case STORE_TYPE_CLOCK_HANDS:
                            count = storeData.handsList.size();
                            break;
                        case STORE_TYPE_MANUAL_PARTICLES:
                        case STORE_TYPE_AUTO_PARTICLES:
                            // Only the particle types read the current background, so
                            // currentBgPreview stays null for backgrounds and clock hands.
                            CustomSettings.StoreData.Background backgroundObject = Utils.getCurrentBackgroundObject();
                            currentBgPreview = backgroundObject != null ? backgroundObject.preview : null;
                            // typeName is compared ignoring case, so "Manual" or "AUTO" also
                            // match.
                            String particleType = mStoreType == STORE_TYPE_MANUAL_PARTICLES ? "manual" : "auto";
                            filteredParticles = new ArrayList<CustomSettings.StoreData.Particle>();
                            for(CustomSettings.StoreData.Particle particle : storeData.particleList)
                            {
                                // add the particle to the filtered list if it's the correct particle type
                                if(particleType.equalsIgnoreCase(particle.typeName))
                                {
                                    filteredParticles.add(particle);
                                }
                            }
                            count = filteredParticles.size();
                            break;
                    }
                    // Counts the promoted themes handed out so far, so they are picked in
                    // rotation.
                    int promotedPosition = 0;
                    // A native row goes before every fourth preview after the first group; for
                    // example, count 9 gives P0–P3, N, P4–P7, N, P8, which is 11 items, with the
                    // native rows taking promoted themes 0 and 1.
                    for (int i = 0; i < count; i++)
                    {
                        if (i % 4 == 0 && i != 0)
                        {
                            PromotedThemesResponse promoted = null;
                            final List<PromotedThemesResponse> promotedList = customSettings.promotedThemes;
                            if (promotedList != null && !promotedList.isEmpty())
                            {
                                // The modulo wraps around the list; with two themes and three
                                // native rows the order is 0, 1, 0.
                                promoted = promotedList.get(promotedPosition % promotedList.size());
                                promotedPosition++;
                            }
                            // When there are no promoted themes the native row is still added,
                            // carrying null.
                            MoreAdapter.NativeItem nativeItem = new MoreAdapter.NativeItem(promoted);
                            storeItems.add(nativeItem);
                        }
                        MoreAdapter.PreviewItem previewItem = null;
                        switch (mStoreType)
                        {
                            case STORE_TYPE_BACKGROUNDS:
                                CustomSettings.StoreData.Background bgItem = storeData.bgList.get(i);
                                previewItem = new MoreAdapter.PreviewItem(bgItem.name, bgItem.preview, currentBgPreview, bgItem);
                                break;
                            case STORE_TYPE_CLOCK_HANDS:
                                CustomSettings.StoreData.ClockHands clockHandsItem = storeData.handsList.get(i);
                                previewItem = new MoreAdapter.PreviewItem(clockHandsItem.name, clockHandsItem.preview, currentBgPreview, clockHandsItem);
                                break;
                            case STORE_TYPE_MANUAL_PARTICLES:
                            case STORE_TYPE_AUTO_PARTICLES:
                                // Filled in the first pass for both particle types, and its size
                                // is count, so get(i) stays in range.
                                assert filteredParticles != null;
                                CustomSettings.StoreData.Particle particleItem = filteredParticles.get(i);
                                previewItem = new MoreAdapter.PreviewItem(particleItem.name, particleItem.preview, currentBgPreview, particleItem);
                                break;
                        }
                        if (previewItem != null)
                        {
                            storeItems.add(previewItem);
                        }
                    }
                    // Items are set before ads are requested, so the grid shows previews while the
                    // native ads load.
                    mAdapter.setItems(storeItems);
                    activity.getFacebookNativeManager(BaseMainActivity.LOCATION_NATIVE_RECYCLER, new TmeResultCallback<NativeAdsManager>()
                    {
                        @Override
                        public void onResult(NativeAdsManager manager)
                        {
                            if (manager != null)
                            {
                                mNativesManager = manager;
                                // The listener holds the fragment only weakly, so the manager does
                                // not keep a destroyed fragment alive.
                                mNativesManager.setListener(new FacebookNativesListener(StoreFragment.this));
                                // Ads are loaded when the manager has not loaded yet or has no
                                // unique ads; otherwise the ads already loaded go straight to the
                                // adapter.
                                if (!manager.isLoaded() || manager.getUniqueNativeAdCount() == 0)
                                {
                                    mNativesManager.loadAds();
                                    mAdapter.onNativesLoadingStarted();
                                } else
                                {
                                    mAdapter.onNativesLoadingFinished(mNativesManager);
                                }
                            } else
                            {
                                // A null manager is reported to the adapter as a loading error.
                                mAdapter.onNativesLoadingError();
                            }
                        }
                    });
                }
            }
        });
    }

    private class StoreSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
    {
        @Override
        public int getSpanSize(int position)
        {
            // Any view type other than a preview or a native row throws, so a new row type cannot
            // go unsized.
            switch (mAdapter.getItemViewType(position))
            {
                // preview item takes one column
                case MoreAdapter.THUMBNAIL:
                    return 1;
                // native item spans the full row
                case MoreAdapter.NATIVE:
                    return 2;
                default:
                    throw new IllegalStateException("at pos " + position);
            }
        }
    }

    private class StoreItemClickListener implements MoreAdapter.OnItemClickedListener
    {
        @Override
        public void onItemClick(int position, Object data)
        {

            // Only a click reported with position 0 is treated as a selection: the data is cast to
            // PreviewItem, posted as an ItemSelectedEvent and, for backgrounds and clock hands,
            // tagged in analytics; the particle types tag no event.
            if(position == 0)
            {
                MoreAdapter.PreviewItem previewItem = (MoreAdapter.PreviewItem) data;
                EventBus.getDefault().post(new ItemSelectedEvent(Uri.parse(previewItem.previewUrl), previewItem.title, previewItem.data));
                Analytics.Event event = null;
                switch (mStoreType)
                {
                    case STORE_TYPE_BACKGROUNDS:
                        event = Analytics.Event.DOWNLOAD_BACKGROUND;
                        break;
                    case STORE_TYPE_CLOCK_HANDS:
                        event = Analytics.Event.DOWNLOAD_CLOCK_HANDS;
                        break;
                    default:
                        break;
                }
                if (event != null)
                {
                    Analytics.tagEvent(event, new Analytics.ParamValue(Analytics.Param.NAME, previewItem.title));
                }
            }
            // Every item click pops the back stack, whether or not it was a selection, and so
            // leaves the store.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onPromotedThemeClicked(PromotedThemesResponse promoted)
        {
            // Source label for the promoted-theme screen; STORE_TYPE_AUTO_PARTICLES has no case of
            // its own and falls to "Unknown".
            String from = null;
            switch (mStoreType)
            {
                case STORE_TYPE_BACKGROUNDS:
                    from = String.format("Store (%s)", "Backgrounds");
                    break;
                case STORE_TYPE_CLOCK_HANDS:
                    from = String.format("Store (%s)", "ClockHands");
                    break;
                case STORE_TYPE_MANUAL_PARTICLES:
                    from = String.format("Store (%s)", "Particles");
                    break;
                default:
                    from = String.format("Store (%s)", "Unknown");
                    break;
            }
            ((MainActivity) getActivity()).goToPromotedItem(promoted, from);
        }
    }

    /**
     * Static with a WeakReference, so it holds no strong reference to the fragment; callbacks that
     * arrive after the fragment has been collected are dropped.
     */
    private static class FacebookNativesListener implements NativeAdsManager.Listener
    {
        private final WeakReference<StoreFragment> mFragmentRef;

        public FacebookNativesListener(StoreFragment StoreFragment)
        {
            mFragmentRef = new WeakReference<>(StoreFragment);
        }

        @Override
        public void onAdsLoaded()
        {
            StoreFragment fragment = mFragmentRef.get();
            if (fragment != null)
            {
                // Uses the manager saved in onActivityCreated, which was set before this listener
                // was attached.
                fragment.mAdapter.onNativesLoadingFinished(fragment.mNativesManager);
            }
        }

        @Override
        public void onAdError(AdError adError)
        {
            StoreFragment fragment = mFragmentRef.get();
            if (fragment != null)
            {
                fragment.mAdapter.onNativesLoadingError();
            }
        }
    }
}
