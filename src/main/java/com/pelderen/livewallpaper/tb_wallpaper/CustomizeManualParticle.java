/*
 * Manages a touch toggle card at position 0 and a growing list of particle cards. Particle cards
 * are appended whenever an ItemSelectedEvent arrives on the EventBus, which is registered from
 * attach to detach. The switch stores the touch preference and enables or disables every particle
 * card. The preference listener forwards only that key to native code. The "more" action is
 * delegated to an activity that implements Listener.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeManualParticle extends CustomizeFragment implements SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * Set in onActivityCreated only when the activity implements Listener; otherwise it stays null
     * and onClickMore does nothing.
     */
    private Listener mListener;

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);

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
        // The new card goes at the position equal to the current count; with only the toggle card
        // present, it lands at index 1. The get below relies on addElement placing it there.
        int index = getElementCount();

        addElement(index);

        View elem = mElements.get(index);
        ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView title = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        if (null != imageView && null != title)
        {
            // Picasso loads the thumbnail asynchronously. Both the image and the title must exist,
            // or the new card stays without a thumbnail and name.
            Picasso.with(imageView.getContext()).load(event.thumbnailUri).into(imageView);
            title.setText(event.name);
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Utils.getSharedPrefs(getContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        Utils.getSharedPrefs(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        // Only card 0 has a GL preview, so only its renderer is released. This requires the toggle
        // card to exist.
        GLPreview preview = Utils.castOrNull(mElements.get(0).findViewById(R.id.card_preview), GLPreview.class);
        Utils.destroyRendererByReferrer(preview);

        super.onDestroy();
    }

    @Override
    protected View createElement(final LayoutInflater inflater, final ViewGroup viewGroup, final int position)
    {
        // Position 0 gets the toggle layout with a switch and preview; every particle card uses
        // the base class layout.
        if (0 == position)
        {
            return createElement(inflater, viewGroup, position, R.layout.card_holder_toggle);
        }
        else
        {
            return super.createElement(inflater, viewGroup, position);
        }
    }

    @Override
    protected void customizeElement(final int position)
    {
        final View elem = mElements.get(position);
        ImageView imageView = Utils.castOrNull(elem.findViewById(R.id.card_image), ImageView.class);
        TextView title = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        // Particle cards get a click handler that returns early when no bitmap is loaded yet, and
        // are enabled only while touch is on, as onCheckedChanged does.
        if (position > 0)
        {
            elem.setEnabled(Utils.getSharedPrefs(getContext()).getBoolean(getContext().getResources().getString(R.string.key_touch), true));
            elem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View view)
                {

                    BitmapDrawable drawable = Utils.castOrNull(null == imageView ? null : imageView.getDrawable(), BitmapDrawable.class);
                    if (null == drawable)
                    {
                        return;
                    }
                }
            });
        }

        switch (position)
        {
            case 0:
                // The touch preference defaults to true when unset, matching the default used for
                // the particle cards above.
                boolean enabled = Utils.getSharedPrefs(getContext()).getBoolean(this.getContext().getResources().getString(R.string.key_touch), true);

                ViewGroup elemParent = Utils.castOrNull(elem, ViewGroup.class);

                SwitchCompat checkBox = (elemParent == null) ? null : Utils.castOrNull(elemParent.findViewById(R.id.switch_btn), SwitchCompat.class);

                if (null != checkBox)
                {
                    checkBox.setChecked(enabled);
                    // Attached after setChecked, so showing the stored value does not trigger a
                    // write.
                    checkBox.setOnCheckedChangeListener(this);
                }

                GLPreview preview = Utils.castOrNull(elem.findViewById(R.id.card_preview), GLPreview.class);
                if (null != preview)
                {
                    preview.enableTouch(false);
                    preview.setFakeTouch(true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onClickMore(final View view)
    {
        if (null != mListener)
        {
            mListener.onShowMoreParticles(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Starts at 1 so the toggle card itself stays enabled while the particle cards follow the
        // switch.
        for (int i = 1; i < mElements.size(); ++i)
        {
            View card = mElements.get(i);
            card.setEnabled(isChecked);
        }

        GLPreview preview = Utils.castOrNull(mElements.get(0).findViewById(R.id.card_preview), GLPreview.class);
        if (null != preview)
        {
            // The preview is put back into non-interactive fake-touch mode after each toggle,
            // matching its setup in customizeElement.
            preview.enableTouch(false);
            preview.setFakeTouch(true);
        }

        //save to preferences
        SharedPreferences pref = Utils.getSharedPrefs(getContext());
        pref.edit().putBoolean(getContext().getResources().getString(R.string.key_touch), isChecked).apply();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        // A compareTo result of 0 means the key equals the touch key; changes to any other
        // preference are ignored here.
        if (0 == key.compareTo(getContext().getResources().getString(R.string.key_touch)))
        {
            Utils.sendTouchToggleToNative(sharedPreferences, getContext());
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
        void onShowMoreParticles(CustomizeManualParticle fragment);
    }
}
