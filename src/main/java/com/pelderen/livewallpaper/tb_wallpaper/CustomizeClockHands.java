/*
 * Shows a strip of clock hand choices. Card 0 holds the built-in default hands. When the view is
 * built, the page asks the host activity for custom settings and adds the first two store hand
 * sets without applying them. Selection events from EventBus add a card or move an existing one to
 * the end, and can also apply it. Tapping a tagged card downloads its three hand images through
 * three CallbackStateLoaders. When all three succeed, the images become textures that are saved
 * with their positions, and the host listener is told when loading starts and ends.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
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
import com.pelderen.livewallpaper.Vec2;
import com.pelderen.livewallpapers.structs.Texture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeClockHands extends CustomizeFragment
        implements CallbackStateLoader.OnStateChangeListener {

    /**
     * Implemented by the host activity and picked up in onActivityCreated; it is asked to show the
     * full hand list and told when a hand download starts and ends.
     */
    public interface Listener {
        void onShowMoreClockHands(CustomizeClockHands instance);
        void onClockHandsLoading(boolean is_loading);
    }
    private Listener mListener;
    // Kept from onAttach: the hands may come after the pager has replaced this page.
    private Context mAppContext;

    CallbackStateLoader mLoaderHour = new CallbackStateLoader(this);
    CallbackStateLoader mLoaderMinute = new CallbackStateLoader(this);
    CallbackStateLoader mLoaderSecond = new CallbackStateLoader(this);
    /**
     * The set whose three images are being fetched; it is set when a tap starts the downloads and
     * cleared once all three succeed.
     */
    CustomSettings.StoreData.ClockHands mLoadingHandsData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAppContext = context.getApplicationContext();
        // Registered here and unregistered in onDetach, so selection events arrive only while the
        // page is attached.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Adds a hand set or brings it forward. A card whose tagged set is the same object, or has the
     * same preview URL, is moved to the end. Otherwise a new card is appended at index size and
     * given the event's thumbnail, name and data tag. With autoApply, the card is clicked as if
     * tapped, which starts its download.
     */
    @Subscribe
    public void onItemSelectedEvent(ItemSelectedEvent event) {
        // Read before any card is added, so it serves both as the loop bound and as the index
        // where a new card goes.
        int size = getElementCount();
        CustomSettings.StoreData.ClockHands hands = Utils.castOrNull(event.data, CustomSettings.StoreData.ClockHands.class);
        if (hands != null && mElements != null) {
            for (int i = 0; i < size; i++) {
                View view = mElements.get(i);
                CustomSettings.StoreData.ClockHands hands_i = Utils.castOrNull(view.getTag(), CustomSettings.StoreData.ClockHands.class);
                // Cards without a hand set in their tag, such as the default card 0, never match.
                if (hands_i != null && (hands == hands_i || hands.preview.equals(hands_i.preview))) {
                    // Example: with 4 cards and a match at index 1, moveElement(1, 4) lowers the
                    // target to 3, so the card becomes the last one.
                    moveElement(i, size);
                    if (event.autoApply) {
                        view.callOnClick();
                    }
                    return;
                }
            }

            addElement(size);
            View view = mElements.get(size);
            ImageView image_view = Utils.castOrNull(view.findViewById(R.id.card_image), ImageView.class);
            TextView text_view = Utils.castOrNull(view.findViewById(R.id.card_text), TextView.class);
            if (image_view != null && text_view != null) {
                Picasso.with(image_view.getContext())
                        .load(event.thumbnailUri)
                        .placeholder(R.mipmap.logotme)
                        .into(image_view);
                text_view.setText(event.name);
                view.setTag(event.data);
                if (event.autoApply) {
                    view.callOnClick();
                }
            }
        }
    }

    @Override
    protected int getElementCount() {
        // Before the view exists, only the default card is built; after that, the count follows
        // the live list.
        return mElements != null
                ? mElements.size()
                : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The settings arrive through a callback. Each store set is passed in as a selection that
        // is not applied, and is appended after the existing cards.
        Utils.castOrNull(getActivity(), TmeAppCompatActivity.class)
                .getCustomSettings(new TmeResultCallback<TmeCustomSettings>() {
                    @Override
                    public void onResult(TmeCustomSettings result) {
                        CustomSettings settings = Utils.castOrNull(result, CustomSettings.class);
                        if (settings != null
                                && settings.storeData != null
                                && settings.storeData.handsList != null) {
                            // Takes at most two sets: for a list of 5, i runs over 0 and 1; for a
                            // list of 1, only 0.
                            for (int i = 0, size = 2; i < size && i < settings.storeData.handsList.size(); i++) {
                                CustomSettings.StoreData.ClockHands hands = settings.storeData.handsList.get(i);
                                onItemSelectedEvent(new ItemSelectedEvent(
                                        Uri.parse(hands.preview),
                                        hands.name,
                                        hands,
                                        false));
                            }
                        }
                    }
                });
        return view;
    }

    @Override
    protected void customizeElement(int index) {
        // Every card gets the same click handler, and what it does depends on the tag read at
        // click time, so cards tagged later by onItemSelectedEvent work too.
        final View elem = mElements.get(index);

        ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView textView = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);

        elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomSettings.StoreData.ClockHands hands =
                        Utils.castOrNull(elem.getTag(), CustomSettings.StoreData.ClockHands.class);
                // An untagged card restores the default hands at once, without any download. A
                // tagged card starts downloads only when all three loaders are READY, so taps
                // during a running load are ignored.
                if (hands == null) {
                    Utils.saveDefaultClockHands(getContext());
                    Utils.changeClockHands(null, null, null, null);
                }
                else if (mLoaderHour.getState() == CallbackStateLoader.LoaderState.READY
                        && mLoaderMinute.getState() == CallbackStateLoader.LoaderState.READY
                        && mLoaderSecond.getState() == CallbackStateLoader.LoaderState.READY) {
                    if (mListener != null) {
                        mListener.onClockHandsLoading(true);
                    }
                    // Stored before the requests so that onLoaderStateChanged has the set's name
                    // and positions when the images come back.
                    mLoadingHandsData = hands;
                    // Each loader is its own Picasso target, so the three hands download
                    // independently and can finish in any order.
                    Picasso.with(view.getContext()).load(hands.hour.url).into(mLoaderHour);
                    Picasso.with(view.getContext()).load(hands.minute.url).into(mLoaderMinute);
                    Picasso.with(view.getContext()).load(hands.second.url).into(mLoaderSecond);
                }
            }
        });

        if (imageView == null || textView == null) {
            return;
        }

        // Only the first card has fixed content; the others get their image and text from
        // onItemSelectedEvent.
        switch(index){
            case 0:
                imageView.setImageResource(R.drawable.hand1_file);
                textView.setText("Default");
            break;
        }
    }

    @Override
    protected void onClickMore(View view) {
        if (mListener != null) {
            mListener.onShowMoreClockHands(this);
        }
    }

    /**
     * Called by each of the three loaders. Work is done only by the callback that finds all three
     * in SUCCESS, whichever hand arrives last. The drawables use the application context kept in
     * onAttach. Afterwards the loaders are replaced, because a loader never returns to READY and
     * the tap handler needs all three READY.
     */
    @Override
    public void onLoaderStateChanged(CallbackStateLoader.LoaderState previous, CallbackStateLoader.LoaderState current) {
        if (current == CallbackStateLoader.LoaderState.SUCCESS) {
            if (mLoaderHour.getState() == CallbackStateLoader.LoaderState.SUCCESS
                    && mLoaderMinute.getState() == CallbackStateLoader.LoaderState.SUCCESS
                    && mLoaderSecond.getState() == CallbackStateLoader.LoaderState.SUCCESS) {
                if (mLoadingHandsData == null) {
                    throw new IllegalStateException();
                }
                // The save pairs textures[0], [1] and [2] with the hour, minute and second
                // positions. If null is returned, nothing is saved, but loading is still reported
                // as ended.
                Texture[] textures = Utils.changeClockHands(
                        mLoaderHour.getDrawable(mAppContext),
                        mLoaderMinute.getDrawable(mAppContext),
                        mLoaderSecond.getDrawable(mAppContext),
                        mLoadingHandsData);
                if (textures != null) {
                    Vec2 hourPosition = new Vec2(mLoadingHandsData.hour.x, mLoadingHandsData.hour.y);
                    Vec2 minutePosition = new Vec2(mLoadingHandsData.minute.x, mLoadingHandsData.minute.y);
                    Vec2 secondPosition = new Vec2(mLoadingHandsData.second.x, mLoadingHandsData.second.y);
                    Utils.saveClockHands(mAppContext, mLoadingHandsData.name, hourPosition, textures[0], minutePosition, textures[1], secondPosition, textures[2]);
                }
                if (mListener != null) {
                    mListener.onClockHandsLoading(false);
                }

                // reset state
                mLoaderHour = new CallbackStateLoader(this);
                mLoaderMinute = new CallbackStateLoader(this);
                mLoaderSecond = new CallbackStateLoader(this);
                mLoadingHandsData = null;
            }
        } else if (current == CallbackStateLoader.LoaderState.FAILED) {
            // A failed hand ends the set: the loaders are reset so a later tap can load again.
            if (mListener != null) {
                mListener.onClockHandsLoading(false);
            }
            // A hand still downloading keeps reporting to this page through its old loader. The
            // success check compares the new READY loaders, though, so that late answer is
            // dropped.
            mLoaderHour = new CallbackStateLoader(this);
            mLoaderMinute = new CallbackStateLoader(this);
            mLoaderSecond = new CallbackStateLoader(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener stays null when the host activity does not implement Listener, and every
        // call to it checks for null.
        if (getActivity() instanceof CustomizeClockHands.Listener) {
            mListener = (CustomizeClockHands.Listener) getActivity();
        }
    }
}
