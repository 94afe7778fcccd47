/*
 * Opens a one-field dialog over the note stored for a verse _id and writes any change back through
 * VerseRepository.saveNote. After a save or delete, done refreshes the calling screen: it sends a
 * new intent to the reader, or recreates a list screen. One dialog at a time is kept in the shared
 * INSTANCE, and clear dismisses it.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.rebelldamsel.DishanServed;

import database.VerseRepository;

/**
 * Editor of the user's note for one verse (by verse _id). Mode 0 (reader) hands the result to
 * DishanServed as the extra "From" (1 saved, 2 deleted); mode 1 (lists) recreates the calling
 * Activity so its list reloads.
 */
public class NoteManager {

    public static final NoteManager INSTANCE = new NoteManager();

    private AlertDialog dialog;

    private NoteManager() {
    }

    public void openNote(final Context context, final int verseId, final int mode) {
        clear();
        final VerseRepository repository = VerseRepository.getInstance(context);
        final String note = repository.getNoteByVerseId(verseId);
        final EditText editText = new EditText(context);
        editText.setHint(R.string.note_hint);
        if (note != null) {
            // Only the text before the first '|' is put in the editor; a note without '|' is shown
            // whole.
            editText.setText(note.split("\\|")[0]);
        }
        int padding = AppHelper.INSTANCE.dpToPx(context, 20);
        editText.setPadding(padding, padding, padding, padding);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.note_title)
                .setView(editText)
                .setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text is trimmed, so a note of only spaces counts as empty.
                        String text = editText.getText().toString().trim();
                        // Saving an empty editor when no note exists writes nothing and skips the
                        // refresh.
                        if (text.isEmpty() && note == null) {
                            clear();
                            return;
                        }
                        // Empty text with an existing note is deleted inside saveNote and reports
                        // 2, the same as the delete button.
                        repository.saveNote(verseId, text);
                        done(context, mode, text.isEmpty() ? 2 : 1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (note != null) {
            // The delete button is offered only when a note already exists.
            builder.setNeutralButton(R.string.note_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    repository.saveNote(verseId, null);
                    done(context, mode, 2);
                }
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    public void clear() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void done(Context context, int mode, int from) {
        clear();
        if (mode == 0) {
            // The reader's own extras are kept, so the intent it receives still names its chapter.
            Intent intent = new Intent(context, DishanServed.class);
            if (context instanceof Activity) {
                intent.putExtras(((Activity) context).getIntent());
            } else {
                // A Context that is not an Activity needs NEW_TASK to start an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("From", from);
            // SINGLE_TOP lets a reader that is already on top receive the intent instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            ((Activity) context).recreate();
        }
    }
}
