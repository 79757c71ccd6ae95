package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Offers two buttons that forward to the activity: one to continue with ads and one to continue
 * without them. The activity is picked up in onActivityCreated only if it implements Listener.
 * Until then, or if it never does, clicks do nothing. The layout must contain both buttons, since
 * their lookups are not null-checked.
 */
public class DesignerFragment extends Fragment
{
    private Listener mListener;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Listener)
        {
            mListener = (Listener) getActivity();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_designer, container, false);

        // Both click handlers read mListener when clicked, not when created, so a listener set
        // later in onActivityCreated is still used.
        View btn = view.findViewById(R.id.btn_cont);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (null != mListener)
                {
                    mListener.onContinueWithAds();
                }
            }
        });

        btn = view.findViewById(R.id.btn_buy);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                if (null != mListener)
                {
                    mListener.onContinueWithoutAds();
                }
            }
        });

        return view;
    }

    public interface Listener
    {
        void onContinueWithAds();

        void onContinueWithoutAds();
    }
}
