/*
 * Builds cursor-backed rows whose tag is a ViewHolder, so later binding code can reach the text
 * view without searching the row again. newView lets SimpleCursorAdapter inflate the row as usual
 * and then attaches the holder. Column binding is inherited unchanged.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * SimpleCursorAdapter whose rows carry a ViewHolder as their tag. The holder's textView is the
 * view bound to the first column.
 */
public class HolderCursorAdapter extends SimpleCursorAdapter {

    private final int textViewId;

    public HolderCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        // Only the first target id is kept, and an empty to array throws here.
        textViewId = to[0];
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.textView = view.findViewById(textViewId);
        view.setTag(holder);
        return view;
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
