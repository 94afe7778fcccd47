/*
 * Drives a launch end to end under Robolectric. The launch intent comes from the package manager,
 * each started intent is built into a live Activity by its class name, and the loop follows
 * started activities until GlorifDoubtl is in front. Runtime permissions and overlay drawing are
 * granted first, so those checks pass on the way. Real sleeps alternate with idling the main
 * looper because FetchTask opens the database on a plain thread and posts its result back. The
 * final check waits for the 66-entry book grid before the last screenshot.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, from the manifest's launcher activity, and follows each screen
 * it opens until the home screen shows the book grid. Each screen shown is printed and written as
 * a PNG to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherRunsThroughSplashToTheBookGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // the permissions the intro would ask for, so the splash goes straight home
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);

        Activity current = show(launch);
        int shown = 1;
        // At most 200 rounds of 50 ms real time plus 500 ms of looper time, so a launch that never
        // reaches home fails the assertion below rather than hanging.
        for (int step = 0; step < 200 && !(current instanceof GlorifDoubtl); step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Each started intent is taken from the queue once, so each screen is built once and
            // counted in shown.
            if (next != null) {
                current = show(next);
                shown++;
            }
        }
        assertTrue("home reached", current instanceof GlorifDoubtl);
        GridView grid = current.findViewById(R.id.qcamesPresen);
        // The grid fills asynchronously, so it is polled up to 50 times before the count is
        // checked.
        for (int step = 0; step < 50 && grid.getCount() == 0; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 66 entries is the full book list, the same count BooksTest expects for the all-books
        // tab.
        assertEquals(66, grid.getCount());
        screenshot(current, shown + "-" + current.getClass().getSimpleName() + "-loaded");
    }

    private static Activity show(Intent intent) throws Exception {
        // The intent's component names the class, and asSubclass fails at once if that class is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen is laid out
        // before it is drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Shown: " + type.getName());
        screenshot(activity, type.getSimpleName());
        return activity;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, which a
        // view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Files with the same name are overwritten; e.g. "3-GlorifDoubtl-loaded.png" when home was
        // the third screen shown.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
