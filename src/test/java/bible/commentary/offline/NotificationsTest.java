/*
 * Drives the daily verse alarm, its notification, the boot and update re-arming, and the
 * persistent toolbar notification through Robolectric shadows, so no real time has to pass.
 * alarm() picks a scheduled alarm out of the shadow AlarmManager by its RemembrTogethe target and
 * its action string. home() opens GlorifDoubtl the way the splash does. handle() runs DeparQueen
 * and polls for the activity it starts. All tests share the AppHelper preferences and the default
 * preferences, so each one writes the flags it depends on before it sends a broadcast or builds a
 * screen. After each step that posts work, the main looper is idled so the effects are in place
 * before the asserts.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.bzisjguilt.DeparQueen;
import bible.commentary.offline.bzisjguilt.MourninDanie;
import bible.commentary.offline.bzisjguilt.PossesHarvest;
import bible.commentary.offline.bzisjguilt.TimothyDetermi;
import bible.commentary.offline.bzisjguilt.YieldHeark;
import bible.commentary.offline.rbhpxstret.RemembrTogethe;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import bible.commentary.offline.rebelldamsel.WitneCommune;
import bible.commentary.offline.splash.SplashActivity;
import database.VerseRepository;

/** Daily-verse alarm and notification, boot, and the toolbar notification with its buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * The single Application every component started here runs in, so activities and services they
     * start land in its shadow's started queues.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton whose getPreferences holds the flags the app reads, such as isUpgraded, numRun,
     * isAlarm and ExtraData.
     */
    private final AppHelper helper = AppHelper.INSTANCE;

    /**
     * The shadow exposes each scheduled alarm's trigger time, interval and PendingIntent, and can
     * fire an alarm on demand.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The alarm sending action to RemembrTogethe, or null. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // The first alarm whose saved intent targets RemembrTogethe with the given action is
        // returned, so actions "1" and "2" tell the two alarms apart; a null result is how the
        // tests assert that an alarm is not armed.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // getSavedIntent unwraps the PendingIntent so that its component and action can be
            // compared.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (RemembrTogethe.class.getName().equals(i.getComponent().getClassName()) && action.equals(i.getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The home screen as the splash opens it. */
    private ActivityController<GlorifDoubtl> home() {
        // The "Ref" extra set to "Splash" puts home on the same path the splash uses, where
        // first-run work such as arming the verse alarm and showing the toolbar prompt is expected
        // to happen.
        Intent i = new Intent(app, GlorifDoubtl.class).putExtra("Ref", "Splash");
        ActivityController<GlorifDoubtl> c = Robolectric.buildActivity(GlorifDoubtl.class, i).setup();
        // Runs what the activity posted during setup, such as arming alarms or showing a dialog,
        // before callers inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void firstRunAlarmPostsTheDailyVerseWhichOpensTheVersePicture() throws Exception {
        // Opening home on a fresh sandbox is enough to arm the verse alarm; nothing is set up
        // beforehand.
        ActivityController<GlorifDoubtl> home = home();
        ShadowAlarmManager.ScheduledAlarm verse = alarm("1");
        assertNotNull("verse alarm armed on the first run", verse);
        // The trigger time is read in the default time zone, so 8 and 0 mean 08:00 local time,
        // repeating every day.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(verse.triggerAtTime);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, verse.interval);

        // Without isUpgraded the receiver posts nothing, as the next test shows, so it is set
        // before the alarm fires.
        helper.getPreferences(app).edit().putBoolean("isUpgraded", true).commit();
        // Firing sends the alarm's PendingIntent, which delivers action "1" to RemembrTogethe.
        alarms().fireAlarm(verse);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected verse comes from the same repository call and relies on it returning the
        // entry the receiver used. Element 4 is the text, and the reference is element 3, a space,
        // element 2, a colon and element 0, in the "Book C:V" form the views show.
        ArrayList<String> sample = VerseRepository.getInstance(app).getDailyVerseData();
        String text = sample.get(4);
        String ref = sample.get(3) + " " + sample.get(2) + ":" + sample.get(0);
        // Looked up by the id under which the receiver posts the verse; null means nothing was
        // posted.
        Notification n = notifications().getNotification(3010);
        assertNotNull("daily verse posted", n);
        // The collapsed and the expanded RemoteViews are both inflated into a throwaway
        // FrameLayout, so their text and image can be read like ordinary views.
        for (android.widget.RemoteViews views : new android.widget.RemoteViews[]{n.contentView, n.bigContentView}) {
            View v = views.apply(app, new FrameLayout(app));
            // contains rather than equals, so surrounding characters in the layout's text do not
            // fail the check.
            assertTrue(((TextView) v.findViewById(R.id.vfszomElisab)).getText().toString().contains(text));
            assertEquals(ref, ((TextView) v.findViewById(R.id.wstraitlDestroy)).getText().toString());
            assertNotNull(((ImageView) v.findViewById(R.id.cwhosoeArose)).getDrawable());
        }
        // The stored value ends with "|" followed by the verse text; the home menu's Daily item
        // later rebuilds the verse from it.
        assertTrue(helper.getPreferences(app).getString("dailyVerse", "").endsWith("|" + text));

        // The content intent is kept, because its extras are compared later with the ones the
        // Daily menu item sends.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(RevereKingdo.class.getName(), open.getComponent().getClassName());
        RevereKingdo picture = Robolectric.buildActivity(RevereKingdo.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The picture screen shows the verse wrapped in double quotes, while the reference line is
        // shown as it is.
        assertEquals("\"" + text + "\"", ((TextView) picture.findViewById(R.id.uperfeAmazia)).getText().toString());
        assertEquals(ref, ((TextView) picture.findViewById(R.id.wstraitlDestroy)).getText().toString());
        // its Settings action goes through TimothyDetermi
        assertEquals(app.getString(R.string.ui_menu_settings), n.actions[0].title.toString());
        // The first action must route through TimothyDetermi rather than open a screen directly.
        assertEquals(TimothyDetermi.class.getName(), shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

        // the stored verse comes back through the home menu's Daily item
        shadowOf(home.get()).clickMenuItem(R.id.menu_daily);
        // Returns the intent the menu click started, which is removed from the queue.
        Intent daily = shadowOf(app).getNextStartedActivity();
        assertEquals(RevereKingdo.class.getName(), daily.getComponent().getClassName());
        // Each key the picture screen reads must match between the notification's intent and the
        // menu's intent. The key is passed as the message, so a failure names the extra that
        // differs.
        for (String key : new String[]{"v_text", "b_name", "v_number", "c_number", "b_id", "ChapQuant", "imgBg", "from"}) {
            assertEquals(key, open.getExtras().get(key), daily.getExtras().get(key));
        }
        // Destroying home keeps its state from leaking into later tests that run in the same
        // sandbox.
        home.destroy();
    }

    @Test
    public void notUpgradedShowsNothingAndAnUpdateRearmsAtTheChosenTime() throws Exception {
        // not upgraded: nothing is shown, but the daily re-arm alarm is set
        app.sendBroadcast(new Intent("1").setClass(app, RemembrTogethe.class));
        // Lets the receiver finish. With isUpgraded unset it must post no notification and store
        // no dailyVerse, yet still arm the "2" alarm.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications().getNotification(3010));
        assertNull(helper.getPreferences(app).getString("dailyVerse", null));
        assertNotNull(alarm("2"));

        // a package update re-arms the verse alarm at the chosen time and frequency
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "21:30").putString("verFreq", "week").commit();
        // A package-replaced broadcast makes the app re-arm the verse alarm from verTime and
        // verFreq in the default preferences.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm verse = alarm("1");
        assertNotNull(verse);
        Calendar at = Calendar.getInstance();
        // "21:30" must become 21 and 30 in local time, and "week" an interval of 7 × INTERVAL_DAY.
        at.setTimeInMillis(verse.triggerAtTime);
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(7 * AlarmManager.INTERVAL_DAY, verse.interval);
    }

    @Test
    public void bootRearmsTheAlarmsAndTheToolbarWhenSwitchedOn() {
        // isAlarm 1 is set so the boot handling re-arms the alarms, which the asserts below check.
        helper.getPreferences(app).edit().putInt("isAlarm", 1).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(alarm("1"));
        assertNotNull(alarm("2"));
        // While pref_toolbar is unset, boot must start no service, so the started-service queue
        // stays empty.
        assertNull("toolbar off by default", shadowOf(app).getNextStartedService());

        // With pref_toolbar on, the same boot broadcast must now also start MourninDanie.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MourninDanie.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void toolbarFromThePromptOpensEachScreen() throws Exception {
        // the second run from the splash offers the toolbar when the remote config turns it on
        helper.getPreferences(app).edit().putInt("numRun", 1).putInt("tool_prompt", 1).commit();
        // numRun 1 and tool_prompt 1, written just above, make this second run show the toolbar
        // prompt as an AlertDialog.
        ActivityController<GlorifDoubtl> home = home();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the prompt, which must start MourninDanie.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MourninDanie.class.getName(), start.getComponent().getClassName());

        // The service is built from the very intent home started; startCommand(0, 1) runs
        // onStartCommand with flags 0 and start id 1.
        ServiceController<MourninDanie> toolbar = Robolectric.buildService(MourninDanie.class, start).create().startCommand(0, 1);
        Notification n = shadowOf(toolbar.get()).getLastForegroundNotification();
        assertNotNull("foreground notification", n);
        // Starting the toolbar must also stop PossesHarvest.
        assertEquals(PossesHarvest.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Clicking a view inflated from the RemoteViews fires its PendingIntent, which Robolectric
        // records as a started service.
        View bar = n.contentView.apply(app, new FrameLayout(app));
        // The buttons and screens arrays pair up by index; two different buttons both open
        // RevereKingdo.
        int[] buttons = {R.id.uwithhDay, R.id.iarmyJudahs, R.id.trootedTobiah, R.id.cuoqwyRabbat, R.id.hkxsrDelay, R.id.bplayerGuided};
        Class<?>[] screens = {GlorifDoubtl.class, FavoritesActivity.class, WitneCommune.class, RevereKingdo.class, RevereKingdo.class, YieldHeark.class};
        for (int b = 0; b < buttons.length; b++) {
            bar.findViewById(buttons[b]).performClick();
            // Every button goes through DeparQueen, whose started activity handle() collects.
            Intent tap = shadowOf(app).getNextStartedService();
            assertEquals(DeparQueen.class.getName(), tap.getComponent().getClassName());
            Intent screen = handle(tap);
            // The tap's action is the assert message, so a failure names the button.
            assertEquals(tap.getAction(), screens[b].getName(), screen.getComponent().getClassName());
            // a screen other than home clears the action, so a later start does not replay it
            if (b == 0) continue;
            // Opening the screen lets it consume the ExtraData that DeparQueen left behind.
            Robolectric.buildActivity(screens[b].asSubclass(Activity.class), screen).setup();
            // Cleared means an empty string, not removed; null would mean the key was never
            // written.
            assertEquals(tap.getAction(), "", helper.getPreferences(app).getString("ExtraData", null));
        }

        // Removing the task must switch the toolbar preference off. The default true in getBoolean
        // means only a stored false passes.
        toolbar.get().onTaskRemoved(null);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_toolbar", true));
        home.destroy();
    }

    @Test
    public void settingsSwitchStartsAndStopsTheToolbar() {
        YieldHeark settings = Robolectric.buildActivity(YieldHeark.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is the PreferenceFragmentCompat placed in android.R.id.content.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Preference toolbar = page.findPreference("pref_toolbar");
        // The first click turns the switch on and starts MourninDanie; the second turns it off and
        // stops it.
        toolbar.performClick();
        assertEquals(MourninDanie.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        toolbar.performClick();
        assertEquals(MourninDanie.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void toolbarButtonBeforeTheAppRunsGoesThroughTheSplash() throws Exception {
        // screens left open by other tests in this sandbox do not count as this run
        while (helper.isAppLaunched(app)) {
            // Called until isAppLaunched reports false, so each activation left by earlier tests
            // is undone.
            helper.setActive(false, app);
        }
        // The permissions and the overlay setting are granted up front, so the splash path below
        // runs with them already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // With the app not running, DeparQueen opens SplashActivity instead of the target screen
        // and passes the action in the "Action" extra.
        Intent screen = handle(new Intent(app, DeparQueen.class).setAction("Notes"));
        assertEquals(SplashActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Notes", screen.getStringExtra("Action"));

        // the splash carries the action through to the home screen, which opens the notes
        Intent next = screen;
        // Walks the launch chain for up to 200 steps. Each step builds the newest started
        // activity, sleeps 50 ms for background threads and advances the main looper 500 ms so
        // delayed steps fire. It stops once WitneCommune is reached; a null next means the current
        // screen is still working.
        for (int step = 0; step < 200 && !WitneCommune.class.getName().equals(screen.getComponent().getClassName()); step++) {
            if (next != null) {
                screen = next;
                // Class.forName on the component name lets any activity in the chain be built
                // without listing it here.
                Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WitneCommune.class.getName(), screen.getComponent().getClassName());
    }

    /** Runs DeparQueen on the intent and returns the activity it starts. */
    private Intent handle(Intent intent) throws Exception {
        // Starting the service may hand the launch to another thread, so the queue is polled up to
        // 250 times, 20 ms apart (about 5 s), idling the main looper each time. If nothing opens,
        // the AssertionError names the action.
        Robolectric.buildService(DeparQueen.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 250; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("nothing opened for " + intent.getAction());
    }
}
