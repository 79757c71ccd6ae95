/*
 * Shows toggle cards with live GL previews for water touch, rain and, when the store offers one,
 * stars. Each card's switch writes a boolean preference. Because the fragment listens to those
 * preferences, every write comes back through onSharedPreferenceChanged, which pushes the settings
 * to native code and reapplies the preview modes. The third card is added only from the
 * custom-settings callback, and only when the store data lists a particle whose type is "manual".
 * The preference listener is registered in onCreate and removed in onDestroy, so changes reach
 * native code only while the fragment exists.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeCustomSettings;
import com.dramerio.tmelib.TmeResultCallback;
import com.pelderen.livewallpaper.Utils;

public class CustomizeInteraction extends CustomizeFragment implements SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //register the sharedpref listener
        SharedPreferences sharedPrefs = Utils.getSharedPrefs(getContext());
        // Registering here means writes from this fragment's own switches also come back through
        // onSharedPreferenceChanged, which is how they reach native code.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onDestroy()
    {
        //unregister shared pref listener
        SharedPreferences sharedPrefs = Utils.getSharedPrefs(getContext());
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);

        // Each card's GL preview has fake touch switched off and its renderer released before the
        // base class is torn down; cards without a preview are skipped.
        for (View element : mElements)
        {
            GLPreview preview = Utils.castOrNull(element.findViewById(R.id.card_preview), GLPreview.class);
            if (null != preview)
            {
                preview.setFakeTouch(false);
                Utils.destroyRendererByReferrer(preview);
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //hide the fourth card view
        View moreElement = null == view ? null : view.findViewById(R.id.card_view4);

        if (null != moreElement)
        {
            moreElement.setVisibility(View.GONE);
        }

        //when it is initialized we query the store to see if it has manual particles
        final TmeAppCompatActivity act = Utils.castOrNull(getActivity(), TmeAppCompatActivity.class);
        // The stars card is added inside this callback rather than during layout, so the card
        // count stays 2 until custom settings report a manual particle.
        act.getCustomSettings(new TmeResultCallback<TmeCustomSettings>()
        {
            @Override
            public void onResult(final TmeCustomSettings result)
            {

                CustomSettings settings = Utils.castOrNull(result, CustomSettings.class);

                boolean hasParticles = false;

                if (null != settings && null != settings.storeData && null != settings.storeData.particleList)
                {
                    for (CustomSettings.StoreData.Particle p : settings.storeData.particleList)
                    {
                        // The match ignores case, so "Manual" also counts, and the loop stops at
                        // the first match.
                        if ("manual".equalsIgnoreCase(p.typeName))
                        {
                            hasParticles = true;
                            break;
                        }
                    }
                }

                if (hasParticles)
                {
                    // Index 2 is the stars card that customizeElement configures with the touch
                    // preference.
                    addElement(2);
                }
            }
        });

        return view;
    }

    @Override
    protected int getElementCount()
    {

        // Before the card list exists the count is 2, for water and rain; afterwards it follows
        // the list, which becomes 3 once the stars card is added.
        return null == mElements ? 2 : mElements.size();
    }

    @Override
    protected View createElement(final LayoutInflater inflater, final ViewGroup viewGroup, final int position)
    {

        // Every card here, including stars, uses the toggle layout, so each has a switch, text and
        // preview.
        return createElement(inflater, viewGroup, position, R.layout.card_holder_toggle);
    }


    @Override
    protected void customizeElement(final int position)
    {
        final View elem = mElements.get(position);
        final ImageView hand = Utils.castOrNull(elem.findViewById(R.id.card_hand), ImageView.class);
        TextView text = Utils.castOrNull(elem.findViewById(R.id.card_text), TextView.class);
        // Any of these views may be missing from a card, so each use below is guarded by a null
        // check.
        SwitchCompat chkBtn = Utils.castOrNull(elem.findViewById(R.id.switch_btn), SwitchCompat.class);

        GLPreview preview = Utils.castOrNull(elem.findViewById(R.id.card_preview), GLPreview.class);

        final SharedPreferences pref = Utils.getSharedPrefs(getContext());
        boolean enabled;

        switch (position)
        {
            case 0: //water
                // A missing key reads as true, so each feature starts enabled. The listener is
                // attached only after setChecked, so setting the stored state does not write it
                // back.
                enabled = pref.getBoolean(getContext().getString(R.string.key_water), true);
                if(null != chkBtn)
                {
                    chkBtn.setChecked(enabled);
                    chkBtn.setOnCheckedChangeListener(this);
                }

                if(null != preview)
                {
                    preview.previewWaterTouch(true);
                    preview.setFakeTouch(true);
                    preview.enableTouch(false);
                }

                if(null != text)
                {
                    text.setText("Water");
                }
                break;
            case 1: //auto-drop
                enabled = pref.getBoolean(getContext().getString(R.string.key_autodrop), true);
                if(null != chkBtn)
                {
                    chkBtn.setChecked(enabled);
                    chkBtn.setOnCheckedChangeListener(this);
                }

                if(null != preview)
                {
                    preview.previewRandomWaterDrops(true);
                    preview.enableTouch(false);
                }

                if(null != hand)
                {
                    // The rain preview shows random drops rather than a touch, so the hand hint is
                    // hidden.
                    hand.setVisibility(View.INVISIBLE);
                }

                if(null != text)
                {
                    text.setText("Rain");
                }
                break;
            case 2: //stars
                enabled = pref.getBoolean(getContext().getString(R.string.key_touch), true);
                if(null != chkBtn)
                {
                    chkBtn.setChecked(enabled);
                    chkBtn.setOnCheckedChangeListener(this);
                }

                if(null != preview)
                {
                    preview.previewRandomWaterDrops(false);
                    preview.setFakeTouch(true);
                    preview.enableTouch(false);
                }


                if(null != text)
                {
                    text.setText("Stars");
                }
                break;
            default:
                break;

        }

        //once the last element is customized, apply the preview settings
        if (position == getElementCount() - 1)
        {
            // The 100 ms delay runs setElementsPreviewSettings after the current pass. With two
            // cards it fires after position 1; once the stars card exists it fires after position
            // 2.
            elem.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setElementsPreviewSettings();
                }
            }, 100);

        }

    }

    @Override
    protected void onClickMore(final View view)
    {

    }

    //toggle check
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The switch is found by comparing it with each card's switch view. The value -1 means it
        // matched no card, and then nothing is stored.
        int position = -1;

        for (int i = 0; i < mElements.size(); ++i)
        {
            View element = mElements.get(i);
            if (buttonView == element.findViewById(R.id.switch_btn))
            {
                position = i;
            }
        }

        if (position != -1)
        {
            SharedPreferences pref = Utils.getSharedPrefs(getContext());
            switch (position)
            {
                case 0://water
                    // apply() writes the value in the background and then notifies the registered
                    // listener, which forwards the change to native code.
                    pref.edit().putBoolean(getContext().getResources().getString(R.string.key_water), isChecked).apply();
                    break;
                case 1:///autodrop
                    pref.edit().putBoolean(getContext().getResources().getString(R.string.key_autodrop), isChecked).apply();
                    break;
                case 2://touch
                    pref.edit().putBoolean(getContext().getResources().getString(R.string.key_touch), isChecked).apply();
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        // The key is ignored: any change, to any preference, resends all four values, including
        // the autodrop number that has no card here, and resets every preview.
        final Context c = getContext();
        Utils.sendToggleWaterToNative(sharedPreferences, c);
        Utils.sendToggleAutodropToNative(sharedPreferences, c);
        Utils.sendAutodropNrToNative(sharedPreferences, c);
        Utils.sendTouchToggleToNative(sharedPreferences, c);

        setElementsPreviewSettings();
    }

    /**
     * Sets the preview mode of each card. Water shows touch without drops, rain shows drops, and
     * stars shows neither. At least two cards must exist; the third is optional.
     */
    void setElementsPreviewSettings()
    {
        View touchElem = mElements.get(0);
        View dropElem = mElements.get(1);
        View stellarElem = null;

        if (mElements.size() > 2)
        {
            stellarElem = mElements.get(2);
        }

        /***** Water Touch *****/
        GLPreview preview = Utils.castOrNull(touchElem.findViewById(R.id.card_preview), GLPreview.class);

        if(null != preview)
        {
            preview.previewWaterTouch(true);
            preview.previewRandomWaterDrops(false);
        }

        /***** Water Drops *****/
        preview = Utils.castOrNull(dropElem.findViewById(R.id.card_preview), GLPreview.class);
        if(null != preview)
        {
            preview.previewRandomWaterDrops(true);
        }

        /****** Stellar ******/
        if (null != stellarElem)
        {
            preview = Utils.castOrNull(stellarElem.findViewById(R.id.card_preview), GLPreview.class);
            if (null != preview)
            {
                preview.previewWaterTouch(false);
                preview.previewRandomWaterDrops(false);
            }
        }
    }

}
