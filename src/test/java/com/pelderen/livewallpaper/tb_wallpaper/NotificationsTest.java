/*
 * Tests the two reminder services. ApplyNotificationService is started when MainActivity pauses,
 * and RateNotificationService posts a store link. Rather than wait for their timers, the tests run
 * the services' timer tasks directly, after seeding the shared preferences the app reads:
 * START_APPLY_SERVICE_ELAPSED_TIME and IS_BACK_IN_APP. They then inspect the notifications posted
 * through the service's NotificationManager shadow and whether the service stopped itself.
 * Preferences are written with commit(), so values are stored before the task runs.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelderen.livewallpaper.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.TimerTask;

/** The apply reminder and the rate reminder. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app code reads through Utils.getSharedPrefs.
     */
    private final SharedPreferences prefs = Utils.getSharedPrefs(app);

    @Test
    public void leavingWithoutApplyingRemindsOnceWhenTimeIsOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing must start the apply service and store IS_BACK_IN_APP as false. The read
        // defaults to true, so false proves the value was written.
        controller.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ApplyNotificationService.class.getName(), started.getComponent().getClassName());
        assertFalse(prefs.getBoolean("com.timmy.IS_BACK_IN_APP", true));

        // Dates the service start OUT_OF_TIME_MILLIS plus one second ago, so the task sees the
        // waiting time as used up.
        prefs.edit().putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME",
                System.currentTimeMillis() - ApplyNotificationService.OUT_OF_TIME_MILLIS - 1000).commit();
        ApplyNotificationService service = Robolectric.buildService(ApplyNotificationService.class).create().get();
        // CheckRequiredAppTask is an inner class, so it needs the service instance as its outer
        // object.
        service.new CheckRequiredAppTask().run();
        List<Notification> posted = notifications(service).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notification_activate_title),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // After the reminder was posted, another resume and pause must not start the service
        // again.
        controller.resume().pause();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void applyReminderStopsWithoutNotifyingWhenTheUserIsBackOrTheWallpaperApplied() {
        // Start time is now and the user is away, so the task should keep waiting rather than
        // stop.
        prefs.edit().putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", System.currentTimeMillis())
                .putBoolean("com.timmy.IS_BACK_IN_APP", false).commit();
        ApplyNotificationService service = Robolectric.buildService(ApplyNotificationService.class).create().get();
        ApplyNotificationService.CheckRequiredAppTask check = service.new CheckRequiredAppTask();
        check.run();
        assertFalse(shadowOf(service).isStoppedBySelf());

        // The same task, run again once the user is back, must stop the service.
        prefs.edit().putBoolean("com.timmy.IS_BACK_IN_APP", true).commit();
        check.run();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A start time of 0 is long past, yet with the wallpaper marked as applied the new service
        // must stop without posting anything.
        prefs.edit().putBoolean("com.timmy.IS_BACK_IN_APP", false).putLong("com.timmy.START_APPLY_SERVICE_ELAPSED_TIME", 0).commit();
        UiUtils.setApplyWallpaper(app);
        ApplyNotificationService applied = Robolectric.buildService(ApplyNotificationService.class).create().get();
        applied.new CheckRequiredAppTask().run();
        assertTrue(shadowOf(applied).isStoppedBySelf());
        assertTrue(notifications(service).getAllNotifications().isEmpty());
        // The apply-reminder flag must also be cleared.
        assertFalse(UiUtils.isShowApplyWallpaperNotification(app));
    }

    @Test
    public void rateReminderPostsTheMarketLinkAndRecordsIt() throws Exception {
        RateNotificationService service = Robolectric.buildService(RateNotificationService.class).create().get();
        // The service's own task, run now instead of after its two-minute timer.
        Constructor<?> task = Class.forName(RateNotificationService.class.getName() + "$rateTask")
                .getDeclaredConstructor(RateNotificationService.class);
        // The task class is not public. Its constructor takes the service as its outer instance,
        // so it is made accessible and given the service.
        task.setAccessible(true);
        ((TimerTask) task.newInstance(service)).run();

        List<Notification> posted = notifications(service).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notification_rate_message),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent market = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification's intent opens the app's own page in the Play Store app: the market URI
        // uses this package name, and the intent is restricted to com.android.vending.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
        assertEquals("com.android.vending", market.getPackage());
        // Posting the rate reminder also records it, and the service then stops itself.
        assertTrue(UiUtils.isRateNotification(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static ShadowNotificationManager notifications(Service service) {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
