/*
 * Tests of the launch path: the splash screen, the intro that asks for missing permissions, and
 * the screen the splash moves on to. launch drives the splash by polling until the config and
 * release preferences appear, optionally applies a config string, then runs the looper past the
 * splash delay and returns the intent that was started. Which screen follows depends on the
 * permissions granted, the "find" config value, connectivity, and the splash ad set up by
 * SplashOnApp. A static splash-ad flag lives across tests, so it is cleared after each one.
 */
package bible.commentary.offline;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import bible.commentary.offline.rebelldamsel.CanaanSwear;
import bible.commentary.offline.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The start: splash with the server stand-in's config, the permission intro, offline and splash-ad starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @After
    public void clearProcessState() {
        // The flag is static, so without this a splash ad made in one test would carry into the
        // next.
        AbundaHolines.splashAdCreated = false;
    }

    @Test
    public void firstLaunchAppliesServerConfigAndOpensTheIntro() throws Exception {
        // Nothing is granted at first launch, so the config must lead to the intro.
        Intent next = launch(null);
        assertEquals(1, prefs.getInt("store", 0));
        assertEquals(1, prefs.getInt("find", 0));
        assertTrue(prefs.getBoolean("ptokensEverl", false));
        assertTrue(prefs.getString("registration_id", "").length() > 0);
        assertEquals(CanaanSwear.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("Perm_Location", true));
        assertFalse(next.getBooleanExtra("Perm_State", true));
        assertFalse(next.getBooleanExtra("Perm_Overlay", true));
        // logged checks for an Analytics log line beginning with this text.
        assertTrue(logged("screen Splash"));
    }

    @Test
    public void introShowsPagesForMissingGrantsAndStartOpensHome() {
        // With only Perm_State granted, the pager is expected to show these four pages in this
        // order.
        Intent intent = new Intent(app, CanaanSwear.class).putExtra("Perm_State", true).putExtra("Ref", "Splash");
        CanaanSwear intro = Robolectric.buildActivity(CanaanSwear.class, intent).setup().get();
        ViewPager pager = intro.findViewById(R.id.bsearchPreachi);
        Button next = intro.findViewById(R.id.button);
        String[] titles = {"Welcome", "Location", "Display over other apps", "All set"};
        for (int i = 0; i < titles.length; i++) {
            // Idling before each check lets the previous Next click's page change finish.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = current(intro);
            assertEquals(titles[i], ((TextView) page.requireView().findViewById(R.id.intro_title)).getText().toString());
            if (i == 1) {
                // The location page's button must request coarse location.
                page.requireView().findViewById(R.id.intro_button).performClick();
                assertEquals(ACCESS_COARSE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
                // This discards whatever the permission request left in the started-activity
                // queue, so the next null check sees only what Next itself starts.
                shadowOf(app).getNextStartedActivity();
            }
            // The button reads "Next" on every page except the last, where it reads "Start" and
            // opens home.
            assertEquals(i == titles.length - 1 ? "Start" : "Next", next.getText().toString());
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            next.performClick();
        }
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(GlorifDoubtl.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
    }

    @Test
    public void findDecidesWhetherMissingLocationNeedsTheIntro() throws Exception {
        // Phone state and overlay are granted, but location is not. With the server's config, that
        // still sends the user to the intro.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Intent next = launch(null);
        assertEquals(CanaanSwear.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Perm_State", false) && next.getBooleanExtra("Perm_Overlay", false));
        // the server's config with find turned off
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/www/bible.commentary.offline.json")), "UTF-8");
        // The regex allows spaces after the colon. If it matched nothing, the config would be
        // unchanged and the home assertion would fail.
        next = launch(config.replaceFirst("\"find\": *\"1\"", "\"find\": \"0\""));
        assertEquals(GlorifDoubtl.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashLeftDuringItsDelayMovesOnWhenTheUserReturns() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // The test polls for up to 200 rounds of 50 ms until the release flag is set.
        for (int i = 0; i < 200 && !prefs.getBoolean("ptokensEverl", false); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Six seconds of looper time pass while the splash is stopped, and nothing may start.
        // After resume, the same delay must open the intro.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(CanaanSwear.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOpenedOfflineIsReleasedWithoutConfig() {
        // the process started online (Application.onCreate ran), the splash opens offline
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CanaanSwear.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.contains("store"));
    }

    @Test
    @Config(application = SplashOnApp.class)
    public void splashAdAnswersNoFillAndTheSplashStillMovesOn() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Intent next = launch(null);
        assertEquals(GlorifDoubtl.class.getName(), next.getComponent().getClassName());
        assertTrue(logged("event Admob / Splash / Error"));
    }

    // a process started after a config that turned the splash ad on
    public static class SplashOnApp extends AbundaHolines {
        @Override
        public void onCreate() {
            // commit writes the preference synchronously, so splash = 1 is in place before
            // super.onCreate reads the preferences.
            getSharedPreferences("BiblePreferences", MODE_PRIVATE).edit().putInt("splash", 1).commit();
            super.onCreate();
        }
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the launcher, waits for the server's config and the release, applies config if given, then lets the delay pass. */
    private Intent launch(String config) throws Exception {
        // "store" is removed so that the wait below sees this launch's config rather than an
        // earlier one.
        prefs.edit().remove("store").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        for (int i = 0; i < 200 && !(prefs.contains("store") && prefs.getBoolean("ptokensEverl", false)
                && prefs.contains("registration_id")); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (config != null) {
            // The given config is applied after the server's config has arrived, so its values
            // take its place.
            splash.applyRemoteConfig(config);
        }
        // Six seconds of looper time cover the splash delay, after which the next screen's intent
        // is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return shadowOf(app).getNextStartedActivity();
    }

    private static Fragment current(CanaanSwear intro) {
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            // Only the page on screen is expected to be resumed. The first resumed fragment is
            // taken as that page.
            if (f.isResumed()) {
                return f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
