/*
 * Drives the Other apps page, the apply step and the promoted theme page of MainActivity against a
 * local StubServer that serves settings, and checks their screens, the Localytics events they tag
 * and the intents they start. Each test starts its own server, and tearDown stops it. Waits go
 * through Screens.idle and Screens.await, so timed steps such as the apply progress are checked at
 * fixed offsets in milliseconds.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static com.pelderen.livewallpaper.tb_wallpaper.Screens.await;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.fragment;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.idle;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.launch;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.tagged;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.taggedOnce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.Localytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import server.StubServer;

/** Other apps and apply steps, and the promoted theme page, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ApplyStepTest {
    /**
     * Set by each test that serves settings; it stays null if a test fails before starting one.
     */
    private StubServer server;

    /**
     * Stopping the server after every test keeps one test's server from serving the next.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * With the native ads failing, each slot of the Other apps list falls back to a promoted theme
     * card.
     */
    @Test
    public void otherAppsShowPromotedThemesWhenNativesFailAndATapOpensOne() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        View pager = Screens.toPager(activity, 4);
        idle(100);
        RecyclerView recycler = pager.findViewById(R.id.recycler);
        // Ten slots, filled by cycling through the three served themes: slot i shows names[i % 3],
        // so slot 4 shows Galaxy Clock and slot 9 shows Neon Clock.
        assertEquals(10, recycler.getChildCount());
        String[] names = {"Neon Clock", "Galaxy Clock", "Rain Clock"};
        for (int i = 0; i < 10; i++) {
            View slot = recycler.getChildAt(i);
            assertEquals(View.VISIBLE, slot.findViewById(R.id.placeholder).getVisibility());
            assertEquals(View.GONE, slot.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(names[i % 3], ((TextView) slot.findViewById(R.id.tme_fb_native_title)).getText().toString());
            assertEquals("Get it", ((Button) slot.findViewById(R.id.tme_fb_native_call_to_action)).getText().toString());
        }

        // Taps the Get it button of slot 1, the Galaxy Clock card.
        recycler.getChildAt(1).findViewById(R.id.tme_fb_native_call_to_action).performClick();
        await(() -> fragment(activity, "PromotedFragment") != null);
        // The From attribute records which page opened the promoted theme.
        assertEquals("OtherApps", taggedOnce("ViewPromotedTheme").attributes.get("From"));
    }

    /**
     * The screen-size qualifier gives the views real sizes, so the button's window position used
     * below is a point that a touch can hit.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theApplyPageHidesTheOtherAppsPageBeneathAndKeepsItsTaps() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        View pager = Screens.toPager(activity, 4);
        idle(100);
        View getIt = ((RecyclerView) pager.findViewById(R.id.recycler)).getChildAt(1)
                .findViewById(R.id.tme_fb_native_call_to_action);
        // Centre of the Get it button in window coordinates, taken before the page changes.
        int[] at = new int[2];
        getIt.getLocationInWindow(at);
        float x = at[0] + getIt.getWidth() / 2f;
        float y = at[1] + getIt.getHeight() / 2f;
        pager.findViewById(R.id.btn_next).performClick();
        // The apply page is known to have arrived once a progress bar can be found under the
        // pager.
        await(() -> pager.findViewById(R.id.progress_bar) != null);
        idle(100);
        assertFalse(getIt.isAttachedToWindow()); // the apply page replaced it
        View decor = activity.getWindow().getDecorView();
        // A down and up at the old button centre, dispatched through the decor view, reach
        // whatever view now covers that point.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        // The tap must not fall through to the hidden Other apps page: no promoted page is opened
        // and no event is tagged.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PromotedFragment"));
        assertTrue(tagged("ViewPromotedTheme").isEmpty());
    }

    @Test
    public void applyStepRunsToTheChooserAndAnOkResultMarksTheWallpaperApplied() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        View page = Screens.toPager(activity, 5);
        ProgressBar progress = page.findViewById(R.id.progress_bar);
        CarouselViewPager carousel = page.findViewById(R.id.carousel_view_pager);
        // The carousel on the apply page offers the three served promoted themes.
        assertEquals(3, carousel.getAdapter().getCount());
        idle(1000);
        // After one second the bar has risen to about 20, which allows one step either way for
        // timing.
        assertTrue(progress.getProgress() >= 19 && progress.getProgress() <= 21);
        // The label shows one less than the bar, so a bar at 20 reads 19%.
        assertEquals((progress.getProgress() - 1) + "%", ((TextView) page.findViewById(R.id.progress_text)).getText());
        assertEquals(0, carousel.getCurrentItem());
        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.peekNextStartedActivityForResult());

        // At about 5.2 seconds in, the carousel has moved to its second item and the live
        // wallpaper chooser has been started with request code 101.
        idle(4200);
        assertEquals(1, carousel.getCurrentItem());
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
        assertEquals(101, chooser.requestCode);
        // Exactly one ApplyWallpaper event is tagged for the automatic start, carrying the default
        // settings.
        Localytics.Event applied = taggedOnce("ApplyWallpaper");
        assertEquals("Default", applied.attributes.get("Background"));
        assertEquals("Default", applied.attributes.get("ClockHands"));
        for (String key : new String[] {"WaterEnabled", "RainEnabled", "ParticlesEnabled"}) {
            assertEquals("true", applied.attributes.get(key));
        }
        // Once the chooser has started, the next button reads Apply; tapping it starts the chooser
        // again and tags a second event.
        Button apply = activity.findViewById(R.id.btn_next);
        assertEquals("Apply", apply.getText().toString());
        apply.performClick();
        assertEquals(101, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(2, tagged("ApplyWallpaper").size());

        assertFalse(UiUtils.isWallpaperApplied(activity));
        // Only an OK result from the chooser's request marks the wallpaper applied, starts
        // RateNotificationService and shows the apply dialog.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(UiUtils.isWallpaperApplied(activity));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RateNotificationService.class.getName(), service.getComponent().getClassName());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.apply_dialog_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void aCarouselTapOpensThatThemeAndStopsTheAutoApply() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        View page = Screens.toPager(activity, 5);
        ViewGroup carousel = page.findViewById(R.id.carousel_view_pager);
        // Tapping the first carousel item opens that theme with From set to ApplyWallpaper.
        carousel.getChildAt(0).performClick();
        await(() -> fragment(activity, "PromotedFragment") != null);
        assertEquals("ApplyWallpaper", taggedOnce("ViewPromotedTheme").attributes.get("From"));

        // Six seconds on, past the time the chooser would otherwise start, the apply text is shown
        // but no chooser has been started and no ApplyWallpaper event has been tagged.
        idle(6000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.apply_tv).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertTrue(tagged("ApplyWallpaper").isEmpty());
    }

    @Test
    public void promotedPageShowsScreenshotsAndDownloadOpensTheStorePage() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        // Index 1 of the served promoted themes, whose store id appears in the links checked
        // below.
        PromotedThemesResponse theme = activity.getCustomSettings().promotedThemes.get(1);
        activity.goToPromotedItem(theme, "OtherApps");
        await(() -> fragment(activity, "PromotedFragment") != null);
        View page = fragment(activity, "PromotedFragment").getView();
        // The swipe deck holds two screenshots for this theme.
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.swipe_deck)).getChildCount());

        // Download tags an event with the page it came from and first opens the market link.
        page.findViewById(R.id.download_theme_btn).performClick();
        assertEquals("OtherApps", taggedOnce("DownloadPromotedTheme").attributes.get("From"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.theme2"), store.getData());

        // No market app: the web page instead.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.theme2"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the browser entry resolves the web link; nothing is registered for the market link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // market start fails and the page opens the web store link instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.download_theme_btn).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
