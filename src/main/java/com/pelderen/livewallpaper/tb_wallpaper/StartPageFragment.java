/*
 * Shows a start page with a ring countdown and a banner, then tells the host activity to move on.
 * onViewCreated starts a StartTimer over SECONDS_LOADING_TIME, whose ticks lower the ring from
 * 100. onFinish and the continue button both call the Listener, which is the host activity when it
 * implements the interface. onActivityCreated loads a banner; if the banner becomes ready with
 * fewer than SECONDS_WAIT_AFTER_BANNER_LOAD seconds left, the countdown restarts at that length so
 * the banner stays up a while longer. The timer and the banner callback share
 * mMillisUntilFinished, progress and mCountDownTimer.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeBannerCallback;
import com.dramerio.tmelib.TmeBannerConfig;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.util.concurrent.TimeUnit;

public class StartPageFragment extends Fragment
{
    public static final int SECONDS_LOADING_TIME = 5;
    public static final int SECONDS_WAIT_AFTER_BANNER_LOAD = 2;

    public interface Listener
    {
        void onContinueFromStartPage();
    }

    /**
     * -1 means no tick has run yet; in that state the banner callback does not restart the timer.
     */
    private long mMillisUntilFinished = -1;
    private Listener mListener;
    private RingProgressBar mRingProgressBar;
    private CountDownTimer mCountDownTimer;
    /**
     * Ring value out of 100; it only decreases and is never reset, so it also shows whether a
     * countdown has begun.
     */
    private int progress = 100;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A host that does not implement Listener leaves mListener null, so neither the button nor
        // the end of the timer navigates.
        if(getActivity() instanceof Listener)
        {
            mListener = (Listener) getActivity();
        }

        final ViewGroup container = getView() != null ? getView().findViewById(R.id.banner_container) : null;
        if(container != null)
        {
            ((TmeAppCompatActivity) getActivity()).loadBanner(new TmeBannerConfig().setLocation(BaseMainActivity.LOCATION_BANNER_LOADER).setContainer(container).setCallback(new TmeBannerCallback()
            {
                @Override
                public void onReady()
                {
                    container.setVisibility(View.VISIBLE);
                    container.invalidate();
                    container.requestLayout();
                    // toSeconds truncates, so this checks for less than 2000 ms remaining: 1500 ms
                    // left gives 1 < 2 and a restart, while 3400 ms left gives 3 and no restart.
                    if(mMillisUntilFinished != -1 && TimeUnit.MILLISECONDS.toSeconds(mMillisUntilFinished) < SECONDS_WAIT_AFTER_BANNER_LOAD)
                    {
                        if(mCountDownTimer != null)
                        {
                            mCountDownTimer.cancel();
                        }
                        // The new timer keeps lowering progress from its current value with 20 ms
                        // ticks (2000 / 100), and Math.max holds the ring at 1 once the count
                        // passes zero.
                        mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_WAIT_AFTER_BANNER_LOAD));
                        mCountDownTimer.start();
                    }
                }

                @Override
                public void onError()
                {
                    container.setVisibility(View.INVISIBLE);
                }
            }));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_start_page, container, false);

        Button btClose = rootView.findViewById(R.id.btn_cont);
        btClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mListener != null)
                {
                    mListener.onContinueFromStartPage();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRingProgressBar = view.findViewById(R.id.progress_bar);
        // A timer starts only while progress is still 100, i.e. before any tick; a view recreated
        // after the countdown has ticked gets no new timer.
        if (progress == 100) {
            mRingProgressBar.setProgress(progress);
            // 5000 ms with 50 ms ticks gives about 100 ticks, matching the 100 steps of progress.
            mCountDownTimer = new StartTimer(TimeUnit.SECONDS.toMillis(SECONDS_LOADING_TIME));
            mCountDownTimer.start();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Cancelled together with the view because onTick writes to mRingProgressBar.
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onDestroy()
    {
        mListener = null;
        super.onDestroy();
    }

    private class StartTimer extends CountDownTimer
    {
        public StartTimer(long millisInFuture)
        {
            // The tick interval is one hundredth of the total, so the number of ticks roughly
            // matches the 100 ring steps.
            super(millisInFuture, millisInFuture / 100);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            progress--;
            mMillisUntilFinished = millisUntilFinished;
            // Clamped at 1 so the ring never shows empty, even when a restarted timer adds more
            // ticks than there are steps left.
            mRingProgressBar.setProgress(Math.max(progress, 1));
        }

        @Override
        public void onFinish()
        {
            if(mListener != null)
            {
                mListener.onContinueFromStartPage();
            }
        }
    }
}
