/*
 * Serves read-only Bible data through a content provider. Paths under the authority
 * bible.commentary.offline map to codes, and query turns each code into a VerseRepository call
 * that returns a Cursor. Insert, update, delete and getType do nothing. The repository is fetched
 * in onCreate and opened on the first query that finds it closed. The old and new book lists split
 * at a count read from a string resource on every query.
 */
package bible.commentary.offline.bzisjguilt;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.R;

import database.VerseRepository;

public class RemembeBrought extends ContentProvider {
    /**
     * Overwritten at the start of every query, so other code reading it sees the value from the
     * most recent query.
     */
    public static int oldTestamentBookCount = 0;
    private static RemembeBrought instance;
    public final Uri booksUri = Uri.parse("content://bible.commentary.offline/books");
    public final Uri chaptersUri = Uri.parse("content://bible.commentary.offline/chaps");
    public final Uri versesUri = Uri.parse("content://bible.commentary.offline/vers");
    public final Uri favoritesUri = Uri.parse("content://bible.commentary.offline/favs");
    public final Uri notesUri = Uri.parse("content://bible.commentary.offline/nots");
    public final Uri highlightsUri = Uri.parse("content://bible.commentary.offline/high");
    public final Uri booksOldUri = Uri.parse("content://bible.commentary.offline/books_old");
    public final Uri booksNewUri = Uri.parse("content://bible.commentary.offline/books_new");
    private final UriMatcher uriMatcher;
    VerseRepository database;

    public RemembeBrought() {
        // Codes: 1 books, 2 chaps, 3 vers, 4 favs, 5 nots, 6 books_old, 7 books_new, 8 high.
        // Unmatched paths get NO_MATCH (-1), which no case in query handles.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("bible.commentary.offline", "books", 1);
        uriMatcher.addURI("bible.commentary.offline", "chaps", 2);
        uriMatcher.addURI("bible.commentary.offline", "vers", 3);
        uriMatcher.addURI("bible.commentary.offline", "favs", 4);
        uriMatcher.addURI("bible.commentary.offline", "nots", 5);
        uriMatcher.addURI("bible.commentary.offline", "high", 8);
        uriMatcher.addURI("bible.commentary.offline", "books_old", 6);
        uriMatcher.addURI("bible.commentary.offline", "books_new", 7);
    }

    /**
     * Builds the shared instance on first call under the class lock, so concurrent callers get the
     * same object.
     */
    public static synchronized RemembeBrought getInstance() {
        if (instance == null) {
            instance = new RemembeBrought();
        }

        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only fetches the repository; the database itself is opened on demand in query.
        database = VerseRepository.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);
        oldTestamentBookCount = Integer.parseInt(AbundaHolines.getAppContext().getString(R.string.gohntyMdtre));

        //open database only when it is closed
        if (database != null) {
            if (!database.isOpen()) {
                database.open();
            }
        }

        if (database != null) {
            switch (uriType) {
                case 1:
                    // The full book list uses the same getBooks call, with bounds 0 and 100.
                    return database.getBooks(0, 100);

                // Chapters and verses pass ids through standard query arguments. sortOrder holds
                // the book id and, for verses, selection holds the chapter id. Both are parsed as
                // ints, so a null or non-numeric string throws NumberFormatException. projection
                // and selectionArgs are ignored.
                case 2: {
                    int bookId = Integer.parseInt(sortOrder);
                    return database.getChapters(bookId);
                }

                case 3: {
                    int chapterId = Integer.parseInt(selection);
                    int bookId = Integer.parseInt(sortOrder);
                    return database.getVerses(bookId, chapterId);
                }

                case 4:
                    return database.getFavorites();

                case 5:
                    return database.getNotes();

                case 8:
                    return database.getHighlights();

                // With a count of N, books_old calls getBooks(0, N) and books_new calls getBooks(N
                // + 1, 100); for N = 10 these are (0, 10) and (11, 100).
                case 6:
                    return database.getBooks(0, oldTestamentBookCount);

                case 7:
                    return database.getBooks(oldTestamentBookCount + 1, 100);
            }
            // An unmatched URI returns null, and so does any query made while the repository field
            // is null.
            return null;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
