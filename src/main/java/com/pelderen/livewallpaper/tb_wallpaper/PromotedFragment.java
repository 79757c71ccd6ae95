/*
 * Presents one promoted theme as a swipeable deck of its screenshots, with a download button.
 * newInstance puts the theme and a source label both into fields and into the arguments, and
 * onCreate reloads them from the arguments. onViewCreated attaches a SwipeDeckAdapter whose items
 * are the theme's screenshot URLs, loaded with Picasso into the imageView field. The download
 * button logs an analytics event when a source label is present and then opens the store page for
 * the theme's package.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daprlabs.cardstack.SwipeDeck;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.analytics.Analytics;

public class PromotedFragment extends Fragment {

    private static final String ARG_PROMOTED = "promoted";
    private static final String ARG_FROM = "from";

    /**
     * Both fields are filled from the arguments in onCreate, before any view code reads them.
     */
    private PromotedThemesResponse promotedItem;
    private String from;
    private ImageView imageView;

    /**
     * The theme and source label are also kept in the arguments bundle, so onCreate restores them
     * when the system recreates the fragment.
     */
    public static PromotedFragment newInstance(PromotedThemesResponse response, String from) {
        PromotedFragment fragment = new PromotedFragment();
        fragment.setPromoted(response);
        fragment.setFromParamValue(from);
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROMOTED, response);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle, which newInstance sets; a fragment built without one
        // throws NullPointerException here.
        setPromoted((PromotedThemesResponse) getArguments().getSerializable(ARG_PROMOTED));
        setFromParamValue(getArguments().getString(ARG_FROM));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promoted, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwipeDeck cardStack = view.findViewById(R.id.swipe_deck);
        // Created here because the adapter's inflater field calls getActivity() when the adapter
        // is built, which needs the fragment to be attached.
        SwipeDeckAdapter adapter = new SwipeDeckAdapter();
        cardStack.setAdapter(adapter);

        Button download = view.findViewById(R.id.download_theme_btn);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty label skips only the analytics event; the store is opened either
                // way.
                if(!TextUtils.isEmpty(from)){
                    Analytics.tagEvent(Analytics.Event.DOWNLOAD_PROMOTED_THEME, new Analytics.ParamValue(Analytics.Param.FROM, from));
                }
                // promotedItem was set in onCreate, and its package name is passed to the store
                // call.
                UiUtils.openStore(promotedItem.package_name, getActivity());
            }
        });
    }

    private void setPromoted(PromotedThemesResponse promotedItem) {
        this.promotedItem = promotedItem;
    }

    private void setFromParamValue(String from){
        this.from = from;
    }

    public class SwipeDeckAdapter extends BaseAdapter {

        private LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            // Zero cards when there is no theme or no screenshot list, so the deck stays empty
            // instead of failing.
            return promotedItem != null && promotedItem.screenshots != null ? promotedItem.screenshots.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The deck asks only for positions below getCount, which is the list size, so the
            // index is in range.
            return promotedItem.screenshots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Images load only when a new card view is inflated; a recycled convertView is
            // returned unchanged, still showing its earlier image.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.promoted_item, parent, false);
                // Stored in the outer field, which loadImage reads, so the image goes to the view
                // just inflated.
                imageView = convertView.findViewById(R.id.iv_top_themes);
                ProgressBar progressBar = convertView.findViewById(R.id.img_progress_bar);
                loadImage(promotedItem.screenshots.get(position), progressBar);

            }
            return convertView;
        }

        void loadImage(String url, final ProgressBar progressBar) {
            // Cleared first so the card does not show an earlier bitmap while the new one
            // downloads.
            imageView.setImageBitmap(null);
            Picasso.with(getActivity())
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden only on success; after an error it stays
                            // visible.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }

}
