package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.Native;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Starts MainActivity through the real Application, its settings and images served by a stub server
 * of its own (a free port, so every test has fresh image addresses), and walks to the customize pager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StepsTestBase {
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Resets the native renderer's static state between tests.
        Native.reset();
        Localytics.getTaggedEvents().clear();
        server = Screens.serveSettings();
    }

    @After
    public void stop() {
        if (controller != null) {
            // Null when no activity was started or the test already tore it down.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** MainActivity on its start page, with the settings loaded. */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getCustomSettings() != null);
        return activity;
    }

    /** Start page Continue, then designer Continue with ads: the pager at its saved step. */
    protected void toPager() {
        start();
        click(R.id.btn_cont);
        waitFor(() -> fragment("DesignerFragment") != null);
        click(R.id.btn_cont);
        waitFor(() -> fragment("PagerFragment") != null);
    }

    /**
     * Unlike Screens.fragment, this also returns a fragment whose view is detached.
     */
    protected Object fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The card row of the step shown in the preview's card container. */
    protected ViewGroup row() {
        ViewGroup cards = activity.findViewById(R.id.fragment_customize_card_container);
        // The last child is the row of the step being shown.
        return (ViewGroup) cards.getChildAt(cards.getChildCount() - 1);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps More on the row and waits for the store; returns its store type. */
    protected int openStore(ViewGroup row) {
        row.findViewById(R.id.btn_more).performClick();
        waitFor(() -> fragment("StoreFragment") != null);
        return ((StoreFragment) fragment("StoreFragment")).getArguments().getInt(StoreFragment.ARG_STORE_TYPE);
    }

    /** Taps the store item with this title and waits for the store to close. */
    protected void pick(String title) {
        ViewGroup grid = activity.findViewById(R.id.recycler_view_more);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup line = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < line.getChildCount(); i++) {
                // Rows without card_image, such as the native row, are skipped.
                View card = line.getChildAt(i).findViewById(R.id.card_image);
                if (card != null && title.equals(text(line.getChildAt(i), R.id.card_text))) {
                    card.performClick();
                    waitFor(() -> fragment("StoreFragment") == null);
                    return;
                }
            }
        }
        // No item with that title in any row.
        throw new AssertionError("no store item " + title);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        // Each call moves the looper clock 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper until the condition holds (downloads run on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of 200 ms looper time plus a 20 ms sleep: about 5 s real time and 50
        // s looper time.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs work posted by the last change before the check.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
