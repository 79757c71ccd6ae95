/*
 * Boots MainActivity under Robolectric with WallpaperApplication as its application. It checks
 * that the fragment container holds only the StartFragment page, with its continue button visible,
 * and then prints the visible view tree. describe walks the decor view depth first, adds two
 * spaces of indent per level and skips hidden subtrees.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: MainActivity through the real Application, and prints what the
 * screen shows (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnTheStartPage() {
        // Fails early if the test runs under some other Application, since the start path relies
        // on the app's own one.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WallpaperApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work still queued on the main looper, such as the fragment commit, so the container
        // holds the page before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = activity.findViewById(R.id.fragment_container);
        assertEquals(1, container.getChildCount());
        View page = container.getChildAt(0);
        // The single child must be the very view of the fragment tagged StartFragment, not some
        // other page added to the container.
        assertEquals(page, activity.getSupportFragmentManager().findFragmentByTag("StartFragment").getView());
        Button cont = page.findViewById(R.id.btn_cont);
        assertEquals(View.VISIBLE, cont.getVisibility());

        StringBuilder screen = new StringBuilder("Screen of " + activity.getClass().getSimpleName() + ":\n");
        describe(activity.getWindow().getDecorView(), "  ", screen);
        System.out.println(screen);
    }

    /**
     * Appends one line per visible view: either its class and resource entry name, plus any text,
     * or just the quoted text of an unnamed TextView. Each level of recursion adds two spaces of
     * indent.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is dropped together with its whole subtree, so GONE and
        // INVISIBLE branches never print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids above 0x7f000000, the range Android gives an app's own resources, are looked up
        // by entry name; other ids and NO_ID fall through to the text-only branch.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            out.append(indent).append(view.getClass().getSimpleName()).append(' ')
                    .append(view.getResources().getResourceEntryName(view.getId())).append(text).append('\n');
        } else if (view instanceof TextView) {
            out.append(indent).append("\"").append(((TextView) view).getText()).append("\"\n");
        }
        // Children are visited in their drawing order, so the printout follows the layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
