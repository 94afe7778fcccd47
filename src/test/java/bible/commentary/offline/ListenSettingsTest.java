/*
 * Robolectric tests that drive the reader's text-to-speech actions and the settings screen whose
 * preferences feed the speech engine, the daily alarm, the toolbar service and the permission
 * switches. The shadow declared inside replaces silent utterances with posted start and done
 * callbacks, so the reader's chain of utterances can move on under the test looper. The helpers
 * work together in a set order: openGenesis2 opens the reader through AppHelper and waits for its
 * three rows, listen fakes a long-press menu choice on one row, and initEngine completes the
 * engine's start-up, after which the spoken text can be checked. All tests share the application's
 * shadow queues of started activities and services, so the helpers drain or consume those queues
 * before asserting.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;

import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.bzisjguilt.DeparQueen;
import bible.commentary.offline.bzisjguilt.TimothyDetermi;
import bible.commentary.offline.bzisjguilt.MourninDanie;
import bible.commentary.offline.bzisjguilt.YieldHeark;
import bible.commentary.offline.rebelldamsel.CurtainPedah;
import bible.commentary.offline.rebelldamsel.DishanServed;

/** Listening in the reader (text-to-speech) and the settings screen that feeds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ListenSettingsTest.SilenceReportingTts.class)
public class ListenSettingsTest {
    /**
     * The verse texts of the three rows that openGenesis2 waits for; the spoken lists expect them
     * in row order.
     */
    private static final String V1 = "Thus the heavens and the earth were finished, and all the host of them.";
    private static final String V2 = "And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.";
    private static final String V3 = "And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A real engine reports the progress of its silent utterances too; Robolectric's does not. */
    @Implements(TextToSpeech.class)
    public static class SilenceReportingTts extends ShadowTextToSpeech {
        /**
         * Start and done are posted as two separate main-looper tasks, so onDone always arrives
         * after onStart, and idling the main looper runs both; without them the reader would never
         * learn that a silence ended.
         */
        @Implementation
        protected int playSilentUtterance(long ms, int queueMode, final String id) {
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                getUtteranceProgressListener().onStart(id);
                main.post(() -> getUtteranceProgressListener().onDone(id));
            });
            // SUCCESS tells the caller that the silence was queued, as a working engine would
            // report.
            return TextToSpeech.SUCCESS;
        }
    }

    @Test
    public void listenToOneVerseSpeaksItWithTheLanguageSpeedAndPitchFromSettings() throws Exception {
        // setup() runs the activity through create, start and resume, so the preference fragment
        // is attached before it is looked up by the content id.
        YieldHeark settings = Robolectric.buildActivity(YieldHeark.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ((ListPreference) screen.findPreference("pref_audio_lang")).setValue("es");
        ((SeekBarPreference) screen.findPreference("pref_audio_speed")).setValue(15);
        ((SeekBarPreference) screen.findPreference("pref_audio_voice")).setValue(12);
        ((EditTextPreference) screen.findPreference("pref_audio_voices")).setText("es-es-x-eed-local;es_ES;400;200;false;[]");

        DishanServed reader = openGenesis2();
        listen(reader, 1);
        // A progress dialog is showing while the engine has not yet reported that it is ready.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Nothing is spoken until onInit fires, so the verse is checked only after initEngine.
        TextToSpeech tts = initEngine();
        // Row 1 is verse 2, so the reader speaks a heading naming book, chapter and verse, then
        // that verse's text.
        assertEquals(Arrays.asList("Genesis 2 2", V2), shadowOf(tts).getSpokenTextList());
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());
        // The shadow exposes no rate or pitch, so the engine's params bundle is read by
        // reflection. The values show a factor of ten: seek bar 15 gives rate 150 and seek bar 12
        // gives pitch 120.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(120, params.getInt("pitch"));
        assertEquals("es-es-x-eed-local", shadowOf(tts).getCurrentVoice().getName());
        // The progress dialog closes once the engine has started.
        assertFalse(progress.isShowing());

        // with the engine ready, the next verse is spoken at once, its section header first
        listen(reader, 0);
        // The speech for the second choice is posted, so the looper must run before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 also carries the section header, which is spoken between the verse heading and the
        // verse text.
        assertEquals(Arrays.asList("Genesis 2 2", V2, "Genesis 2 1", "The Seventh Day", V1), shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void listenToTheChapterSpeaksEveryVerseInOrderAndFindsTheEnd() throws Exception {
        DishanServed reader = openGenesis2();
        // The sound button reads the whole chapter rather than one row.
        reader.findViewById(R.id.sound).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TextToSpeech tts = initEngine();
        // Title, section header, then every verse in order; the shadow's silent utterances let
        // each step move on to the next.
        assertEquals(Arrays.asList("Genesis 2", "The Seventh Day", V1, V2, V3), shadowOf(tts).getSpokenTextList());
        assertFalse(progress.isShowing());
        // the end was found, so the next press reads the chapter again from its title
        reader.findViewById(R.id.sound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Genesis 2", "The Seventh Day", V1, V2, V3, "Genesis 2", "The Seventh Day", V1, V2, V3),
                shadowOf(tts).getSpokenTextList());
    }

    @Test
    public void anEngineErrorReportedOffTheMainThreadShowsItsMessage() throws Exception {
        DishanServed reader = openGenesis2();
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = initEngine();
        // A one-element array lets the lambda on the other thread hand back any exception, since a
        // lambda cannot assign a local variable.
        Throwable[] thrown = new Throwable[1];
        // a real engine calls its progress listener on a binder thread
        Thread binder = new Thread(() -> shadowOf(tts).getUtteranceProgressListener().onError("Chapter"));
        binder.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        binder.start();
        binder.join();
        assertEquals(null, thrown[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast must hold the first entry of that string array.
        assertEquals(app.getResources().getStringArray(R.array.pappointRqyhv)[0], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowTheirPreferencesAndActOnChanges() throws Exception {
        YieldHeark settings = Robolectric.buildActivity(YieldHeark.class).setup().get();
        // Idling lets the preference list bind and draw before the screenshot and the visibility
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        AppStartTest.screenshot(settings, "YieldHeark");
        assertEquals("Settings", settings.getTitle().toString());
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Every listed key must be visible on the screen, not merely present.
        for (String key : new String[]{"verTime", "verFreq", "pref_toolbar", "pref_audio_lang", "pref_audio_voices",
                "pref_audio_speed", "pref_audio_voice", "pref_perm_location", "pref_perm_state", "pref_perm_overlay"}) {
            assertTrue(key, screen.findPreference(key).isShown());
        }
        // a changed time moves the next daily-verse alarm to that time
        ((EditTextPreference) screen.findPreference("verTime")).setText("21:45");
        assertDailyAlarmAt(21, 45);
        ((EditTextPreference) screen.findPreference("verTime")).setText("6:5");
        assertDailyAlarmAt(6, 5);
        // the toolbar switch starts and stops the toolbar notification
        SwitchPreferenceCompat toolbar = screen.findPreference("pref_toolbar");
        toolbar.setChecked(true);
        // getNextStartedService takes the oldest start from the queue, so each check sees the
        // service started by its own switch change.
        assertEquals(MourninDanie.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        toolbar.setChecked(false);
        assertEquals(MourninDanie.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void permissionSwitchesAskAsTheIntroDoesAndShowTheRealGrant() {
        // The controller is kept so that the activity can be paused and resumed to simulate
        // returning from the permission dialog.
        ActivityController<YieldHeark> settings = Robolectric.buildActivity(YieldHeark.class).setup();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        SwitchPreferenceCompat location = screen.findPreference("pref_perm_location");
        SwitchPreferenceCompat state = screen.findPreference("pref_perm_state");
        // Clicking the switch asks for the permission rather than only flipping the switch.
        location.performClick();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(settings.get()).getLastRequestedPermission().requestedPermissions[0]);
        // On resume the switch shows the real grant; with no grant given, location stays off.
        settings.pause().resume();    // denied
        assertFalse(location.isChecked());
        state.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(settings.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The phone-state permission is granted before resuming, so that switch must come back
        // checked.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        settings.pause().resume();
        assertTrue(state.isChecked());
        // the overlay switch opens the system screen for this app
        screen.findPreference("pref_perm_overlay").performClick();
        Intent overlay = shadowOf(app).getNextStartedActivity();
        // Action and data are joined in one assert, so a failure shows both; the data names this
        // app's package.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " package:" + app.getPackageName(), overlay.getAction() + " " + overlay.getDataString());
    }

    @Test
    public void settingsOpenFromEveryMenuThatOffersThem() throws Exception {
        // Each screen must open the settings screen from its own settings menu item.
        assertMenuOpensSettings(Robolectric.buildActivity(GlorifDoubtl.class).setup().get());
        Intent chapters = new Intent(app, CurtainPedah.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        assertMenuOpensSettings(Robolectric.buildActivity(CurtainPedah.class, chapters).setup().get());
        assertMenuOpensSettings(openGenesis2());
        assertMenuOpensSettings(Robolectric.buildActivity(FavoritesActivity.class).setup().get());
        // the toolbar's "Settings" button, once the app runs
        app.getSharedPreferences("BiblePreferences", 0).edit().putBoolean("ptokensEverl", true).commit();
        DeparQueen toolbar = Robolectric.buildIntentService(DeparQueen.class).create().get();
        // onHandleIntent is protected, so it is called by reflection with the action "Settings",
        // bypassing the service's queue.
        ReflectionHelpers.callInstanceMethod(toolbar, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent("Settings")));
        assertEquals(YieldHeark.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timothyDetermiAppliesTheSavedNightModeAndOpensTheSettings() {
        // screens left by earlier tests in this sandbox would be recreated by the night-mode change
        ReflectionHelpers.<Collection<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        // The saved night mode is stored under "modType" before the activity reads it.
        app.getSharedPreferences("BiblePreferences", 0).edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_YES).commit();
        // Only create is run; starting the settings screen and applying the mode both come from
        // that step and from the posted work run by the next idle.
        Robolectric.buildActivity(TimothyDetermi.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(YieldHeark.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The default night mode is static state, so it is set back to keep later tests in this
        // sandbox out of night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void assertMenuOpensSettings(Activity screen) {
        // Idling first lets the screen queue any activities it starts during setup, and the loop
        // below drains them, so the next started activity can only come from the menu click.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_settings));
        // The screen's class name is the failure message, so a failing assert names the screen
        // whose menu did not open settings.
        assertEquals(screen.getLocalClassName(), YieldHeark.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertDailyAlarmAt(int hour, int minute) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int found = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose saved intent has the action "1" are counted as the daily verse.
            if ("1".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
                // The trigger must lie in the future, so a time already past today must be
                // scheduled for a later day.
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
                found++;
            }
        }
        // Exactly one match means a changed time replaced the earlier alarm instead of adding a
        // second one.
        assertEquals(1, found);
    }

    /** Long-press on the row at position, then its menu item "listen". */
    private static void listen(DishanServed reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        // The menu info is what a real long press would supply: the row's view, its position and
        // its adapter id.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // getMenuInfo is overridden so that the reader's handler can learn which row the chosen
        // item belongs to.
        reader.onContextItemSelected(new RoboMenuItem(R.id.listen) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private DishanServed openGenesis2() throws Exception {
        // openChapter only starts an activity, so its intent is taken from the shadow queue and
        // used to build the reader.
        AppHelper.INSTANCE.openChapter(app, "Genesis", 2, 1, 0, 50, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        DishanServed reader = Robolectric.buildActivity(DishanServed.class, open).setup().get();
        ListView list = reader.findViewById(android.R.id.list);
        // The rows load off the main thread: up to 100 rounds of a 20 ms sleep, giving the loader
        // time, plus an idle that delivers its result, wait about two seconds for three rows.
        for (int i = 0; i < 100 && list.getChildCount() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getChildCount());
        return reader;
    }

    private TextToSpeech initEngine() {
        // The reader creates the engine itself, so the most recent shadow instance is taken as the
        // reader's engine.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow never reports start-up by itself; reporting SUCCESS lets the reader speak
        // what it was waiting to say.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return tts;
    }
}
