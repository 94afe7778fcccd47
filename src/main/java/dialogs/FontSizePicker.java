/*
 * Lists ten sizes in a single-choice dialog, stores the picked index and restarts the reader so
 * the new size is used. Like the other pickers, it keeps one dialog in a shared INSTANCE, and
 * release dismisses it.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.AppHelper;

/**
 * Text size choice. The stored int "fontSize" n gives the scale "1."+n, so only 0 to 9 are
 * offered (1.0x to 1.9x). After a choice the reader reopens with the same extras so the new
 * scale applies.
 */
public class FontSizePicker {

    public static final FontSizePicker INSTANCE = new FontSizePicker();

    private AlertDialog dialog;

    private FontSizePicker() {
    }

    public void show(final Context context, final int verse, final int bookId, final int chapter, final int chapterCount,
                     final String bookName, final int dailyMode) {
        release();
        String[] sizes = new String[10];
        for (int i = 0; i < 10; i++) {
            // Index i is labelled (100 + 10i)%, so index 3 is "130%", and 3 is also the number
            // that gets stored.
            sizes[i] = (100 + i * 10) + "%";
        }
        // The default comes from a string resource parsed as an int; a non-numeric value there
        // would throw here.
        int current = AppHelper.INSTANCE.getPreferences(context).getInt("fontSize",
                Integer.parseInt(context.getString(R.string.rfalseWdzso)));
        // A stored value past the ten items checks none of them, because -1 means no selection.
        if (current > 9) {
            current = -1;
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.font_size_title)
                .setSingleChoiceItems(sizes, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        release();
                        // which is the item index, 0 to 9, written as the new fontSize before the
                        // reader restarts.
                        AppHelper.INSTANCE.getPreferences(context).edit().putInt("fontSize", which).apply();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                        // The same verse, chapter and dailyMode are passed back, so the reader
                        // reopens where it was.
                        AppHelper.INSTANCE.openChapter(context, bookName, chapter, bookId, verse, chapterCount, dailyMode);
                    }
                })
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
