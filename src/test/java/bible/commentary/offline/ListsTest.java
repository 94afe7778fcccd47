/*
 * Robolectric tests of the favourites, marked and notes lists, whose rows are seeded through the
 * shared VerseRepository and then shown by FavoritesActivity, IniquiChildre and WitneCommune. The
 * static helpers work together: rows polls until the background loader has filled the list (one
 * header plus the expected rows), openMenu taps a row's menu button and returns the dialog's item
 * list, and rowMenu picks one item from it by id. shows searches a view tree for visible text, for
 * checking titles and empty-list messages. Repository changes made in a test are what the screens
 * later load, so the order of seeding, opening and checking matters.
 */
package bible.commentary.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.rebelldamsel.IniquiChildre;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import bible.commentary.offline.rebelldamsel.WitneCommune;
import database.VerseRepository;

/** Favourites, notes and marked verses. Verse _id = book * 1000000 + chapter * 1000 + verse. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The repository is obtained for the test application, and the screens under test read the
     * same data.
     */
    private final VerseRepository repo = VerseRepository.getInstance(app);

    static void idle() throws Exception {
        // The sleep gives the background loader time to work, and the idle then delivers anything
        // it posted to the main thread.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list (header + rows) once the loader has delivered the given number of rows. */
    static ListView rows(Activity a, int count) throws Exception {
        ListView list = a.findViewById(R.id.brezcoWicke);
        // The expected list count is one more than the row count because position 0 is a header.
        // The loop stops after 100 rounds, and the assert then fails with the real count.
        for (int i = 0; i < 100 && list.getCount() != count + 1; i++) idle();
        // One more idle after the count is reached lets the delivered rows be bound and laid out.
        idle();
        assertEquals(count + 1, list.getCount());
        return list;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static boolean shows(View v, String text) {
        // contentEquals compares characters, so styled text still matches; a matching view counts
        // only when it is actually shown.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the row's menu button; returns the items of the context menu shown. */
    static ListView openMenu(View row) throws Exception {
        row.findViewById(R.id.menuButton).performClick();
        idle();
        // The row menu is shown as an AlertDialog whose list adapter holds MenuItem objects.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Picks the item from the row's context menu. */
    static void rowMenu(ListView list, int row, int itemId) throws Exception {
        ListView items = openMenu(list.getChildAt(row));
        int i = 0;
        while (((MenuItem) items.getAdapter().getItem(i)).getItemId() != itemId) i++;
        // A null view and id 0 are enough, because only the position selects the item.
        items.performItemClick(null, i, 0);
        idle();
    }

    @Test
    public void aFavouriteIsListedOpensTheReaderAndLeavesWhenRemoved() throws Exception {
        // By the id rule above, 1001001 is book 1, chapter 1, verse 1 (1*1000000 + 1*1000 + 1);
        // true means it was added.
        assertTrue(repo.toggleFavorite("1001001"));
        Activity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = rows(fav, 1);
        // Child 0 is the header, so the first favourite is child 1.
        View row = list.getChildAt(1);
        assertEquals("Genesis 1: 1", text(row, R.id.bookName) + " " + text(row, R.id.mbrizsSelfsam) + " " + text(row, R.id.lhorsemLived));
        assertTrue(text(row, R.id.qparadOintme).startsWith("In the beginning God"));
        assertTrue(row.findViewById(R.id.noteView).isShown());

        row.performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(".rebelldamsel.DishanServed", reader.getComponent().getShortClassName());
        // The extras name the book, chapter and verse; 50 is the chapter count expected for that
        // book.
        assertEquals("1 1 1 50", reader.getIntExtra("Book", 0) + " " + reader.getIntExtra("Chap", 0) + " "
                + reader.getIntExtra("Ver", 0) + " " + reader.getIntExtra("ChapQuant", 0));

        shadowOf(fav).clickMenuItem(R.id.menu_notes);
        assertEquals(WitneCommune.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(fav).clickMenuItem(R.id.menu_high);
        assertEquals(IniquiChildre.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Choosing the fav item removes the favourite, so the list empties and the empty-list text
        // appears.
        rowMenu(list, 1, R.id.fav);
        rows(fav, 0);
        assertTrue(shows(fav.getWindow().getDecorView(), fav.getString(R.string.pturninQeky)));
        assertFalse(repo.isBookmarked("1001001"));
    }

    @Test
    public void aRowScrolledOntoAnotherVerseKeepsNoNoteOfTheFirst() throws Exception {
        // Ten favourites, verses 1001001 to 1001010, so the list is long enough to scroll and
        // recycle rows.
        for (int verse = 1; verse <= 10; verse++) repo.toggleFavorite(String.valueOf(1001000 + verse));
        repo.saveNote(1001001, "Light first");
        Activity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = rows(fav, 10);
        View noted = list.getChildAt(1);
        assertEquals("Light first", text(noted, R.id.titleView));
        // Scrolling 40 px at a time, at most 50 times, stops once the first row's view has been
        // reused for a later position and is visible.
        for (int i = 0; i < 50 && (list.getPositionForView(noted) == 1 || !noted.isShown()); i++) list.scrollListBy(40);
        assertTrue(list.getPositionForView(noted) > 1);
        // A reused row must clear the old note, or verse 1's note would appear beside another
        // verse.
        assertEquals("", text(noted, R.id.titleView));
        // its menu offers to write a note, and no copy of one
        ListView items = openMenu(noted);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            // No item may match the note-copy action, either by id or by title.
            assertNotEquals(7777, item.getItemId());
            assertNotEquals(fav.getString(R.string.pvjptdGpofv), item.getTitle().toString());
        }
    }

    @Test
    public void aColourFromTheFavouritesSheetFillsTheMarkedListAndClearingItEmptiesIt() throws Exception {
        repo.toggleFavorite("1001001");
        repo.toggleFavorite("1001003");
        Activity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // Row 2 is the second favourite, 1001003, so it is coloured pink; the marked list later
        // shows its verse as "3".
        rowMenu(rows(fav, 2), 2, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.pink).performClick();
        // a label in the sheet does what its icon does: "Share as image" opens the verse picture
        rowMenu(rows(fav, 2), 1, R.id.mark);
        // The label is clicked rather than the icon, to check that both start the same activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_img).performClick();
        assertEquals(RevereKingdo.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Activity marked = Robolectric.buildActivity(IniquiChildre.class).setup().get();
        ListView list = rows(marked, 1);
        assertTrue(shows(marked.getWindow().getDecorView(), marked.getString(R.string.marked_title)));
        assertEquals("3", text(list.getChildAt(1), R.id.lhorsemLived));
        // The row background must be exactly the colour that AppHelper gives for "SoftPink".
        assertEquals(AppHelper.INSTANCE.getColorValue(app, "SoftPink"), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        // Choosing mark again on a marked row clears it, so the marked list empties.
        rowMenu(list, 1, R.id.mark);
        rows(marked, 0);
    }

    @Test
    public void aNoteWrittenFromAListShowsInTheNotesListAndTheReaderData() throws Exception {
        repo.toggleFavorite("1001001");
        repo.toggleFavorite("1001002");
        Activity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        rowMenu(rows(fav, 2), 2, R.id.note);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) editor.findViewById(android.R.id.custom)).getChildAt(0)).setText("Formless and void");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The note is stored for book 1, chapter 1, verse 2, the verse of row 2.
        assertEquals("Formless and void", repo.getVerseNote(repo.getBookIndex(1), 1, 2));

        Activity notes = Robolectric.buildActivity(WitneCommune.class).setup().get();
        View row = rows(notes, 1).getChildAt(1);
        assertTrue(shows(notes.getWindow().getDecorView(), notes.getString(R.string.notes_title)));
        assertEquals("2", text(row, R.id.lhorsemLived));
        assertEquals("Formless and void", text(row, R.id.titleView));
        // shown with its own verse, below the verse text
        assertTrue(row.findViewById(R.id.titleView).getTop() > row.findViewById(R.id.qparadOintme).getTop());
    }
}
