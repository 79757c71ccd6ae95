package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dramerio.tmelib.TmeLib;
import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Test helper: starts MainActivity through the real Application and walks it to a screen. */
final class Screens {
    private Screens() {
    }

    /** A stub server on a free port, with the ad library's settings address pointed at it. */
    static StubServer serveSettings() throws IOException {
        // Port 0 takes a free port, so these servers never compete for 8089.
        StubServer server = StubServer.start(0);
        TmeLib.Config c = TmeLib.getConfig();
        // Keeps the other config values and replaces only the settings address.
        TmeLib.init(RuntimeEnvironment.getApplication(), new TmeLib.Config(c.themeId, c.customSettingsClass,
                c.eventsListener, server.baseAddress() + "/settings.json"));
        return server;
    }

    /** Launches MainActivity with fresh static stand-in state; waits for the settings when asked. */
    static MainActivity launch(boolean awaitSettings) {
        // Clears static state and ad fills left by earlier tests.
        Localytics.getTaggedEvents().clear();
        com.facebook.ads.TestFill.setFill(null, null, null);
        com.google.android.gms.ads.TestFill.setFill(false);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (awaitSettings) {
            await(() -> activity.getCustomSettings() != null);
        }
        return activity;
    }

    /** Start page Continue, then (ads on) the designer page's Continue with ads, to the pager at step. */
    static View toPager(MainActivity activity, int step) {
        // The max step is saved before Continue, so the pager opens at that step.
        Utils.getSharedPrefs(activity).edit().putInt(BasePagerFragment.PREFERENCE_KEY_MAX_STEP, step).commit();
        activity.findViewById(R.id.btn_cont).performClick();
        await(() -> fragment(activity, "DesignerFragment") != null);
        fragment(activity, "DesignerFragment").getView().findViewById(R.id.btn_cont).performClick();
        await(() -> fragment(activity, "PagerFragment") != null);
        return fragment(activity, "PagerFragment").getView();
    }

    static Fragment fragment(MainActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Only fragments whose view is attached to a window count, so one being added or removed
        // reads as null.
        return f != null && f.getView() != null && f.getView().isAttachedToWindow() ? f : null;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (clock unmoved) until the condition holds; 15 s at most. */
    static void await(BooleanSupplier condition) {
        // A wall-clock deadline, because idle() never moves the looper clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The tagged events show how far the flow got.
                fail("timed out; events: " + Localytics.getTaggedEvents());
            }
            // Runs only tasks already due. The sleep lets network threads post their results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given real time (to let network answers in). */
    static void pump(long millis) {
        final long end = System.currentTimeMillis() + millis;
        // Goes through await, so the looper keeps running while the time passes.
        await(() -> System.currentTimeMillis() >= end);
    }

    static List<Localytics.Event> tagged(String name) {
        List<Localytics.Event> out = new ArrayList<>();
        // Iterates over a copy, so events tagged meanwhile can't break the loop.
        for (Localytics.Event e : new ArrayList<>(Localytics.getTaggedEvents())) {
            if (e.name.equals(name)) {
                out.add(e);
            }
        }
        return out;
    }

    static Localytics.Event taggedOnce(String name) {
        List<Localytics.Event> events = tagged(name);
        // Exactly one is required. The failure message lists every event.
        assertTrue(name + " in " + Localytics.getTaggedEvents(), events.size() == 1);
        return events.get(0);
    }
}
