package solsarex.love.cooking.suretips.goodtip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import example.Servers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests and the start: the server replacement, the app's screens and the main looper. */
class Screens {

    /** Starts the server replacement on the data folder and points the JVM's proxy at it. */
    static HttpServer serve(File data) throws IOException {
        HttpServer server = Servers.start(data);
        proxy(server.getAddress().getPort());
        return server;
    }

    /** Points the JVM's proxy at a port where nothing listens. */
    static void noServer() throws IOException {
        // Port 0 picks a free port. Closing the socket at the end of the try leaves nothing
        // listening there, so later requests through the proxy are refused instead of hanging.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxy(socket.getLocalPort());
        }
    }

    static void proxy(int port) {
        // The JVM's HTTP client reads these system properties for http URLs. They stay set for the
        // rest of the JVM, so every test and every retry sets them again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Writes a data file; a ' in the text stands for a ". */
    static void write(File data, String name, String text) throws IOException {
        File file = new File(data, name);
        // Creates the folder for names with a path, such as "tips/5.json".
        file.getParentFile().mkdirs();
        // For example {'id':'1'} is written as {"id":"1"}.
        Files.write(file.toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /** Opens the launcher activity that the manifest names, as the launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, as time passes, until done, failing after ten seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the paused main looper's clock 20 ms and runs what falls due, such as
            // posted ad answers and timers. The real sleep below gives network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // The check comes after done, so a success on the last pass still counts. The limit is
            // ten seconds of wall-clock time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void waitForLoad(Activity activity) throws InterruptedException {
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        waitFor(() -> !swipe.isRefreshing());
    }

    static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Pulls to refresh: the gesture turns the spinner on and tells the screen's listener. */
    static void swipe(Activity activity) {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // setRefreshing(true) alone never calls the listener, so the private field is read by
        // name. A renamed field in the support library breaks this line.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Each row's texts in order, hidden views marked: what a person sees. */
    static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Counts only the children laid out on screen, not the adapter's items, so rows scrolled
        // out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    static String snackbar(Activity activity) {
        View text = activity.findViewById(android.support.design.R.id.snackbar_text);
        // The text's parent also holds the action button, which gives results such as "Connection
        // Error! | Retry".
        return text == null || !text.isShown() ? null : texts((View) text.getParent());
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            // INVISIBLE and GONE both give "(hidden)". A visible but empty text gives "", which
            // the parent skips.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "(hidden)";
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.append(texts.length() == 0 ? "" : " | ").append(text);
            }
        }
        return texts.toString();
    }

    /** Sees a failed load's snackbar with the spinner stopped, brings the server back and taps Retry. */
    static void retry(Activity activity, HttpServer server) throws InterruptedException {
        waitFor(() -> snackbar(activity) != null);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals("Connection Error! | Retry", snackbar(activity));
        // Points the proxy back at the server before the tap, so the retried request reaches it.
        proxy(server.getAddress().getPort());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    /** Taps row n as a user would and gives the intent that the tap starts. */
    static Intent tap(Activity activity, int n) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Throws a NullPointerException if row n is not laid out.
        list.findViewHolderForAdapterPosition(n).itemView.performClick();
        // Takes the intent off Robolectric's record. It is null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
