/*
 * Reuses the favourites screen and changes only its two hooks: the list comes from the highlights
 * URI held by RemembeBrought, and the title comes from R.string.marked_title.
 */
package bible.commentary.offline.rebelldamsel;

import android.net.Uri;

import bible.commentary.offline.R;
import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.RemembeBrought;

/**
 * The marked-verses list: the favourites screen over the verses with a colour mark.
 */
public class IniquiChildre extends FavoritesActivity {

    @Override
    protected Uri listUri() {
        return RemembeBrought.getInstance().highlightsUri;
    }

    @Override
    protected int titleRes() {
        return R.string.marked_title;
    }
}
