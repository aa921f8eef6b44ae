package solsarex.love.cooking.suretips.goodtip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: opens the launcher activity under Robolectric against the server replacement
 * in stubs/, waits for the loads, prints what the screen shows and writes target/<screen>.png.
 * -Ddata=folder serves another data folder, -Dtap=n taps row n, -Dnoserver=true reaches no server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("noserver")) {
            Screens.noServer();
        } else {
            // The default folder is relative to the working directory.
            Screens.serve(new File(System.getProperty("data", "stubs/server/data")));
        }
        Activity activity = Screens.launch();
        show(activity);
        if (System.getProperty("tap") != null) {
            // A -Dtap value that is not a number gives null here, and unboxing it throws.
            Intent intent = Screens.tap(activity, Integer.getInteger("tap"));
            // An intent with no component is implicit, as when an advert opens the browser.
            if (intent.getComponent() == null) {
                System.out.println("browser opens " + intent.getData());
            } else {
                show(Screens.open(intent));
            }
        }
    }

    private static void show(Activity activity) throws Exception {
        Screens.waitForLoad(activity);
        // Read before the wait below, so a snackbar that goes away during the wait is still
        // printed.
        String snackbar = Screens.snackbar(activity);
        // The adverts and their image load after the list.
        long settled = System.currentTimeMillis() + 1500;
        Screens.waitFor(() -> System.currentTimeMillis() > settled);
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (String row : Screens.rows(activity)) {
            System.out.println("  " + row);
        }
        if (snackbar != null) {
            System.out.println("snackbar: " + snackbar);
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap throws on a zero width or
        // height. NATIVE graphics mode makes draw() produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // target/ must exist or FileOutputStream throws. Naming the file by activity class keeps
        // the tapped screen from overwriting the list's picture.
        File file = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }
}
