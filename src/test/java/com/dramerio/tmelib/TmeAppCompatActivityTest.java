/*
 * Runs MainActivity under Robolectric against StubServer, which serves the settings document, and
 * checks how the ad library loads and keeps those settings and how interstitials and banners end.
 * Each test points TmeLib at a settings address through launch, then drives the main looper by
 * hand, so posted callbacks run only at idle or idleFor calls. Outcomes are read from callback
 * counters and from the events Localytics records, which setUp clears. tearDown resets both ad
 * fill switches and stops any server a test left running.
 */
package com.dramerio.tmelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.localytics.android.Localytics;
import com.pelderen.livewallpaper.tb_wallpaper.CustomSettings;
import com.pelderen.livewallpaper.tb_wallpaper.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * The ad library as MainActivity uses it, started through the real Application, with its settings
 * from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class TmeAppCompatActivityTest {
    /**
     * Set only by tests that start a server, and set back to null when a test stops it itself,
     * which tearDown checks for.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // The recorded events are reached statically, so without this they would carry over from
        // earlier tests.
        Localytics.getTaggedEvents().clear();
    }

    @After
    public void tearDown() {
        // Both fill switches are global, so resetting them keeps one test's fill from reaching the
        // next.
        com.facebook.ads.TestFill.setFill(null, null, null);
        com.google.android.gms.ads.TestFill.setFill(false);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void settingsFromTheServerReachTheAppAndAreKeptForAStartWithoutIt() throws Exception {
        // Port 0 lets the system pick a free port; baseAddress reports the address in use.
        server = StubServer.start(0);
        String address = server.baseAddress() + "/settings.json";

        MainActivity first = launch(address);
        CustomSettings settings = (CustomSettings) awaitCustomSettings(first);
        assertTrue(settings.showDesignerFragment);
        // The expected counts, 6 backgrounds and 3 promoted themes, come from the document
        // StubServer serves by default.
        assertEquals(6, settings.storeData.bgList.size());
        assertEquals(3, settings.promotedThemes.size());
        // Preview addresses must begin with the server's own images path.
        assertTrue(settings.storeData.bgList.get(0).preview.startsWith(server.baseAddress() + "/images/"));

        // Once loaded, the callback is still posted, never run inside the call.
        final List<TmeCustomSettings> results = new ArrayList<>();
        first.getCustomSettings(results::add);
        // The call returns before the callback runs: results is still empty here and holds one
        // entry once the looper idles.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());

        // With the server gone, the second launch can only answer with the settings kept from the
        // first.
        server.stop();
        server = null;
        MainActivity second = launch(address);
        CustomSettings kept = (CustomSettings) awaitCustomSettings(second);
        assertNotNull(kept);
        // The kept settings include the hands list too, with 3 entries.
        assertEquals(3, kept.storeData.handsList.size());
    }

    @Test
    public void noSettingsAtAllStillAnswersNullAndEndsInterstitialsAndBanners() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address, so the settings fetch
        // fails.
        MainActivity activity = launch("http://127.0.0.1:1/settings.json");
        // With no settings at all, the answer must still arrive, as null.
        assertNull(awaitCustomSettings(activity));

        Counter open = new Counter();
        activity.showOpenInterstitial(open);
        TmeBannerOutcome banner = new TmeBannerOutcome();
        activity.loadBanner(new TmeBannerConfig().setLocation("main")
                .setContainer(new FrameLayout(activity)).setCallback(banner));
        // Both paths must finish: the open interstitial closes and the banner reports an error.
        await(() -> open.closed > 0 && banner.errors > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // One more idle shows that the close was reported only once and that the banner never
        // became ready.
        assertEquals(1, open.closed);
        assertEquals(0, banner.ready);
    }

    @Test
    public void showInterstitialWithNothingReadyEndsInOnClosedOnce() throws Exception {
        server = StubServer.start(0);
        MainActivity activity = launch(server.baseAddress() + "/settings.json");
        awaitCustomSettings(activity);

        Counter counter = new Counter();
        activity.showInterstitial("open-store", counter);
        // onClosed is not called inside showInterstitial; it arrives from the looper within one
        // second.
        assertEquals(0, counter.closed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, counter.errors);
        assertEquals(1, counter.closed);
        assertEquals(0, counter.shown);
        // The location is tagged with exactly one requested event and one error event.
        assertEquals(1, count("TmeInterstitialRequested", "Location", "open-store"));
        assertEquals(1, count("TmeInterstitialError", "Location", "open-store"));

        // The open interstitial waits for the providers to answer, then ends the same way.
        Counter open = new Counter();
        activity.showOpenInterstitial(open);
        await(() -> open.closed > 0);
        assertEquals(1, open.closed);
        // Waiting for the providers leaves at least one provider error for facebook.
        assertTrue(count("TmeInterstitialProviderError", "Provider", "facebook") > 0);
    }

    @Test
    public void theReadyProviderWithTheLowestPriorityShowsAndEachShowMovesItBack() throws Exception {
        // Priorities 1 and 2 with increments 4 and 2; the page placement uses both providers,
        // while only-admob uses one.
        serve("{\"interstitials\": {"
                + "\"providers\": [{\"name\": \"facebook\", \"unitId\": \"fb\", \"priority\": 1, \"priorityIncrement\": 4},"
                + " {\"name\": \"admob\", \"unitId\": \"am\", \"priority\": 2, \"priorityIncrement\": 2}],"
                + "\"placements\": [{\"name\": \"page\", \"providers\": [\"facebook\", \"admob\"]},"
                + " {\"name\": \"only-admob\", \"providers\": [\"admob\"]}]}}");
        // With both fill switches on, either provider can load.
        com.facebook.ads.TestFill.setFill("Title", "Body", "Install");
        com.google.android.gms.ads.TestFill.setFill(true);

        MainActivity activity = launch(server.baseAddress() + "/settings.json");
        // Waits until both providers have loaded before any show.
        await(() -> count("TmeInterstitialProviderLoaded", "Provider", "facebook") > 0
                && count("TmeInterstitialProviderLoaded", "Provider", "admob") > 0);

        // A placement shows only its own providers: admob, though facebook comes first (2 -> 4).
        activity.showInterstitial("only-admob", new Counter());
        // 300 ms of looper time lets the show and its dismissal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("admob", lastEvent("TmeInterstitialShown").attributes.get("Provider"));

        // Each show adds the increment and moves the provider back: facebook 1 -> 5, admob 4 -> 6,
        // facebook 5 -> 9.
        List<String> shownBy = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Counter counter = new Counter();
            activity.showInterstitial("page", counter);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Each show must both show and close exactly once.
            assertEquals(1, counter.closed);
            assertEquals(1, counter.shown);
            shownBy.add(lastEvent("TmeInterstitialShown").attributes.get("Provider"));
        }
        assertEquals(List.of("facebook", "admob", "facebook"), shownBy);
        // The last dismissal belongs to the third show, facebook on the page placement.
        Localytics.Event dismissed = lastEvent("TmeInterstitialDismissed");
        assertEquals("page", dismissed.attributes.get("Location"));
        assertEquals("facebook", dismissed.attributes.get("Provider"));
    }

    @Test
    public void theOpenInterstitialEndsWhenNoConfiguredProviderCanLoad() throws Exception {
        // A provider name the library does not know can never load.
        serve("{\"interstitials\": {\"providers\": [{\"name\": \"unknown\", \"unitId\": \"u\", \"priority\": 1}],"
                + " \"placements\": [{\"name\": \"open\", \"providers\": [\"unknown\"]}]}}");
        MainActivity activity = launch(server.baseAddress() + "/settings.json");
        awaitCustomSettings(activity);

        Counter open = new Counter();
        activity.showOpenInterstitial(open);
        // A single idle is enough: with no loadable provider, the open interstitial closes without
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, open.closed);
    }

    @Test
    public void aBannerTriesEachProviderInOrderAndEndsInOnErrorWhenAllFail() throws Exception {
        server = StubServer.start(0);
        MainActivity activity = launch(server.baseAddress() + "/settings.json");
        awaitCustomSettings(activity);
        // Drops the start-up events, so only this banner's events are counted.
        Localytics.getTaggedEvents().clear();

        TmeBannerOutcome failed = new TmeBannerOutcome();
        activity.loadBanner(new TmeBannerConfig().setLocation("main")
                .setContainer(new FrameLayout(activity)).setCallback(failed));
        // With no fill, both configured providers fail in turn, giving two provider errors and one
        // overall error.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, failed.errors);
        assertEquals(0, failed.ready);
        assertEquals(2, count("TmeBannerProviderError", "Location", "main"));
        assertEquals(1, count("TmeBannerError", "Location", "main"));

        // Turning on fill for facebook lets the second banner load.
        com.facebook.ads.TestFill.setFill("Title", "Body", "Install");
        FrameLayout container = new FrameLayout(activity);
        // The container already holds a view, and afterwards it holds only the AdView, so a loaded
        // banner replaces earlier content.
        container.addView(new FrameLayout(activity));
        TmeBannerOutcome loaded = new TmeBannerOutcome();
        activity.loadBanner(new TmeBannerConfig().setLocation("main").setContainer(container).setCallback(loaded));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.ready);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(1, count("TmeBannerLoaded", "Provider", "facebook"));
    }

    @Test
    public void adsDisabledMeansNoInterstitialManagerAndImmediateOnClosed() throws Exception {
        server = StubServer.start(0);
        // Ads are turned off before launch, so no provider loads even with fill on.
        TmeLib.setAdsEnabledGlobally(false);
        com.facebook.ads.TestFill.setFill("Title", "Body", "Install");
        com.google.android.gms.ads.TestFill.setFill(true);

        MainActivity activity = launch(server.baseAddress() + "/settings.json");
        assertNotNull(awaitCustomSettings(activity));
        Counter counter = new Counter();
        activity.showOpenInterstitial(counter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The open interstitial reports an error and closes without waiting for any provider.
        assertEquals(1, counter.errors);
        assertEquals(1, counter.closed);
        assertEquals(0, count("TmeInterstitialProviderLoaded", null, null));

        // The flag is kept in preferences, so a new start of the library still sees it.
        TmeLib.init(RuntimeEnvironment.getApplication(), TmeLib.getConfig());
        assertFalse(TmeLib.areAdsEnabledGlobally());
    }

    /** Starts the stub server with this settings document. */
    private void serve(String settings) throws IOException {
        // Each call writes the document to a new temporary directory.
        File dir = Files.createTempDirectory("tmelib-settings").toFile();
        Files.write(new File(dir, "settings.json").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        // The property is cleared in finally even if start throws, so it cannot leak into later
        // tests.
        System.setProperty("stub.server.dir", dir.getPath());
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("stub.server.dir");
        }
    }

    private static MainActivity launch(String settingsAddress) {
        // Keeps the theme id, settings class and events listener from the current config and
        // changes only the settings address.
        TmeLib.Config config = TmeLib.getConfig();
        TmeLib.init(RuntimeEnvironment.getApplication(), new TmeLib.Config(config.themeId,
                config.customSettingsClass, config.eventsListener, settingsAddress));
        // setup drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TmeCustomSettings awaitCustomSettings(TmeAppCompatActivity activity) throws Exception {
        final List<TmeCustomSettings> result = new ArrayList<>();
        // A one-element array, so the lambda can set the flag.
        final boolean[] answered = new boolean[1];
        activity.getCustomSettings(settings -> {
            answered[0] = true;
            result.add(settings);
        });
        // Returns the single answer, which may be null.
        await(() -> answered[0]);
        return result.get(0);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 15 s wall-clock limit. Each check idles the main looper and then sleeps 10 ms, so
        // posts from other threads can reach it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // On timeout, the failure message lists every event tagged so far.
                fail("timed out; events: " + Localytics.getTaggedEvents());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static int count(String name, String key, String value) {
        int n = 0;
        // Iterates over a copy, so events tagged during the loop cannot disturb it.
        for (Localytics.Event e : new ArrayList<>(Localytics.getTaggedEvents())) {
            // A null key counts every event with the name; otherwise the attribute must equal
            // value, as in count("TmeInterstitialError", "Location", "open-store").
            if (e.name.equals(name) && (key == null || value.equals(e.attributes.get(key)))) {
                n++;
            }
        }
        return n;
    }

    private static Localytics.Event lastEvent(String name) {
        Localytics.Event last = null;
        for (Localytics.Event e : new ArrayList<>(Localytics.getTaggedEvents())) {
            if (e.name.equals(name)) {
                last = e;
            }
        }
        // Fails with the event name as its message when no such event was tagged.
        assertNotNull(name, last);
        return last;
    }

    /**
     * Counts each callback, so tests can check that onClosed arrives exactly once and whether a
     * show or an error came first.
     */
    private static class Counter extends TmeInterstitialCallback {
        int shown;
        int errors;
        int closed;

        @Override
        public void onShow() {
            shown++;
        }

        @Override
        public void onError() {
            errors++;
        }

        @Override
        public void onClosed() {
            closed++;
        }
    }

    /**
     * Counts banner outcomes; each load is expected to end in exactly one of ready or error.
     */
    private static class TmeBannerOutcome implements TmeBannerCallback {
        int ready;
        int errors;

        @Override
        public void onReady() {
            ready++;
        }

        @Override
        public void onError() {
            errors++;
        }
    }
}
