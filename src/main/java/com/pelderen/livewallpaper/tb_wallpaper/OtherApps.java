/*
 * Shows a fixed-length vertical list of native-ad slots. It asks the activity for the recycler
 * NativeAdsManager and then loads ads if they are not loaded yet. It also listens for the load
 * result. The three private state methods set exactly one of three shared flags (started,
 * finished, error) and refresh the adapter if it exists. refresh copies those flags into every row
 * and hands out ads once loading has finished. On error, rows with a promoted theme show it as a
 * placeholder.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeResultCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherApps extends Fragment implements NativeAdsManager.Listener
{
    /**
     * Number of rows; the list has this length whatever the number of ads actually available.
     */
    private static final int RECYCLER_AD_COUNT = 10;

    private MainActivity mActivity;
    private RecyclerView mRecycler;
    private NativesRecyclerAdapter mAdapter;
    private NativeAdsManager mNativesManager;

    /**
     * Starts true so rows built before any manager callback show the spinner.
     */
    private boolean mStartedLoading = true;
    private boolean mFinishedLoading = false;
    private boolean mLoadingError = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_other_apps, container, false);

        mRecycler = root.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(inflater.getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        mActivity = (MainActivity) getActivity();

        // If this callback runs before the adapter below is created, the state methods only set
        // the flags. The adapter constructor's refresh then applies them.
        mActivity.getFacebookNativeManager(BaseMainActivity.LOCATION_NATIVE_RECYCLER, new TmeResultCallback<NativeAdsManager>()
        {
            @Override
            public void onResult(NativeAdsManager nativesManager)
            {
                if (nativesManager != null)
                {
                    mNativesManager = nativesManager;
                    // An already loaded manager skips both the listener and loadAds and goes
                    // straight to the finished state.
                    if (mNativesManager.isLoaded())
                    {
                        onFinishedLoading();
                    } else
                    {
                        mNativesManager.setListener(OtherApps.this);
                        mNativesManager.loadAds();
                        onStartedLoading();
                    }
                } else
                {
                    onLoadingError();
                }
            }
        });

        // Created after the manager request, so its constructor reads whichever flags that request
        // has already set.
        mAdapter = new NativesRecyclerAdapter();
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onAdsLoaded()
    {
        onFinishedLoading();
    }

    @Override
    public void onAdError(AdError error)
    {
        onLoadingError();
    }

    /**
     * onStartedLoading, onFinishedLoading and onLoadingError each leave exactly one flag true.
     * refresh relies on this to choose a single state per row.
     */
    private void onStartedLoading()
    {
        mLoadingError = false;
        mStartedLoading = true;
        mFinishedLoading = false;

        if (mAdapter != null)
        {
            mAdapter.refresh();
        }
    }

    private void onFinishedLoading()
    {
        mLoadingError = false;
        mStartedLoading = false;
        mFinishedLoading = true;

        if (mAdapter != null)
        {
            mAdapter.refresh();
        }
    }

    private void onLoadingError()
    {
        mLoadingError = true;
        mStartedLoading = false;
        mFinishedLoading = false;

        if (mAdapter != null)
        {
            mAdapter.refresh();
        }
    }

    private class NativesRecyclerAdapter extends RecyclerView.Adapter<NativeViewHolder>
    {
        private final List<NativeRecyclerItem> mItems = new ArrayList<>();
        private View.OnClickListener goToItemListener;

        /**
         * Promoted themes are dealt to the rows in rotation. For example, with three themes, the
         * ten rows get themes 0,1,2,0,1,2,0,1,2,0. Without custom settings or with an empty theme
         * list, every row's placeholder is null.
         */
        public NativesRecyclerAdapter()
        {
            CustomSettings customSettings = mActivity.getCustomSettings();
            int promotedPosition = 0;
            for (int i = 0; i < RECYCLER_AD_COUNT; ++i)
            {
                PromotedThemesResponse placeHolder = null;
                if (customSettings != null && customSettings.promotedThemes != null && !customSettings.promotedThemes.isEmpty())
                {
                    placeHolder = customSettings.promotedThemes.get(promotedPosition % customSettings.promotedThemes.size());
                    promotedPosition++;
                }
                mItems.add(new NativeRecyclerItem(placeHolder));
            }

            refresh();
        }

        /**
         * mFinishedLoading is set only by onFinishedLoading. That runs either after
         * mNativesManager is assigned or from onAdsLoaded, whose listener is set after the
         * assignment, so the manager is non-null here. Every row is rebuilt and rebound on each
         * call.
         */
        public void refresh()
        {
            for (NativeRecyclerItem item : mItems)
            {
                item.error = mLoadingError;
                item.loading = mStartedLoading;
                item.nativeAd = null;

                if (mFinishedLoading && mNativesManager.getUniqueNativeAdCount() > 0)
                {
                    item.nativeAd = mNativesManager.nextNativeAd();
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public NativeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new NativeViewHolder(inflater.inflate(R.layout.view_facebook_native, parent, false));
        }

        /**
         * Uses the same priority as MoreAdapter's native binding: loaded ad, then spinner, then
         * error with a placeholder, with everything else left hidden.
         */
        @Override
        public void onBindViewHolder(NativeViewHolder holder, int position)
        {
            final NativeRecyclerItem item = mItems.get(position);

            holder.adRoot.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.placeHolder.setVisibility(View.GONE);

            if (item.nativeAd != null)
            {
                // fb native
                NativeAd nativeAd = item.nativeAd;

                holder.adRoot.setVisibility(View.VISIBLE);
                // A placeholder bound earlier to this holder hid these three views.
                holder.adChoicesContainer.setVisibility(View.VISIBLE);
                holder.adSubtitle.setVisibility(View.VISIBLE);
                holder.adMedia.setVisibility(View.VISIBLE);

                // As in MoreAdapter, the container is cleared first, so a reused holder keeps one
                // ad-choices view.
                holder.adChoicesContainer.removeAllViews();
                holder.adChoicesContainer.addView(new AdChoicesView(holder.itemView.getContext(), nativeAd));
                holder.adMedia.setNativeAd(nativeAd);
                holder.adCallToAction.setText(nativeAd.getAdCallToAction());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adSubtitle.setText(nativeAd.getAdSubtitle());
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.adIcon);
                nativeAd.registerViewForInteraction(holder.itemView, Arrays.asList(new View[]{holder.adMedia,
                        holder.adCallToAction}));
            } else if (item.loading)
            {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else if (item.error)
            {
                if (item.placeholder != null)
                {
                    // Local native placeholder
                    holder.placeHolder.setVisibility(View.VISIBLE);
                    holder.adRoot.setVisibility(View.VISIBLE);
                    holder.adChoicesContainer.setVisibility(View.INVISIBLE);
                    holder.adSubtitle.setVisibility(View.INVISIBLE);
                    holder.adMedia.setVisibility(View.INVISIBLE);

                    // The field is overwritten on each bind. Each listener still captures its own
                    // row's item, so every row reports its own theme.
                    goToItemListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            mActivity.onPromoteThemeClicked(item.placeholder);
                        }
                    };
                    holder.adCallToAction.setOnClickListener(goToItemListener);
                    holder.adCallToAction.setText(R.string.promoted_item_call_to_action);

                    holder.placeHolder.setOnClickListener(goToItemListener);
                    Picasso.with(holder.itemView.getContext()).load(item.placeholder.preview_image).into(holder.placeHolder);
                    Picasso.with(holder.itemView.getContext()).load(item.placeholder.theme_icon).into(holder.adIcon);
                    holder.adTitle.setText(item.placeholder.theme_name);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return mItems.size();
        }
    }

    /**
     * Starts with loading true, unlike MoreAdapter.NativeItem, so rows show a spinner until
     * refresh applies the real state.
     */
    private static class NativeRecyclerItem
    {
        public NativeAd nativeAd;
        public boolean loading;
        public boolean error;
        public PromotedThemesResponse placeholder;

        public NativeRecyclerItem(PromotedThemesResponse placeHolder)
        {
            nativeAd = null;
            loading = true;
            error = false;
            placeholder = placeHolder;
        }
    }

    /**
     * Declares the promoted-theme click callback; NativesRecyclerAdapter itself calls
     * mActivity.onPromoteThemeClicked directly.
     */
    public interface Listener
    {
        void onPromoteThemeClicked(PromotedThemesResponse item);
    }

}
