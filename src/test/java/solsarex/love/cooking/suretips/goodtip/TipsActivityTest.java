/*
 * Checks the tips screen of one ticket, opened with the title and id extras that a ticket row tap
 * sends, against the data-folder server. Ticket 5 has three tips written to the temporary folder
 * before each test; any other id has no file, so the server answers with an empty list. Tests
 * cover the rows and title, Up navigation, an empty ticket, refresh and retry, and the adverts.
 */
package solsarex.love.cooking.suretips.goodtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

    /**
     * Each row is team a, team b and the pick, in the order of the tips file.
     */
    static final List<String> TIPS = Arrays.asList("Ajax | PSV | 1", "Roma | Lazio | X", "Inter | Milan | Over 2.5");

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        Screens.write(data.getRoot(), "tips/5.json", "[{'ta':'Ajax','tb':'PSV','p':'1'},"
                + "{'ta':'Roma','tb':'Lazio','p':'X'},{'ta':'Inter','tb':'Milan','p':'Over 2.5'}]");
        // serve repoints the JVM proxy at this server, undoing any dead port a previous test left.
        server = Screens.serve(data.getRoot());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Opens the tips of a ticket as tapping its row does. */
    private static Activity open(String id) throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class)
                .putExtra("title", "Treble").putExtra("id", id));
    }

    @Test
    public void tipsShowUnderTheTicketTitleAndUpReturnsToTheList() throws Exception {
        final Activity activity = open("5");
        // Three rows means the whole tips file has been shown.
        Screens.waitFor(() -> Screens.rows(activity).size() == 3);
        assertEquals("Treble", ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        assertEquals(TIPS, Screens.rows(activity));

        // Up navigates to the parent that the manifest names; Robolectric records no navigation itself.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(TicketsActivity.class.getName(),
                ((AppCompatActivity) activity).getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void ticketWithoutTipsLeavesTheListEmpty() throws Exception {
        // Ticket 9 has no tips file, so the load finishes with no rows and, unlike an empty
        // tickets list, no snackbar.
        Activity activity = open("9");
        Screens.waitForLoad(activity);
        assertEquals(0, Screens.count(activity));
        assertNull(Screens.snackbar(activity));
    }

    @Test
    public void pullToRefreshReloadsOnceAndRetryLoadsTheSameTicket() throws Exception {
        final Activity activity = open("5");
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Screens.waitFor(() -> Screens.rows(activity).size() == 3);
        Screens.swipe(activity);
        // Both counts must be 3: a reload that appended to the old rows would give an adapter
        // count of 6.
        Screens.waitFor(() -> !swipe.isRefreshing() && Screens.count(activity) == 3 && Screens.rows(activity).size() == 3);
        assertEquals(TIPS, Screens.rows(activity));

        // With the proxy on a dead port the second refresh fails; retry repoints it and taps
        // Retry, which must load ticket 5 again, as the same three tips show.
        Screens.noServer();
        Screens.swipe(activity);
        Screens.retry(activity, server);
        Screens.waitFor(() -> Screens.rows(activity).size() == 3);
        assertEquals(TIPS, Screens.rows(activity));
    }

    @Test
    public void bannersLoadAndTheTipsInterstitialShowsOnceLoaded() throws Exception {
        // The ad stubs reach no server, so even with the data loads failing the banners and the
        // interstitial still load.
        Screens.noServer();
        Screens.launch();
        open("5");
        // Each screen's own listener hears its banner load; the tips screen shows its interstitial.
        Screens.waitFor(() -> ShadowLog.getLogsForTag("Message").stream().filter(log -> log.msg.equals("onAdLoaded")).count() == 2);
        // The stub's show() logs the ad unit id, so this line appears only once the tips screen
        // has called show().
        assertTrue(ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(log -> log.msg.equals("interstitial ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY shown")));
    }
}
