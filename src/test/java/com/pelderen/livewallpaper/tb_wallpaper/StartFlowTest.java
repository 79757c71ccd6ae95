/*
 * Drives MainActivity's first screens through the real Application: the start page countdown, back
 * on that page, the remove-ads purchase, skipping the designer page when ads are off, and the exit
 * dialog. Each test except the config check uses Screens.serveSettings for a settings server on a
 * free port, then launch(true) to wait for the loaded settings. Screens.await runs the looper
 * without moving the clock, and idle moves the clock. tearDown stops the server.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static com.pelderen.livewallpaper.tb_wallpaper.Screens.await;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.fragment;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.idle;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.launch;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.taggedOnce;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.b.a.a.a.h;
import com.dramerio.tmelib.TmeLib;
import com.dramerio.tmelib.TmeLocalyticsAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import server.StubServer;

/** Start page, designer page and the exit dialog, from MainActivity through the real Application. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startPageCountsDownThenOpensTheDesignerPage() throws Exception {
        TmeLib.Config config = TmeLib.getConfig();
        assertEquals(WallpaperApplication.THEME_ID, config.themeId);
        assertEquals(CustomSettings.class, config.customSettingsClass);
        assertTrue(config.eventsListener instanceof TmeLocalyticsAdapter);
        // Before serveSettings replaces it, the Application's settings address is port 8089 on
        // loopback.
        assertEquals("http://127.0.0.1:8089/settings.json", config.settingsUrl);

        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        taggedOnce("OpenApp");
        RingProgressBar ring = activity.getSupportFragmentManager().findFragmentByTag("StartFragment").getView()
                .findViewById(R.id.progress_bar);
        // The ring starts at or near full and counts down.
        assertTrue(ring.getProgress() >= 99);
        idle(2500);
        // After 2.5 s of clock time the ring sits roughly halfway, and the designer page is not
        // shown yet. It appears only after a further 2.6 s.
        assertTrue(ring.getProgress() > 40 && ring.getProgress() < 60);
        assertNull(fragment(activity, "DesignerFragment"));

        idle(2600);
        await(() -> fragment(activity, "DesignerFragment") != null);
        // The dismissal event carries a Duration attribute that parses as a non-negative number.
        assertTrue(Long.parseLong(taggedOnce("LoadingDialogDismissed").attributes.get("Duration")) >= 0);
    }

    @Test
    public void backDuringTheStartPageContinuesInsteadOfLeaving() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        // Back on the start page must not finish the activity. It ends the loading and moves on to
        // the designer page.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        taggedOnce("LoadingDialogDismissed");
        await(() -> fragment(activity, "DesignerFragment") != null);
    }

    @Test
    public void removeAdsStaysUnpaidUntilAPurchaseResultComes() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        activity.findViewById(R.id.btn_cont).performClick();
        await(() -> fragment(activity, "DesignerFragment") != null);
        activity.findViewById(R.id.btn_buy).performClick();
        // A tap on buy plus 1 s with no purchase result must keep ads on and the designer page
        // shown.
        idle(1000);
        assertTrue(TmeLib.areAdsEnabledGlobally());
        assertNotNull(fragment(activity, "DesignerFragment"));

        // The purchase callback for ad_remove turns ads off at once, and then the pager opens.
        activity.onProductPurchased("ad_remove", new h("ad_remove"));
        assertFalse(TmeLib.areAdsEnabledGlobally());
        idle(100);
        await(() -> fragment(activity, "PagerFragment") != null);
    }

    @Test
    public void designerPageIsSkippedWhenAdsAreOff() throws Exception {
        server = Screens.serveSettings();
        TmeLib.setAdsEnabledGlobally(false);
        MainActivity activity = launch(true);
        // The settings still ask for the designer page, so only ads being off explains the skip.
        assertTrue(activity.getCustomSettings().showDesignerFragment);
        activity.findViewById(R.id.btn_cont).performClick();
        await(() -> fragment(activity, "PagerFragment") != null);
        // Looked up directly instead of through fragment(), which would also return null for an
        // added fragment whose view is not attached.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DesignerFragment"));
    }

    @Test
    public void backWithoutAnAppliedWallpaperAsksBeforeLeaving() throws Exception {
        server = Screens.serveSettings();
        MainActivity activity = launch(true);
        // Saves step 0 as the highest reached, so the wallpaper is not applied when back is
        // pressed.
        Screens.toPager(activity, 0);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Negative closes the dialog and keeps the activity. Positive, below, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
