/*
 * Robolectric tests that open the chapter reader, DishanServed, from intents and then use its real
 * views, menus and dialogs. Each test checks the results the app leaves behind: list rows, values
 * in the "BiblePreferences" file, the next started intent, the dialog on screen, and row counts
 * read from the app's content provider. Most work finishes after the call that starts it, so the
 * helpers wait for it. open builds the reader and waits for its first rows, settle polls a
 * condition while it advances the main looper, and row turns an adapter position into a child
 * view. Values left in static fields outlive a single test, so a test that relies on one resets it
 * first.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import bible.commentary.offline.rebelldamsel.CurtainPedah;
import bible.commentary.offline.rebelldamsel.DishanServed;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import database.VerseRepository;

/** The chapter reader, opened and used through the app's own screens and views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {
    /**
     * The Material snackbar's text id. The note test finds it in the reader's decor view, because
     * the snackbar is not part of the list layout.
     */
    private static final int SNACKBAR = com.google.android.material.R.id.snackbar_text;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE. This is the file whose keys the tests read back: showComments,
     * lastMatthew, rateMeNow, fontSize and others.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    @Test
    public void chapterFromTheGridShowsVersesHeadersAndCommentary() throws Exception {
        // setup() takes the grid activity to the resumed state, but its cells can arrive later, so
        // the next step waits for children before it clicks.
        CurtainPedah grid = Robolectric.buildActivity(CurtainPedah.class,
                new Intent(app, CurtainPedah.class).putExtra("Book", 1).putExtra("BookName", "Genesis")).setup().get();
        GridView chapters = grid.findViewById(R.id.zthroneGyecr);
        settle(() -> chapters.getChildCount() > 0);
        // Clicking position 0 selects the first chapter. The reader it starts is only recorded by
        // the shadow application, so open builds it from that intent.
        chapters.performItemClick(chapters.getChildAt(0), 0, chapters.getItemIdAtPosition(0));
        DishanServed reader = open(shadowOf(app).getNextStartedActivity());

        ListView list = reader.findViewById(android.R.id.list);
        // The adapter reports ten rows for this chapter. The search test depends on the same
        // count.
        assertEquals(10, list.getCount());
        assertEquals("The Creation", text(row(reader, 0), R.id.header));
        assertEquals("In the beginning God created the heaven and the earth.", text(row(reader, 0), R.id.qparadOintme));
        assertTrue(text(row(reader, 0), R.id.comment).contains("maker of everything"));
        // A trailing newline would leave blank lines under the commentary, so the text must end
        // without one.
        assertFalse("no blank lines after the commentary", text(row(reader, 0), R.id.comment).endsWith("\n"));
        // A verse without commentary hides the view completely (GONE) and does not just leave it
        // empty.
        assertEquals(View.GONE, row(reader, 1).findViewById(R.id.comment).getVisibility());
        AppStartTest.screenshot(reader, "Reader-Genesis-1");

        // the commentary and number buttons hide them, and the choice is kept
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.numbers).performClick();
        // Rows are read again only after the list has children once more, since the toggles can
        // replace the row views.
        settle(() -> list.getChildCount() > 0);
        assertEquals(View.GONE, row(reader, 0).findViewById(R.id.comment).getVisibility());
        // The number view becomes INVISIBLE, while the commentary becomes GONE.
        assertEquals(View.INVISIBLE, row(reader, 0).findViewById(R.id.zmorninCaesar).getVisibility());
        // The default is true, so this passes only when the key was actually stored as false.
        assertFalse(prefs.getBoolean("showComments", true));
        assertFalse(prefs.getBoolean("showNumbers", true));
    }

    @Test
    public void nextAndPreviousCrossBookEnds() throws Exception {
        // each move opens a new reader (Robolectric applies no launch mode, so the manifest is read)
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, DishanServed.class), 0).launchMode);
        // Chapter 4 of 4 in book 39 is the last chapter, so next must cross into book 40, chapter
        // 1.
        DishanServed malachi = open(chapter(39, "Malachi", 4, 4));
        malachi.findViewById(R.id.next).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(40, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals("Matthew", next.getStringExtra("BookName"));
        // Moving also records the chapter, stored as a string, under "last" plus the book name.
        assertEquals("1", prefs.getString("lastMatthew", null));

        // the new chapter offers the rate dialog, until it has been answered
        DishanServed matthew = open(next);
        // The rate prompt is an AppCompat AlertDialog, so it is cast to that class rather than to
        // the framework AlertDialog used by the note editor.
        androidx.appcompat.app.AlertDialog rate = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the work posted by the click. Only after that does rateMeNow hold 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("rateMeNow", 0));

        // a right swipe goes back to the last chapter of the previous book, and taps no verse
        swipe(matthew.findViewById(android.R.id.list), 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(39, back.getIntExtra("Book", 0));
        assertEquals(4, back.getIntExtra("Chap", 0));
        // The intent back carries the previous book's chapter count, so Malachi reopens knowing it
        // has 4 chapters.
        assertEquals(4, back.getIntExtra("ChapQuant", 0));
        open(back);
        // Reopening a chapter shows no new rate dialog once it has been answered, so the latest
        // dialog is still the one dismissed above.
        assertTrue(ShadowDialog.getLatestDialog() == rate);

        // nothing before Genesis 1 or after Revelation 22
        open(chapter(1, "Genesis", 1, 50)).findViewById(R.id.prev).performClick();
        open(chapter(66, "Revelation", 22, 22)).findViewById(R.id.next).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void colourSheetMarksAndFavouritesTheVerse() throws Exception {
        DishanServed reader = open(chapter(1, "Genesis", 1, 50));
        ListView list = reader.findViewById(android.R.id.list);
        // The row id comes from the adapter, so performItemClick reports the same id a real tap on
        // row 2 would.
        long id = list.getItemIdAtPosition(2);
        list.performItemClick(row(reader, 2), 2, id);
        // The tap opens a bottom sheet. sheetClick waits until it shows, and this button must add
        // one row to the favourites list.
        sheetClick(R.id.iarmyJudahs);
        assertEquals(1, listed("favs"));

        list.performItemClick(row(reader, 2), 2, id);
        sheetClick(R.id.blue);
        assertEquals(1, listed("high"));
        int blue = ContextCompat.getColor(app, R.color.SoftBlue);
        // The background is cast to ColorDrawable. Any other drawable throws a ClassCastException,
        // which ends the wait at once and fails the test.
        settle(() -> ((ColorDrawable) row(reader, 2).getBackground()).getColor() == blue);

        // a tap on a marked verse clears the mark
        list.performItemClick(row(reader, 2), 2, id);
        assertEquals(0, listed("high"));
    }

    @Test
    public void longPressMenuFavouriteNoteAndShareAsImage() throws Exception {
        // The controller is kept so the intent the note editor starts can later be delivered to
        // this same reader.
        ActivityController<DishanServed> controller = Robolectric.buildActivity(DishanServed.class, chapter(43, "John", 1, 21)).setup();
        DishanServed reader = controller.get();
        ListView list = reader.findViewById(android.R.id.list);
        settle(() -> list.getChildCount() > 0);

        // Each call passes a RoboMenuItem with position 0's menu info, as a long press would. Two
        // calls show that the favourite toggles: 1 row, then 0.
        reader.onContextItemSelected(item(reader, R.id.fav, 0));
        assertEquals(1, listed("favs"));
        reader.onContextItemSelected(item(reader, R.id.fav, 0));
        assertEquals(0, listed("favs"));

        reader.onContextItemSelected(item(reader, R.id.note, 0));
        // The note editor is a framework AlertDialog. Its EditText is found by walking the
        // dialog's views.
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        find(editor.getWindow().getDecorView(), EditText.class).setText("Word and light");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(app).getNextStartedActivity();
        // Saving starts a reader intent with From set to 1. The test expects that intent to reach
        // the reader already open.
        assertEquals(1, back.getIntExtra("From", 0));
        // its own flag hands it to the reader on top, not the manifest
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // newIntent hands the intent to the existing activity, as FLAG_ACTIVITY_SINGLE_TOP does
        // for the activity on top.
        controller.newIntent(back);
        View decor = reader.getWindow().getDecorView();
        // The snackbar is checked for both presence and text, since it can be found before its
        // message is set.
        settle(() -> decor.findViewById(SNACKBAR) != null && app.getString(R.string.wobservAbiath).equals(text(decor, SNACKBAR)));
        settle(() -> row(reader, 0).findViewById(R.id.note).isShown() && "Word and light".equals(text(row(reader, 0), R.id.note)));
        assertEquals(1, listed("nots"));

        // The item with id 7777 is checked only by its effect: the first clip item must then hold
        // the note text.
        reader.onContextItemSelected(item(reader, 7777, 0));
        assertEquals("Word and light", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        reader.onContextItemSelected(item(reader, R.id.share_as_img, 0));
        Intent picture = shadowOf(app).getNextStartedActivity();
        assertEquals(RevereKingdo.class.getName(), picture.getComponent().getClassName());
        // Position 0 is sent as v_number 1, so verse numbers in the intent start at 1.
        assertEquals(1, picture.getIntExtra("v_number", 0));
    }

    @Test
    public void searchNarrowsTheChapter() throws Exception {
        DishanServed reader = open(chapter(1, "Genesis", 1, 50));
        ListView list = reader.findViewById(android.R.id.list);
        // The query listener is called directly, without a SearchView.
        reader.onQueryTextChange("light");
        settle(() -> list.getCount() == 3);
        // "No verses found" lies beneath the list, under the first found row
        View empty = reader.findViewById(android.R.id.empty);
        ViewGroup frame = (ViewGroup) list.getParent();
        // The empty view comes before the list in the same frame, so the list is drawn over it.
        assertTrue(frame.indexOfChild(empty) < frame.indexOfChild(list));
        // The empty view's bottom must not reach below the first row's bottom, so the message
        // stays hidden behind that row.
        assertTrue(empty.getBottom() <= list.getTop() + row(reader, 0).getBottom());
        // After the one-letter query the list must show all ten rows again.
        reader.onQueryTextChange("l");
        settle(() -> list.getCount() == 10);
        reader.onQueryTextChange("day");
        // The second of the two matches shows "8", so the number view keeps the verse's own number
        // rather than its place in the filtered list.
        settle(() -> list.getCount() == 2 && "8".equals(text(row(reader, 1), R.id.zmorninCaesar)));
    }

    @Test
    public void pickersStoreTheirChoiceAndReopenTheReader() throws Exception {
        DishanServed reader = open(chapter(19, "Psalms", 23, 150));
        reader.findViewById(R.id.text).performClick();
        // Choosing item 3 stores index 3, finishes this reader and starts a new one on the same
        // chapter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, prefs.getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(23, again.getIntExtra("Chap", 0));
        DishanServed reopened = open(again);
        // Font index 3 is expected to give a fontScale of 1.3 in the new reader's configuration.
        assertEquals(1.3f, reopened.getResources().getConfiguration().fontScale, 0.001f);

        // the title opens the chapter picker
        ((View) reopened.findViewById(R.id.umillionHeath)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), GridView.class);
        // Grid position 2 is chapter 3. It is stored as "3" under lastPsalms, and the started
        // intent carries Chap 3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("3", prefs.getString("lastPsalms", null));
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void tenthBackPressAsksBeforeLeaving() throws Exception {
        // The count is static, so values from earlier tests in the same process would shift which
        // press is the tenth. It is reset first.
        AbundaHolines.backPressCount = 0;
        // Nine readers, each backed out once, raise the count to 9 and finish normally.
        for (int i = 0; i < 9; i++) open(chapter(1, "Genesis", 1, 50)).onBackPressed();
        DishanServed reader = open(chapter(1, "Genesis", 1, 50));
        reader.onBackPressed();
        // The tenth press does not finish the reader. It shows a dialog, and pressing its "no"
        // button both finishes the reader and sets the count back to 0.
        assertFalse(reader.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(0, AbundaHolines.backPressCount);
    }

    @Test
    public void adChainEndsInTheWebBannerUnlessPurchased() throws Exception {
        // natives is set before the reader opens, since the reader reads its ad settings when it
        // is created.
        prefs.edit().putInt("natives", 1).apply();
        DishanServed reader = open(chapter(1, "Genesis", 1, 50));
        WebView banner = reader.findViewById(R.id.uakvmfJehos);
        // The banner loads its page only after the earlier steps have run, so the test waits for a
        // URL to appear.
        settle(() -> shadowOf(banner).getLastLoadedUrl() != null);
        assertEquals("http://localhost:8765/a/bible.commentary.offline.banner.html", shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());

        prefs.edit().putBoolean("isPurchased", true).apply();
        DishanServed paid = open(chapter(1, "Genesis", 1, 50));
        // Two seconds pass with nothing loaded. With isPurchased set, the ad chain never reaches
        // the web view and its container stays GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf((WebView) paid.findViewById(R.id.uakvmfJehos)).getLastLoadedUrl());
        assertEquals(View.GONE, paid.findViewById(R.id.jcntUttermo).getVisibility());
    }

    /**
     * The reader takes these four extras. ChapQuant is the book's chapter count, used by the prev
     * and next checks.
     */
    private static Intent chapter(int book, String name, int chapter, int count) {
        return new Intent(RuntimeEnvironment.getApplication(), DishanServed.class).putExtra("Book", book)
                .putExtra("Chap", chapter).putExtra("ChapQuant", count).putExtra("BookName", name);
    }

    private DishanServed open(Intent intent) throws Exception {
        // The target class is checked first, so an intent aimed at another screen fails here
        // rather than being built as a reader. An intent with no component throws instead.
        assertEquals(DishanServed.class.getName(), intent.getComponent().getClassName());
        DishanServed reader = Robolectric.buildActivity(DishanServed.class, intent).setup().get();
        ListView list = reader.findViewById(android.R.id.list);
        settle(() -> list.getChildCount() > 0);
        return reader;
    }

    /**
     * The loop runs at most 100 rounds. Each sleeps 20 ms of real time for background threads,
     * then advances the fake main-looper clock by 400 ms. The longest wait is therefore about 2 s
     * of real time and 40 s of looper time. The condition is checked once more at the end, so a
     * timeout fails with its message.
     */
    private static void settle(Condition condition) throws Exception {
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        assertTrue("condition reached", condition.holds());
    }

    /**
     * holds may throw, so conditions can call helpers that declare Exception.
     */
    private interface Condition { boolean holds() throws Exception; }

    private static View row(DishanServed reader, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        // A ListView has children only for the rows on screen. For example, position 5 with first
        // visible position 3 is child 2. A position off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void sheetClick(int id) throws Exception {
        settle(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    // what the favourites, notes and marked lists read through the app's provider
    private int listed(String list) {
        // try-with-resources closes the cursor. A null projection asks for all columns, though
        // only the count is used.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://bible.commentary.offline/" + list), null, null, null, null)) {
            return c.getCount();
        }
    }

    private static MenuItem item(DishanServed reader, int id, int position) {
        ListView list = reader.findViewById(android.R.id.list);
        // This builds the same AdapterContextMenuInfo a real long press on this row would give.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(reader, position), position, list.getItemIdAtPosition(position));
        // RoboMenuItem supplies no menu info by itself, so getMenuInfo is overridden to return the
        // row's info.
        return new RoboMenuItem(id) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        };
    }

    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and are spaced 20 ms apart, so the gesture is
        // read as a quick horizontal fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and checks the view before its children. It returns the first
        // match, or null if none is found.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
