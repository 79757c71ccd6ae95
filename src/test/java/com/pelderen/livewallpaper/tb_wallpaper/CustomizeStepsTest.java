/*
 * Walks the customize pager of MainActivity through its steps (background, clock hands, hue, touch
 * effects and more themes), using the activity, server, controller and helpers of StepsTestBase.
 * Taps on cards in the current row are checked against what reaches Native, what Utils stores in
 * shared preferences and the saved highest step. Store items come from the stub server, so several
 * tests stop or restart it, or wait with waitFor while a download finishes.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.Vec2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.StubServer;

/** The customize pager and its steps, driven from MainActivity. */
public class CustomizeStepsTest extends StepsTestBase {

    /**
     * Text of the footer, searched from the decor view so it is found whichever step is showing.
     */
    private String footer() {
        return text(activity.getWindow().getDecorView(), R.id.footer);
    }

    private SharedPreferences prefs() {
        return Utils.getSharedPrefs(activity);
    }

    /**
     * Titles of every card in a row but the last, which is the More card; a row of four children
     * gives three titles.
     */
    private String[] titles(ViewGroup row) {
        String[] titles = new String[row.getChildCount() - 1]; // the last child is the More card
        for (int i = 0; i < titles.length; i++) {
            titles[i] = text(row.getChildAt(i), R.id.card_text);
        }
        return titles;
    }

    /**
     * Walks forward step by step, then back again, checking which step buttons are enabled and the
     * saved max_step.
     */
    @Test
    public void pagerUnlocksStepsInOrderAndBackGoesToThePreviousStep() {
        toPager();
        assertEquals("Step 1: Pick a background", footer());
        assertTrue(activity.findViewById(R.id.btn_page2).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_page3).isEnabled());
        click(R.id.btn_next);
        click(R.id.btn_next);
        click(R.id.btn_next);
        assertEquals("Step 4: Touch effects", footer());
        assertTrue(activity.findViewById(R.id.btn_page5).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_page6).isEnabled());
        // max_step counts from zero: reaching step 4 saves 3.
        assertEquals(3, prefs().getInt("max_step", -1));
        // steps 1 to 4 sit in the preview page, under its GL preview
        Fragment pager = (Fragment) fragment("PagerFragment");
        PreviewFragment preview = (PreviewFragment) pager.getChildFragmentManager().findFragmentByTag(PreviewFragment.FRAGMENT_TAG);
        assertNotNull(preview.getView().findViewById(R.id.preview));
        assertNotNull(preview.getView().findViewById(R.id.customize_banner_holder));
        assertEquals("Water", text(row(), R.id.card_text));
        // each step replaces the one before it
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_customize_card_container)).getChildCount());
        click(R.id.btn_next);
        assertEquals("Step 5: More themes", footer());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_customize_container)).getChildCount());

        activity.onBackPressed();
        idle();
        assertEquals("Step 4: Touch effects", footer());
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
            idle();
        }
        assertEquals("Step 1: Pick a background", footer());
        // Going back does not lower max_step; it keeps the 4 saved on reaching step 5.
        assertEquals(4, prefs().getInt("max_step", -1));
        // from step 1, Back goes on to the normal Back: nothing applied, so the exit dialog
        activity.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Step 1: Pick a background", footer());
    }

    @Test
    public void backgroundsStepAppliesBundledAndStoreBackgrounds() {
        toPager();
        ViewGroup row = row();
        // The bundled background comes first, titled with the app name, followed by the store
        // backgrounds.
        assertEquals(Arrays.asList(activity.getString(R.string.app_name), "Night Sky", "Sunset"),
                Arrays.asList(titles(row)));
        // The bundled background sets a Native background but leaves no current store background
        // object.
        row.getChildAt(0).performClick();
        idle();
        assertNotNull(Native.getBackground());
        assertNull(Utils.getCurrentBackgroundObject());

        // A hue index set beforehand shows that applying a store background resets it to 0.
        Native.setHueIndex(4);
        row.getChildAt(1).performClick();
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);
        assertEquals("Night Sky", Utils.getCurrentBackgroundObject().name);
        // Width 128 is that of the image the server sends, so the downloaded image, not the
        // bundled one, is in use.
        assertEquals(128, Native.getBackground().width); // the served image
        assertEquals(0, Native.getHueIndex()); // hue reset
        assertTrue(prefs().getString(Utils.KEY_BACKGROUND, "").contains("bg1.png"));
        // The row's More card opens the store for backgrounds.
        assertEquals(StoreFragment.STORE_TYPE_BACKGROUNDS, openStore(row));
    }

    @Test
    public void clockHandsStepAppliesStoreAndDefaultHands() {
        toPager();
        click(R.id.btn_next);
        ViewGroup row = row();
        assertEquals(Arrays.asList("Default", "Classic", "Modern"), Arrays.asList(titles(row)));
        row.getChildAt(1).performClick();
        // All three hands arrive from the download; waiting on the third hand waits for the whole
        // set.
        waitFor(() -> Native.getClockHands()[2] != null);
        assertTrue(Arrays.asList(Native.getClockHands()).stream().allMatch(t -> t != null && t.width == 128));
        Vec2[] positions = Native.getClockHandPositions();
        // The Classic hands carry their own positions: 0.8, 0.85 and 0.9 for the first to third
        // hand.
        assertEquals(0.8f, positions[0].y, 0f);
        assertEquals(0.85f, positions[1].y, 0f);
        assertEquals(0.9f, positions[2].y, 0f);
        assertEquals("Classic", prefs().getString(Utils.KEY_CLOCK_HANDS, null));

        // Default clears all three hands and removes the saved key rather than storing a value for
        // it.
        row.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(Native.getClockHands()));
        assertFalse(prefs().contains(Utils.KEY_CLOCK_HANDS));
        assertEquals(StoreFragment.STORE_TYPE_CLOCK_HANDS, openStore(row));
    }

    /**
     * A failed download must end the loading state, so a later tap can load again.
     */
    @Test
    public void aFailedDownloadEndsTheLoadingAndALaterTapLoadsAgain() throws Exception {
        toPager();
        int port = server.getPort();
        View progress = activity.findViewById(R.id.progress_bar);
        server.stop();
        row().getChildAt(1).performClick(); // Night Sky, with the server down
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Restarted on the same port so the URLs the app already holds still reach it.
        server = StubServer.start(port);
        row().getChildAt(1).performClick();
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);

        click(R.id.btn_next);
        server.stop();
        row().getChildAt(1).performClick(); // Classic hands, with the server down
        waitFor(() -> progress.getVisibility() == View.GONE);
        server = StubServer.start(port);
        row().getChildAt(1).performClick();
        waitFor(() -> Native.getClockHands()[2] != null);
    }

    /**
     * A download still running when its page is replaced is applied and saved anyway, and the
     * shared progress bar is hidden.
     */
    @Test
    public void aStoreDownloadStillRunningWhenTheUserGoesOnIsAppliedAndSaved() {
        toPager();
        View progress = activity.findViewById(R.id.progress_bar);
        row().getChildAt(1).performClick(); // Night Sky
        click(R.id.btn_next); // at once: the backgrounds page is replaced before its image comes
        // The replaced page is then reachable only through its download, so the download is what
        // keeps it alive until the result arrives.
        System.gc(); // nothing holds the replaced page now but its download
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);
        assertEquals(128, Native.getBackground().width);
        assertTrue(prefs().getString(Utils.KEY_BACKGROUND, "").contains("bg1.png"));
        assertEquals(View.GONE, progress.getVisibility());

        row().getChildAt(1).performClick(); // Classic hands
        click(R.id.btn_next);
        System.gc();
        waitFor(() -> Native.getClockHands()[2] != null);
        assertEquals("Classic", prefs().getString(Utils.KEY_CLOCK_HANDS, null));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void hueStepShowsBundledHuesAndSendsTheTappedIndex() {
        toPager();
        click(R.id.btn_next);
        click(R.id.btn_next);
        ViewGroup row = row();
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.list_hue_entries)),
                Arrays.asList(titles(row)));
        // Card 2 shows the hue2 drawable, so card i uses the bundled image of the same index.
        ImageView image = row.getChildAt(2).findViewById(R.id.card_image);
        assertEquals(R.drawable.hue2, shadowOf(image.getDrawable()).getCreatedFromResId());
        // Tapping card 3 sends index 3 to Native and saves 3 under KEY_HUE.
        row.getChildAt(3).performClick();
        idle();
        assertEquals(3, Native.getHueIndex());
        assertEquals(3, prefs().getInt(Utils.KEY_HUE, -1));
    }

    /**
     * A store background with hues of its own replaces the bundled hue list; going back to the
     * bundled background restores it.
     */
    @Test
    public void hueListSwitchesBetweenStoreAndBundledHues() {
        toPager();
        row().getChildAt(1).performClick(); // Night Sky, with four hues of its own
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);
        click(R.id.btn_next);
        click(R.id.btn_next);
        assertEquals(Arrays.asList("Original", "Orange", "Green", "Blue"), Arrays.asList(titles(row())));
        // Night Sky sends one hue changer entry to Native, with 0.08 as the x of its second colour
        // value.
        assertEquals(1, Native.getHueChangerData().size());
        assertEquals(0.08f, Native.getHueChangerData().get(0).color_values[1].x, 0f);

        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        row().getChildAt(0).performClick(); // the bundled background
        idle();
        click(R.id.btn_next);
        click(R.id.btn_next);
        // The bundled list has six hues, Red second.
        assertEquals(6, titles(row()).length);
        assertEquals("Red", titles(row())[1]);
    }

    @Test
    public void interactionStepSavesEachSwitchAndSendsAllValues() {
        toPager();
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_next);
        }
        ViewGroup row = row();
        assertEquals(Arrays.asList("Water", "Rain", "Stars"), Arrays.asList(titles(row)));
        ((CompoundButton) row.getChildAt(1).findViewById(R.id.switch_btn)).toggle();
        idle();
        assertFalse(prefs().getBoolean(activity.getString(R.string.key_autodrop), true));
        assertTrue(Native.getWater());
        assertFalse(Native.getAutoDrop());
        assertEquals(Utils.DEFAULT_AUTODROP_NR, Native.getAutoDropCount());
        assertTrue(Native.getTouch());
        ((CompoundButton) row.getChildAt(2).findViewById(R.id.switch_btn)).toggle();
        ((CompoundButton) row.getChildAt(0).findViewById(R.id.switch_btn)).toggle();
        idle();
        assertFalse(prefs().getBoolean(activity.getString(R.string.key_touch), true));
        assertFalse(prefs().getBoolean(activity.getString(R.string.key_water), true));
        assertFalse(Native.getTouch());
        assertFalse(Native.getWater());
    }

    /**
     * The particle fragments are added straight to the activity's container, outside the pager, to
     * show they work in any host.
     */
    @Test
    public void particleFragmentsWorkWhenAHostPlacesThem() {
        start();
        CustomizeManualParticle manual = new CustomizeManualParticle();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new CustomizeAutoParticle())
                .add(R.id.fragment_container, manual).commit();
        idle();
        ViewGroup row = (ViewGroup) manual.getView();
        ((CompoundButton) row.getChildAt(0).findViewById(R.id.switch_btn)).toggle();
        idle();
        assertFalse(prefs().getBoolean(activity.getString(R.string.key_touch), true));
        assertFalse(Native.getTouch());
        // Setting touch in Native between the two toggles shows that the second toggle turns touch
        // back on.
        Native.setTouch(true);
        ((CompoundButton) row.getChildAt(0).findViewById(R.id.switch_btn)).toggle();
        idle();
        assertTrue(Native.getTouch());

        int cards = row.getChildCount();
        assertEquals(StoreFragment.STORE_TYPE_MANUAL_PARTICLES, openStore(row));
        pick("Hearts");
        // Picking Hearts from the store adds one card, placed just before the last child, the More
        // card.
        assertEquals(cards + 1, row.getChildCount());
        assertEquals("Hearts", text(row.getChildAt(cards - 1), R.id.card_text));
    }

    @Test
    public void loaderIgnoresTapsWhileADownloadIsInFlight() {
        toPager();
        ViewGroup row = row();
        row.getChildAt(1).performClick(); // Night Sky
        // Sunset is tapped while Night Sky is still loading, and the tap is ignored.
        row.getChildAt(2).performClick(); // Sunset, while Night Sky is still loading
        waitFor(() -> Utils.getCurrentBackgroundObject() != null);
        idle();
        assertEquals("Night Sky", Utils.getCurrentBackgroundObject().name);
        // Once the first download is done, the loader takes taps again.
        row.getChildAt(2).performClick(); // once done, the loader takes taps again
        waitFor(() -> "Sunset".equals(Utils.getCurrentBackgroundObject().name));
    }

    @Test
    public void savedStepSurvivesARestart() {
        toPager();
        click(R.id.btn_next);
        click(R.id.btn_next);
        // Tearing the activity down and starting the pager again returns to the saved step 3, with
        // only steps up to 4 unlocked.
        controller.pause().stop().destroy();
        toPager();
        assertEquals("Step 3: Pick a colour", footer());
        assertTrue(activity.findViewById(R.id.btn_page4).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_page5).isEnabled());
    }
}
