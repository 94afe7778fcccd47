/*
 * Wraps one SQLite database per application behind a singleton. Every public query goes through
 * db(), which reopens the connection if it was closed, so callers never open it themselves. The
 * first open runs the SQL script from assets to create and fill the tables, and every open records
 * the book count in preferences. Reads return either live Cursors that the caller must close, or
 * single values and five-field verse lists that are read and closed here. Verses are addressed by
 * _id, or by book id, chapter and number; header, commentary and note lookups use the book's
 * book_index instead.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The app's SQLite data: books, verses (with mark, bis and fav flags), headers, commentary and the
 * user's notes. Created on first open from assets/bible.sql.
 */
public class VerseRepository {
    private static final String DB_NAME = "bible.db";
    private static final int DB_VERSION = 1;
    /**
     * Column list for the list screens; it needs the verses table aliased as v, which every query
     * using it provides.
     */
    private static final String VERSE_COLUMNS = "v._id, v.texto, v.numero, v.capitulo, v.mark, v.libro";
    /**
     * Shared base of getVerses and searchVerses; it has no ORDER BY, so each caller can add its
     * own filter before ordering.
     */
    private static final String CHAPTER_VERSES = "SELECT _id, libro, capitulo, numero, texto, mark, bis FROM verses"
            + " WHERE libro = ? AND capitulo = ?";
    private static VerseRepository instance;
    private final Context context;
    private final Helper helper;
    /**
     * Null until the first open; db() reopens it on demand.
     */
    private SQLiteDatabase database;

    private VerseRepository(Context context) {
        this.context = context.getApplicationContext();
        helper = new Helper(this.context);
        // Because the constructor opens the database, the first getInstance call may create the
        // database from assets on the calling thread.
        open();
    }

    // one repository per application (a test host starts a new application for each test)
    public static synchronized VerseRepository getInstance(Context context) {
        // This is a reference comparison: any other Application object replaces the cached
        // instance, and with it the helper and connection.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new VerseRepository(context);
        }
        return instance;
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    public synchronized void open() {
        if (!isOpen()) {
            // getWritableDatabase creates the file and runs Helper.onCreate on first use, then
            // runs Helper.onOpen on every open.
            database = helper.getWritableDatabase();
        }
    }

    /** Makes sure the database is usable again, for callers that may run in a fresh process. */
    public void refresh() {
        open();
    }

    private SQLiteDatabase db() {
        // Reopening here is why queries keep working after something else closed the connection.
        open();
        return database;
    }

    public Cursor getBooks(int fromId, int toId) {
        // The range on _id is inclusive, so getBooks(1, 66) returns books 1 through 66 in order.
        return db().rawQuery("SELECT _id, nombre, book_index, chapters FROM books WHERE _id BETWEEN ? AND ? ORDER BY _id",
                args(fromId, toId));
    }

    /** One row per chapter 1..chapters of the book, whether or not the sample has verses for it. */
    public Cursor getChapters(int bookId) {
        // ?1 is one numbered parameter used twice, so only bookId is bound. For chapters = 3 the
        // anchor yields 1 and the recursive step adds 2 and 3, stopping once n reaches 3. A book
        // with 0 chapters, or an unknown id, makes the anchor's WHERE false or NULL, so the cursor
        // is empty. _id is set to the chapter number for adapters that need an _id column.
        return db().rawQuery("WITH RECURSIVE ch(n) AS (SELECT 1 WHERE (SELECT chapters FROM books WHERE _id = ?1) > 0"
                + " UNION ALL SELECT n + 1 FROM ch WHERE n < (SELECT chapters FROM books WHERE _id = ?1))"
                + " SELECT n AS _id, n AS capitulo FROM ch ORDER BY n", args(bookId));
    }

    public Cursor getVerses(int bookId, int chapter) {
        // Returns _id, libro, capitulo, numero, texto, mark and bis, ordered by verse number
        // within the chapter.
        return db().rawQuery(CHAPTER_VERSES + " ORDER BY numero", args(bookId, chapter));
    }

    public Cursor searchVerses(int bookId, int chapter, String query) {
        // The query is wrapped in % on both sides and bound as an argument. A % or _ typed by the
        // user still acts as a LIKE wildcard, and an empty query matches every verse of the
        // chapter whose texto is not NULL.
        return db().rawQuery(CHAPTER_VERSES + " AND texto LIKE ? ORDER BY numero",
                new String[]{String.valueOf(bookId), String.valueOf(chapter), "%" + query + "%"});
    }

    public Cursor getFavorites() {
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses v WHERE v.fav = 1 ORDER BY v._id", null);
    }

    public Cursor getNotes() {
        // This is an inner join, so a note whose verse_id matches no verse is not listed; the note
        // text comes back as column nota beside the verse columns.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + ", n.texto AS nota FROM notes n"
                + " JOIN verses v ON v._id = n.verse_id ORDER BY v._id", null);
    }

    public Cursor getHighlights() {
        // Any nonzero mark counts, so every colour value appears in this list.
        return db().rawQuery("SELECT " + VERSE_COLUMNS + " FROM verses v WHERE v.mark <> 0 ORDER BY v._id", null);
    }

    public int getChapterCount(int bookId) {
        // getString on the integer column gives its decimal text; a missing book yields null and
        // therefore 0.
        String count = queryString("SELECT chapters FROM books WHERE _id = ?", args(bookId));
        return count == null ? 0 : Integer.parseInt(count);
    }

    public String getBookName(int bookId) {
        String name = queryString("SELECT nombre FROM books WHERE _id = ?", args(bookId));
        return name == null ? "" : name;
    }

    /** The 0-based index that keys headers, commentary and the note lookup; -1 for an unknown book. */
    public int getBookIndex(int bookId) {
        String index = queryString("SELECT book_index FROM books WHERE _id = ?", args(bookId));
        return index == null ? -1 : Integer.parseInt(index);
    }

    /** [verse number, book id, chapter, book name, text] of a random verse with text; never empty. */
    public ArrayList<String> getRandomVerse() {
        // ORDER BY RANDOM() LIMIT 1 picks one row from the verses whose text is not empty.
        ArrayList<String> verse = readVerse(db().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto"
                + " FROM verses v JOIN books b ON b._id = v.libro WHERE v.texto <> '' ORDER BY RANDOM() LIMIT 1", null));
        // Reached only when no verse has text. It builds a placeholder for book 1, chapter 1,
        // verse 1 with empty text, keeping the list at five entries.
        if (verse.isEmpty()) {
            verse.add("1");
            verse.add("1");
            verse.add("1");
            verse.add(getBookName(1));
            verse.add("");
        }
        return verse;
    }

    /** The verse of the day in the same layout as getRandomVerse; empty when no verse has text. */
    public ArrayList<String> getDailyVerseData() {
        // The count bounds the offset below, so the OFFSET always lands on an existing row.
        String total = queryString("SELECT COUNT(*) FROM verses WHERE texto <> ''", null);
        int count = total == null ? 0 : Integer.parseInt(total);
        if (count == 0) {
            return new ArrayList<>();
        }
        Calendar today = Calendar.getInstance();
        // The value grows by one each day, so the pick moves one verse per day and wraps at count.
        // For example, if YEAR*366 is 732000 and DAY_OF_YEAR is 45, the value is 732045; with 1000
        // verses the offset is 45, which is the 46th verse with text by _id.
        int day = today.get(Calendar.YEAR) * 366 + today.get(Calendar.DAY_OF_YEAR);
        return readVerse(db().rawQuery("SELECT v.numero, v.libro, v.capitulo, b.nombre, v.texto"
                + " FROM verses v JOIN books b ON b._id = v.libro WHERE v.texto <> ''"
                + " ORDER BY v._id LIMIT 1 OFFSET ?", args(day % count)));
    }

    /** Toggles the favourite flag and returns the new state. */
    public boolean toggleFavorite(String verseId) {
        // 1 - fav flips 0 to 1 and 1 to 0; an unknown id updates nothing, and the read-back then
        // returns false.
        db().execSQL("UPDATE verses SET fav = 1 - fav WHERE _id = ?", new Object[]{verseId});
        return isBookmarked(verseId);
    }

    public boolean isBookmarked(String verseId) {
        // A missing row and a NULL fav both give null, which is not "1", so the result is false.
        return "1".equals(queryString("SELECT fav FROM verses WHERE _id = ?", new String[]{verseId}));
    }

    public boolean setMark(String verseId, int mark) {
        ContentValues values = new ContentValues();
        values.put("mark", mark);
        // True only when a row with that _id was updated; writing mark 0 removes the verse from
        // getHighlights.
        return db().update("verses", values, "_id = ?", new String[]{verseId}) > 0;
    }

    public String getVerseHeader(int bookIndex, int chapter, int verse) {
        // Null when the verse has no header row.
        return queryString("SELECT texto FROM headers WHERE book_index = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    public String getVerseComment(int bookIndex, int chapter, int verse) {
        // Null when there is no commentary for the verse.
        return queryString("SELECT texto FROM comments WHERE book_index = ? AND capitulo = ? AND numero = ?",
                args(bookIndex, chapter, verse));
    }

    public String getVerseNote(int bookIndex, int chapter, int verse) {
        // Joins through verses and books so a note, which is keyed by verse _id, can be found by
        // book_index, chapter and number.
        return queryString("SELECT n.texto FROM notes n JOIN verses v ON v._id = n.verse_id JOIN books b ON b._id = v.libro"
                + " WHERE b.book_index = ? AND v.capitulo = ? AND v.numero = ?", args(bookIndex, chapter, verse));
    }

    public String getNoteByVerseId(int verseId) {
        return queryString("SELECT texto FROM notes WHERE verse_id = ?", args(verseId));
    }

    /** Stores the note of a verse; null or empty text deletes it. */
    public void saveNote(int verseId, String text) {
        SQLiteDatabase db = db();
        // Empty text deletes rather than stores, so getNotes never lists a blank note.
        if (text == null || text.isEmpty()) {
            db.delete("notes", "verse_id = ?", args(verseId));
        } else {
            db.execSQL("INSERT OR REPLACE INTO notes (verse_id, texto) VALUES (?, ?)", new Object[]{verseId, text});
        }
    }

    private static String[] args(int... values) {
        // Converts the int arguments to the strings that rawQuery binds.
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    private String queryString(String sql, String[] selectionArgs) {
        Cursor cursor = db().rawQuery(sql, selectionArgs);
        try {
            // Returns the first column of the first row, or null when there are no rows; the
            // cursor is closed in every case.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static ArrayList<String> readVerse(Cursor cursor) {
        ArrayList<String> verse = new ArrayList<>();
        try {
            // Reads exactly five columns, matching the SELECT lists of getRandomVerse and
            // getDailyVerseData; when there is no row the list stays empty.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 5; i++) {
                    verse.add(cursor.getString(i));
                }
            }
        } finally {
            cursor.close();
        }
        return verse;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        /** Runs assets/bible.sql: "--" lines are skipped, a line ending with ';' ends a statement. */
        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("bible.sql"), "UTF-8"));
                try {
                    StringBuilder statement = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String trimmed = line.trim();
                        // Blank lines and comment lines are dropped before appending, so they
                        // never end up inside a statement.
                        if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                            continue;
                        }
                        // The untrimmed line is kept, so text that spans lines keeps its spacing.
                        statement.append(line).append('\n');
                        // A ';' in the middle of a line does not end the statement, and any text
                        // after the last line ending in ';' is never executed.
                        if (trimmed.endsWith(";")) {
                            db.execSQL(statement.toString());
                            statement.setLength(0);
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                // A missing or unreadable script makes getWritableDatabase throw; FetchTask
                // catches this as a RuntimeException.
                throw new IllegalStateException("Cannot read assets/bible.sql", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Stores the number of books, which the reader uses to stop "next" after the last book. */
        @Override
        public void onOpen(SQLiteDatabase db) {
            // Runs on every open, after onCreate on the first one, so the books table already
            // exists here.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM books", null);
            try {
                if (cursor.moveToFirst()) {
                    context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE)
                            .edit().putInt("bookTotal", cursor.getInt(0)).apply();
                }
            } finally {
                cursor.close();
            }
        }
    }
}
