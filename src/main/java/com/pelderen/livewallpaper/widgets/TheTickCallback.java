package com.pelderen.livewallpaper.widgets;

/**
 * Receives the local time from TheTick.
 */
public interface TheTickCallback {
    /**
     * hour comes from HOUR_OF_DAY, so it runs from 0 to 23. Calls always arrive on the main
     * thread.
     */
    void onTick(int hour, int minute, int second);
}
