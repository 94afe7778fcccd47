/*
 * Reuses the favourites screen and changes only its two hooks: the list comes from the notes URI
 * held by RemembeBrought, and the title comes from R.string.notes_title.
 */
package bible.commentary.offline.rebelldamsel;

import android.net.Uri;

import bible.commentary.offline.R;
import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.RemembeBrought;

/**
 * The notes list: the favourites screen over the verses that carry a user note.
 */
public class WitneCommune extends FavoritesActivity {

    @Override
    protected Uri listUri() {
        return RemembeBrought.getInstance().notesUri;
    }

    @Override
    protected int titleRes() {
        return R.string.notes_title;
    }
}
