/*
 * Lists rows from the content URI that listUri() returns and lets the user act on each verse. A
 * CursorLoader with id 112 queries the URI, and onLoadFinished hands the cursor to an inline
 * VerseCursorAdapter subclass behind a non-selectable header row. getView rebuilds each row's
 * text, colors and click listeners. The long-press context menu and the bottom color sheet lead to
 * favorite, mark, note, copy and share actions. showVerseSheet saves the chosen verse in
 * SharedPreferences, and onBottomMenuClick reads it back, because the sheet's click handler
 * receives only the clicked View. Most actions end by restarting loader 112, so the list is
 * re-queried and redrawn.
 */
package bible.commentary.offline.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.RemembeBrought;
import bible.commentary.offline.bzisjguilt.YieldHeark;
import bible.commentary.offline.rebelldamsel.IniquiChildre;
import bible.commentary.offline.rebelldamsel.KadhpGreat;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import bible.commentary.offline.rebelldamsel.WitneCommune;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialogs.NoteManager;
import adapters.VerseCursorAdapter;

/**
 * Serves as its own LoaderCallbacks. Every refresh in this class goes through loader id 112, which
 * is initialised in onCreate and restarted after each change to a favorite or a mark.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Set to true in both note paths, the bottom sheet and the context menu, and never set back to
     * false, so one opened note is enough for onDestroy to run its cleanup.
     */
    private boolean noteAdded;
    private ListView verseList;
    private int fontSize;

    private BottomSheetDialog bottomSheet;

    private RelativeLayout loadingLayout;
    private TextView headerText;
    private AppCompatActivity hostActivity;
    private VerseCursorAdapter.VerseViewHolder viewHolder;
    /**
     * Reassigned to the adapter's current cursor in getView and in onContextItemSelected, so it
     * holds whichever cursor was read last. onDestroy closes it.
     */
    private Cursor c;
    private VerseCursorAdapter adapter;
    /**
     * Resolved in onCreate from the maccuseAoyrv color. Unmarked rows are painted with it, and
     * onCreateContextMenu compares a row's background to it to choose the mark item's title.
     */
    private int defaultBackground;
    /**
     * Holds the "Ver" intent extra. It stays 0 when no extras arrive, and 0 means no scroll is
     * requested.
     */
    private int selectedPosition;
    private ViewGroup rootView;

    /**
     * Passed to the adapter constructor in onCreate together with toViewIds. The two arrays are
     * written in matching order: texto, numero and capitulo next to the text, verse number and
     * chapter view ids.
     */
    String[] fromColumns = new String[]{"texto", "numero", "capitulo"};
    int[] toViewIds = new int[]{R.id.qparadOintme, R.id.lhorsemLived, R.id.mbrizsSelfsam};

    /**
     * Read each time onCreateLoader runs, so a restartLoader(112) re-queries whatever URI this
     * returns. Being protected, it is the hook that lets a subclass list a different set of rows
     * with the same screen.
     */
    protected Uri listUri() {
        return RemembeBrought.getInstance().favoritesUri;
    }

    /**
     * Used twice in onCreate: for the custom action bar title and for the large header row added
     * to the list.
     */
    protected int titleRes() {
        return R.string.xmeanCarnal;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The rows come from listUri(): favorites here, notes or marked verses in the subclasses.
        // getView and the context menu read the "mark" and "libro" columns from each row, so the
        // query has to return them.
        return new androidx.loader.content.CursorLoader(
                appContext,
                listUri(),
                null,
                null,
                null,
                null
        );
    }

    /**
     * swapCursor(null) detaches the adapter from the cursor and hands back the one it held. That
     * returned cursor is closed here so it is not left open after the loader resets.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor delete_cursor = adapter.swapCursor(null);
            if (delete_cursor != null) {
                delete_cursor.close();
            }
        }
    }

    /**
     * Click handler for the views of the bottom color sheet. It works on the verse saved by
     * showVerseSheet, not on the clicked view. A color button calls setMark with that color's
     * code. On a true result it animates from the previous color to the new one, shows a snackbar,
     * refreshes and returns. On a false result it falls through to the end, where the animation
     * runs in reverse. The other buttons favorite, note, copy or share the verse. Every path ends
     * with setSelected(true) on the clicked view and a restart of loader 112.
     */
    public void onBottomMenuClick(View v) {

        // Closes the sheet before any action runs and clears the field, so onPause, onDestroy and
        // the next showVerseSheet find no stale dialog.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Keys written by showVerseSheet. If it has never run, the fallbacks apply: id and verse
        // number "1", empty text and book name, position 0, chapter and book 0, and
        // defaultBackground as the prior color.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("lhorsemLivedber", "1");
        String verseText = prefs.getString("ver_text", "");

        String bookName = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", defaultBackground);
        int chapter = prefs.getInt("ver_capitulo", 0);
        int book = prefs.getInt("ver_id_libro", 0);

        // The stored position is the ListView position from the context menu, which counts the
        // header row as 0. getViewAtPosition therefore receives a list position, not a cursor row.
        View colorView = appHelper.getViewAtPosition(position, verseList);

        // Built before the branches but used only by the share branch. It uses the "Other" format,
        // and the chapter int is turned back into text for buildShareText.
        String shareVerseText = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);
        String colorName;

        final int v_id = v.getId();

        // Each color branch follows the same pattern with its own name. For gray, setMark(verseId,
        // toMarkCode("SoftGray")) is called. If it returns true, the row animates from priorColor
        // to the SoftGray value, and the handler returns after refreshing the list.
        if (v_id == R.id.gray) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftGray"))) {
                colorName = "SoftGray";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            // Reached when setMark returned false. colorName is still set so the shared code after
            // the branches knows which color to animate away from.
            colorName = "SoftGray";
        } else if (v_id == R.id.blue) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftBlue"))) {
                colorName = "SoftBlue";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftBlue";
        } else if (v_id == R.id.pink) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftPink"))) {
                colorName = "SoftPink";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftPink";
        } else if (v_id == R.id.skyblue) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftSkyblue"))) {
                colorName = "SoftSkyblue";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);

                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftSkyblue";
        } else if (v_id == R.id.marineblue) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftMarineblue"))) {
                colorName = "SoftMarineblue";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftMarineblue";
        } else if (v_id == R.id.yellow) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftYellow"))) {
                colorName = "SoftYellow";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftYellow";
        } else if (v_id == R.id.orange) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftOrange"))) {
                colorName = "SoftOrange";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftOrange";
        } else if (v_id == R.id.violet) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftViolet"))) {
                colorName = "SoftViolet";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }

            colorName = "SoftViolet";
        } else if (v_id == R.id.green) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftGreen"))) {
                colorName = "SoftGreen";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }
            colorName = "SoftGreen";
        } else if (v_id == R.id.brown) {
            if (verseRepository.setMark(verseId, appHelper.toMarkCode("SoftBrown"))) {
                colorName = "SoftBrown";
                appHelper.animateBackground(appContext, colorView, priorColor, appHelper.getColorValue(appContext, colorName), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT",3);

                v.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                return;
            }
            colorName = "SoftBrown";
        } else if (v_id == R.id.iarmyJudahs || v_id == R.id.txt_favorites) {
             // The snackbar wording follows the favourite state after the toggle.
             if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Bottom menu", "Favorites");
            // toggleFavorite returns a boolean, and each value selects its own snackbar text. Both
            // views of the button pair, the icon id and txt_favorites, lead here.
            if (verseRepository.toggleFavorite(verseId)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.vsomewhaZorathi)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rcyrusSocuq)), "SHORT",1);
            }

            v.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return;
        } else if (v_id == R.id.vfepbEbvyx || v_id == R.id.txt_note) {
             if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Bottom menu", "Notes");
            // verseId must hold a decimal integer, otherwise parseInt throws. noteAdded makes
            // onDestroy close the note dialog.
            NoteManager.INSTANCE.openNote(appContext,Integer.parseInt(verseId),1);
            // Parsing happens before this flag is set. If verseId is not numeric, the exception
            // leaves the flag unchanged.
            noteAdded = true;
            v.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return;
        } else if (v_id == R.id.hchasedLoveth || v_id == R.id.txt_copy) {
             if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Menu", "Copy");
            // This copies the raw verse text saved in preferences, with no book or chapter
            // reference. The context menu's copy item copies the formatted share text instead.
            // When no clipboard service is returned, nothing is copied and no snackbar is shown.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.iwrittFallet)), "SHORT",0);
            }
            v.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return;
        } else if (v_id == R.id.odominiBegin || v_id == R.id.chearMournfu) {
             if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Menu", "Share");
            // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the receiving app.
            // The subject and chooser title come from string resources.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wchainsCustom));
            intent.putExtra(Intent.EXTRA_TEXT, shareVerseText);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.wdevoureGolden)));
            v.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return;
        } else if (v_id == R.id.strusteCaleb || v_id == R.id.txt_img) {
             if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Menu", "Share as img");

            // Opens RevereKingdo with the verse data as extras. verseNumber must parse as an int
            // here, or the click throws. The action is set to the current time in milliseconds as
            // text, so it differs on each tap.
            final Intent shareIntent = new Intent(appContext,RevereKingdo.class);

            // The chapter count of the saved book id travels as the ChapQuant extra beside the
            // verse fields.
            int chapters_of_book = verseRepository.getChapterCount(book);

            shareIntent.putExtra("ChapQuant", chapters_of_book);
            shareIntent.putExtra("v_text",verseText);
            shareIntent.putExtra("b_name",bookName);
            shareIntent.putExtra("v_number",Integer.parseInt(verseNumber));
            shareIntent.putExtra("c_number",chapter);
            shareIntent.putExtra("b_id",book);
            shareIntent.putExtra("imgBg",appHelper.getRandomBackgroundId(appContext));
            shareIntent.putExtra("ref","Verses");
            shareIntent.putExtra("from","verse");
            shareIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(shareIntent);
            v.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return;
        } else {
             v.setSelected(true);
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return;
        }

        // The mark was not applied: animate back from the chosen color to the previous one.
        appHelper.animateBackground(appContext, colorView, appHelper.getColorValue(appContext, colorName), priorColor, 300, 0);
         v.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    /**
     * Saves the chosen verse and its row state in preferences, then shows a new bottom sheet whose
     * buttons go to onBottomMenuClick. The values pass through preferences because that handler
     * receives only a View. Everything runs inside runOnUiThread, so the preference write and the
     * dialog creation both happen on the UI thread.
     */
    public void showVerseSheet(final String verseId, final int position, final int priorColor, final String verseNumber, final String verseText, final String bookName, final int chapter, final int bookId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                 // apply() writes to disk in the background but updates the in-memory preferences
                 // at once, so a later onBottomMenuClick reads these values through the same
                 // prefs.
                 SharedPreferences.Editor editor = prefs.edit();

                 editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);

                editor.putString("lhorsemLivedber", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                int sheetLayoutId;

                // Devices at API 21 (Lollipop) or newer get the honor_socke layout, older ones get
                // mosft_under. Both must contain the button ids that onBottomMenuClick checks.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    sheetLayoutId = R.layout.honor_socke;
                } else {
                    sheetLayoutId = R.layout.mosft_under;
                }

                View sheetView = getLayoutInflater().inflate(sheetLayoutId, null);
                // The reference is kept so that onBottomMenuClick, onPause and onDestroy can
                // dismiss this sheet. Each call builds a new dialog and replaces whatever the
                // field held before.
                bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
                bottomSheet.setContentView(sheetView);
                // The sheet is not shown when the activity is finishing, because a dialog window
                // cannot be added for an activity that is going away.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Receives the cursor for loader 112 and passes it to the adapter without closing the old one.
     * An empty result still replaces the list and adds a long snackbar built from the pturninQeky
     * text.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // Hidden before any check, so the loading overlay also goes away when the loader delivers
        // null or a closed cursor.
        loadingLayout.setVisibility(View.INVISIBLE);

        if (data == null || data.isClosed()) {
            return;
        }
        adapter.swapCursor(data);

        if (data.getCount() == 0) {
            appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.pturninQeky)), "LONG",0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles a context menu choice for one row. The verse's values are read back from that row's
     * bound views through the VerseViewHolder tag, and the loader's cursor is moved to the same
     * row for the columns that are not shown. Each known item returns true, and unknown ids go to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        final int position = info.position;
        c = adapter.getCursor();
        // The header row occupies list position 0, so cursor rows are one lower. For example, list
        // position 3 maps to cursor row 2.
        c.moveToPosition(position - 1);

        if (c.getCount() == 0 || c == null) {
            return super.onContextItemSelected(item);
        }

        // The row root must be a LinearLayout whose tag is the VerseViewHolder. getView reads the
        // same tag, so both places depend on the row layout abkct_covenan.
        LinearLayout linearLayout = (LinearLayout) info.targetView;

        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
        final TextView verseNumberView = holder.verseNumber;
        final TextView verseTextView = holder.verseText;
        final TextView verseNoteView = holder.noteView;
        final TextView verseTitleView = holder.titleView;
        final TextView chapterNumberView = holder.chapterNumber;

        final TextView bookNameView = holder.bookName;

        // info.id is the adapter's id for the long-pressed row. It is a long, so the
        // Integer.parseInt calls below throw for ids above Integer.MAX_VALUE.
        final String verseId = String.valueOf(info.id);

         final String verseNumber = String.valueOf(verseNumberView.getText());
        // getView shows the chapter as, for example, "12:", so the colon is removed here to get
        // "12" back for parsing and for the share text.
        final String chapterNumber = String.valueOf(chapterNumberView.getText()).replace(":","");
        final String verseText = String.valueOf(verseTextView.getText());
        final String bookName = String.valueOf(bookNameView.getText());
        final String verseNoteText = String.valueOf(verseNoteView.getText());
        final String verseTitleText = String.valueOf(verseTitleView.getText());

        // One share text per target format, "FB", "WA" and "Other". Each is used only by the
        // branch for its own target.
        final String shareFacebookVerseText = appHelper.buildShareText(appContext, "FB", bookName, chapterNumber, verseNumber, verseText);
        final String shareVerseText = appHelper.buildShareText(appContext,"Other",bookName,chapterNumber,verseNumber,verseText);
        final String shareWhatsappVerseText = appHelper.buildShareText(appContext,"WA",bookName,chapterNumber,verseNumber,verseText);

        int id = item.getItemId();

        // Toggles the favorite and then restarts loader 112. The rows are re-queried at once, so
        // on the favorites list an un-favorited verse drops out.
        if (id == R.id.fav) {
            if (verseRepository.toggleFavorite(verseId)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.vsomewhaZorathi)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rcyrusSocuq)), "SHORT", 1);
            }
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

            return true;
        } else if (id == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
           intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wchainsCustom));
            intent.putExtra(Intent.EXTRA_TEXT, shareVerseText);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.wdevoureGolden)));
            return true;
        } else if (id == R.id.whats) {
            // The intent is aimed only at the com.whatsapp package. When the app is absent, or no
            // activity accepts the intent, nothing is shown, but the item still counts as handled.
            if (appHelper.isWhatsAppInstalled(appContext)) {
                try {
                    if (analytics != null)
                        analytics.logEvent(appContext,"Chapter", "Menu", "Whatsapp");
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareWhatsappVerseText);
                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ex) {

                }
            }
            return true;
        }else if (id == R.id.face) {

            if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Menu", "Facebook");


            // The share carries the verse as a quote and the app's store listing as the link. The
            // link is built from getPackageName() and adds referrer parameters for source, medium
            // and term.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(shareFacebookVerseText)
                    .setContentUrl(Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + getPackageName() +
                                    "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog dialog = new ShareDialog(FavoritesActivity.this);
            dialog.show(content);

            return true;

        } else if (id == R.id.note) {
            // Opens the note editor for this verse id. Setting noteAdded lets onDestroy clear the
            // note manager later.
            NoteManager.INSTANCE.openNote(appContext,Integer.parseInt(verseId),1);
            noteAdded = true;
            return true;
        }else if (id == R.id.copy) {
            // Unlike the sheet's copy button, this copies the formatted share text, which includes
            // the book and chapter reference.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareVerseText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(appContext,rootView,String.valueOf(getResources().getText(R.string.iwrittFallet)),"SHORT",0);
            }
            return true;
        } else if (id == R.id.copycom) {
            // The commentary is copied only when the row's commentary view has text. getView
            // leaves that view empty when commentary is off or missing for the verse.
            if (!verseNoteText.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNoteText);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext,rootView,String.valueOf(getResources().getText(R.string.iwrittFallet)),"SHORT",0);
                }
            }
            return true;
        }else if (id == 7777) {
            // Copies the text of the row's title view. getView fills it with the part of the
            // user's note before the first "|".
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseTitleText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(appContext,rootView,String.valueOf(getResources().getText(R.string.iwrittFallet)),"SHORT",0);
            }
            return true;
        } else if (id == R.id.mark) {

            // The cast holds because getView always paints the row with setBackgroundColor, which
            // leaves a ColorDrawable as the background.
            int priorColor = ((ColorDrawable) linearLayout.getBackground()).getColor();
            String verseMark = c.getString(c.getColumnIndexOrThrow("mark"));
            int bookId = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")));

            // A mark of "0" means the row is unmarked, so the color sheet opens to pick a color.
            // Any other value is cleared to 0, and the row animates back to defaultBackground. The
            // sheet opens through runOnUiThread, and the loader restart follows right away.
            if (verseMark.equals("0")) {
                showVerseSheet(verseId,position,priorColor,verseNumber,verseText,bookName,Integer.parseInt(chapterNumber),bookId);
            } else {
                verseRepository.setMark(verseId,0);

                appHelper.animateBackground(appContext, linearLayout, priorColor, defaultBackground, 300, 0);
                appHelper.showSnackbar(appContext,rootView,String.valueOf(getResources().getText(R.string.byqfewUnpuni)),"SHORT",3);
            }
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null)
                analytics.logEvent(appContext,"Chapter", "Menu", "Share with img");

            final Intent shareIntent = new Intent(appContext,RevereKingdo.class);
            // The book id comes from the libro column of the cursor positioned earlier at position
            // - 1, because the row's views hold the book name, not its id.
            int bookId = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")));
            int chapters_of_book = verseRepository.getChapterCount(bookId);

            shareIntent.putExtra("ChapQuant", chapters_of_book);
            shareIntent.putExtra("v_text",verseText);
            shareIntent.putExtra("b_name",bookName);
            shareIntent.putExtra("v_number",Integer.parseInt(verseNumber));
            shareIntent.putExtra("c_number",Integer.parseInt(chapterNumber));
            shareIntent.putExtra("b_id",bookId);
            shareIntent.putExtra("imgBg",appHelper.getRandomBackgroundId(appContext));
            shareIntent.putExtra("ref","Verses");
            shareIntent.putExtra("from","verse");
            shareIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(shareIntent);
            return true;

        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView must come before the findViewById calls. The loader is
        // started before the adapter is built further down, and onLoadFinished calls
        // adapter.swapCursor, so it relies on the adapter being set by the time results arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prophet_blamele);

        // Reset to 0 each time this screen is created.
        AbundaHolines.backPressCount = 0;

        hostActivity = this;
        appHelper.setupWindow(appContext,getWindow());
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            View customView = LayoutInflater.from(this).inflate(R.layout.unders_moreove, null);
            headerText = customView.findViewById(R.id.umillionHeath);

            actionBar.setCustomView(customView);

            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (analytics != null)
            analytics.trackScreen(this,"Favorites");

        headerText.setText(getResources().getString(titleRes()));
        // The default size comes from the rfalseWdzso string resource parsed as an int, so that
        // resource must hold an integer. onResume turns the value into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rfalseWdzso)));

         // Stored in a static field that getView passes to formatVerseHtml for every row it draws.
         AbundaHolines.localeTag = prefs.getString("otestimoUprig", "DEFAULT");

        // Starts loader 112, the id that every later restartLoader call in this class refers to.
        // forceLoad starts the query at once.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultBackground = getResources().getColor(R.color.maccuseAoyrv);
        rootView = findViewById(android.R.id.content);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedPosition = extras.getInt("Ver");
        }

        verseList = findViewById(R.id.brezcoWicke);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // Full-size overlay in the background color, added on top of the content root. It covers
        // the list until onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.maccuseAoyrv));

        // The same ProgressBar is set as the list's empty view and is also added to the overlay.
        // Its MATCH_PARENT params are replaced by the 100 by 100 centered params passed to addView
        // below.
        ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        verseList.setEmptyView(progress);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingLayout.addView(progress, layoutParams);
        rootView.addView(loadingLayout);

        // This header takes list position 0. Because it is added as non-selectable, it cannot be
        // picked, but every row position is still shifted by one, which onContextItemSelected
        // accounts for.
        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(titleRes()));
        headerView.setTextSize(34f);
        headerView.setTextColor(getResources().getColor(R.color.yrguYxivo));
        headerView.setPadding(appHelper.dpToPx(appContext,15), appHelper.dpToPx(appContext,15), 0, appHelper.dpToPx(appContext,15));
        headerView.setGravity(Gravity.START);

        // A freshly built TextView has no layout params, so the null branch is the one taken. The
        // else keeps it correct if params were already attached.
        AbsListView.LayoutParams headerLayoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (headerLayoutParams == null) {
            headerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            headerLayoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            headerLayoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }

        headerView.setLayoutParams(headerLayoutParams);
        verseList.addHeaderView(headerView,null,false);

        // Starts with a null cursor, which onLoadFinished replaces. getView is overridden so that
        // each bound row also gets book names, mark colors, commentary, note titles and click
        // listeners.
        adapter = new VerseCursorAdapter (this, R.layout.abkct_covenan, null, fromColumns, toViewIds, 0, 0)  {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Keeps the shared field pointing at the cursor being drawn. getView's column
                // reads below rely on super.getView having moved it to this row.
                c = getCursor();

                // The superclass binds the mapped columns first, so the number and chapter views
                // read below already hold this row's values.
                View v = super.getView(position, convertView, parent);

                viewHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();

                final TextView verseText_view = viewHolder.verseText;
                final TextView verse_number_view = viewHolder.verseNumber;
                final TextView chapter_number_view = viewHolder.chapterNumber;
                final TextView book_name_view = viewHolder.bookName;
                final TextView verse_note_view = viewHolder.noteView;
                final TextView verse_title_view = viewHolder.titleView;
                final ImageView context_menu_view = viewHolder.menuButton;
                final ImageView share_view = viewHolder.shareButton;

                // These texts come straight from the cursor columns, so capitulo and numero must
                // be integer strings for the parseInt calls that follow.
                final String chapterNumber = chapter_number_view.getText().toString();
                final String verseNumber = verse_number_view.getText().toString();
                final String verseText = appHelper.formatVerseHtml(verseText_view.getText().toString(), AbundaHolines.localeTag);

                String verseMark = c.getString(c.getColumnIndexOrThrow("mark"));

                final int chapternum = Integer.parseInt(chapterNumber);
                final int versenum = Integer.parseInt(verseNumber);
                final int bookId = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")));
                // Two keys are in play. bookId is used for the name and chapter count, while
                // bookIndex is the key for the commentary and note lookups below.
                final int bookIndex = verseRepository.getBookIndex(bookId);

                String bookName = verseRepository.getBookName(bookId);

                verseText_view.setText(Html.fromHtml(verseText));
                book_name_view.setText(bookName);
                // Adds the colon after the chapter, for example "12:". onContextItemSelected
                // removes it again before parsing.
                chapter_number_view.setText(String.format("%s:", String.valueOf(chapterNumber)));

                int versemark = Integer.parseInt(verseMark);

                // Marked rows get the color for their mark code, and their icons and numbers are
                // recolored only when the modType preference is MODE_NIGHT_YES. Unmarked rows
                // always get defaultBackground and the regular icon and text colors.
                if (!verseMark.equals("0")) {
                    v.setBackgroundColor(appHelper.getColorValue(appContext,appHelper.getColorNameForMark(versemark)));
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        share_view.setColorFilter(appContext.getResources().getColor(R.color.uspbuhZjwtp));
                        context_menu_view.setColorFilter(appContext.getResources().getColor(R.color.qleagueWidow));
                        chapter_number_view.setTextColor(appContext.getResources().getColor(R.color.qleagueWidow));
                        verse_number_view.setTextColor(appContext.getResources().getColor(R.color.qleagueWidow));
                        book_name_view.setTextColor(appContext.getResources().getColor(R.color.qleagueWidow));
                    }
                } else {
                    v.setBackgroundColor(defaultBackground);
                    share_view.setColorFilter(appContext.getResources().getColor(R.color.rxbrcRevelat));
                    context_menu_view.setColorFilter(appContext.getResources().getColor(R.color.yrguYxivo));
                    chapter_number_view.setTextColor(appContext.getResources().getColor(R.color.uspbuhZjwtp));
                    verse_number_view.setTextColor(appContext.getResources().getColor(R.color.uspbuhZjwtp));
                    book_name_view.setTextColor(appContext.getResources().getColor(R.color.uspbuhZjwtp));
                }

                String verseComment = null;
                String userNote = null;
                // Commentary is shown only when the njeshuaReple flag string is "1", and notes only
                // when pangelsExgou is "1". In every other case the views are hidden and cleared,
                // so a recycled row shows nothing from its previous verse.
                if (getResources().getString(R.string.njeshuaReple).equals("1")) {
                    verseComment = verseRepository.getVerseComment(bookIndex,chapternum,versenum);
                    if (verseComment != null) {
                        verse_note_view.setVisibility(View.VISIBLE);
                        verse_note_view.setText(Html.fromHtml(verseComment));
                    } else {
                        verse_note_view.setVisibility(View.GONE);
                        verse_note_view.setText("");
                    }
                } else {
                    verse_note_view.setVisibility(View.GONE);
                    verse_note_view.setText("");
                }

                if (getResources().getString(R.string.pangelsExgou).equals("1")) {
                    userNote = verseRepository.getVerseNote(bookIndex,chapternum,versenum);
                    if (userNote != null) {
                        verse_title_view.setVisibility(View.VISIBLE);
                        // split takes a regex, so the pipe is escaped. Only the text before the
                        // first pipe is shown, so "Title|body" becomes "Title", and a note without
                        // a pipe is shown whole.
                        verse_title_view.setText(userNote.split("\\|")[0]);
                    } else {
                        verse_title_view.setVisibility(View.GONE);
                        verse_title_view.setText("");
                    }
                } else {
                    verse_title_view.setVisibility(View.GONE);
                    verse_title_view.setText("");
                }


                // The listeners are set again on every bind, so the captured book, chapter and
                // verse always belong to the row now shown, even when the view is recycled.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int maxChaptersOfBook = verseRepository.getChapterCount(bookId);
                        appHelper.openChapter(appContext,bookName,chapternum,bookId,versenum,maxChaptersOfBook,0);
                    }
                });

                // The menu button opens the context menu with its own view as the anchor instead
                // of waiting for a long-press on the row.
                context_menu_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                share_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // This button always shares through the ShareDialog in the "FB" format,
                        // using the verse text after formatVerseHtml.
                        final String shareVerseText = appHelper.buildShareText(appContext,"FB",bookName,chapterNumber,verseNumber,verseText);
                        if (analytics != null)
                            analytics.logEvent(appContext,"Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(shareVerseText)
                                .setContentUrl(Uri.parse(
                                        "https://play.google.com/store/apps/details?id=" + getPackageName() +
                                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog dialog = new ShareDialog(FavoritesActivity.this);
                        dialog.show(content);
                    }
                });

                return v;
            }
        };
        // The header was added before this call. On older Android versions addHeaderView after
        // setAdapter is not allowed.
        verseList.setAdapter(adapter);

        // Long-pressing a row now builds the menu in onCreateContextMenu and sends the choice to
        // onContextItemSelected.
        registerForContextMenu(verseList);

        // A plain item click only selects the view and re-queries the list. The row view's own
        // click listener, set in getView, is what opens the chapter.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.setSelected(true);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, FavoritesActivity.this);
            }
        });




        // A position of 0 means none was requested; getInt also returns 0 when "Ver" is absent.
        // Posting the call defers setSelection until the adapter set above has laid out its rows.
        if (selectedPosition != 0) {
            verseList.post(new Runnable(){
                public void run() {
                    verseList.setSelection(selectedPosition);
                }
            });
        }
    }

    /**
     * Inflates truth_czskd and adapts it to the long-pressed row. The listen item is always
     * hidden. Commentary copy, note, WhatsApp, favorite and mark items are shown or retitled based
     * on string flags and on what the row currently displays.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.truth_czskd, menu);

        // findItem returns null for ids that are not in the menu, and these items are used without
        // checks, so each id must exist in truth_czskd.
        MenuItem fav = menu.findItem((R.id.fav));
        MenuItem mark = menu.findItem((R.id.mark));
        MenuItem whats = menu.findItem((R.id.whats));
        MenuItem note = menu.findItem((R.id.note));
        MenuItem copyComment = menu.findItem((R.id.copycom));
        MenuItem listenItem = menu.findItem((R.id.listen));

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        LinearLayout linearLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) linearLayout.getTag();
        TextView verseNoteView = holder.noteView;
        TextView verseTitleView = holder.titleView;

        String verseId = String.valueOf(info.id);
        String verseNoteText = String.valueOf((verseNoteView.getText()));
        String verseTitleText = String.valueOf(verseTitleView.getText());

        listenItem.setVisible(false);

        if (getResources().getString(R.string.njeshuaReple).equals("0")) {
            copyComment.setVisible(false);
        }
        // The copy-commentary item stays only when commentary is enabled and the commentary view
        // holds neither empty text nor the iwrittFallet text.
        if (verseNoteText.equals("") || (verseNoteText.contentEquals(appContext.getResources().getText(R.string.iwrittFallet)))) {
            copyComment.setVisible(false);
        }
        // When notes are disabled, the note item is hidden. Otherwise, a row already showing a
        // note title gets the pvjptdGpofv title for the item.
        if (getResources().getString(R.string.pangelsExgou).equals("0")) {
            note.setVisible(false);
         } else {
            if (!verseTitleText.equals("")) {
                if (!verseTitleText.contentEquals(appContext.getResources().getText(R.string.nsheloEndure))) {
                     note.setTitle(getResources().getText(R.string.pvjptdGpofv));
                     // Item 7777, with order 9, appears only when notes are enabled and the row
                     // shows a note other than the nsheloEndure text. onContextItemSelected
                     // handles that id by copying the note.
                     menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.cterrorImaog));
                 }
            }
        }

        // The WhatsApp item appears only when that app is installed.
        whats.setVisible(appHelper.isWhatsAppInstalled(appContext));
        // An already bookmarked verse gets the riykxeBecomet title on its favorite item.
        if (verseRepository.isBookmarked(verseId)) {
            fav.setTitle(getResources().getText(R.string.riykxeBecomet));
        }

        // getView paints unmarked rows with exactly defaultBackground. An equal color therefore
        // picks the ubelliTabern title, and any other color picks asabbatMerchan.
        int priorColor = ((ColorDrawable) linearLayout.getBackground()).getColor();
        if (priorColor == defaultBackground) {
            mark.setTitle(getResources().getText(R.string.ubelliTabern));
        } else {
            mark.setTitle(getResources().getText(R.string.asabbatMerchan));
        }
    }

    /**
     * The store and video items are shown only when isFeatureEnabled passes for "str" and "vid".
     * The favorites item is always hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.zerubb_chose, menu);

        MenuItem fav = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(appContext,"str")) {
            store.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(appContext,"vid")) {
            video.setVisible(false);
        }
        fav.setVisible(false);
        return true;
    }

    /**
     * Detaches the adapter, closes the last cursor kept in c, drops the list adapter and view
     * holder, clears the note manager if a note was opened, and dismisses any open sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.swapCursor(null);
         }

        if (c != null) {
            c.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (viewHolder !=null ) {
            viewHolder = null;
        }

        // The note dialog is closed only if one was opened from this screen, through either the
        // bottom sheet or the context menu.
        if (noteAdded) {
            NoteManager.INSTANCE.clear();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Each item logs an event when analytics exists and then opens its screen or action. The up
     * button calls onBackPressed and then still reaches the superclass call, because that branch
     * has no return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Notes");
            Intent intent = new Intent(this, WitneCommune.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Marked");
            Intent intent = new Intent(this, IniquiChildre.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Feedback");
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The recipient and subject come from string resources, with the package name added to
            // the subject. The message/rfc822 type makes the chooser offer mail apps.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.nybwTheirs)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jfurloAbigail) + ": " + getPackageName());
            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.zrespectMhrwf)));

            return true;
        }else if (id == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Settings");
            Intent intent = new Intent(this, YieldHeark.class);
            startActivity(intent);

            return true;
        } else if (id == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Store");
            appHelper.openStoreOrVideo(appContext,"str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Video");
            appHelper.openStoreOrVideo(appContext,"vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Remove ads");
            // The ad-removal screen opens only when both the shiramZedeki and ithundBreadt strings
            // are non-empty. Otherwise the tap is consumed with no effect.
            if (!appContext.getResources().getString(R.string.shiramZedeki).equals("") && !appContext.getResources().getString(R.string.ithundBreadt).equals("")) {
                Intent intent = new Intent(this, KadhpGreat.class);
                startActivity(intent);
            }

            return true;
        } else if (id == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(appContext,"Fav menu", "Click", "Home");
            Intent intent = new Intent(this, GlorifDoubtl.class);
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The sheet is dismissed whenever the screen pauses. A new one appears only through another
     * call to showVerseSheet.
     */
    @Override
    public void onPause() {
        super.onPause();

         if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
         }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Font scale of the form 1.<fontSize>
        String sizeStr = "1."  + fontSize + "f";

        // For example, fontSize 5 builds "1.5f", which parses to 1.5, and fontSize 12 builds
        // "1.12f", which parses to 1.12. Float.parseFloat accepts the trailing f.
        appHelper.applyFontScale(this, getResources().getConfiguration(),Float.parseFloat(sizeStr));

        // Sets the ExtraData preference to an empty string each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
