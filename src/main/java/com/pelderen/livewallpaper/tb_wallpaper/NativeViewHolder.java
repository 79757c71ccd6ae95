/*
 * Caches the views of the view_facebook_native row layout, which both MoreAdapter and OtherApps
 * inflate and bind. One holder serves three states: a Facebook native ad, a loading spinner and a
 * promoted-theme placeholder.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.MediaView;

class NativeViewHolder extends RecyclerView.ViewHolder
{
    // view elements
    public final ViewGroup adRoot;
    public final MediaView adMedia;
    public final ImageView adIcon;
    public final TextView adTitle;
    public final TextView adSubtitle;
    public final Button adCallToAction;
    public final ViewGroup adChoicesContainer;
    public final ProgressBar progressBar;
    public final ImageView placeHolder;

    /**
     * The ad views are looked up inside adRoot, while progressBar and placeHolder are looked up in
     * the whole item view. The adapters rely on this to hide adRoot without hiding the spinner or
     * the placeholder image.
     */
    public NativeViewHolder(View itemView)
    {
        super(itemView);

        adRoot = itemView.findViewById(R.id.ad_content);
        adMedia = adRoot.findViewById(R.id.tme_fb_native_media);
        adIcon = adRoot.findViewById(R.id.tme_fb_native_icon);
        adTitle = adRoot.findViewById(R.id.tme_fb_native_title);
        adSubtitle = adRoot.findViewById(R.id.tme_fb_native_subtitle);
        adCallToAction = adRoot.findViewById(R.id.tme_fb_native_call_to_action);
        adChoicesContainer = adRoot.findViewById(R.id.tme_fb_native_ad_choices_container);
        progressBar = itemView.findViewById(R.id.progress_bar);
        placeHolder = itemView.findViewById(R.id.placeholder);
    }
}
