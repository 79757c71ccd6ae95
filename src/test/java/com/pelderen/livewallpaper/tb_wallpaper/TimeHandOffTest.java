/*
 * Checks that MainActivity pushes the local time into Native while it is alive: on start, on each
 * one-second tick, and on a time-zone broadcast. After the activity is destroyed, neither time
 * passing nor a time-change broadcast may update it. Before each check the test writes -1, -1, -1,
 * so a passing check proves a fresh send.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelderen.livewallpaper.Native;

import org.junit.Test;

import java.time.Duration;
import java.util.Calendar;

/** The clock time reaches the renderer from MainActivity's tick, and stops with the activity. */
public class TimeHandOffTest extends StepsTestBase {

    /**
     * Compares seconds since midnight modulo one day, so a send just before midnight still passes.
     * For example, 23:59:58 is 86398 and 00:00:01 is 1, and floorMod(1 - 86398, 86400) = 3, which
     * is within 5. A sent time ahead of local time gives a value near 86400 and fails.
     */
    private static void assertNow(int[] time) {
        Calendar now = Calendar.getInstance();
        int sent = time[0] * 3600 + time[1] * 60 + time[2];
        int local = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertTrue(time[0] + ":" + time[1] + ":" + time[2], Math.floorMod(local - sent, 86400) <= 5);
    }

    @Test
    public void tickSendsLocalTimeEverySecondAndOnTimeChangesUntilTeardown() {
        start();
        assertNow(Native.getCurrentTime());
        Native.setCurrentTime(-1, -1, -1);
        // Advancing the looper clock by one second must fire the tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNow(Native.getCurrentTime());

        Native.setCurrentTime(-1, -1, -1);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The clock is not moved here, so only the broadcast can have sent the time.
        shadowOf(Looper.getMainLooper()).idle();
        assertNow(Native.getCurrentTime());

        controller.pause().stop().destroy();
        // Cleared so the @After in StepsTestBase does not tear down the controller a second time.
        controller = null;
        Native.setCurrentTime(-1, -1, -1);
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds and a time-change broadcast after destroy must leave the -1 values
        // untouched.
        assertArrayEquals(new int[]{-1, -1, -1}, Native.getCurrentTime());
    }
}
