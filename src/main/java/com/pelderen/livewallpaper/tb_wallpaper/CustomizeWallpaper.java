/*
 * Lists background cards. Card 0 is a built-in drawable, and further cards come from
 * ItemSelectedEvent, sent over the EventBus or replayed for the first store backgrounds. A click
 * applies a card's bitmap directly when its tag holds no Background. When it does hold one, the
 * click downloads the full image through Picasso into a CallbackStateLoader. On success the loader
 * callback resets the hue, applies and saves the texture, and tells the activity that loading has
 * ended. mLoadingDataInfo carries the clicked background from the click to that callback.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpapers.structs.Texture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeWallpaper extends CustomizeFragment implements CallbackStateLoader.OnStateChangeListener
{
    private Listener mListener;
    // Kept from onAttach: a download may end after the pager has replaced this page.
    private Context mAppContext;
    /**
     * Set on the click that starts a download and read when it succeeds; a success while it is
     * null throws.
     */
    CustomSettings.StoreData.Background mLoadingDataInfo;
    /**
     * A download starts only while this loader is READY, so clicks during a download are ignored
     * until success or failure swaps in a new loader.
     */
    CallbackStateLoader mLoaderBackground = new CallbackStateLoader(this);

    @Override
    protected int getElementCount()
    {
        // Before the list exists the count is 1, the built-in background card.
        return null == mElements ? 1 : mElements.size();
    }

    /**
     * Only index 0 has a default drawable; any other index throws IllegalArgumentException.
     */
    public static int getDefaultResId(int index)
    {
        switch (index)
        {
            case 0:
                return R.drawable.bg_1_bg_1024;
            default:
                throw new IllegalArgumentException("Index not valid: " + index);
        }
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onItemSelectedEvent(final ItemSelectedEvent event)
    {
        // The count serves both as the search bound over existing cards and as the append position
        // for a new one.
        int index = getElementCount();

        CustomSettings.StoreData.Background data = Utils.castOrNull(event.data, CustomSettings.StoreData.Background.class);

        if (null != data && null != mElements)
        {

            //check if we already hold this element...
            boolean foundElement = false;
            for (int i = 0; i < index; ++i)
            {
                View elem = mElements.get(i);

                CustomSettings.StoreData.Background dataItem = Utils.castOrNull(elem.getTag(), CustomSettings.StoreData.Background.class);

                // A background counts as held if it is the same object or has an equal url. Then
                // the card is moved instead of duplicated and, with autoApply, clicked.
                if (null != dataItem && (data == dataItem || data.url.equals(dataItem.url)))
                {
                    moveElement(i, index);
                    foundElement = true;
                    if (event.autoApply)
                    {
                        elem.callOnClick();
                    }
                    break;
                }
            }

            //if we don't have this item, then add it.
            if (!foundElement)
            {
                addElement(index);

                View elem = mElements.get(index);
                ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
                TextView title = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
                if (null != imageView && null != title)
                {
                    // The tag is read at click time, so setting Background data here sends this
                    // card's clicks to the download branch. The logo shows until the thumbnail
                    // arrives.
                    Picasso.with(imageView.getContext()).load(event.thumbnailUri).placeholder(R.mipmap.logotme).into(imageView);
                    title.setText(event.name);
                    elem.setTag(event.data);

                    if (event.autoApply)
                    {
                        elem.callOnClick();
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //get features from activity
        TmeAppCompatActivity act = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);

        act.getCustomSettings(new TmeResultCallback<TmeCustomSettings>()
        {
            @Override
            public void onResult(final TmeCustomSettings result)
            {
                CustomSettings settings = Utils.castOrNull(result, CustomSettings.class);

                if (null != settings && null != settings.storeData && null != settings.storeData.bgList)
                {
                    // Replays at most two store backgrounds as events: a list of 5 yields the
                    // first 2, a list of 1 yields 1. autoApply is false, so none is applied.
                    final int NR_PAD_BACKGROUNDS = 2;
                    for (int i = 0; i < NR_PAD_BACKGROUNDS && i < settings.storeData.bgList.size(); ++i)
                    {

                        CustomSettings.StoreData.Background bg = settings.storeData.bgList.get(i);

                        // The store preview url serves as the thumbnail, and the Background itself
                        // becomes the event data.
                        ItemSelectedEvent itemSelectedEvent = new ItemSelectedEvent(Uri.parse(bg.preview), bg.name, bg, false);

                        onItemSelectedEvent(itemSelectedEvent);
                    }
                }
            }
        });
        return view;
    }

    @Override
    protected void customizeElement(final int position)
    {
        final View elem = mElements.get(position);
        final ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView title = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        elem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Cards whose tag is not a Background, such as the built-in card with its Integer
                // tag, apply the bitmap already shown. That bitmap must be a BitmapDrawable, or
                // the click does nothing.
                CustomSettings.StoreData.Background dataBg = Utils.castOrNull(elem.getTag(), CustomSettings.StoreData.Background.class);

                if (null == dataBg)
                {
                    BitmapDrawable drawable = Utils.castOrNull(null == imageView ? null : imageView.getDrawable(), BitmapDrawable.class);
                    if (null == drawable)
                    {
                        return;
                    }

                    Texture texture = Utils.changeBackground(view.getContext(), drawable);
                    Utils.saveBackground(view.getContext(), elem.getTag(), texture);
                }
                else
                {
                    // Only a READY loader starts a download. The activity is told that loading
                    // began before the request is made.
                    if (CallbackStateLoader.LoaderState.READY == mLoaderBackground.getState())
                    {
                        mLoadingDataInfo = dataBg;
                        if (null != mListener)
                        {
                            mListener.onWallpaperLoading(true);
                        }
                        Picasso.with(view.getContext()).load(dataBg.url).into(mLoaderBackground);
                    }
                }
            }
        });

        if (null != imageView && null != title)
        {
            switch (position)
            {
                case 0:
                    imageView.setImageResource(getDefaultResId(position));
                    title.setText(R.string.app_name);
                    break;
                default:
                    break;
            }

            // The tag defaults to the position as an Integer, which the direct-apply branch passes
            // to saveBackground. It is set only when both views exist.
            elem.setTag(Integer.valueOf(position));
        }
    }

    @Override
    protected void onClickMore(final View view)
    {
        if (null != mListener)
        {
            mListener.onShowMoreWallpapers(this);
        }
    }

    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState oldState, CallbackStateLoader.LoaderState newState)
    {
        switch (newState)
        {
            case SUCCESS:
                if(null == mLoadingDataInfo)
                {
                    throw new IllegalStateException();
                }

                //reset the hue if I load a new wallpaper
                final Context c = mAppContext;
                final SharedPreferences sharedPrefs = Utils.getSharedPrefs(c);
                Utils.sendHueToNative(Integer.valueOf(c.getResources().getString(R.string.hue_default)), sharedPrefs, c);

                Texture texture = Utils.changeBackground(c, mLoaderBackground.getDrawable(c));
                Utils.saveBackground(c, mLoadingDataInfo, texture);
                if (null != mListener)
                {
                    mListener.onWallpaperLoading(false);
                }
                // A fresh loader replaces the used one so it is READY again for the next click.
                mLoaderBackground = new CallbackStateLoader(this);
                break;
            case FAILED:
                // A failed download ends the loading too, and the next click may try again.
                if (null != mListener)
                {
                    mListener.onWallpaperLoading(false);
                }
                mLoaderBackground = new CallbackStateLoader(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Listener)
        {
            mListener = (Listener) getActivity();
        }
    }

    public interface Listener
    {
        void onShowMoreWallpapers(CustomizeWallpaper fragment);

        void onWallpaperLoading(boolean state);
    }
}
