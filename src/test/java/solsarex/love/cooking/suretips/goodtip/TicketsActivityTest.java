package solsarex.love.cooking.suretips.goodtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;

import java.net.ServerSocket;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TicketsActivityTest {

    @Test
    public void startShowsListSpinnerAndBannerAndKeepsOneAppId() throws Exception {
        // A server that takes the connection but never answers keeps the first load going.
        ServerSocket silent = new ServerSocket(0);
        Screens.proxy(silent.getLocalPort());
        Activity activity = Screens.launch();
        assertTrue(activity instanceof TicketsActivity);
        assertTrue(activity.findViewById(R.id.recycler_view).isShown());
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertTrue(activity.findViewById(R.id.adView).isShown());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String appId = preferences.getString("app_id", null);
        assertEquals(appId, UUID.fromString(appId).toString());
        Screens.launch();
        assertEquals(appId, preferences.getString("app_id", null));
        assertEquals(appId, TicketsActivity.APP_ID);
        silent.close();
    }
}
