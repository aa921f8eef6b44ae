/*
 * Checks the tickets screen under Robolectric against the data-folder server: its rows, spinner,
 * snackbars, rotating advert row, taps and the stored app id. Before each test, three tickets, two
 * adverts and one image are written to a fresh temporary folder and the server is started on it,
 * which also points the JVM proxy at it; each test ends by stopping that server. Tests that need a
 * failed load then repoint the proxy, through Screens, to a closed port or a silent socket. Rows
 * are compared as the joined visible texts that Screens.rows builds, with hidden text views shown
 * as (hidden).
 */
package solsarex.love.cooking.suretips.goodtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The 800dp tall screen gives room for all four rows; rows() reads only the RecyclerView's
 * attached children, so a shorter screen could report fewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TicketsActivityTest {

    // 1796176800 is 02:00 on 2 December 2026 in UTC, still the 1st in GMT-4.
    static final List<String> ROWS = Arrays.asList(
            "Banker | 01, Dec | Football | (hidden)",
            "Double | Tennis | Clay",
            "Treble | 03, Dec | Basketball | Home wins",
            "Ad one | First");

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Ticket 2's empty d leaves no date text in its row, while ticket 1's empty de hides the
        // description, which appears as (hidden). Ticket 3's stamp is 136800 seconds, 38 hours,
        // after ticket 1's, which puts it two days later in GMT-4, as the Treble row shows.
        Screens.write(data.getRoot(), "tickets.json", "["
                + "{'id':'1','t':'Banker','st':'Football','de':'','ig':'','d':'1796176800','ca':''},"
                + "{'id':'2','t':'Double','st':'Tennis','de':'Clay','ig':'','d':'','ca':''},"
                + "{'id':'3','t':'Treble','st':'Basketball','de':'Home wins','ig':'','d':'1796313600','ca':''}]");
        // Two adverts, but the list shows one advert row at a time: the fourth row starts as the
        // first advert and later rotates to the second.
        Screens.write(data.getRoot(), "adverts.json", "["
                + "{'id':'7','title':'Ad one','description':'First','image':'a.png','action':''},"
                + "{'id':'8','title':'Ad two','description':'Second','image':'a.png','action':''}]");
        // Both adverts name a.png; the server finds it under images/, and this 8 by 8 PNG is what
        // the advert row's image view must end up showing as a bitmap.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data.newFolder("images"), "a.png"));
        // serve sets the proxy system properties, which last for the whole JVM, so this resets
        // them before every test even if an earlier test left them on a dead port.
        server = Screens.serve(data.getRoot());
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static Activity loaded() throws Exception {
        final Activity activity = Screens.launch();
        // Four rows means the three tickets plus the advert row, so both the ticket load and the
        // advert load have arrived.
        Screens.waitFor(() -> Screens.rows(activity).size() == 4);
        return activity;
    }

    @Test
    public void startShowsListSpinnerAndBannerAndKeepsOneAppId() throws Exception {
        // A server that takes the connection but never answers keeps the first load going.
        ServerSocket silent = new ServerSocket(0);
        Screens.proxy(silent.getLocalPort());
        Activity activity = Screens.launch();
        assertTrue(activity instanceof TicketsActivity);
        assertTrue(activity.findViewById(R.id.recycler_view).isShown());
        // The spinner is still on because the first tickets load is waiting on the silent socket.
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertTrue(activity.findViewById(R.id.adView).isShown());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = preferences.getString("app_id", null);
        // The round trip through UUID equals the stored text only if it is a lowercase UUID in
        // canonical form; a missing id gives null, which makes fromString throw.
        assertEquals(appId, UUID.fromString(appId).toString());
        // A second launch must reuse the stored id rather than create a new one.
        Screens.launch();
        assertEquals(appId, preferences.getString("app_id", null));
        assertEquals(appId, TicketsActivity.APP_ID);
        silent.close();
    }

    @Test
    public void ticketsBecomeRowsWithDatesInGmtMinus4() throws Exception {
        assertEquals(ROWS, Screens.rows(loaded()));
    }

    @Test
    public void noTicketsShowsSnackbar() throws Exception {
        Screens.write(data.getRoot(), "tickets.json", "[]");
        final Activity activity = Screens.launch();
        Screens.waitFor(() -> Screens.snackbar(activity) != null);
        // The message comes with its action view hidden, which texts() marks as (hidden).
        assertEquals("No tickes at this hour! | (hidden)", Screens.snackbar(activity));
    }

    @Test
    public void connectionErrorStopsSpinnerAndRetryLoads() throws Exception {
        // noServer sets a proxy port with no listener, so the first load fails; retry then checks
        // the stopped spinner and the error snackbar, repoints the proxy at this test's server and
        // taps Retry.
        Screens.noServer();
        final Activity activity = Screens.launch();
        Screens.retry(activity, server);
        Screens.waitFor(() -> Screens.rows(activity).size() == 4);
        assertEquals(ROWS, Screens.rows(activity));
    }

    @Test
    public void pullToRefreshLoadsTheSameRowsOnce() throws Exception {
        final Activity activity = loaded();
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        Screens.swipe(activity);
        // Both counts must be 4: the adapter count catches a refresh that adds rows to the old
        // ones, and the child count waits for the new rows to be laid out.
        Screens.waitFor(() -> !swipe.isRefreshing() && Screens.count(activity) == 4 && Screens.rows(activity).size() == 4);
        assertEquals(ROWS, Screens.rows(activity));
    }

    @Test
    public void advertRowIsLastWithItsImageAndRotates() throws Exception {
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class);
        // Set on the instance before setup(), so the shorter value is in place before the
        // activity's lifecycle starts; 300 lets the advert row change well within the ten-second
        // wait.
        controller.get().GIANT_BOOST_ADVERTS_TIME = 300;
        final Activity activity = controller.setup().get();
        Screens.waitFor(() -> Screens.rows(activity).size() == 4);
        assertEquals("Ad one | First", Screens.rows(activity).get(3));
        final ImageView image = activity.findViewById(R.id.image_image_view);
        // The image arrives after the row, so this waits until the view holds a bitmap.
        Screens.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Screens.waitFor(() -> Screens.rows(activity).get(3).equals("Ad two | Second"));
    }

    @Test
    public void failedRefreshLeavesTheListEmptyAndFinishingStopsTheOneRotation() throws Exception {
        // Threads alive before the activity starts, so that at the end only a Timer thread started
        // by this test counts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<TicketsActivity> controller = Robolectric.buildActivity(TicketsActivity.class);
        controller.get().GIANT_BOOST_ADVERTS_TIME = 300;
        final Activity activity = controller.setup().get();
        Screens.waitFor(() -> Screens.rows(activity).size() == 4);
        Screens.noServer();
        Screens.swipe(activity);
        Screens.waitFor(() -> Screens.snackbar(activity) != null);
        long rotations = System.currentTimeMillis() + 1000;
        // About a second of waiting at 300 lets several rotations run; the adapter must still hold
        // nothing, the advert row included.
        Screens.waitFor(() -> System.currentTimeMillis() > rotations);
        assertEquals(0, Screens.count(activity));
        Screens.retry(activity, server);
        Screens.waitFor(() -> Screens.rows(activity).size() == 4);
        // Only the ticket rows are compared, since the advert row may have rotated by now.
        assertEquals(ROWS.subList(0, 3), Screens.rows(activity).subList(0, 3));
        controller.destroy();
        // java.util.Timer names its threads Timer-N; waiting until no new one is alive shows that
        // destroying the activity ends its rotation timer.
        Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)));
    }

    @Test
    public void noAdvertsAddsNoRow() throws Exception {
        Screens.write(data.getRoot(), "adverts.json", "[]");
        final Activity activity = Screens.launch();
        // Waits for the log line showing the advert response was handled; without it the three
        // ticket rows could be read before the adverts answer, and the check would pass however an
        // empty advert list is treated.
        Screens.waitFor(() -> ShadowLog.getLogsForTag(TicketsActivity.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("TicketsActivity giantBoostAdverts onResponse")));
        assertEquals(ROWS.subList(0, 3), Screens.rows(activity));
    }

    @Test
    public void tappingTheAdvertOpensItInTheBrowser() throws Exception {
        Activity activity = loaded();
        // Row 3 is the advert row showing advert 7; the tap gives a view intent carrying its id
        // and the stored app id.
        Intent intent = Screens.tap(activity, 3);
        String appId = PreferenceManager.getDefaultSharedPreferences(activity).getString("app_id", null);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://ads.example/public/go_ad?id=7&appId=" + appId, intent.getDataString());
    }

    @Test
    public void tappingATicketOpensItsTips() throws Exception {
        // Row 2 is ticket 3, Treble; its title and id go to TipsActivity as extras.
        Intent intent = Screens.tap(loaded(), 2);
        assertEquals(TipsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Treble", intent.getStringExtra("title"));
        assertEquals("3", intent.getStringExtra("id"));
    }
}
