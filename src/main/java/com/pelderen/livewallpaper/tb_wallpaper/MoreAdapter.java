/*
 * Feeds a RecyclerView with a mixed list of preview cards and native-ad slots. The row type is
 * chosen from each item's class. setItems replaces the list. The three onNatives* entry points
 * push one shared ad-loading state into every native slot and assign ads from the manager. Binding
 * a preview loads its image and, when given, a background bitmap through Picasso. Binding a native
 * slot shows exactly one of ad, spinner or promoted-theme placeholder. Clicks are forwarded to an
 * optional OnItemClickedListener.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Row view types; getItemViewType returns THUMBNAIL for a PreviewItem and NATIVE for anything
     * else.
     */
    public static final int THUMBNAIL = 0;
    public static final int NATIVE = 1;

    /**
     * Holds only PreviewItem or NativeItem objects, since setItems rejects any other type.
     */
    private final List<Object> mItems = new ArrayList<>();
    /**
     * May stay null. Thumbnail clicks read it at click time and check it for null, so a listener
     * set later still applies to cards already bound.
     */
    private OnItemClickedListener mOnItemClickListener = null;

    void setOnItemClickListener(OnItemClickedListener listener)
    {
        mOnItemClickListener = listener;
    }

    /**
     * Any viewType other than the two constants returns null. getItemViewType never produces
     * another value.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder ret = null;
        switch (viewType)
        {
            case THUMBNAIL:
            {
                final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_more_screen, parent, false);
                ret = new WallpaperViewHolder(item);
                break;
            }

            case NATIVE:
            {
                final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_facebook_native, parent, false);
                ret = new NativeViewHolder(item);
                break;
            }
        }
        return ret;
    }

    /**
     * The casts depend on getItemViewType matching the item class at that position. The default
     * branch is reached only if getItemViewType returns something besides the two constants.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (getItemViewType(position))
        {
            case THUMBNAIL:
            {
                bindThumbnailViewHolder((WallpaperViewHolder) holder, (PreviewItem) mItems.get(position));
                break;
            }

            case NATIVE:
            {
                bindNativeViewHolder((NativeViewHolder) holder, (NativeItem) mItems.get(position));
                break;
            }

            default:
            {
                throw new RuntimeException();
            }
        }

    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    private void bindThumbnailViewHolder(final WallpaperViewHolder holder, final PreviewItem item)
    {
        // Title
        holder.title.setText(item.title);

        // Image
        Picasso.with(holder.itemView.getContext())
                .load(item.previewUrl)
                .into(holder.image);

        // Background; one still loading for the holder's earlier item is cancelled first
        if (holder.image.getTag() instanceof Target)
        {
            Picasso.with(holder.itemView.getContext()).cancelRequest((Target) holder.image.getTag());
            holder.image.setTag(null);
        }
        if (item.backgroundUrl == null)
        {
            // Without a background the preview fills the card again.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                holder.image.setBackgroundDrawable(null);
            } else
            {
                holder.image.setBackground(null);
            }
        } else
        {
            // FIT_CENTER keeps the whole preview inside the view, so the background bitmap set
            // below can show around it.
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Sets the loaded bitmap as the image view's background. On success or failure it
            // clears the tag, so a later bind finds no pending Target to cancel.
            final Target newTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    Drawable d = new BitmapDrawable(holder.image.getResources(), bitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        holder.image.setBackgroundDrawable(d);
                    } else
                    {
                        holder.image.setBackground(d);
                    }
                    holder.image.setTag(null);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable)
                {
                    holder.image.setTag(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {

                }
            };

            // Keeps a strong reference to the target while Picasso loads into it
            holder.image.setTag(newTarget);
            // Once loading starts, the tag is the only link between this holder and the request.
            // That link is what lets the next bind of the same holder cancel it.
            Picasso.with(holder.itemView.getContext())
                    .load(item.backgroundUrl)
                    .into(newTarget);
        }

        // The listener always receives 0 as the position, not the adapter position, together with
        // the bound PreviewItem.
        holder.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mOnItemClickListener != null)
                {
                    mOnItemClickListener.onItemClick(0, item);
                }
            }
        });
    }

    /**
     * All three areas are hidden first, then at most one state is shown, in priority order: loaded
     * ad, then loading spinner, then error with a placeholder. A slot that is in error with no
     * placeholder, or that is neither loading nor in error and has no ad, stays fully hidden.
     */
    private void bindNativeViewHolder(NativeViewHolder holder, final NativeItem item)
    {
        holder.adRoot.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.placeHolder.setVisibility(View.GONE);

        if (item.nativeAd != null)
        {
            // fb native
            final NativeAd _nativeAd = item.nativeAd;

            holder.adRoot.setVisibility(View.VISIBLE);

            // A placeholder bound earlier to this holder hid these three views.
            holder.adChoicesContainer.setVisibility(View.VISIBLE);
            holder.adSubtitle.setVisibility(View.VISIBLE);
            holder.adMedia.setVisibility(View.VISIBLE);

            // The container is cleared first, so a reused holder keeps one ad-choices view.
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(new AdChoicesView(holder.itemView.getContext(), _nativeAd));
            holder.adMedia.setNativeAd(_nativeAd);
            holder.adCallToAction.setText(_nativeAd.getAdCallToAction());
            holder.adTitle.setText(_nativeAd.getAdTitle());
            holder.adSubtitle.setText(_nativeAd.getAdSubtitle());
            NativeAd.downloadAndDisplayImage(_nativeAd.getAdIcon(), holder.adIcon);
            // The Facebook SDK is told which views count as ad clicks: the whole item view is
            // registered, but only the media and call-to-action views are clickable.
            _nativeAd.registerViewForInteraction(holder.itemView, Arrays.asList(new View[]{holder.adMedia,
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

                // Captures this item, so each placeholder's button and image report their own
                // promoted theme.
                View.OnClickListener goToItemListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mOnItemClickListener.onPromotedThemeClicked(item.placeholder);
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
    public int getItemViewType(int position)
    {
        return mItems.get(position) instanceof PreviewItem ? THUMBNAIL : NATIVE;
    }

    /**
     * Every NativeItem gets the same loading and error flags and loses its old ad. When the
     * manager has at least one unique ad, each item takes nextNativeAd in list order. For example,
     * native items at positions 3 and 7 are updated in that order, then notifyItemChanged(3) and
     * notifyItemChanged(7) are sent. Preview rows are left untouched.
     */
    private void onNativesStateChanged(NativeAdsManager nativesManager,
                                       boolean isLoading,
                                       boolean hasError)
    {
        List<Integer> toRefresh = new ArrayList<>();

        for (int i = 0; i < mItems.size(); i++)
        {
            if (mItems.get(i) instanceof NativeItem)
            {
                NativeItem item = (NativeItem) mItems.get(i);

                item.loading = isLoading;
                item.error = hasError;
                item.nativeAd = null;

                if (nativesManager != null && nativesManager.getUniqueNativeAdCount() > 0)
                {
                    item.nativeAd = nativesManager.nextNativeAd();
                }

                toRefresh.add(i);
            }
        }

        for (int position : toRefresh)
        {
            notifyItemChanged(position);
        }
    }

    /**
     * Passes a null manager, so every native slot drops its ad and shows the spinner.
     */
    public void onNativesLoadingStarted()
    {
        onNativesStateChanged(null, true, false);
    }

    /**
     * Passes a null manager with hasError set. Slots with a placeholder then show it; slots
     * without one show nothing.
     */
    public void onNativesLoadingError()
    {
        onNativesStateChanged(null, false, true);
    }

    /**
     * With both flags false, a slot shows something only if the manager yields an ad for it.
     */
    public void onNativesLoadingFinished(NativeAdsManager nativesManager)
    {
        onNativesStateChanged(nativesManager, false, false);
    }

    /**
     * Clears the list first, so null gives an empty adapter. On an item of another type it throws
     * IllegalArgumentException. Any items added before that one stay in mItems, and
     * notifyDataSetChanged is not reached.
     */
    public void setItems(List<Object> items)
    {
        mItems.clear();

        if (items != null)
        {
            for (Object item : items)
            {
                if (item instanceof PreviewItem || item instanceof NativeItem)
                {
                    mItems.add(item);
                } else
                {
                    throw new IllegalArgumentException();
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Binds card_text and card_image from the card_more_screen layout.
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView title;
        public final ImageView image;

        public WallpaperViewHolder(View itemView)
        {
            super(itemView);
            this.title = itemView.findViewById(R.id.card_text);
            this.image = itemView.findViewById(R.id.card_image);
        }
    }

    /**
     * onItemClick receives thumbnail clicks; onPromotedThemeClicked receives clicks on a
     * placeholder's image or button.
     */
    interface OnItemClickedListener
    {
        void onItemClick(int adapterPosition, Object item);

        void onPromotedThemeClicked(PromotedThemesResponse item);
    }

    /**
     * The private fields are read and written directly by MoreAdapter, which can access them as
     * its enclosing class. A new item starts with no ad, loading false and error false, so it
     * binds as an empty slot until one of the onNatives* methods runs.
     */
    public static class NativeItem
    {
        private NativeAd nativeAd;
        private boolean loading;
        private boolean error;
        private PromotedThemesResponse placeholder;

        public NativeItem(PromotedThemesResponse placeholder)
        {
            this.placeholder = placeholder;
        }
    }

    /**
     * A null backgroundUrl makes the card use CENTER_CROP and no background; any other value loads
     * a background behind a FIT_CENTER preview.
     */
    public static class PreviewItem
    {
        public final String title;
        public final String previewUrl;
        public final String backgroundUrl;
        public final Serializable data;

        public PreviewItem(String title,
                           String previewUrl,
                           String backgroundUrl,
                           Serializable data)
        {
            this.title = title;
            this.previewUrl = previewUrl;
            this.backgroundUrl = backgroundUrl;
            this.data = data;
        }
    }


}
