/*
 * Robolectric tests of the home book grid, the chapter grid, their menus, and the dialogs shown on
 * different run counts. Each test runs in a fresh application, so BiblePreferences starts empty,
 * and it seeds the counters it needs before building a screen. The helpers poll grids until the
 * background loaders fill them, turn a menu click into a short string naming what was started,
 * send a three-event horizontal swipe, and press a button on the latest dialog.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import bible.commentary.offline.rebelldamsel.CurtainPedah;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BooksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file that VerseRepository writes bookTotal to, read directly to check what
     * the screens stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);
    /**
     * Chapter screen intent for book 1, named Genesis; its grid has 50 chapters.
     */
    private final Intent genesis = new Intent(app, CurtainPedah.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
    /**
     * Home intent carrying Ref = Splash, used where the tests check first-run work such as numRun
     * and the alarm.
     */
    private final Intent fromSplash = new Intent(app, GlorifDoubtl.class).putExtra("Ref", "Splash");

    static GridView loaded(Activity activity, int id, int count) throws Exception {
        GridView grid = activity.findViewById(id);
        // Up to 100 rounds of 20 ms, idling the main looper each time, before the count is
        // asserted.
        for (int i = 0; i < 100 && grid.getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getCount());
        return grid;
    }

    // "Class[:whoUrl]" or "ACTION data-or-type" of what a menu item started, choosers unwrapped
    static String menu(Activity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null when the item started nothing, as menu_night does below.
        if (i == null) return null;
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (i.getComponent() != null) {
            String who = i.getStringExtra("whoUrl");
            // The package is stripped, so a started .activities.FavoritesActivity reads
            // "FavoritesActivity", with ":" and the whoUrl value appended when that extra is set.
            return i.getComponent().getClassName().replaceAll(".*\\.", "") + (who == null ? "" : ":" + who);
        }
        // Implicit intents read as the short action plus data or MIME type, e.g. "SEND
        // text/plain".
        return i.getAction().replace("android.intent.action.", "") + " " + (i.getData() != null ? i.getData() : i.getType());
    }

    private void swipe(GridView grid, float fromX, float toX) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Sends DOWN, MOVE and UP at 0, 20 and 40 ms, with x going from fromX through the
            // midpoint to toX at a fixed y of 300; from 300 to 20 that is a 280-pixel leftward
            // fling.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], fromX + (toX - fromX) * i / 2, 300, 0));
        }
    }

    private void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the button click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTabsListTheBooksAndABookOpensItsChapters() throws Exception {
        GlorifDoubtl home = Robolectric.buildActivity(GlorifDoubtl.class, fromSplash).setup().get();
        // First run from the splash: the grid lists all 66 books, numRun becomes 1 and an alarm is
        // scheduled.
        GridView grid = loaded(home, R.id.qcamesPresen, 66);
        assertEquals(1, prefs.getInt("numRun", 0));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        // Each tab button reloads the same grid; the counts 39 and 27 identify which book list is
        // shown.
        home.findViewById(R.id.jmultiplThree).performClick();
        loaded(home, R.id.qcamesPresen, 39);
        home.findViewById(R.id.paltogeDfqri).performClick();
        loaded(home, R.id.qcamesPresen, 27);
        swipe(grid, 300, 20);    // next after New: all books
        loaded(home, R.id.qcamesPresen, 66);
        swipe(grid, 20, 300);    // previous from all: New
        loaded(home, R.id.qcamesPresen, 27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The swipes were consumed as sideways gestures, so no tap on the cell under the finger
        // leaked through and started a book.
        assertNull("a swipe opens no book", shadowOf(app).getNextStartedActivity());

        // Position 1 in the 27-book list opens book 41, Mark.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
        Intent chapters = shadowOf(app).getNextStartedActivity();
        assertEquals(CurtainPedah.class.getName(), chapters.getComponent().getClassName());
        assertEquals(41, chapters.getIntExtra("Book", 0));
        assertEquals("Mark", chapters.getStringExtra("BookName"));

        // A home started without extras restores the last tab and selects the last book opened.
        grid = loaded(Robolectric.buildActivity(GlorifDoubtl.class).setup().get(), R.id.qcamesPresen, 27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, grid.getSelectedItemPosition());    // last tab (New), last book (Mark)
    }

    @Test
    public void chapterTapOpensTheReaderAndTheLastChapterIsHighlighted() throws Exception {
        GridView grid = loaded(Robolectric.buildActivity(CurtainPedah.class, genesis).setup().get(), R.id.zthroneGyecr, 50);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, grid.getItemIdAtPosition(2));
        // Position 2 is chapter 3, saved as the string "3" under the book-name key.
        assertEquals("3", prefs.getString("lastGenesis", null));
        Intent reader = shadowOf(app).getNextStartedActivity();
        // Packs class, book, chapter, chapter count and book name into one string, so a single
        // comparison checks them all.
        assertEquals("DishanServed 1 3 50 Genesis", reader.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + " "
                + reader.getIntExtra("ChapQuant", 0) + " " + reader.getStringExtra("BookName"));

        // shown once its chapters have loaded (the screen's posted selection races the loader otherwise)
        ActivityController<CurtainPedah> again = Robolectric.buildActivity(CurtainPedah.class, genesis).create().start();
        // Waiting for the loader between start and resume lets the posted selection find the rows.
        grid = loaded(again.get(), R.id.zthroneGyecr, 50);
        again.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both the checked and the selected cell are position 2, chapter 3, the last one opened.
        assertEquals(2, grid.getCheckedItemPosition());
        assertEquals(2, grid.getSelectedItemPosition());
    }

    @Test
    public void everyHomeAndChapterMenuItemStartsItsScreenOrIntent() throws Exception {
        // A '|'-separated daily verse; its fourth field 3, sixth field 50 and last field text
        // reappear in the daily extras checked below.
        prefs.edit().putString("dailyVerse", "1|Genesis|1|3|2|50|Genesis|And God said").apply();
        int[] ids = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_daily, R.id.menu_random,
                R.id.menu_rateus, R.id.menu_more, R.id.menu_feedback, R.id.menu_settings, R.id.menu_ads,
                R.id.menu_share, R.id.menu_store, R.id.menu_video};
        String[] expected = {"FavoritesActivity", "WitneCommune", "IniquiChildre", "RevereKingdo", "RevereKingdo",
                "VIEW market://details?id=bible.commentary.offline", "VIEW " + app.getString(R.string.ssalvatCarrie),
                "SEND message/rfc822", "YieldHeark", "KadhpGreat", "SEND text/plain", "BecauseBlessi:str", "BecauseBlessi:vid"};
        Activity home = Robolectric.buildActivity(GlorifDoubtl.class).setup().get();
        Activity chapters = Robolectric.buildActivity(CurtainPedah.class, genesis).setup().get();
        for (Activity screen : new Activity[]{home, chapters}) {
            // Both screens share the same menu, so every id must lead to the same target on each.
            for (int n = 0; n < ids.length; n++) assertEquals(expected[n], menu(screen, ids[n]));
        }
        // Checked on the chapter screen only: menu_home leads back to GlorifDoubtl.
        assertEquals("GlorifDoubtl", menu(chapters, R.id.menu_home));

        chapters.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily));
        Intent daily = shadowOf(app).getNextStartedActivity();
        // Expected "daily And God said 3 50", built from the stored dailyVerse fields.
        assertEquals("daily And God said 3 50", daily.getStringExtra("from") + " " + daily.getStringExtra("v_text") + " "
                + daily.getIntExtra("v_number", 0) + " " + daily.getIntExtra("ChapQuant", 0));

        // menu_night starts nothing; its effect is a stored modType of 2.
        assertNull(menu(home, R.id.menu_night));
        assertEquals(2, prefs.getInt("modType", 0));
    }

    @Test
    public void exitDialogButtons() throws Exception {
        GlorifDoubtl home = null;
        // Each button is tried on a home whose back press opened the exit dialog; a finished home
        // is rebuilt first.
        for (int b : new int[]{R.id.no, R.id.orepairXknwg, R.id.more, R.id.yes}) {
            if (home == null || home.isFinishing()) home = Robolectric.buildActivity(GlorifDoubtl.class).setup().get();
            home.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(b).performClick();
            assertFalse(dialog.isShowing());
            // Only more and yes finish the home; the other two buttons just dismiss the dialog.
            assertEquals(b == R.id.more || b == R.id.yes, home.isFinishing());
        }
        // An activity started during the loop views the ssalvatCarrie string, and admobEnabled
        // ends up false.
        assertEquals(app.getString(R.string.ssalvatCarrie), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(AbundaHolines.admobEnabled);
    }

    @Test
    public void runsFromSplashShowTheirPromptsAndAPendingActionOpensOnResume() throws Exception {
        // Second run from the splash, with a pending "Favorites" action, isAlarm already 1 and the
        // tool prompt due.
        prefs.edit().putInt("numRun", 1).putInt("isAlarm", 1).putInt("tool_prompt", 1).putString("ExtraData", "Favorites").apply();
        Robolectric.buildActivity(GlorifDoubtl.class, fromSplash).setup();
        // The pending action opens FavoritesActivity, and ExtraData is cleared to "".
        assertEquals(".activities.FavoritesActivity", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        assertEquals("", prefs.getString("ExtraData", null));
        // With isAlarm already 1, no alarm is scheduled on this run.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        Dialog tool = ShadowDialog.getLatestDialog();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the tool prompt still records rateMeTool = 1.
        assertEquals(1, prefs.getInt("rateMeTool", 0));

        Robolectric.buildActivity(GlorifDoubtl.class, fromSplash).setup();   // run 3: rate dialog
        assertTrue(ShadowDialog.getLatestDialog() != tool);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("rateMeNow", 0));
        assertEquals("market://details?id=bible.commentary.offline", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void chapterRunsShowTheCallPromptOrTheShortcutAndTheTitleStartsTheAd() throws Exception {
        // Chapter screen on run 2, with both the call prompt and the shortcut enabled.
        prefs.edit().putInt("numRun", 2).putInt("call_prompt", 1).putInt("shortcut", 1).apply();
        CurtainPedah chapters = Robolectric.buildActivity(CurtainPedah.class, genesis).setup().get();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the call prompt sets rateMeCall and callVerse; no shortcut is installed on
        // this run.
        assertEquals(1, prefs.getInt("rateMeCall", 0));
        assertTrue(prefs.getBoolean("callVerse", false));
        assertEquals(0, prefs.getInt("ShorcutInstalled", 0));

        chapters.getSupportActionBar().getCustomView().findViewById(R.id.umillionHeath).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean adAsked = false;
        // The ad request is seen only through its Analytics log line, which must start with the
        // event for book 1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) adAsked |= item.msg.startsWith("event Admob / Book 1");
        assertTrue(adAsked);

        // On run 3 the shortcut is installed and ShorcutInstalled becomes 1.
        prefs.edit().putInt("numRun", 3).apply();
        Robolectric.buildActivity(CurtainPedah.class, genesis).setup();
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
    }
}
