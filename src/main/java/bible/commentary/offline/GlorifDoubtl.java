/*
 * Shows a grid of books loaded through a CursorLoader and lets the user switch between all, old
 * and new book lists with three tabs or with left and right swipes. Choosing a tab highlights it,
 * stores its key as lastTab, sets currentTab to the matching content Uri and restarts loader 112,
 * whose onCreateLoader queries that Uri; onLoadFinished then swaps the result into the grid's
 * adapter. A tapped book is saved as lastBook and opened in the CurtainPedah screen, and later tab
 * switches scroll back to it. onCreate also counts launches to decide when to show the rate and
 * tool dialogs, onResume opens the screen named by a pending ExtraData value, and back presses
 * raise an exit dialog instead of leaving.
 */
package bible.commentary.offline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import bible.commentary.offline.bzisjguilt.RemembeBrought;
import bible.commentary.offline.bzisjguilt.YieldHeark;
import bible.commentary.offline.rebelldamsel.CurtainPedah;
import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.rebelldamsel.IniquiChildre;
import bible.commentary.offline.rebelldamsel.KadhpGreat;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import bible.commentary.offline.rebelldamsel.WitneCommune;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;
import util.GestureListener;

public class GlorifDoubtl extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column read from each cursor row; SimpleCursorAdapter copies it into the view at the same
     * index in mViewIds, so both arrays must keep the same length and order.
     */
    private final String[] mColumnNames = new String[]{"nombre"} ;
    private final int[] mViewIds = new int[]{R.id.ptravailWsncy};
    /**
     * Row id of the last book tapped, loaded from prefs in onCreate; selectTab uses it as a grid
     * position and offsets it for the new-books tab.
     */
    private int lastBook;
    private int fontSize;
    private GridView gridView;
    private Dialog rateDialog;
    private Dialog exitDialog;
    private SimpleCursorAdapter cursorAdapter;
    private int nightMode;
    private TextView titleText;
    /**
     * Static, parsed from a string resource in onCreate; it is both the threshold that hides the
     * tab bar and the split between old and new book positions in selectTab.
     */
    public static int oldTestamentBookCount;
    private TextView tabAll;
    private TextView tabNew;
    private TextView tabOld;
    private SharedPreferences.Editor prefsEditor;
    private TextView selectedItemText;
    private AppCompatActivity activity;
    /**
     * Content Uri the loader queries; set by selectTab and compared by reference in navigateTab.
     */
    private Uri currentTab;
    /**
     * Launch source taken from the "Ref" extra; the non-null default lets equals() be called on it
     * without a null check.
     */
    private String reference = "nulo";
    /**
     * Shortcut target read once in onCreate and consumed in onResume, so a value written later is
     * only seen after the activity is created again.
     */
    private String extraData;
    /**
     * Latest delayed scroll posted by scrollToPosition, kept so onPause and onDestroy can remove
     * it from the grid's queue.
     */
    private Runnable scrollRunnable;
    private SimpleCursorAdapter.CursorToStringConverter cursorToStringConverter;
    private Dialog toolDialog;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pvtms_thith);
        activity = this;
        appHelper.setupWindow(context, getWindow());

        // create tabs
        tabAll = findViewById(R.id.kdesceShook);
        tabOld = findViewById(R.id.jmultiplThree);
        tabNew = findViewById(R.id.paltogeDfqri);

        // how many books the Old Testament tab shows
        String numBooks = context.getString(R.string.gohntyMdtre);
        // Integer.parseInt throws NumberFormatException if the resource does not hold a whole
        // number.
        oldTestamentBookCount = Integer.parseInt(numBooks);
        LinearLayout tabContainer = findViewById(R.id.jwhithJubile);
        // With fewer than 30 books in that range the whole tab bar is hidden, but swipes on the
        // grid still call navigateTab.
        if (oldTestamentBookCount < 30) {
            tabContainer.setVisibility(View.GONE);
        }

        // get preferences
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        AbundaHolines.localeTag = prefs.getString("otestimoUprig", "DEFAULT");
        // The resource default is parsed as an int too, so it must hold digits only.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.rfalseWdzso)));
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "kdesceShook");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String alarmTime = defaultPrefs.getString("verTime", appHelper.getCurrentTime());
        extraData = prefs.getString("ExtraData", "");
        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);
        boolean locationAllowed = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean stateAllowed = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        // Settings.canDrawOverlays exists only from API 23, so the SDK check short-circuits before
        // it and older devices record false.
        boolean hasOverlay = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        // The three permission states are written on every create, so anything reading the
        // pref_perm_* keys sees the current grant state.
        defaultPrefs.edit().putBoolean("pref_perm_location", locationAllowed).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", stateAllowed).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", hasOverlay).apply();

        // get preferences editor
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        // set app mode
        AppCompatDelegate.setDefaultNightMode(nightMode);

        // check what intent launched this activity
        Bundle extras = getIntent().getExtras();
        // Only the "Ref" extra is read; a bundle without it yields null, which the next check
        // replaces.
        if (extras != null && !extras.isEmpty()) {
            reference = extras.getString("Ref");
        }

        // set nulo as reference if null or empty
        if (reference == null || reference.isEmpty()) reference = "nulo";

        // Prepare the app objects to be used
        appHelper.initAdSdk(context.getApplicationContext());

        appHelper.initAnalytics(context.getApplicationContext());

        if (analytics != null) analytics.trackScreen(this, "Home");

        // check if from splash page
        if (reference.equals("Splash") || reference.equals("IntroActivity")) {

            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            String devPref = getResources().getString(R.string.oworldMgfdr);

            // schedule the daily alarm if it is not set yet
            if (isAlarm == 0 && devPref.equals("1")) {
                // Expects "H:M"; for example "07:05" splits into hour 7 and minute 5 and is passed
                // on as "7:5". A value without a colon makes verTime[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] verTime = alarmTime.split(":");
                int minute = Integer.parseInt(verTime[1]);
                int hour = Integer.parseInt(verTime[0]);
                appHelper.scheduleAlarm(1, hour+":"+minute, context, "day", "rbhpxstret.RemembrTogethe", 1, "verTime");
                // Setting isAlarm to 1 makes the alarm get scheduled once rather than on every
                // launch.
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Shows the tool dialog on every even run from the second on (2, 4, 6 and so on) for
            // as long as rateMeTool stays 0.
            if (rateMeTool == 0 && numRun >= 2 && numRun % 2 == 0) {
                toolDialog = appHelper.showDialog(context, "tool");
            }

            // show rate me now dialog
            if (rateMeNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                if (appHelper.isOnline(context) && reference != null && analytics != null)
                    rateDialog = appHelper.showRateDialog(context, this);
            }
        }

        // set subtitle in actionbar or title text
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            LayoutInflater inflator = LayoutInflater.from(this);
            // The custom title view replaces the default title; titleText is made clickable
            // further down to open the rate dialog.
            View v = inflator.inflate(R.layout.unders_moreove, null);
            titleText = v.findViewById(R.id.umillionHeath);
            ab.setDisplayShowTitleEnabled(false);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
            ab.setElevation(0);
            titleText.setText(getResources().getString(R.string.gnvazWmcdt));
        }

        // set cursor adapter to gridview
        gridView = findViewById(R.id.qcamesPresen);
        gridView.setTextFilterEnabled(true);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // select last tab that was used prior to this run
        selectTab(lastTab, gridView);

        // initialize cursor loader
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        // Created with no cursor; rows arrive later through onLoadFinished.
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter react when the provider reports a
        // change.
        cursorAdapter = new SimpleCursorAdapter(context,
                R.layout.forsa_talen,
                null,
                mColumnNames,
                mViewIds,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        gridView.setAdapter(cursorAdapter);

        // update the gridview depending on the tab selected and store current tab in preferences
        tabAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateGrid(gridView, 1000);
                // The stored key is the same string selectTab switches on, so the next launch
                // reopens this tab.
                prefsEditor.putString("lastTab", "kdesceShook").apply();
                // selectTab sets currentTab before restartLoader runs, which is how the restarted
                // loader gets the new list.
                selectTab("kdesceShook", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, GlorifDoubtl.this);
            }
        });
        tabOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateGrid(gridView, 1000);
                prefsEditor.putString("lastTab", "jmultiplThree").apply();
                selectTab("jmultiplThree", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, GlorifDoubtl.this);
            }
        });
        tabNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateGrid(gridView, 1000);
                prefsEditor.putString("lastTab", "paltogeDfqri").apply();
                selectTab("paltogeDfqri", gridView);
                LoaderManager.getInstance(activity).restartLoader(112, null, GlorifDoubtl.this);
            }
        });

        // go to book activity when a book is selected from grid
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItemText = view.findViewById(R.id.ptravailWsncy);
                String bookName = selectedItemText.getText().toString();
                Intent intent = new Intent(GlorifDoubtl.this, CurtainPedah.class);
                // For a cursor adapter the id is the row's _id value, not the position in the
                // grid, so it does not depend on which tab the book was tapped in.
                int bookNum = (int) id;
                prefsEditor.putInt("lastBook", bookNum);
                lastBook = bookNum;
                // The field is updated along with the preference so selectTab uses the new value
                // without rereading prefs.
                prefsEditor.apply();
                view.setSelected(true);
                intent.putExtra("Book", bookNum);
                intent.putExtra("BookName", bookName);
                startActivity(intent);
            }
        } );

        // give the app title some functionality
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) analytics.logEvent(context, "Home title", "Click", "Play");
                rateDialog = appHelper.showRateDialog(context, GlorifDoubtl.this);
            }
        });

        // add touch listener to detect screen swipes
        gridView.setOnTouchListener(new GestureListener(this) {

            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }

            @Override
            public void  onSwipeRight() {
                navigateTab("prev");
            }
        });

        // set the context for the application
        appHelper.initAppContext(AbundaHolines.getAppContext());
    }

    // update actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the item groups defined in the menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.blessed_anguis, menu);
        MenuItem night_item = menu.findItem(R.id.menu_night);
        MenuItem store_item = menu.findItem(R.id.menu_store);
        MenuItem video_item = menu.findItem(R.id.menu_video);
        // Store and video items stay hidden unless appHelper reports that feature enabled.
        if (!appHelper.isFeatureEnabled(context, "str")) store_item.setVisible(false);
        if (!appHelper.isFeatureEnabled(context, "vid")) video_item.setVisible(false);
        // nightMode is the mode loaded at create or set by the night item just before recreate, so
        // the title matches the mode in force.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) night_item.setTitle(getResources().getString(R.string.cchargeSorry));
        return true;
    }

    // release views, dialogs and pending callbacks
    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setActive(false, this);
        extraData = null;
        // Detaching the adapter and swapping in a null cursor drop the grid's hold on the loaded
        // rows; swapCursor does not close the cursor, which stays with the loader.
        if (gridView != null) gridView.setAdapter(null);
        if (cursorAdapter != null) cursorAdapter.swapCursor(null);
        if (cursorToStringConverter != null) cursorToStringConverter = null;
        // Each dialog is dismissed only if it was created during this activity's life.
        if (exitDialog != null) { exitDialog.dismiss(); exitDialog.cancel(); }
        if (rateDialog != null) { rateDialog.dismiss(); rateDialog.cancel(); }
        if (toolDialog != null) { toolDialog.dismiss(); toolDialog.cancel(); }

        // stop scrolling gridview
        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }

        // clear pending extra data
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS);
        preferences.edit().putString("ExtraData", "").apply();
    }

    // listen for clicks in the actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // get id from item
        int id = item.getItemId();

        // Assigned by every branch that falls through to startActivity at the end; branches that
        // act directly return true early.
        Intent intent;

        // display corresponding activity
        if (id == R.id.menu_fav) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Favorites");
            intent = new Intent(this , FavoritesActivity.class);
        }

        else if (id == R.id.menu_notes) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Notes");
            intent = new Intent(this , WitneCommune.class);
        }

        else if (id == R.id.menu_high) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Marked");
            intent = new Intent(this , IniquiChildre.class);
        }

        else if (id == R.id.menu_daily) {
            // With an empty daily list the screen still opens, just without extras, as the random
            // item does.
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            intent = new Intent(this , RevereKingdo.class);

            // get the daily verse data
            ArrayList<String> daily = appHelper.getDailyVerse(context);

            // Reads entries 0 to 5 and 7 by index, skipping 6; a non-numeric entry at 0, 2, 4, 5
            // or 7 throws NumberFormatException.
            if (daily.size() > 0) {

                // parse the daily verse data
                int chapterCount = Integer.parseInt(daily.get(0));
                String text = daily.get(1);
                int bookId = Integer.parseInt(daily.get(2));
                String bookName = daily.get(3);
                int verse = Integer.parseInt(daily.get(4));
                int chapter = Integer.parseInt(daily.get(5));
                int img = Integer.parseInt(daily.get(7));

                // pass data to next activity
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", text);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", verse);
                intent.putExtra("c_number", chapter);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", img);
                intent.putExtra("from", "daily");
            }

        }

        else if (id == R.id.menu_random) {
            if (analytics != null) analytics.logEvent(context, "Chapter menu", "Click", "Random");
            intent = new Intent(this , RevereKingdo.class);
        }

        else if (id == R.id.menu_night) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Night");
            // The condition holds for any mode other than MODE_NIGHT_NO, so a stored follow-system
            // value also switches to day; only MODE_NIGHT_NO switches to night.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // Saved under modType, which onCreate reads back and passes to setDefaultNightMode.
            prefs.edit().putInt("modType", nightMode).apply();
            // refresh activity
            if (activity != null && !activity.isFinishing()) { activity.recreate(); }
            return true;
        }

        else if (id == R.id.menu_rateus) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Rate Us");
            appHelper.rateApp(context);
            return true;
        }

        else if (id == R.id.menu_more) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "More apps");
            intent = new Intent(Intent.ACTION_VIEW);
            // Opens the address held by the ssalvatCarrie string, the same one the exit dialog's
            // more button uses.
            intent.setData(Uri.parse(getResources().getString(R.string.ssalvatCarrie)));
        }

        else if (id == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Feedback");
            Intent sendfeedback = new Intent(Intent.ACTION_SEND);
            sendfeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.nybwTheirs)});
            sendfeedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.jfurloAbigail) + ": " + getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle email.
            sendfeedback.setType("message/rfc822");
            intent = Intent.createChooser(sendfeedback, getResources().getString(R.string.zrespectMhrwf));
        }

        else if (id == R.id.menu_settings) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Settings");
            intent = new Intent(this, YieldHeark.class);
        }

        else if (id == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Remove ads");
            String getAdKey = getResources().getString(R.string.shiramZedeki);
            String getAdKcode = getResources().getString(R.string.ithundBreadt);
            // The screen opens only when both strings are non-empty; otherwise the item does
            // nothing.
            if (!getAdKey.equals("") && !getAdKcode.equals("")) {
                intent = new Intent(this, KadhpGreat.class);
            } else {
                return true;
            }
        }

        else if (id == R.id.menu_share) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Share app");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mroundSpear));
            // The share text ends with a store listing link built from this app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ufurnacHungry) + "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            shareIntent.setType("text/plain");
            intent = Intent.createChooser(shareIntent, getResources().getString(R.string.overityMakest) );
        }

        else if (id == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Store");
            appHelper.openStoreOrVideo(context, "str");
            return true;
        }

        else if (id == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(context, "Home menu", "Click", "Video");
            appHelper.openStoreOrVideo(context, "vid");
            return true;
        }

        else {
            // Unhandled items are reported as consumed without any action.
            return true;
        }

        // start activity
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a pending scroll so it does not run while the activity is paused.
        if (gridView != null && scrollRunnable != null) {
            gridView.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish() returns, so the rest of onResume still runs for a blocked app.
        if (appHelper.isBlocked(this)) {
            finish();
        }

        // set the font size from SharedPreferences
        String fontFloat = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontFloat));

        // check for pending extra data
        if (extraData != null && !extraData.equals("")) {
            Intent intent = null;
            // Only these five values open a screen; any other value leaves intent null, so
            // extraData and the stored value are kept and checked again on the next resume.
            switch (extraData) {
                case "Settings":
                    intent = new Intent(context, YieldHeark.class);
                    break;
                case "Favorites":
                    intent = new Intent(context, FavoritesActivity.class);
                    break;
                case "Random":
                    intent = new Intent(context, RevereKingdo.class);
                    break;
                case "Notes":
                    intent = new Intent(context, WitneCommune.class);
                    break;
                case "Daily":

                    // open chapter for daily reading
                    intent = new Intent(context, RevereKingdo.class);

                    // get the daily verse data
                    ArrayList<String> daily = appHelper.getDailyVerse(context);

                    if (daily.size() > 0) {

                        // parse the daily verse data
                        int chapterCount = Integer.parseInt(daily.get(0));
                        String text = daily.get(1);
                        int bookId = Integer.parseInt(daily.get(2));
                        String bookName = daily.get(3);
                        int verse = Integer.parseInt(daily.get(4));
                        int chapter = Integer.parseInt(daily.get(5));
                        int img = Integer.parseInt(daily.get(7));

                        // pass data to next activity
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("v_text", text);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", verse);
                        intent.putExtra("c_number", chapter);
                        intent.putExtra("b_id", bookId);
                        intent.putExtra("imgBg", img);
                        intent.putExtra("from", "daily");
                    }

                    break;
            }

            if (intent != null) {
                // Cleared before the screen starts so the onResume that runs on return here does
                // not open it again.
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                // The shortcut's screen opens in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Same block check as in onResume, so a blocked app finishes as soon as it becomes
        // visible.
        if (appHelper.isBlocked(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // create cursor loader if this activity is created
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        // Falls back to the all-books Uri if no tab has set one yet.
        if (currentTab == null) currentTab = RemembeBrought.getInstance().booksUri;
        // Null projection, selection and sort order ask for every column and row in the provider's
        // default order.
        return new CursorLoader(activity, currentTab, null, null, null, null);
    }

    // add cursor to adapter when loaded
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or already-closed cursor is ignored, leaving the previous rows shown. The old
        // cursor returned by swapCursor is not closed here; CursorLoader closes the cursors it
        // delivered.
        if (data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);
        }
    }

    // remove cursor from adapter on loader reset
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // Closes the cursor the adapter held once the loader is reset, since swapCursor only
            // hands it back.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) { oldCursor.close(); }
        }
    }

    // back press triggers dialog
    @Override
    public void onBackPressed() {

        // super.onBackPressed is never called, so back only opens this dialog; a new Dialog is
        // built on each press and replaces exitDialog.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout objlayout = (LinearLayout) layoutInflater.inflate(R.layout.bondag_certain, null);
        Button yes = objlayout.findViewById(R.id.yes);
        Button more = objlayout.findViewById(R.id.more);
        Button no = objlayout.findViewById(R.id.no);
        ImageView closeView = objlayout.findViewById(R.id.orepairXknwg);
        exitDialog.setContentView(objlayout);
        if (activity != null && !activity.isFinishing()) { exitDialog.show(); }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                // Ads are switched off through appHelper before finishAffinity closes this
                // activity and those below it in the same task.
                appHelper.setAdsEnabled(getApplicationContext(), false);

                GlorifDoubtl.this.finishAffinity();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();

                if (analytics != null) analytics.logEvent(context, "Exit menu", "Button", "More");

                // The link is started first, then the app's activities finish, so the viewer takes
                // the place of this screen.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.ssalvatCarrie)));
                startActivity(intent);

                appHelper.setAdsEnabled(getApplicationContext(), false);

                GlorifDoubtl.this.finishAffinity();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses, keeping the user on the grid.
                exitDialog.dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Highlight the selected tab, switch the data uri and scroll to the last book
     */
    public void selectTab(String tab, GridView gridView) {

        // Keys match the tab view id names; "kdesceShook" and any unknown key fall to the
        // all-books case.
        switch (tab) {
            case "jmultiplThree":
                tabOld.setBackgroundResource(R.drawable.threes_reigned);
                tabNew.setBackgroundResource(0);
                tabAll.setBackgroundResource(0);
                tabAll.setTextColor(Color.WHITE);
                tabNew.setTextColor(Color.WHITE);
                tabOld.setTextColor(getResources().getColor(R.color.qleagueWidow));
                currentTab = RemembeBrought.getInstance().booksOldUri;
                // lastBook is a position across all books, so it only applies to this tab when it
                // is within oldTestamentBookCount. Otherwise the tab is scrolled to the top.
                if (lastBook <= oldTestamentBookCount) {
                    scrollToPosition(gridView, lastBook);
                } else {
                    scrollToPosition(gridView, 0);
                }
                break;
            case "paltogeDfqri":
                tabNew.setBackgroundResource(R.drawable.threes_reigned);
                tabAll.setBackgroundResource(0);
                tabOld.setBackgroundResource(0);
                tabAll.setTextColor(Color.WHITE);
                tabNew.setTextColor(getResources().getColor(R.color.qleagueWidow));
                tabOld.setTextColor(Color.WHITE);
                currentTab = RemembeBrought.getInstance().booksNewUri;
                if (lastBook <= oldTestamentBookCount) {
                    scrollToPosition(gridView, 0);
                } else {
                    // In the new-books tab, lastBook is counted from the end of the old-books
                    // range, so with an oldTestamentBookCount of 39 and a lastBook of 42 the grid scrolls to
                    // position 3. A book inside the old range scrolls this tab to the top.
                    scrollToPosition(gridView, lastBook - oldTestamentBookCount);
                }
                break;
            default:
                tabAll.setBackgroundResource(R.drawable.threes_reigned);
                tabNew.setBackgroundResource(0);
                tabOld.setBackgroundResource(0);
                tabAll.setTextColor(getResources().getColor(R.color.qleagueWidow));
                tabNew.setTextColor(Color.WHITE);
                tabOld.setTextColor(Color.WHITE);
                currentTab = RemembeBrought.getInstance().booksUri;
                // In the all-books tab lastBook is used directly as the position.
                scrollToPosition(gridView, lastBook);
                break;
        }

    }

    // select and scroll to the given position after a short delay
    public void scrollToPosition(GridView gridView, int position) {
        // A null grid posts nothing.
        if (gridView != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Zero or below does nothing, so scrolling to 0 leaves the grid where it is.
                    // For position 5 the item at index 4 is selected and the grid smooth-scrolls
                    // over 120 ms so index 3 sits at the top edge.
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            // Runs 500 ms later instead of at once; each call replaces scrollRunnable, and that
            // latest runnable is the one onPause and onDestroy remove.
            gridView.postDelayed(scrollRunnable, 500);
        }
    }

    // switch to the next or previous tab relative to the current one
    public void navigateTab(String direction) {
        // next cycles all, old, new and back to all; prev runs the reverse. currentTab is compared
        // by reference with the Uri objects from RemembeBrought.getInstance(), which selectTab and
        // onCreateLoader store directly. performClick runs the tab's click listener, so a swipe
        // animates, saves and reloads exactly as a tap does; any other direction does nothing.
        switch (direction) {
            case "next": {

                if (currentTab == RemembeBrought.getInstance().booksUri) {
                    tabOld.performClick();
                } else if (currentTab == RemembeBrought.getInstance().booksOldUri) {
                    tabNew.performClick();
                } else if (currentTab == RemembeBrought.getInstance().booksNewUri) {
                    tabAll.performClick();
                }

                break;
            }
            case "prev": {

                if (currentTab == RemembeBrought.getInstance().booksUri) {
                    tabNew.performClick();
                } else if (currentTab == RemembeBrought.getInstance().booksOldUri) {
                    tabAll.performClick();
                } else if (currentTab == RemembeBrought.getInstance().booksNewUri) {
                    tabOld.performClick();
                }
                break;
            }
        }
    }
}
