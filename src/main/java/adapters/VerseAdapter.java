/*
 * Cursor adapter for the verses of one chapter that caches each row's child views in a ViewHolder
 * tag when the row is inflated. SimpleCursorAdapter still binds the from columns to the to views.
 * The holder lets other code reach a row's number, text, comment, note, header and icon views
 * without repeated findViewById calls.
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
 * Row adapter of the chapter reader. Each row carries a ViewHolder as its tag. Filtering goes
 * through SimpleCursorAdapter's filter and the caller's FilterQueryProvider.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // super.newView inflates the layout given to the constructor, and any id that layout lacks
        // leaves its holder field null.
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.number = view.findViewById(R.id.zmorninCaesar);
        holder.text = view.findViewById(R.id.qparadOintme);
        holder.comment = view.findViewById(R.id.comment);
        holder.note = view.findViewById(R.id.note);
        holder.header = view.findViewById(R.id.header);
        holder.favIcon = view.findViewById(R.id.favIcon);
        holder.shareIcon = view.findViewById(R.id.shareIcon);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView text;
        public TextView number;
        public TextView comment;
        public TextView note;
        public TextView header;
        public ImageView favIcon;
        public ImageView shareIcon;
    }
}
