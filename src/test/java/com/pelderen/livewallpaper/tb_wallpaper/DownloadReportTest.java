/*
 * Checks that the app reports its install data to a local harvester on port 8089 once per install,
 * and sends it again on the next launch when the request fails. Each test opens a listener through
 * on8089, launches MainActivity with Screens.launch, and polls two things: the harvester's reports
 * that carry this test's advertising id, and the shared-preferences flag
 * com.timmy.REAL_TIME_REQUEST. setUp reads the id before every test, and tearDown stops any
 * harvester so the port is free for the next run.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static com.pelderen.livewallpaper.tb_wallpaper.Screens.await;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.launch;
import static com.pelderen.livewallpaper.tb_wallpaper.Screens.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelderen.livewallpaper.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import server.StubServer;

/**
 * The real-time download report, sent to the harvester_url resource's address: port 8089 of this
 * machine. Reports are told apart by this test's advertising id (earlier tests' apps may still
 * be sending theirs).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer harvester;
    /**
     * Read fresh in setUp; reports() matches on it, so reports from other tests' apps are ignored.
     */
    private String adId;

    @Before
    public void setUp() {
        adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
    }

    @After
    public void tearDown() {
        // Null when a test fails before opening a harvester. The retry test opens one only in its
        // second half.
        if (harvester != null) {
            harvester.stop();
        }
    }

    @Test
    public void reportCarriesTheInstallDataAndIsNotRepeatedAfterAResponse() throws Exception {
        harvester = on8089(() -> StubServer.start(StubServer.DEFAULT_PORT));
        launch(false);
        // Waits for both the single report and the flag, so the assertions below see the finished
        // exchange.
        await(() -> reports().size() == 1 && reported());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The expected query has a fixed parameter order, with height before width. For example,
        // with a default locale of en_US and a 480x800 screen it reads
        // country=US&language=en&theme_id=…&count=1&screen_size=800x480&advertising_id=….
        assertEquals("country=" + Locale.getDefault().getCountry() + "&language=" + Locale.getDefault().getLanguage()
                + "&theme_id=" + WallpaperApplication.THEME_ID + "&count=1&screen_size=" + screen.heightPixels + "x"
                + screen.widthPixels + "&advertising_id=" + adId, reports().get(0));

        launch(false);
        // A second launch, given 1.5 s of real time to send anything, must add no report once the
        // flag is set.
        pump(1500);
        assertEquals(1, reports().size());
    }

    @Test
    public void reportIsRetriedOnTheNextStartAfterAFailure() throws Exception {
        // Port 8089 takes the connection and closes it unanswered: the request fails.
        final AtomicInteger attempts = new AtomicInteger();
        // Binds to loopback with a backlog of 50. The try-with-resources closes it at the end of
        // the block, which makes accept throw and ends the thread below.
        try (final ServerSocket closing = on8089(() -> new ServerSocket(StubServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress()))) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = closing.accept()) {
                        // Only the request line is read. It holds the query with the advertising
                        // id. The socket is then closed without a reply.
                        String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                        if (request != null && request.contains(adId)) {
                            attempts.incrementAndGet();
                        }
                    } catch (IOException e) {
                        // Any IOException ends the loop, including the one from accept after the
                        // listener is closed.
                        return;
                    }
                }
            }).start();
            launch(false);
            await(() -> attempts.get() > 0);
            // Lets the app handle the failed request while the listener still holds the port.
            pump(500);
        }
        pump(200);
        // A failed request must leave the flag unset, so the next start tries again.
        assertFalse(reported());

        // May wait in on8089 until the closed listener's port can be bound again.
        harvester = on8089(() -> StubServer.start(StubServer.DEFAULT_PORT));
        launch(false);
        await(() -> reports().size() == 1 && reported());
    }

    private boolean reported() {
        return Utils.getSharedPrefs(app).getBoolean("com.timmy.REAL_TIME_REQUEST", false);
    }

    private List<String> reports() {
        List<String> mine = new ArrayList<>();
        for (StubServer.Report report : harvester.getReports()) {
            // The advertising id is the last query parameter, so a suffix match picks this test's
            // reports.
            if (report.query.endsWith("advertising_id=" + adId)) {
                mine.add(report.query);
            }
        }
        return mine;
    }

    /** Opens a server on port 8089, waiting while another run holds it (10 s at most). */
    private static <T> T on8089(Callable<T> open) throws Exception {
        // Attempts run from 0 to 50. That is 51 tries with 50 sleeps of 200 ms, about 10 s, before
        // the BindException is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                return open.call();
            } catch (BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
