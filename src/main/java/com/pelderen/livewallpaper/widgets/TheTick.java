package com.pelderen.livewallpaper.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * Calls back on the main thread with the local hour (0-23), minute and second: at once, then every
 * second, and whenever the time or the time zone is changed. teardown stops it.
 */
public class TheTick {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TheTickCallback mCallback;
    private boolean mStopped = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            // The tick is reposted after each call, so the period is one second plus the
            // callback's time and slowly drifts.
            mHandler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A time or time zone change gives an extra tick at once, outside the one-second
            // rhythm.
            tick();
        }
    };

    public TheTick(Context context, TheTickCallback callback) {
        mCallback = callback;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Registered in the constructor, so every instance must be torn down with this same
        // context.
        context.registerReceiver(mReceiver, filter);
        mHandler.post(mTick);
    }

    private void tick() {
        // Drops any tick that is still delivered after teardown.
        if (mStopped) {
            return;
        }
        Calendar now = Calendar.getInstance();
        mCallback.onTick(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    /**
     * Stops the ticks and unregisters the time broadcasts; the context must be the one given to
     * the constructor.
     */
    public void teardown(Context context) {
        // Unregistering a receiver twice throws IllegalArgumentException; this flag makes a second
        // teardown a no-op.
        if (mStopped) {
            return;
        }
        mStopped = true;
        mHandler.removeCallbacks(mTick);
        context.unregisterReceiver(mReceiver);
    }
}
