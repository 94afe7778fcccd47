/*
 * Cursor adapter for verse lists outside the reader that tags each inflated row with a
 * VerseViewHolder. Binding of the from columns is left to SimpleCursorAdapter. The holder only
 * saves later lookups of the verse, chapter and book texts, the note and title views, and the menu
 * and share buttons.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bible.commentary.offline.R;

/**
 * Row adapter of the favourites, notes and marked-verse lists. Each row carries a
 * VerseViewHolder as its tag.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    // Passed by the caller (always 0) and not read by the adapter itself.
    private final int extra;

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int extra) {
        super(context, layout, c, from, to, flags);
        this.extra = extra;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The list recycles inflated rows, so the holder is made only here and stays with the row
        // through every later bind. An id missing from the layout gives a null field.
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = view.findViewById(R.id.qparadOintme);
        holder.verseNumber = view.findViewById(R.id.lhorsemLived);
        holder.chapterNumber = view.findViewById(R.id.mbrizsSelfsam);
        holder.bookName = view.findViewById(R.id.bookName);
        holder.noteView = view.findViewById(R.id.noteView);
        holder.titleView = view.findViewById(R.id.titleView);
        holder.menuButton = view.findViewById(R.id.menuButton);
        holder.shareButton = view.findViewById(R.id.shareButton);
        view.setTag(holder);
        return view;
    }

    public static class VerseViewHolder {
        public TextView verseNumber;
        public TextView verseText;
        public TextView noteView;
        public TextView titleView;
        public TextView chapterNumber;
        public TextView bookName;
        public ImageView menuButton;
        public ImageView shareButton;
    }
}
