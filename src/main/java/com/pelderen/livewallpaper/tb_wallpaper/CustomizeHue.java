/*
 * Lists hue variants as cards and sends the tapped one to the native renderer. onCreate picks the
 * source. Without a current background object, it loads hue data from config, names from a string
 * array and images from local resources. Otherwise it builds HueChangerData from the background's
 * hue list, registers it with Native, and keeps names and preview URLs in arrays that line up with
 * the colour values. The card count is the number of colour values, which the base class reads
 * when it builds the view.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelderen.livewallpaper.ConfigUtils;
import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpapers.structs.HueChangerData;
import com.pelderen.livewallpapers.structs.Tuple;

public class CustomizeHue extends CustomizeFragment {

    protected HueChangerData mHueChangerData = null;
    protected String[] mNameList = null;
    protected String[] mPreviewList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomSettings.StoreData.Background bg = Utils.getCurrentBackgroundObject();
        if (bg == null) {
            mHueChangerData = ConfigUtils.loadHueChangerData(getContext());
            mNameList = getContext().getResources().getStringArray(R.array.list_hue_entries);
            mPreviewList = null;
        }
        else {
            // build the HueChangerData
            mHueChangerData = new HueChangerData();
            // Example: a background with 3 hues gives 3 colour tuples, 3 names and 3 previews at
            // matching indices, while speeds stays empty.
            mHueChangerData.speeds = new float[0];
            int size = bg.hueList.size();
            mHueChangerData.color_values = new Tuple[size];
            mNameList = new String[size];
            mPreviewList = new String[size];
            for (int i = 0; i < size; i++) {
                CustomSettings.StoreData.Background.Hue hue = bg.hueList.get(i);
                mHueChangerData.color_values[i] = new Tuple(hue.h, hue.s, hue.v);
                mNameList[i] = hue.name;
                mPreviewList[i] = hue.preview;
            }
            Native.addHueChangerData(mHueChangerData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup viewGroup = Utils.castOrNull(super.onCreateView(inflater, container, savedInstanceState), ViewGroup.class);
        // Hides card_view4 from the shared layout when it is present.
        View view = viewGroup == null ? null : viewGroup.findViewById(R.id.card_view4);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        return viewGroup;
    }

    @Override
    protected int getElementCount() {
        // Relies on onCreate having run first, which Fragment does before onCreateView, so
        // mHueChangerData is set here.
        return mHueChangerData.color_values.length;
    }

    @Override
    protected void customizeElement(final int index) {
        View view = mElements.get(index);
        ImageView imageView = Utils.castOrNull(view.findViewById(R.id.card_image), ImageView.class);
        TextView textView = Utils.castOrNull(view.findViewById(R.id.card_text), TextView.class);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up at click time and hides the captured index; a view
                // that is no longer in the list gives -1 and is ignored.
                int index = mElements.indexOf(view);
                if (index != -1) {
                    Context context = getContext();
                    Utils.sendHueToNative(index, Utils.getSharedPrefs(context), context);
                }
            }
        });
        if (textView == null || imageView == null) {
            return;
        }

        // A null preview list marks the config source, so the image comes from the resource id
        // that a_2.a returns for "hue" plus the index.
        if (mPreviewList == null) {
            imageView.setImageResource(com.c.a.a.a_2.a(getContext(), "hue" + index));
        }
        else {
            Picasso.with(getContext())
                    .load(mPreviewList[index])
                    .placeholder(R.mipmap.logotme)
                    .into(imageView);
        }
        textView.setText(mNameList[index]);
    }
}
