/*
 * Shows one book's chapters as a five-column grid in a dialog, and turns a tap into a saved
 * preference plus a fresh reader. The single INSTANCE holds at most one dialog: both show and the
 * tap call release first, so a second show replaces the first dialog. The dialog is built on the
 * given Context, and release is the way to dismiss it when that screen goes away.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import bible.commentary.offline.bzisjguilt.AppHelper;

/**
 * Grid of the chapter numbers of one book. A tap saves the chapter as the book's last one and
 * opens the reader there.
 */
public class ChapterPicker {

    public static final ChapterPicker INSTANCE = new ChapterPicker();

    private AlertDialog dialog;

    private ChapterPicker() {
    }

    public void show(final Context context, final int bookId, final int chapterCount, final String bookName) {
        release();
        // The labels run from 1 to chapterCount, so 50 gives "1" to "50" and 0 gives an empty
        // grid.
        String[] chapters = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            chapters[i] = String.valueOf(i + 1);
        }

        GridView grid = new GridView(context);
        grid.setNumColumns(5);
        int padding = AppHelper.INSTANCE.dpToPx(context, 12);
        grid.setPadding(padding, padding, padding, padding);
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, chapters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) super.getView(position, convertView, parent);
                // Centres the number inside the stock single-line list cell.
                cell.setGravity(Gravity.CENTER);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are 0-based: the third cell, position 2, is chapter 3.
                int chapter = position + 1;
                release();
                // The key is "last" plus the book name, e.g. "lastGenesis" = "3", stored as a
                // string.
                AppHelper.INSTANCE.getPreferences(context).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                // The old reader finishes first, so the new one at the chosen chapter takes its
                // place on the back stack.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                // The reader is started with the chapter count carried over, so it does not have
                // to look it up again.
                AppHelper.INSTANCE.openChapter(context, bookName, chapter, bookId, 0, chapterCount, 0);
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setTitle(bookName)
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
