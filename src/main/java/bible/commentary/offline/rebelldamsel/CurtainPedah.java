/*
 * Shows a grid of the chapters of one book, chosen through the "Book" and "BookName" intent
 * extras, and opens the reading screen DishanServed for the chapter the user taps. The chapter
 * rows come from a CursorLoader on RemembeBrought's chaptersUri, and the row count is kept for the
 * reading screen. The chapter last read is highlighted and scrolled into view. The options menu
 * opens other screens, switches night mode, and starts sharing, feedback and rating actions.
 * onCreate must store bookId before it starts the loader, because onCreateLoader reads that field.
 */
package bible.commentary.offline.rebelldamsel;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapter.HolderCursorAdapter;
import ads.AdManager;
import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;
import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.RemembeBrought;
import bible.commentary.offline.bzisjguilt.YieldHeark;

import java.util.ArrayList;

/**
 * Acts as its own loader callback, so the LoaderManager hands the chapter cursor straight to the
 * grid's adapter.
 */
public class CurtainPedah extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private AppCompatActivity chapterActivity;
    private HolderCursorAdapter chapterAdapter;
    private TextView selectedChapterText;
    private GridView chapterGrid;
    private HolderCursorAdapter.ViewHolder viewHolder;

    /**
     * Paired by index with viewIds and given to the adapter: the "capitulo" column fills the view
     * with the id at the same index.
     */
    String[] columnNames = new String[] {"capitulo"};
    int[] viewIds = new int[] {R.id.ieleazarFattes};

    private Dialog rateDialog;
    private boolean bookAdStarted;
    private String bookName;
    /**
     * Filled from the "Book" extra and read by onCreateLoader, so it must be set before initLoader
     * runs.
     */
    private Integer bookId;
    /**
     * A value other than 0 makes a chapter tap finish this screen before the reading screen
     * starts.
     */
    private Integer dailyFlag;
    private TextView headerText;
    /**
     * Stays null until onLoadFinished runs, and is sent to the reading screen as "ChapQuant".
     */
    private Integer chapterCount;
    /**
     * Chapter number as text; it is compared with each cell's text and parsed back to an int to
     * choose the scroll position.
     */
    private String lastChapter;
    private int nightMode;
    private int fontSize;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter may be null if the intent had no extras; the cursor that is swapped out is
        // closed here because the loader is dropping it.
        if (chapterAdapter != null) {
            Cursor oldCursor = chapterAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {
            // A closed cursor is skipped, so the grid keeps the rows it already shows.
            if (!cursor.isClosed()) {
                chapterAdapter.swapCursor(cursor);
                // One row per chapter, so for a book with 50 rows the count is 50.
                chapterCount = cursor.getCount();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tnqyk_forever);
        chapterActivity = this;
        appHelper.setupWindow(appContext, getWindow());
        AbundaHolines.backPressCount = 0;
        ActionBar actionBar = getSupportActionBar();
        if (analytics != null)
            analytics.trackScreen(this, "Chapters");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            // initLoader calls onCreateLoader, which reads bookId, so this call must come after
            // the extras are read; forceLoad starts the query at once rather than waiting.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
            lastChapter = appHelper.getLastChapter(appContext, bookName);
            nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // The default size is a string resource parsed to an int; a resource that is not a
            // whole number would throw here.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rfalseWdzso)));

            int statusShortcut = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int callRateMe = prefs.getInt("rateMeCall", 0);
            // Runs only from the second launch on; for example numRun 4 with rateMeCall 0 shows
            // the dialog, numRun 3 goes to the shortcut check, and numRun 1 does nothing.
            if (numRun >= 2) {
                if ((numRun % 2) == 0 && callRateMe == 0) {
                    rateDialog = appHelper.showDialog(appContext, "dial");
                } else {
                    // The shortcut step runs only when the stored status differs from what
                    // appHelper reports now, and then only if appHelper says a shortcut is needed.
                    if (statusShortcut != appHelper.getShortcutStatus(appContext)) {
                        if (appHelper.isShortcutNeeded(appContext))
                            appHelper.createShortcut(appContext);
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The book name is shown in a custom action bar view in place of the default
                // title, and the click handler set later is attached to it.
                View cView = LayoutInflater.from(this).inflate(R.layout.unders_moreove, null);
                headerText = cView.findViewById(R.id.umillionHeath);
                actionBar.setCustomView(cView);
                actionBar.setDisplayShowCustomEnabled(true);
                headerText.setText(bookName);
            }

            chapterGrid = findViewById(R.id.zthroneGyecr);
            // Single choice lets setItemChecked in getView mark exactly one chapter cell.
            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            chapterAdapter = new HolderCursorAdapter(this, R.layout.finger_purif, null, columnNames, viewIds, HolderCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View currentView = super.getView(position, convertView, parent);
                    // The holder set by the adapter is kept in a field and cleared in onDestroy; a
                    // view without a holder is returned unstyled.
                    viewHolder = (HolderCursorAdapter.ViewHolder) currentView.getTag();
                    if (viewHolder != null) {
                        TextView cellText = viewHolder.textView;
                        // Highlight the last chapter read in this book
                        if (cellText.getText().toString().equals(lastChapter)) {
                            chapterGrid.setItemChecked(position, true);
                            cellText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.appoi_gedalia));
                            cellText.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            cellText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.sittin_antot));
                            cellText.setTextColor(getResources().getColor(R.color.uspbuhZjwtp));
                        }
                    }
                    return currentView;
                }
            };

            chapterGrid.setAdapter(chapterAdapter);
            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedChapterText = view.findViewById(R.id.ieleazarFattes);
                    // The chapter number is read from the cell text, so it depends on the
                    // "capitulo" column holding plain digits.
                    Integer chapterNumber = Integer.valueOf(selectedChapterText.getText().toString());
                    view.setSelected(true);
                    selectedChapterText.setBackgroundResource(R.drawable.enemies_merri);
                    selectedChapterText.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stored per book: tapping chapter 3 of a book named "Ruth" writes "3" under
                    // the key "lastRuth".
                    editor.putString("last" + bookName, String.valueOf(chapterNumber));
                    editor.apply();
                    Intent intent = new Intent(CurtainPedah.this, DishanServed.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    // When the screen was opened in daily mode it leaves the back stack, so Back
                    // from the reading screen skips it.
                    if (dailyFlag != 0)
                        finish();
                    CurtainPedah.this.startActivity(intent);
                }
            });
        }
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sets bookAdStarted so onStop and onDestroy know to call stop().
                AdManager.INSTANCE.start(appContext, bookId);
                bookAdStarted = true;
            }
        });

        // Only a stored chapter is scrolled to; with no last chapter the grid stays at the top.
        if (lastChapter != null) {
            // The scroll is posted so it runs after the grid has laid out with its adapter.
            chapterGrid.post(new Runnable() {
                @Override
                public void run() {
                    // Positions are zero based: chapter 5 scrolls to position 4.
                    chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.blessed_anguis, menu);
        MenuItem menuItemNight = menu.findItem(R.id.menu_night);
        MenuItem menuItemHome = menu.findItem(R.id.menu_home);
        MenuItem menuItemStore = menu.findItem(R.id.menu_store);
        MenuItem menuItemVideo = menu.findItem(R.id.menu_video);
        // Home is shown on every visit, while Store and Video depend on appHelper's feature checks
        // below.
        menuItemHome.setVisible(true);

        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            menuItemStore.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            menuItemVideo.setVisible(false);
        }

        // In night mode the menu title is switched.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            menuItemNight.setTitle(getResources().getString(R.string.cchargeSorry));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chapterAdapter != null)
            chapterAdapter.swapCursor(null);
        if (chapterGrid != null)
            chapterGrid.setAdapter(null);
        if (viewHolder != null)
            viewHolder = null;

        // bookAdStarted is never set back to false, so after the first header tap every onStop and
        // onDestroy calls stop.
        if (bookAdStarted)
            AdManager.INSTANCE.stop();

        // The dialog is closed here so it does not outlive the activity's window.
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedId = item.getItemId();
        Intent intent = null;

        // Each branch logs one analytics event and either builds an intent to launch at the end of
        // the method or handles the item itself and returns early.
        if (selectedId == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Home");
            intent = new Intent(this, GlorifDoubtl.class);
        }  else if (selectedId == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Favorites");
            intent = new Intent(this, FavoritesActivity.class);
        } else if (selectedId == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Notes");
            intent = new Intent(this, WitneCommune.class);
        } else if (selectedId == R.id.menu_high) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Marked");
            intent = new Intent(this, IniquiChildre.class);
        }
        else if (selectedId == R.id.menu_daily) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            intent = new Intent(this, RevereKingdo.class);
            ArrayList<String> dailyList = appHelper.getDailyVerse(appContext);
            // The daily entry is read by position: 0 chapter count, 1 verse text, 2 book id, 3
            // book name, 4 verse number, 5 chapter number and 7 background image. With an empty
            // list the daily screen opens with no extras.
            if (dailyList.size() > 0) {
                int chapQuant = Integer.parseInt(dailyList.get(0));
                String verse = dailyList.get(1);
                int bookIdD = Integer.parseInt(dailyList.get(2));
                String bookNameD = dailyList.get(3);
                int verseNum = Integer.parseInt(dailyList.get(4));
                int chapterNum = Integer.parseInt(dailyList.get(5));
                int imgDaily = Integer.parseInt(dailyList.get(7));
                intent.putExtra("ChapQuant", chapQuant);
                intent.putExtra("v_text", verse);
                intent.putExtra("b_name", bookNameD);
                intent.putExtra("v_number", verseNum);
                intent.putExtra("c_number", chapterNum);
                intent.putExtra("b_id", bookIdD);
                intent.putExtra("imgBg", imgDaily);
                intent.putExtra("from", "daily");
            }
        }
        else if (selectedId == R.id.menu_random) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            // Opens the same screen as Daily but with no extras.
            intent = new Intent(this, RevereKingdo.class);
        }
        else if (selectedId == R.id.menu_night) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Night");
            // Any mode other than 1 switches back to 1
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // Saved so that onCreate reads the new mode back after the activity is recreated.
            prefs.edit().putInt("modType", nightMode).apply();
            // recreate applies the new default night mode to this screen at once; it is skipped
            // while the activity is finishing.
            if (chapterActivity != null && !chapterActivity.isFinishing()) {
                chapterActivity.recreate();
            }
            return true;
        }
        else if (selectedId == R.id.menu_rateus) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Rate Us");
            appHelper.rateApp(appContext);
            return true;
        }
        else if (selectedId == R.id.menu_more) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.ssalvatCarrie)));
        }
        else if (selectedId == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Feedback");
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.nybwTheirs)});
            email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jfurloAbigail) + ": " + getPackageName());
            email.setType("message/rfc822");
            intent = Intent.createChooser(email, getResources().getString(R.string.zrespectMhrwf));
        }
        else if (selectedId == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Settings");
            intent = new Intent(this, YieldHeark.class);
        }
        else if (selectedId == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Remove ads");
            // The purchase screen opens only when both string resources are non-empty; otherwise
            // the item is used up with no action.
            if (!appContext.getResources().getString(R.string.shiramZedeki).equals("") &&
                    !appContext.getResources().getString(R.string.ithundBreadt).equals(""))
                intent = new Intent(this, KadhpGreat.class);
            else
                return true;
        }
        else if (selectedId == R.id.menu_share) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Share app");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mroundSpear));
            // The share text ends with a store link built from this app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ufurnacHungry) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.overityMakest));
        }
        else if (selectedId == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Store");
            appHelper.openStoreOrVideo(appContext, "str");
            return true;
        }
        else if (selectedId == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(appContext, "Chapter menu", "Click", "Video");
            appHelper.openStoreOrVideo(appContext, "vid");
            return true;
        }
        else if (selectedId == android.R.id.home) {
            // The up arrow behaves like the Back key.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        else
            return super.onOptionsItemSelected(item);
        // Reached only by branches that built an intent; the branches that return early never get
        // here.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Coming back to this screen rebuilds it from the same intent, so onCreate reads the
        // stored night mode, font size and last chapter again.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the font scale from the stored size, for example fontSize 2 gives "1.2f", which
        // parses to 1.2, and fontSize 15 gives 1.15.
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1."+ fontSize + "f"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the start call made when the header is tapped.
        if (bookAdStarted)
            AdManager.INSTANCE.stop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri chaptersUri = RemembeBrought.getInstance().chaptersUri;
        // No projection or selection is given; the book id goes in the sort order slot as text, so
        // the provider behind chaptersUri gets it there.
        return new CursorLoader(this, chaptersUri, null, null, null, String.valueOf(bookId));
    }
}
