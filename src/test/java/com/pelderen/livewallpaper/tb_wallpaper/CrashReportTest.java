/*
 * Checks that an uncaught exception, once MainActivity has started, leads to
 * ExceptionReporterActivity with the exception as an extra. The reporter shows the stack trace and
 * copies it to the clipboard with a toast. The handler is called directly, so no thread actually
 * dies.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An uncaught exception in the app ends in ExceptionReporterActivity, which shows and copies it. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionOpensTheReporterWhichShowsAndCopiesTheTrace() {
        // Setting up MainActivity is what installs the default uncaught exception handler that the
        // next line calls.
        Robolectric.buildActivity(MainActivity.class).setup();
        IllegalStateException crash = new IllegalStateException("renderer lost");
        // Calls the handler on the test thread with an exception that was never thrown, whose
        // trace therefore starts in this test method.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionReporterActivity.class.getName(), intent.getComponent().getClassName());
        // The exception travels as a Serializable extra and must come back equal.
        assertEquals(crash, intent.getSerializableExtra(ExceptionReporterActivity.EXTRA_EXCEPTION));

        // The reporter is started from the very intent the handler produced.
        ExceptionReporterActivity reporter = Robolectric.buildActivity(ExceptionReporterActivity.class, intent).setup().get();
        String trace = ((TextView) reporter.findViewById(R.id.stack_trace)).getText().toString();
        // The trace begins with the exception's toString and then its first frame, this test
        // method, whose name starts with uncaughtException.
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: renderer lost\n\tat "
                + CrashReportTest.class.getName() + ".uncaughtException"));
        // The copy button places the shown text on the clipboard and confirms with a toast.
        reporter.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) reporter.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(trace, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Stack trace copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }
}
