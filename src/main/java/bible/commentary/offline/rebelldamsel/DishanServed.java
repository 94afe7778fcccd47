/*
 * Shows one chapter of a book as a list of verses and lets the reader mark, favourite, annotate,
 * copy, share or listen to verses and move between chapters. The verses come from a CursorLoader
 * and are bound by a VerseAdapter. onCreate reads preferences and intent extras, starts loader
 * 112, builds the adapter and wires the buttons and swipe gestures. Every change to marks,
 * favourites, filters or display toggles ends with restartLoader(112), so the list rebinds from
 * fresh data. Moving to another chapter starts a new instance of this same activity with Book,
 * Chap, ChapQuant and BookName extras. Speech uses one static TextToSpeech engine, and the banner
 * area is filled by a chain of ad loaders that falls back to a web banner after repeated failures.
 */
package bible.commentary.offline.rebelldamsel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;
import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.RemembeBrought;
import bible.commentary.offline.bzisjguilt.YieldHeark;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import dialogs.ChapterPicker;
import dialogs.FontSizePicker;
import dialogs.NoteManager;

import util.GestureListener;
import util.LinkMovement;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts as the search box listener for filtering inside the chapter and as the callback owner of
 * loader 112, which supplies the chapter's verse cursor to the adapter.
 */
public class DishanServed extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * These ids tag each queued piece of speech so the progress listener can tell them apart.
     * onDone counts only Chapter ids as finished verses and treats a Verse id as the end of
     * single-verse playback. Header and Silence ids are never counted.
     */
    private static final String UTTERANCE_CHAPTER = "Chapter";
    private static final String UTTERANCE_VERSE = "Verse";
    private static final String UTTERANCE_HEADER = "Header";
    private static final String UTTERANCE_SILENCE = "Silence";
    /**
     * These are the cursor columns bound by the adapter, paired by array index with toViewIds:
     * numero goes to the first view and texto to the second. getView parses the first as an
     * integer and speakChapter reads both by name, so renaming a column must change those places
     * too.
     */
    private final String[] fromColumns = {"numero", "texto"};
    private final int[] toViewIds = {R.id.zmorninCaesar, R.id.qparadOintme};
    /**
     * This handler posts the delayed snackbar from onNewIntent. It is built while the activity
     * object is constructed, so its posts run on that thread. onPause and onDestroy remove
     * mRunnable from it.
     */
    private final DishanServed.ActivityHandler handler = new DishanServed.ActivityHandler(this);
    /**
     * This is the position in the ad fallback chain, starting at 1. Each failed or skipped loader
     * calls advanceAdStep. Once the value passes 6, the next loader call goes straight to
     * loadWebBanner.
     */
    private int adStep = 1;
    private Menu menu;
    private VerseAdapter adapter;
    private int bookId;
    private String bookName;
    private int chapter;
    /**
     * Holds the Daily extra. When it is 1, getView highlights verseNumber with the accent colour.
     * When it is non-zero, navigateChapter finishes this instance before starting the next one,
     * and the value is also passed to the background animation and the font size picker.
     */
    private int dailyMode;
    /**
     * This is the verse to scroll to and highlight, taken from the Ver extra. It is 0 when no
     * extra was passed, and then the scroll restore is skipped. List positions are verseNumber - 1
     * because rows start at 0: verse 5 is position 4.
     */
    private int verseNumber;
    private int chapterCount;
    /**
     * Number of books, read from the bookTotal preference with a default of 0. navigateChapter
     * never steps to a book id above it, and onCreate greys the next button on the last chapter of
     * book bookTotal. If the preference was never stored, moving forward past a book's last
     * chapter does nothing.
     */
    private int bookTotal;
    private int nightMode;
    private int backgroundColor;
    private int textColor;
    private int accentColor;
    private int noteTextColor;
    private int highlightTextColor;
    /**
     * Holds the fontSize preference. onResume turns it into a font scale by building a string from
     * it.
     */
    private int fontSize;
    /**
     * This is the cursor last fetched by getView, onItemClick or onContextItemSelected. Several
     * handlers overwrite it, so each one re-reads it before use instead of relying on an earlier
     * value. onDestroy closes it after detaching the adapter.
     */
    private Cursor currentCursor;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    /**
     * True while the search action view is expanded or a non-empty query is being typed.
     * speakVerse and speakChapter refuse to speak while it is set and show a warning toast
     * instead.
     */
    private boolean searching;
    private boolean purchased;
    private ListView listView;
    private WebView webView;
    /**
     * Set by the web banner client when a page load reports an error, and cleared when the next
     * page starts. onPageFinished hides the banner when it is still set.
     */
    private boolean pageLoadFailed;
    private AppCompatActivity activity;
    private ImageView commentsButton;
    private ImageView notesButton;
    private ImageView numbersButton;
    private ImageView soundButton;

    private static SoftReference<TextToSpeech> ttsRef;
    private String audioLanguage;
    private double speechRate;
    private double speechPitch;
    private BottomSheetDialog bottomSheet;
    /**
     * Set only by a successful engine init, and cleared by init or synthesis errors. While it is
     * false, the sound button and the listen actions call startSpeech, which speaks the requested
     * chapter or verse once init completes.
     */
    private boolean ttsReady;

    private String voiceSetting;
    private int imageBackground;
    /**
     * This is the cursor position where speakChapter starts queuing verses. speakChapter announces
     * the book and chapter only when it is 0.
     */
    private int speechIndex;
    /**
     * chaptersOpened and textSizeOpened record that ChapterPicker or FontSizePicker was shown from
     * this activity. The lifecycle methods release those singletons only when the matching flag is
     * set.
     */
    private boolean chaptersOpened;
    private boolean textSizeOpened;
    /**
     * Installed on the verse list in onCreate. Both callbacks are empty, so scrolling triggers no
     * work here.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
    private ViewGroup rootView;
    private LinearLayout adContainer;
    private AdView adBanner;
    /**
     * Set whenever NoteManager opens a note from this activity, so onDestroy clears NoteManager
     * only when it was used.
     */
    private boolean noteOpened;
    private VerseAdapter.ViewHolder rowHolder;
    /**
     * Row count of the cursor last handed to speakChapter. onDone compares speechIndex with it to
     * detect that the last verse of the chapter has been spoken.
     */
    private int cursorCount;
    private ProgressDialog progressDialog;
    private UtteranceProgressListener utteranceListener;
    /**
     * Holds the Referer extra. navigateChapter always sends "Ver", and onResume uses that value to
     * decide whether the rate dialog may appear.
     */
    private String referer;
    private Dialog exitDialog;
    private RelativeLayout loadingLayout;
    private TextView titleView;
    private NativeBannerAd nativeBannerAd;
    private LinearLayout nativeBannerContainer;
    private NativeAdLayout fbAdLayout;
    /**
     * True when this start is not a plain fresh open. It is set on an orientation change, in
     * onRestart and in onNewIntent. onResume skips the rate dialog while it is set.
     */
    private boolean needsRefresh;
    private NativeAdView nativeAdView;
    private LinearLayout overlayLayout;
    private TextView emptyView;
    private NativeAd adNative;
    /**
     * Index from verseRepository.getBookIndex(bookId). Header, commentary and note lookups use it
     * together with chapter and verse number, while the loader, search and navigation use bookId.
     */
    private int bookIndex;
    /**
     * Last runnable posted to handler by onNewIntent. It is kept so onPause and onDestroy can
     * cancel a snackbar that has not run yet.
     */
    private Runnable mRunnable;

    /**
     * Builds the list adapter for the current chapter. Each row shows the header, commentary and
     * note only when the matching resource switch is "1" and the toggle is on. Row colours follow
     * this priority: the verse's colour mark, then the daily highlight, then the deep-link colour,
     * then the plain background.
     */
    public VerseAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        // The adapter starts with no cursor and is given one by onLoadFinished through swapCursor.
        // FLAG_REGISTER_CONTENT_OBSERVER lets it react to content changes on that cursor.
        return new VerseAdapter(appContext, R.layout.bullock_damas, null, fromColumns, toViewIds, VerseAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // This callback is called every time the list adapter (re)creates a view for an item
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);                               // Always call parent
                rowHolder = (VerseAdapter.ViewHolder) view.getTag();                                    // Get row holder (has all the layout items)
                final TextView text = rowHolder.text;                                                   // This row verse text
                final TextView number = rowHolder.number;                                               // This row verse number
                final TextView commentary = rowHolder.comment;                                          // This row comment text
                final TextView verseNote = rowHolder.note;                                              // This row note text
                final TextView header = rowHolder.header;                                               // This row header text
                final ImageView favIcon = rowHolder.favIcon;                                            // This row context menu icon
                final ImageView shareIcon = rowHolder.shareIcon;                                        // This row share icon
                // textOut keeps the raw bound string from before HTML rendering. The Facebook
                // share uses this raw text, while the view shows the same string parsed as HTML.
                String textOut = String.valueOf(text.getText());
                text.setText(Html.fromHtml(textOut));
                favIcon.setColorFilter(appContext.getResources().getColor(R.color.yrguYxivo));           // Set colors
                shareIcon.setColorFilter(appContext.getResources().getColor(R.color.rxbrcRevelat));
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));    // Get this verse color mark
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));      // Get this verse bis
                // The verse number is parsed from the number view that super.getView just bound
                // from numero, so that column must hold an integer string. The number keys the
                // header, commentary and note lookups below and is compared with verseNumber for
                // highlighting.
                final int curNumber = Integer.parseInt(number.getText().toString());
                // The adapter's row id for this position is used as the verse id for the note
                // editor.
                int curId = (int) adapter.getItemId(position);
                // Each of the three resource switches is compared with the string "1". Any other
                // value hides that part in every row, whatever the user toggles say.
                String showHeaders = appContext.getResources().getString(R.string.wthiefBehin);
                if (showHeaders.equals("1")) {
                    String curHeader = verseRepository.getVerseHeader(bookIndex, chapter, curNumber);
                    if (curHeader != null) {
                        header.setVisibility(View.VISIBLE);
                        header.setText(curHeader);
                    } else {
                        header.setVisibility(View.GONE);
                    }
                } else {
                    header.setVisibility(View.GONE);
                }
                String isCom = appContext.getResources().getString(R.string.njeshuaReple);              // Commentary treated apart
                // Commentary appears only when the switch is "1", the showComments value captured
                // when this adapter was built is true, the live field is still true, and the
                // repository returns text. It is rendered as HTML, and LinkMovement makes links
                // inside it respond to taps.
                if (isCom.equals("1") && showComments) {
                    commentary.setMovementMethod(LinkMovement.getInstance());
                    String curBody = verseRepository.getVerseComment(bookIndex, chapter, curNumber);
                    if (curBody != null && DishanServed.this.showComments) {
                        commentary.setVisibility(View.VISIBLE);
                        commentary.setText(Html.fromHtml(curBody));
                    } else {
                        commentary.setVisibility(View.GONE);
                    }
                } else {
                    commentary.setVisibility(View.GONE);
                }
                // Notes follow the same rule as commentary: the switch must be "1", both the
                // captured and live showNotes must be true, and a note must exist for this verse.
                if (appContext.getResources().getString(R.string.pangelsExgou).equals("1") && showNotes) {  // Verse notes
                    String note = verseRepository.getVerseNote(bookIndex, chapter, curNumber);
                    if (note != null && DishanServed.this.showNotes) {
                        verseNote.setVisibility(View.VISIBLE);
                        // Only the text before the first | of the stored note is shown. A note
                        // saved as "first|second" displays "first".
                        verseNote.setText(note.split("\\|")[0]);
                    } else {
                        verseNote.setVisibility(View.GONE);
                    }
                } else {
                    verseNote.setVisibility(View.GONE);
                }
                // Example: with dailyMode 1 and verseNumber 7, row 7 with mark "0" gets an
                // accentColor background and backgroundColor text, which inverts the normal
                // scheme. Every other row, including a marked row 7, takes the else branch.
                if (dailyMode == 1 && curNumber == verseNumber && mark.equals("0")) {
                    view.setBackgroundColor(accentColor);                                               // Highlight the daily verse
                    text.setTextColor(backgroundColor);
                    number.setTextColor(highlightTextColor);
                    favIcon.setColorFilter(highlightTextColor);
                    header.setTextColor(highlightTextColor);
                    shareIcon.setColorFilter(appContext.getResources().getColor(R.color.ahollowSimple));
                } else {                                                                                // Colors for every other verse
                    view.setBackgroundColor(backgroundColor);
                    text.setTextColor(textColor);
                    number.setTextColor(accentColor);
                    favIcon.setColorFilter(accentColor);
                    header.setTextColor(noteTextColor);
                    shareIcon.setColorFilter(appContext.getResources().getColor(R.color.rxbrcRevelat));
                    // mark must be a numeric string, because it is parsed before the "0" test.
                    int iMark = Integer.parseInt(mark);                                                 // Parse verse colors
                    if (!mark.equals("0")) {                                                            // Colors for verses marked
                        // appHelper turns the mark number into a colour name and the name into a
                        // colour value. onColorSelected goes the other way, from a name to a
                        // stored code through toMarkCode.
                        view.setBackgroundColor(appHelper.getColorValue(appContext, appHelper.getColorNameForMark(iMark)));
                        // In dark mode, marked rows repaint their header, icons and number with a
                        // fixed colour that stays readable on the mark.
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {                                                           // Paint these items
                            header.setTextColor(appContext.getResources().getColor(R.color.qleagueWidow));
                            shareIcon.setColorFilter(appContext.getResources().getColor(R.color.uspbuhZjwtp));
                            favIcon.setColorFilter(appContext.getResources().getColor(R.color.qleagueWidow));
                            number.setTextColor(appContext.getResources().getColor(R.color.qleagueWidow));
                        }
                    } else {                                                                            // Colors for no color marks
                        // When the verse matches verseNumber but the daily highlight did not
                        // apply, for example because dailyMode is not 1, an unmarked row gets the
                        // econfidMingl background instead of the plain one.
                        if (curNumber == verseNumber) {
                            view.setBackgroundColor(getResources().getColor(R.color.econfidMingl));   // Special deep link verse formatting
                        } else {
                            view.setBackgroundColor(backgroundColor);
                        }
                    }
                }
                // The bis column is "1" for verses drawn in italics. Every other value resets the
                // typeface to normal, which matters because recycled rows keep their last
                // typeface.
                if (bis.equals("1")) {
                    text.setTypeface(null, Typeface.ITALIC);
                } else {
                    text.setTypeface(null, Typeface.NORMAL);
                }
                // Numbers are hidden only when both the captured flag and the live field are
                // false. The view shrinks to 10 dp and becomes INVISIBLE rather than GONE, so the
                // verse text stays indented by that width.
                if (!DishanServed.this.showNumbers && !showNumbers) {
                    number.setWidth(appHelper.dpToPx(appContext, 10.0F));
                    number.setVisibility(View.INVISIBLE);
                }
                // Listeners are set again on every bind because rows are recycled for other
                // verses. Each listener captures final copies of this row's id, number and text.
                final int verseIdCopy = curId;
                verseNote.setOnClickListener(new View.OnClickListener() {                               // Set click listener for this notes indicator
                    @Override
                    public void onClick(View view) {
                        // Opens the note editor for this row's id. The flag set next makes
                        // onDestroy clear NoteManager.
                        NoteManager.INSTANCE.openNote(appContext, verseIdCopy, 0);
                        noteOpened = true;
                    }
                });
                favIcon.setOnClickListener(new View.OnClickListener() {                                 // Set click listener for this icon
                    @Override
                    public void onClick(View view) {
                        // Tapping this icon opens a context menu from the icon view instead of
                        // requiring a long press.
                        openContextMenu(view);
                    }
                });
                final String verseTextCopy = textOut;                                                   // Verse text for "Share" function
                shareIcon.setOnClickListener(new View.OnClickListener() {                               // Set click listener for this Facebook share icon
                    @Override
                    public void onClick(View view) {
                        // The "FB" format builds the quote from book, chapter, verse number and
                        // the raw verse text. The content link points to this package's store
                        // listing with an fb referrer, the same link the context menu's Facebook
                        // item uses.
                        String fbString = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapter), String.valueOf(curNumber), verseTextCopy); // Compose text
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(fbString)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(DishanServed.this).show(shareLinkContent);
                    }
                });
                return view;
            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() { // Handle action back (arrow) button click
        onBackPressed();
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor hands back the cursor it replaces without closing it, so that cursor is
            // closed here once the loader's data is no longer valid.
            Cursor c = adapter.swapCursor(null);
            if (c != null) c.close();
        }
    }

    @Override
    public void onBackPressed() { // Handle back button pressed
        // Speech is released on every back press, even when the exit dialog then keeps the user on
        // this screen.
        releaseTts();                                                                                  // Release TTS
        AbundaHolines.backPressCount++;
        // backPressCount is static in AbundaHolines, so presses add up across reader instances
        // until a dialog button resets it. Every press from the tenth on shows the dialog instead
        // of leaving, until one of its buttons sets the count back to 0.
        if (AbundaHolines.backPressCount >= 10) {                                                       // If enough back presses, show exit dialog
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bondag_certain, null);
            Button yesBut = v.findViewById(R.id.yes);
            Button moreBut = v.findViewById(R.id.more);
            Button noBut = v.findViewById(R.id.no);
            exitDialog.setContentView(v);
            // The dialog is shown only while the activity is not finishing. The button listeners
            // below are attached either way.
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }
            yesBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    // Both exit buttons reset the counter and then finish the whole task with
                    // finishAffinity; this one also clears readerResumed.
                    AbundaHolines.backPressCount = 0;
                    AbundaHolines.readerResumed = false;
                    // Both exit paths turn ads off through appHelper before finishAffinity closes
                    // every activity of this task.
                    appHelper.setAdsEnabled(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            moreBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AbundaHolines.backPressCount = 0;
                    if (analytics != null) {
                        analytics.logEvent(appContext, "Exit menu", "Button", "More");
                    }
                    // The More button opens the URI stored in the ssalvatCarrie string with
                    // ACTION_VIEW, then closes the task the same way as Yes.
                    Intent moreIntent = new Intent(Intent.ACTION_VIEW);
                    moreIntent.setData(Uri.parse(getString(R.string.ssalvatCarrie)));
                    startActivity(moreIntent);                                                              // Launch
                    appHelper.setAdsEnabled(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            noBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AbundaHolines.backPressCount = 0;
                    exitDialog.dismiss();
                    // Calling the superclass directly performs a normal back without running this
                    // override again. The count is already 0 at this point.
                    DishanServed.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) { // Handle long click context menu item selected actions
        // info.position is the row's list index and info.id is its row id. The id is turned into
        // the verse id string used by the repository and the note editor.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int itemPosition = info.position;
        currentCursor = adapter.getCursor();
        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(item);
        }
        LinearLayout targetView = (LinearLayout) info.targetView;                                // The actual view that holds data
        final VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) targetView.getTag();    // ... and the actual holder
        final TextView number = holder.number;                                                   // ... and all UI items
        final TextView text = holder.text;
        final TextView comment = holder.comment;
        final TextView note = holder.note;
        final String verseId = String.valueOf(info.id);                                           // Verse id, number, text, commentary, note
        final String verseNumber = String.valueOf(number.getText());
        final String verseText = String.valueOf(text.getText());
        final String verseComment = String.valueOf(comment.getText());
        final String verseNote = String.valueOf(note.getText());
        // All three share strings are built before the switch, whatever item was chosen. The first
        // argument selects the format: "FB" for Facebook, "Other" for the chooser and copy, and
        // "WA" for WhatsApp.
        String formattedShareTextFB = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapter), verseNumber, verseText);
        String formattedShareTextOT = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), verseNumber, verseText);
        String formattedShareTextWA = appHelper.buildShareText(appContext, "WA", bookName, String.valueOf(chapter), verseNumber, verseText);
        switch (item.getItemId()) {
            case R.id.fav:  // Toggle this verse as favorite
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Favorites");
                }
                // The result of toggleFavorite picks which snackbar text is shown. Either way, the
                // loader restart below rebinds the rows.
                if (verseRepository.toggleFavorite(verseId)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.vsomewhaZorathi)), "SHORT", 1);
                } else {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rcyrusSocuq)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);              // Refresh ListView
                return true;
            case R.id.mark:  // Set color marking options for this verse
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Mark");
                }
                // The row's current colour is read from its background, which getView set with
                // setBackgroundColor. The colour sheet or the unmark animation then starts from
                // what is on screen.
                int currentColor = ((ColorDrawable) targetView.getBackground()).getColor();       // The current color mark
                String markResponse = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                // An unmarked verse opens the colour sheet. A marked one is reset to mark 0 and
                // animated over 300 ms back to backgroundColor, with 0 passed as the last argument
                // here, while onItemClick passes dailyMode.
                if (markResponse.equals("0")) {
                    showColorSheet(verseId, itemPosition, currentColor, verseNumber, verseText);
                } else {
                    verseRepository.setMark(verseId, 0);                                         // Update the verse mark
                    appHelper.animateBackground(appContext, targetView, currentColor, backgroundColor, 300, 0);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.byqfewUnpuni)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);              // Refresh ListView
                return true;
            case R.id.face:  // Intent with Facebook and link to the app
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent content = new ShareLinkContent.Builder()                      // Build the share content
                        .setQuote(formattedShareTextFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))    // The app link
                        .build();
                new ShareDialog(this).show(content);
                return true;
            case R.id.note:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Notes");
                }
                // The verse id string is parsed back to an int for NoteManager.
                NoteManager.INSTANCE.openNote(appContext, Integer.parseInt(verseId), 0);      // Open note options for this verse
                noteOpened = true;
                return true;
            // 7777 is the id of the Copy Note item that onCreateContextMenu adds at run time when
            // the row shows a note. It copies the note text as displayed, which is only the part
            // before the first |.
            case 7777:                             // For "Copy Note"
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNote);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.iwrittFallet)), "SHORT", 0);
                }
                return true;
            case R.id.whats:  // Intent to choose WhatsApp, formatted verse plus app link
                // The WhatsApp intent is sent only when appHelper reports the app installed. An
                // ActivityNotFoundException in the gap is ignored, and the item still returns
                // true.
                if (appHelper.isWhatsAppInstalled(appContext)) {                             // Call WhatsApp only if it's installed
                    try {
                        if (analytics != null) {
                            analytics.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent whatsAppIntent = new Intent();
                        whatsAppIntent.setAction(Intent.ACTION_SEND);                                 // Set action
                        whatsAppIntent.setPackage("com.whatsapp");                                     // Specify WhatsApp
                        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, formattedShareTextWA);              // Add to intent
                        whatsAppIntent.setType("text/plain");                                              // Set type
                        startActivity(whatsAppIntent);                                                        // Launch
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
                return true;
            case R.id.share:   // Intent to choose other share invoker
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent intentSH = new Intent();
                intentSH.setAction(Intent.ACTION_SEND);                                     // Set action
                intentSH.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wchainsCustom));
                intentSH.putExtra(Intent.EXTRA_TEXT, formattedShareTextOT);                 // Add to intent
                intentSH.setType("text/plain");                                                 // Set type
                startActivity(Intent.createChooser(intentSH, getResources().getString(R.string.wdevoureGolden)));
                return true;
            case R.id.listen:   // Listen verse with TTS
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Listen");
                }
                // The item toggles speech. If the engine is speaking, it stops and the sound
                // button is retinted. Otherwise a ready engine speaks this verse, and an engine
                // not yet ready is created with mode 2 so the verse is spoken when init succeeds.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {                                        // If speaking
                    ttsRef.get().stop();                                                                              // Stop speaking
                    soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                } else {                                                                                // If not speaking
                    if (ttsReady) {                                                                               // If TTS ready
                        speakVerse(verseText, verseNumber);                                                  // Speaking verse
                    } else {
                        startSpeech(2, verseText, verseNumber);                          // Activate TTS
                    }
                }
                return true;
            case R.id.copy:  // Intent to copy formatted verse text with the app link
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipc = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipc != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), formattedShareTextOT);
                    clipc.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.iwrittFallet)), "SHORT", 0);
                }
                return true;
            case R.id.copycom: // Copy commentary
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
                }
                // Commentary is copied only when the row shows some. Hidden or absent commentary
                // leaves the view text empty, and then nothing is copied.
                if (!verseComment.equals("")) {
                    ClipboardManager clipcom = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipcom != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComment);
                        clipcom.setPrimaryClip(clip);
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.iwrittFallet)), "SHORT", 0);
                    }
                }
                return true;
            case R.id.share_as_img:
                if (analytics != null) {
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                // RevereKingdo receives the verse, chapter, book and the background image id
                // picked once in onCreate. ref and from mark this request as coming from the
                // reader.
                Intent shareImageIntent = new Intent(appContext, RevereKingdo.class);                 // Intent
                shareImageIntent.putExtra("ChapQuant", chapterCount);                                            // Pass verse info
                shareImageIntent.putExtra("v_text", verseText);
                shareImageIntent.putExtra("b_name", bookName);
                shareImageIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                shareImageIntent.putExtra("c_number", chapter);
                shareImageIntent.putExtra("b_id", bookId);
                shareImageIntent.putExtra("imgBg", imageBackground);
                shareImageIntent.putExtra("ref", "Verses");
                shareImageIntent.putExtra("from", "verse");
                shareImageIntent.setAction(Long.toString(System.currentTimeMillis()));                               // Make this intent always unique
                startActivity(shareImageIntent);                                                                          // call
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(final Bundle savedInstanceState) { // Activity create from scratch
        super.onCreate(savedInstanceState);                                                         // Always call
        setContentView(R.layout.cloth_spoken);                                          // Content view

        // Check orientation change
        int currentOrientation = getResources().getConfiguration().orientation;
        // lastOrientation keeps the last seen orientation across activity instances. 0
        // (Configuration.ORIENTATION_UNDEFINED) means nothing has been recorded yet. A change from
        // the stored value marks this start as a refresh.
        if (AbundaHolines.lastOrientation != 0) {
            if (AbundaHolines.lastOrientation != currentOrientation) {
                needsRefresh = true;
                AbundaHolines.lastOrientation = currentOrientation;
            }
        } else {
            AbundaHolines.lastOrientation = currentOrientation;
        }

        activity = this;
        ActionBar actionBar = getSupportActionBar();
        // Window setup, ad SDK init and analytics init run on every create, before any ad loader
        // below is called.
        appHelper.setupWindow(appContext, getWindow());
        appHelper.initAdSdk(appContext.getApplicationContext());
        appHelper.initAnalytics(appContext.getApplicationContext());
        rootView = findViewById(android.R.id.content);
        overlayLayout = findViewById(R.id.tyoungerCrane);
        adContainer = findViewById(R.id.jcntUttermo);
        emptyView = findViewById(android.R.id.empty);
        // titleView exists only when there is an action bar. It later shows the book and chapter
        // and opens the chapter picker when tapped.
        if (actionBar != null) {                                                                    // Check actionbar
            actionBar.setDisplayHomeAsUpEnabled(true);                                              // Set custom actionbar title
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.unders_moreove, null);
            titleView = mCustomView.findViewById(R.id.umillionHeath);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // The default font size is the rfalseWdzso string resource parsed as an int, so that
        // resource must hold a plain integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.rfalseWdzso)));             // Get prefs ...
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        // noBanner or purchased hides the ad area, both in the branch below and again after it.
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // The default MODE_NIGHT_NO makes the first launch light.
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = prefs.getBoolean("isPurchased", false);
        // readerOpenCount grows by one on every create, recreate included. localeTag is loaded
        // from the otestimoUprig preference, with "DEFAULT" when unset.
        AbundaHolines.readerOpenCount++;
        AbundaHolines.localeTag = prefs.getString("otestimoUprig", "DEFAULT");
        if (analytics != null) {
            analytics.trackScreen(this, "Verses");
        }
        LinearLayout contentLayout = findViewById(R.id.contenido);
        // An ad provider is chosen only when online, with no noBanner flag and no purchase. Values
        // 1 to 4 enter the fallback chain at different points, 0 removes the ad area, and any
        // other value loads nothing.
        if (appHelper.isOnline(appContext) && !noBanner && !purchased) {                   // Show ads accordingly
            int adType = appHelper.getAdProvider(this);
            switch (adType) {
                case 0: // No ads
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contentLayout.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1: // FB native
                    loadFacebookNative();
                    break;
                case 2: // Admob native
                    loadAdmobNative();
                    break;
                case 3: // Web banner
                    loadWebBanner();
                    break;
                case 4: // Admob banner
                    loadAdmobBanner();
                    break;
            }
        }
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);                                                // Hide ad layout
                contentLayout.setPadding(0, 0, 0, 0);
            }
        }
        // These colours come from the resources of the current configuration, so they follow the
        // night mode this instance was created under. getView and the mark animations reuse them.
        backgroundColor = getResources().getColor(R.color.maccuseAoyrv);                                       // Paint stuff...
        textColor = getResources().getColor(R.color.uspbuhZjwtp);
        accentColor = getResources().getColor(R.color.yrguYxivo);
        highlightTextColor = getResources().getColor(R.color.qleagueWidow);
        noteTextColor = getResources().getColor(R.color.nhadarBondme);
        // The stored mode is applied every time, so a choice saved from the options menu survives
        // restarts.
        AppCompatDelegate.setDefaultNightMode(nightMode);                                           // Set night mode
        Bundle extras = getIntent().getExtras();                                                    // If extras, fill vars
        // Without extras, every value below stays 0 or null, so the title shows "null 0" and the
        // loader asks for chapter 0 of book 0.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapter = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyMode = extras.getInt("Daily");
            referer = extras.getString("Referer");
            // A daily open saves this chapter as the last one read for the book, records lastBook,
            // and cancels notification 3010.
            if (dailyMode == 1) {                                                                       // If daily...
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("last" + bookName, String.valueOf(chapter));
                ed.putInt("lastBook", bookId);
                ed.apply();
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    nm.cancel(3010);
                }
            }
        }
        // Verses ListView
        listView = findViewById(android.R.id.list);                               // The ListView itself
        // Text filtering is enabled on the list. The filter itself is the FilterQueryProvider set
        // on the adapter further down.
        listView.setTextFilterEnabled(true);                                                        // Enable search
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);                                        // Click only...
        listView.setSelector(R.color.rdimtCreepet);
        loadingLayout = new RelativeLayout(appContext);    // Layout for progress bar
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.maccuseAoyrv));
        // The same progress bar is the list's empty view and also sits, centred at 100 by 100 px,
        // inside loadingLayout over the content. onLoadFinished hides loadingLayout once data
        // arrives.
        ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, layoutParams);
        rootView.addView(loadingLayout);
        // Initialize the verses loader
        // Loader id 112 is the only loader in this activity. Every refresh calls restartLoader
        // with the same id, so the id must stay in sync everywhere.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        // MessageFormat fills the two slots in order. With bookName "Book" and chapter 3, the
        // title reads "Book 3".
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapter));
        // bookIndex is computed before the adapter is created because every getView lookup depends
        // on it.
        bookIndex = verseRepository.getBookIndex(bookId);

        // Create verse adapter and...
        adapter = createVerseAdapter(showComments, showNotes, showNumbers);

        // ...set it to the listview
        listView.setAdapter(adapter);

        if (verseNumber != 0) { // Restore scroll if verse received
            // The scroll is posted so it runs after the list has been laid out. Any exception
            // thrown by the scroll is ignored.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignore) {
                    }
                }
            });
        }

        // Buttons
        ImageView homeButton = findViewById(R.id.home);                          // Home button
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(DishanServed.this, GlorifDoubtl.class);
                startActivity(homeIntent);
            }
        });
        ImageView previousChapterButton = findViewById(R.id.prev);               // Previous chapter button
        ImageView nextChapterButton = findViewById(R.id.next);                   // Next chapter button
        // The previous arrow is tinted jsyriansAhazia on chapter 1 of book 1, and the next arrow
        // is tinted the same way on the last chapter of book bookTotal. These are the two points
        // where navigateChapter does not move.
        if (bookId == 1 && chapter == 1) {
            previousChapterButton.setColorFilter(getResources().getColor(R.color.jsyriansAhazia));
        } else {
            previousChapterButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        }
        if (bookId == bookTotal && chapter == chapterCount) {
            nextChapterButton.setColorFilter(getResources().getColor(R.color.jsyriansAhazia));
        } else {
            nextChapterButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        }
        previousChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("prev");                                // Go to previous chapter
            }
        });
        nextChapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateChapter("next");                                // Go to next chapter
            }
        });
        soundButton = findViewById(R.id.sound);                                  // Sound button
        soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        // The button toggles chapter playback. If the engine is speaking, it stops. If the engine
        // is ready, it speaks from speechIndex. Otherwise it creates the engine with mode 1, which
        // starts the chapter when init succeeds.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) { // If speaking
                    ttsRef.get().stop();                                                    // Stop speaking
                    soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                } else {                                                                    // Else...
                    if (ttsReady) {                                                         // ...if ready
                        speakChapter(adapter.getCursor());                                       // Speak text
                    } else {                                                                // Start TTS
                        startSpeech(1, "", "");
                    }
                }
            }
        });
        commentsButton = findViewById(R.id.comments);                            // Comments button
        // When the commentary switch is "0" the button is hidden and gets no listener. Otherwise
        // its tint shows the current state, yrguYxivo for on and dzemaraiPqcj for off.
        String shCom = getResources().getString(R.string.njeshuaReple);
        if (shCom.equals("0")) {                                                                    // Hide if not shown
            commentsButton.setVisibility(View.GONE);
        } else {
            if (showComments) {
                commentsButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
            } else {
                commentsButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
            }
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(1);                               // Show/Hide commentary
                }
            });
        }
        notesButton = findViewById(R.id.notes);                                  // Notes button
        String shNot = getResources().getString(R.string.pangelsExgou);
        if (shNot.equals("0")) {                                                                    // Hide if not shown
            notesButton.setVisibility(View.GONE);
        } else {
            if (showNotes) {
                notesButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
            } else {
                notesButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
            }
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(2);                                  // Show/Hide notes
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);                              // Numbers button
        if (showNumbers) {
            numbersButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        } else {
            numbersButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
        }
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(3);                                    // Show/Hide numbers
            }
        });
        ImageView textSizeButton = findViewById(R.id.text);                      // Text size button
        textSizeButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        textSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analytics != null) {                                                            // Analytics
                    analytics.logEvent(appContext, "Chapter", "Click", "Font");
                }
                // The picker receives the full chapter identity plus dailyMode. The flag set next
                // makes onStop and onDestroy release it.
                FontSizePicker.INSTANCE.show(appContext, verseNumber, bookId, chapter, chapterCount, bookName, dailyMode);  // Show ui element
                textSizeOpened = true;
            }
        });
        // Registering the list lets long presses build the menu in onCreateContextMenu. The rows'
        // menu icons open a context menu through openContextMenu.
        registerForContextMenu(listView);                                                           // Register context menu for this listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Handle simple clicks (mark or unmark verse)
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // getItem returns the adapter's cursor moved to this position, so the mark read
                // next belongs to the tapped row.
                currentCursor = (Cursor) adapter.getItem(position);
                if (currentCursor != null) {
                    VerseAdapter.ViewHolder vh = (VerseAdapter.ViewHolder) view.getTag();
                    final String verseText = String.valueOf(vh.text.getText());
                    final String verseNumber = String.valueOf(vh.number.getText());
                    final String verseId = String.valueOf(id);
                    String markResponse = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int currentColor = ((ColorDrawable) view.getBackground()).getColor();
                    // A tap works like the Mark menu item: an unmarked verse opens the colour
                    // sheet, and a marked one is cleared and animated back to backgroundColor,
                    // with dailyMode passed to the animation.
                    if (markResponse.equals("0")) {
                        showColorSheet(verseId, position, currentColor, verseNumber, verseText);
                    } else {
                        verseRepository.setMark(verseId, 0);
                        appHelper.animateBackground(appContext, view, currentColor, backgroundColor, 300, dailyMode);
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.byqfewUnpuni)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, DishanServed.this);         // Refresh ListView
                }
            }
        });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {                    // Specify the row filter provider used in searches
            @Override
            public Cursor runQuery(CharSequence str) {
                // Filter rules: an empty query returns the adapter's current cursor, a single
                // character returns the whole chapter, and two or more characters run
                // searchVerses. Example: "a" shows every verse, while "lo" shows only the matches.
                if (str == null || str.length() == 0) {
                    return adapter.getCursor();
                } else {
                    if (str.length() > 1) {
                        return verseRepository.searchVerses(bookId, chapter, str.toString());
                    } else {
                        return verseRepository.getVerses(bookId, chapter);
                    }
                }
            }
        });
        // Tapping the title opens the chapter picker for this book, the same as the Chapters menu
        // item.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChapterPicker.INSTANCE.show(appContext, bookId, chapterCount, bookName);
                chaptersOpened = true;
            }
        });
        // Swiping left or right moves to the next or previous chapter. Swiping down shows the
        // overlay layout, and swiping up hides it.
        listView.setOnTouchListener(new GestureListener(appContext) {                      // Detect swipes
            @Override
            public void onSwipeDown() {
                overlayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeUp() {
                overlayLayout.setVisibility(View.GONE);
            }
        });
        // The background image id is picked once per create and reused by both share-as-image
        // paths.
        imageBackground = appHelper.getRandomBackgroundId(appContext);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { // Populates longclick menu depending on verse status (commented, bookmarked, noted or all)
        super.onCreateContextMenu(menu, v, menuInfo);                                                    // Always call
        MenuInflater inflater = getMenuInflater();
        // The menu starts from the full resource menu each time, and items are then hidden,
        // retitled or added based on the pressed row's views and repository state.
        inflater.inflate(R.menu.truth_czskd, menu);
        MenuItem favVerse = menu.findItem(R.id.fav);
        MenuItem markVerse = menu.findItem(R.id.mark);
        MenuItem whatsAppItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;                                     // Get the list item
        VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) targetView.getTag();
        TextView comment = holder.comment;
        TextView note = holder.note;
        String verseComment = String.valueOf(comment.getText());
        String verseId = String.valueOf(info.id);
        String verseNote = String.valueOf(note.getText());
        // Copy Commentary is hidden when commentary is switched off for the app, when the row
        // shows none, or when its text equals the iwrittFallet string.
        if (getResources().getString(R.string.njeshuaReple).equals("0")) {                                     // Hide "Copy Commentary" from contextmenu
            copyCommentItem.setVisible(false);
        }
        if (verseComment.equals("") || verseComment.contentEquals(appContext.getResources().getText(R.string.iwrittFallet))) { // Check for empty or recently copied commentaries
            copyCommentItem.setVisible(false);
        }
        if (getResources().getString(R.string.pangelsExgou).equals("0")) {                                     // Hide note from contextmenu
            noteItem.setVisible(false);
        } else {
            // When the row shows a note that differs from the nsheloEndure text, the note item is
            // retitled and a Copy Note item with id 7777 is added at order 9.
            // onContextItemSelected handles that id.
            if (!verseNote.equals("") && !verseNote.contentEquals(appContext.getResources().getText(R.string.nsheloEndure))) {
                noteItem.setTitle(getResources().getText(R.string.pvjptdGpofv));
                menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.cterrorImaog));
            }
        }
        whatsAppItem.setVisible(appHelper.isWhatsAppInstalled(appContext));                                   // Show WhatsApp only if installed
        // isBookmarked decides whether the favourite item gets the alternate title.
        if (verseRepository.isBookmarked(verseId)) {
            favVerse.setTitle(getResources().getText(R.string.riykxeBecomet));
        }
        // The mark item's title depends on whether the row background equals the plain
        // backgroundColor. A marked row or the highlighted daily or linked row gets the other
        // title.
        if (((ColorDrawable) targetView.getBackground()).getColor() == backgroundColor) {                  // Set mark option name depending on current color
            markVerse.setTitle(getResources().getText(R.string.ubelliTabern));
        } else {
            markVerse.setTitle(getResources().getText(R.string.asabbatMerchan));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {                                                     // Create options menu
        // Two menu resources are merged into one menu, with dividers drawn between groups.
        MenuCompat.setGroupDividerEnabled(menu, true);                                                  // Add dividers to adaptive menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.btzim_sinnet, menu);
        inflater.inflate(R.menu.underst_theref, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewMenuItem = menu.findItem(R.id.sdesirIscario);
        SearchView mSearchView = (SearchView) searchViewMenuItem.getActionView();
        // The hint combines the nliftesUnprof text with the book and chapter, for example "<hint>
        // Book 3...".
        mSearchView.setQueryHint(getResources().getString(R.string.nliftesUnprof) + " " + bookName + " " + chapter + "...");
        if (searchManager != null) {
            // The query listener is attached only when the search service is available. Without
            // it, typing does not filter the list.
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            mSearchView.setSubmitButtonEnabled(true);
            mSearchView.setOnQueryTextListener(this);
        }
        final MenuItem commentsMenuItem = menu.findItem(R.id.comen);
        final MenuItem notesMenuItem = menu.findItem(R.id.note);
        final MenuItem numbersMenuItem = menu.findItem(R.id.numbers);
        final MenuItem nightModeMenuItem = menu.findItem(R.id.menu_night);
        // Titles are set from the saved flags when the menu is built. toggleOption updates them
        // afterwards through the stored menu reference.
        if (showComments) {
            commentsMenuItem.setTitle(getResources().getString(R.string.frichesBonda));
        }
        if (showNotes) {
            notesMenuItem.setTitle(getResources().getString(R.string.vfeebleSpices));
        }
        if (showNumbers) {
            numbersMenuItem.setTitle(getResources().getString(R.string.olineagGettet));
        }
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeMenuItem.setTitle(getResources().getString(R.string.cchargeSorry));
        }
        searchViewMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {            // Handle actionview expand/collapse
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {                          // Callback invoked upon closing search
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                // The sound button is tinted dzemaraiPqcj while search is open because both speak
                // methods refuse to speak while searching is true. Collapsing the search restores
                // the normal tint.
                soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {                            // Callback invoked upon opening search
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Click", "Search");
                }
                searching = true;
                soundButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
                return true;
            }
        });
        // The menu is kept for toggleOption. Before this runs, toggleOption leaves the menu titles
        // alone.
        this.menu = menu;
        return true;
    }

    @Override
    public void onDestroy() { // Termination
        // Teardown order matters: speech and ads are released first, then the list is detached
        // from its adapter. After that the adapter gives up its cursor before currentCursor is
        // closed, so no row is bound to a closed cursor.
        releaseTts();                                                                                  // Stop and release speech
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (adNative != null) {
            adNative.destroy();
        }
        if (adBanner != null) {
            adBanner.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (rowHolder != null) {
            rowHolder = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (handler != null && mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
        if (adapter != null) {
            // swapCursor(null) detaches the cursor without closing it. The returned cursor is not
            // closed here; only currentCursor is closed next.
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Each picker or note singleton is released only if this instance opened it, so another
        // reader that is still showing one keeps it.
        if (noteOpened) {
            NoteManager.INSTANCE.clear();
        }
        if (chaptersOpened) {
            ChapterPicker.INSTANCE.release();
        }
        if (textSizeOpened) {
            FontSizePicker.INSTANCE.release();
        }
        AbundaHolines.readerResumed = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) { // A new intent was delivered to this activity, restart loader
        super.onNewIntent(intent);                                                                  // Always call
        // setIntent makes later getIntent calls return this intent. The flag set next also
        // suppresses the rate dialog on the following resume.
        setIntent(intent);                                                                          // Let this intent also...
        needsRefresh = true;                                                                        // ...handled using the activity lifecycle
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A non-zero From reloads the list and shows a long snackbar 300 ms later:
            // wobservAbiath when From is 1, uderisiHakdq for any other non-zero value. A From of 0
            // or missing does neither.
            final int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);                      // Refresh ListView
                int messageId;
                if (from == 1) {
                    messageId = R.string.wobservAbiath;
                } else {
                    messageId = R.string.uderisiHakdq;
                }
                // The runnable is stored in mRunnable so onPause or onDestroy can cancel it before
                // it runs.
                handler.postDelayed(mRunnable = new Runnable() {
                    @Override
                    public void run() {                                                                   // Show message
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                }, 300L);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {                                               // Handle options & action menu item selected actions
        Intent gotoIntent;                                                                              // Intent
        switch (item.getItemId()) {
            case R.id.init:                                                                             // Go back up
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Home");
                }
                gotoIntent = new Intent(this, GlorifDoubtl.class);
                startActivity(gotoIntent);                                                               // Start
                return true;
            case R.id.favorites:
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
                }
                gotoIntent = new Intent(this, FavoritesActivity.class);
                startActivity(gotoIntent);                                                               // Start
                return true;
            case R.id.notes:
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Notes");
                }
                gotoIntent = new Intent(this, WitneCommune.class);
                startActivity(gotoIntent);                                                               // Start
                return true;
            case R.id.highlighted:
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
                }
                gotoIntent = new Intent(this, IniquiChildre.class);
                startActivity(gotoIntent);                                                               // Start
                return true;
            case R.id.menu_random:
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Random");
                }
                gotoIntent = new Intent(this, RevereKingdo.class);
                startActivity(gotoIntent);                                                               // Start
                return true;
            case R.id.menu_daily:
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Daily");
                }
                gotoIntent = new Intent(this, RevereKingdo.class);
                // getDailyVerse returns a list of strings read by index: 0 chapter count, 1 text,
                // 2 book id, 3 book name, 4 verse number, 5 chapter, and 7 image background. Index
                // 6 is not read here. An empty list starts RevereKingdo with no extras.
                ArrayList<String> dailyVerse = appHelper.getDailyVerse(appContext);                   // Get the daily verse data
                if (dailyVerse.size() > 0) {
                    int iChapterCount = Integer.parseInt(dailyVerse.get(0));
                    String sVerseText = dailyVerse.get(1);
                    int iBookId = Integer.parseInt(dailyVerse.get(2));
                    String sBookName = dailyVerse.get(3);
                    int iVerseNumber = Integer.parseInt(dailyVerse.get(4));
                    int iChapNumber = Integer.parseInt(dailyVerse.get(5));
                    int iImageBg = Integer.parseInt(dailyVerse.get(7));
                    gotoIntent.putExtra("ChapQuant", iChapterCount);
                    gotoIntent.putExtra("v_text", sVerseText);
                    gotoIntent.putExtra("b_name", sBookName);
                    gotoIntent.putExtra("v_number", iVerseNumber);
                    gotoIntent.putExtra("c_number", iChapNumber);
                    gotoIntent.putExtra("b_id", iBookId);
                    gotoIntent.putExtra("imgBg", iImageBg);
                    gotoIntent.putExtra("from", "daily");
                }
                startActivity(gotoIntent);
                return true;
            case R.id.chapters:  // Open chapter number picker
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
                }
                ChapterPicker.INSTANCE.show(appContext, bookId, chapterCount, bookName);         // Open chapter picker
                chaptersOpened = true;
                return true;
            case R.id.listen:                                                                           // Listen chapter with TTS
                if (analytics != null) {                                                                 // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Listen");
                }
                // This follows the same toggle as the sound button: stop if speaking, speak the
                // chapter if ready, otherwise create the engine with mode 1.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) { // If speaking
                    ttsRef.get().stop();                                                    // Stop speaking
                    soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                } else {                                                                    // Else...
                    if (ttsReady) {                                                         // ...if ready
                        speakChapter(adapter.getCursor());                                       // Speak text
                    } else {                                                                // Start TTS
                        startSpeech(1, "", "");
                    }
                }
                return true;
            case R.id.comen:  // Show/Hide commentary
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
                }
                toggleOption(1);
                return true;
            case R.id.note:   // Show/Hide notes
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
                }
                toggleOption(2);
                return true;
            case R.id.numbers:  // Show/Hide numbers
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
                }
                toggleOption(3);
                return true;
            case R.id.menu_night:                                                           // Night mode
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Night");
                }
                // Any mode other than MODE_NIGHT_NO switches to light, and only MODE_NIGHT_NO
                // switches to dark. The new mode is stored under modType, which onCreate applies
                // on the next start.
                if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {    // Change state to "light"
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {                                                                    // Change state to "dark"
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                }
                prefs.edit().putInt("modType", nightMode).apply();
                if (activity != null && !activity.isFinishing()) {
                    // Speech is released before recreate because the new instance would otherwise
                    // inherit a running static engine whose listener belonged to this one.
                    releaseTts();
                    activity.recreate();
                }
                return true;
            case R.id.menu_settings:                                                        // Settings
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Settings");
                }
                gotoIntent = new Intent(this, YieldHeark.class);
                startActivity(gotoIntent);                                                 // Start
                return true;
            case R.id.text_size: // Show text size picker
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Text size");
                }
                FontSizePicker.INSTANCE.show(appContext, verseNumber, bookId, chapter, chapterCount, bookName, dailyMode);  // Show ui element
                textSizeOpened = true;
                return true;
            case R.id.menu_ads:                                                             // Ads
                if (analytics != null) {                                                    // Analytics
                    analytics.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
                }
                gotoIntent = new Intent(this, KadhpGreat.class);
                startActivity(gotoIntent);                                                 // Start
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {                                                                           // App lost focus
        super.onPause();                                                                                // Always call
        // readerResumed is true only between onResume and the next onPause, onStop or onDestroy of
        // this activity.
        AbundaHolines.readerResumed = false;
        // Speech stops whenever the screen loses focus, and the listener reference is dropped. The
        // engine itself stays in ttsRef for a later resume.
        stopSpeech();                                                                                     // Stop speech
        if (utteranceListener != null) utteranceListener = null;
        if (soundButton != null) soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        // The web banner is paused only when the device is online.
        if (appHelper.isOnline(this)) {                                                            // Pause ad when inactive
            if (webView != null) {
                webView.onPause();
            }
        }
        if (chaptersOpened) {
            ChapterPicker.INSTANCE.release();
        }
        if (adBanner != null) {
            adBanner.pause();
        }
        if (handler != null && mRunnable != null) {
            handler.removeCallbacks(mRunnable);
        }
        // Any open colour sheet is dismissed. The verse details it wrote to preferences remain
        // until the next sheet overwrites them.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onRestart() {                                                                         // App regains position
        super.onRestart();                                                                              // Always call
        // A restart means the reader is returning to this instance, so the rate dialog is not
        // shown on the following resume.
        needsRefresh = true;
    }

    @Override
    public void onResume() {                                                                          // App regains position
        super.onResume();                                                                               // Always call
        AbundaHolines.readerResumed = true;
        // The scale is built as text and parsed. Float.parseFloat accepts the trailing f, so
        // fontSize 2 gives "1.2f", which is 1.2, and fontSize 15 gives "1.15f", which is 1.15.
        String textSizeString = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(textSizeString)); // Set text scale
        if (adBanner != null) {
            adBanner.resume();
        }
        if (appHelper.isOnline(this)) {                                                            // Resume ad activity
            if (webView != null) {
                webView.onResume();
            }
        }
        // A colour sheet left open is dismissed on resume, so a stale sheet never acts on a list
        // that may have been reloaded.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The rate dialog appears only on the first resume of a chapter reached through
        // navigateChapter, which sends Referer "Ver", with no refresh and no purchase.
        if (referer != null && referer.equals("Ver")) {                                                 // Show rate dialog
            if (!needsRefresh && !purchased) {                                                           //   if corresponding
                appHelper.showRateDialog(appContext, activity);
            }
        }
    }

    @Override
    protected void onStart() {                                                                        // Start activity
        super.onStart();                                                                                // Always call
    }

    @Override
    protected void onStop() {                                                                         // Stop activity
        stopSpeech();                                                                                     // Stop speech
        AbundaHolines.readerResumed = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        }
        if (adNative != null) {
            adNative.destroy();
        }
        super.onStop();                                                                                 // Always call
        if (textSizeOpened) {
            FontSizePicker.INSTANCE.release();
        }
    }

    @Override
    public synchronized boolean onQueryTextChange(final String pattern) {   // Run search as characters are typed
        // emptyView becomes visible as soon as the query is non-empty, and toggleOption hides it
        // again.
        if (pattern != null && !pattern.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searching = true;
        // An empty query, for example after the last character is deleted, clears the filter, ends
        // search mode and reloads the chapter through the loader.
        if (pattern != null && pattern.equals("")) {                                                    // To control backspace delete...
            adapter.getFilter().filter("");                                                             // ...empty trick
            searching = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, DishanServed.this);                       // Refresh ListView
        } else {
            adapter.getFilter().filter(pattern);
        }
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) { // Provide a new one if needed
        Uri baseUri;                                                                                    // Uri
        // The chapter number travels as the selection argument and the book id in the sortOrder
        // slot. Whatever serves versesUri must read them from those positions, and projection and
        // selection arguments are null.
        baseUri = RemembeBrought.getInstance().versesUri;
        return new CursorLoader(appContext, baseUri, null, String.valueOf(chapter), null, String.valueOf(bookId));
    }

    @Override
    public boolean onQueryTextSubmit(String query) { // Submit does nothing, search runs on text change
        // Returning false leaves the submit action to SearchView's default handling. Filtering has
        // already happened in onQueryTextChange.
        return false;
    }

    /**
     * Shows a bottom sheet with color options for the current verse.
     */
    public void showColorSheet(String verseId, int verseIndex, int currentBackgroundColor, String verseNumber, String verseText) {
        // The sheet's buttons call onColorSelected or onBottomMenuClick with only the clicked
        // view. The verse's id, list position, prior colour, number and text are therefore handed
        // over through these preference keys.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ver_id_color", verseId);                                           // Save this verse
                edit.putInt("ver_position_color", verseIndex);                                          // properties...
                edit.putInt("ver_prior_color", currentBackgroundColor);
                edit.putString("lhorsemLivedber", verseNumber);
                edit.putString("ver_text", verseText);
                edit.apply();
                int sheet;
                // Devices at Lollipop or later inflate honor_socke, and older ones inflate
                // mosft_under. The sheet is shown only while the activity is not finishing, though
                // bottomSheet is assigned either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sheet = R.layout.honor_socke;
                } else {
                    sheet = R.layout.mosft_under;
                }
                // Build sheet and display
                View view = getLayoutInflater().inflate(sheet, null);
                bottomSheet = new BottomSheetDialog(DishanServed.this);
                bottomSheet.setContentView(view);
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    public void navigateChapter(String direction) { // Navigate to the previous or next chapter.  Param holds direction

        // Any open colour sheet is closed first, so its stored verse details cannot be applied to
        // the next chapter.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (direction) {
            case "next":                                                                      // Next chapter (or first chapter in next book)
                stopSpeech();                                                                             // Stop speaking
                // When not on the last chapter, the next chapter is opened in the same book.
                // Example: chapter 3 of 5 opens chapter 4 and saves "4" under "last" plus the book
                // name.
                if (chapter != chapterCount) {                                                            // If not last chapter in book
                    int chNumber = chapter + 1;
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("last" + bookName, String.valueOf(chapter + 1));
                    ed.apply();
                    Intent intentGoNC = new Intent(this, DishanServed.class);
                    intentGoNC.putExtra("Book", bookId);
                    intentGoNC.putExtra("Chap", chNumber);
                    intentGoNC.putExtra("ChapQuant", chapterCount);
                    intentGoNC.putExtra("BookName", bookName);
                    intentGoNC.putExtra("Referer", "Ver");
                    // A reader opened from the daily verse finishes itself before the next chapter
                    // starts, so it does not stay on the back stack.
                    if (dailyMode != 0) finish();
                    startActivity(intentGoNC);
                    overridePendingTransition(R.anim.damnati_harlot, R.anim.prison_against);
                } else {                                                                                  // If last chapter, go to next book
                    int newBookId = bookId + 1;
                    // The last chapter of the last book stops here, with no intent and no
                    // transition. Otherwise the next book opens at chapter 1, with its name and
                    // chapter count taken from the repository.
                    if (newBookId > bookTotal) {
                        return;
                    }                                                                           // If last book, return without doing anything
                    String newBook = verseRepository.getBookName(newBookId);
                    int chaptersForNewBook = verseRepository.getChapterCount(newBookId);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("last" + newBook, String.valueOf(1));
                    ed.apply();
                    Intent intentGoNBA = new Intent(this, DishanServed.class);
                    intentGoNBA.putExtra("Book", newBookId);
                    intentGoNBA.putExtra("Chap", 1);
                    intentGoNBA.putExtra("ChapQuant", chaptersForNewBook);
                    intentGoNBA.putExtra("BookName", newBook);
                    intentGoNBA.putExtra("Referer", "Ver");
                    if (dailyMode != 0) finish();
                    startActivity(intentGoNBA);
                    overridePendingTransition(R.anim.damnati_harlot, R.anim.prison_against);
                }
                break;
            case "prev":                                                                      // Previous chapter (or last chapter in previous book)
                stopSpeech();                                                                             // Stop speaking
                // When not on chapter 1, the previous chapter of the same book is opened. Example:
                // chapter 4 opens chapter 3 and saves "3" as the last chapter of this book.
                if (chapter != 1) {                                                                       // If not first chapter in book
                    int chNumber = chapter - 1;
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("last" + bookName, String.valueOf(chapter - 1));
                    ed.apply();
                    Intent intentGoPC = new Intent(this, DishanServed.class);
                    intentGoPC.putExtra("Book", bookId);
                    intentGoPC.putExtra("Chap", chNumber);
                    intentGoPC.putExtra("ChapQuant", chapterCount);
                    intentGoPC.putExtra("BookName", bookName);
                    intentGoPC.putExtra("Referer", "Ver");
                    if (dailyMode != 0) finish();
                    startActivity(intentGoPC);
                } else {
                    int newBookId = bookId - 1;
                    // Book 1 has no previous book, so nothing happens. Otherwise the previous book
                    // opens at its last chapter, for example chapter 5 of a 5-chapter book, which
                    // is also saved as that book's last chapter.
                    if (newBookId == 0) {
                        return;
                    }  // If first book, return without doing anything
                    String newBook = verseRepository.getBookName(newBookId);
                    int chaptersForNewBook = verseRepository.getChapterCount(newBookId);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putString("last" + newBook, String.valueOf(chaptersForNewBook));
                    ed.apply();
                    Intent intentGoPBA = new Intent(this, DishanServed.class);
                    intentGoPBA.putExtra("Book", newBookId);
                    intentGoPBA.putExtra("Chap", chaptersForNewBook);
                    intentGoPBA.putExtra("ChapQuant", chaptersForNewBook);
                    intentGoPBA.putExtra("BookName", newBook);
                    intentGoPBA.putExtra("Referer", "Ver");
                    if (dailyMode != 0) finish();
                    startActivity(intentGoPBA);
                }
                // The backward transition runs after either branch that started an activity. An
                // early return skips it.
                overridePendingTransition(R.anim.thousan_return, R.anim.people_timbrel);
                break;
        }
    }

    /**
     * Called when the verses loader has finished loading.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loading overlay is hidden even when the cursor is null or closed. In that case the
        // adapter keeps whatever it had.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {                                                 // If cursor not null nor closed
            // The cursor is moved to its first row before being handed to the adapter.
            cursor.moveToFirst();                                                                   // Swap
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Handles the user toggles.
     */
    private void toggleOption(int option) {                                                             // Show/Hide numbers, commentary and/or notes
        // Each toggle hides emptyView. The menu items are looked up only when onCreateOptionsMenu
        // has already stored the menu.
        emptyView.setVisibility(View.GONE);
        MenuItem notesMenuItem = null;                                                                            // Notes menu item
        MenuItem commentsMenuItem = null;                                                                            // Commentary menu item
        MenuItem numbersMenuItem = null;                                                                            // Numbers menu item
        if (menu != null) {
            commentsMenuItem = menu.findItem(R.id.comen);
            notesMenuItem = menu.findItem(R.id.note);
            numbersMenuItem = menu.findItem(R.id.numbers);
        }
        SharedPreferences.Editor ed;
        switch (option) {
            case 2:  // Toggle display of notes
                // Notes can be toggled only when at least one note exists. With none, a snackbar
                // explains and the flag is left unchanged, though the adapter below is still
                // rebuilt.
                Cursor notesCursor = verseRepository.getNotes();
                int notesCount = notesCursor.getCount();
                notesCursor.close();
                if (notesCount == 0) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.pthrustSlaug)), "LONG", 2);
                    break;
                }
                if (showNotes) {
                    showNotes = false;
                    notesButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
                    if (notesMenuItem != null)
                        notesMenuItem.setTitle(getResources().getString(R.string.qasleepChittim));
                } else {
                    showNotes = true;
                    notesButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                    if (notesMenuItem != null)
                        notesMenuItem.setTitle(getResources().getString(R.string.vfeebleSpices));
                }
                ed = prefs.edit();
                ed.putBoolean("showNotes", showNotes).apply();
                break;
            case 3:  // Toggle display of numbers
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
                    if (numbersMenuItem != null)
                        numbersMenuItem.setTitle(getResources().getString(R.string.xshipwrBeersh));
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                    if (numbersMenuItem != null)
                        numbersMenuItem.setTitle(getResources().getString(R.string.olineagGettet));
                }
                ed = prefs.edit();
                ed.putBoolean("showNumbers", showNumbers).apply();
                break;
            case 1:  // Toggle display of commentary
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.dzemaraiPqcj));
                    if (commentsMenuItem != null) commentsMenuItem.setTitle(getResources().getString(R.string.gmeshelLivin));
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                    if (commentsMenuItem != null) commentsMenuItem.setTitle(getResources().getString(R.string.frichesBonda));
                }
                ed = prefs.edit();
                ed.putBoolean("showComments", showComments).apply();
                break;
        }
        // A new adapter is needed because createVerseAdapter captures the flags as final values
        // when it is built. The loader restart then gives it a cursor, and adjustListScroll brings
        // the list back toward where it was.
        adapter = createVerseAdapter(showComments, showNotes, showNumbers);  // New adapter to reflect toggles
        listView.setAdapter(adapter);                                                                    // Set adapter to the list view
        LoaderManager.getInstance(activity).restartLoader(112, null, this);                      // Restart ListView
        appHelper.adjustListScroll(listView, 650);                                         // Animate scrolling to previous position
        adapter.notifyDataSetChanged();                                                                  // Repaint...
    }

    private void loadFacebookNative() {                                                       // Load Facebook native ad
        // The FB loader enters or continues the chain. It runs while adStep is at most 6 and needs
        // the FB SDK, the facebookEnabled flag and an ad container; otherwise it advances and
        // tries the AdMob native loader.
        if (adStep <= 6) {                                                      // Load following ad sdk if last didn't load
            if (appHelper.isFacebookAvailable(this) && AbundaHolines.facebookEnabled && adContainer != null) {  // Check if feature is on
                // The ad placement id comes from the qlookedQuarte string resource.
                nativeBannerAd = new NativeBannerAd(appContext, getString(R.string.qlookedQuarte));     // NativeAd object
                NativeAdListener nativeAdListener = new NativeAdListener() {                            // A listener to notify the application that an ad has been loaded and is ready to be displayed
                    @Override
                    public void onMediaDownloaded(Ad ad) {                                               // Media (image/video) has been downloaded successfully.
                    }

                    // On an FB error the half-built container is removed, the step advances and
                    // the AdMob native loader is tried. Example: starting at provider 2 with every
                    // load failing, the step goes 2, 3, 4, 5, 6, 7 across banner, FB, native,
                    // banner and FB, and then the web banner loads.
                    @Override
                    public void onError(Ad ad, AdError adError) {                                        // Ad error callback
                        analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeBannerContainer);
                        advanceAdStep();
                        loadAdmobNative();                                                                  // Proceed with next ad sdk
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {                                                      // Native Ad is loaded and ready to be displayed
                        // A load callback with no ad object removes the container and goes to
                        // AdMob native without advancing the step.
                        if (nativeBannerAd == null) {
                            analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeBannerContainer);
                            loadAdmobNative();                                                                  // Proceed with next ad sdk
                            return;
                        }
                        // Unregister last ad
                        nativeBannerAd.unregisterView();
                        // Set FB layout
                        fbAdLayout = findViewById(R.id.ineighboMeaneth);
                        if (fbAdLayout != null) {
                            fbAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(DishanServed.this);
                            nativeBannerContainer =
                                    (LinearLayout) inflater.inflate(R.layout.bough_escape, fbAdLayout, false);
                        }
                        if (nativeBannerContainer != null && fbAdLayout != null) {
                            fbAdLayout.addView(nativeBannerContainer);
                            // Ad icon
                            MediaView nativeAdMedia = nativeBannerContainer.findViewById(R.id.ntruthsExcha);
                            // Ad advertiser declaration
                            TextView nativeAdTitle = nativeBannerContainer.findViewById(R.id.pmhktvFuewq);
                            // Ad description
                            TextView nativeAdBody = nativeBannerContainer.findViewById(R.id.ddzvqBreath);
                            // Ad call to action
                            Button nativeAdCallToAction = nativeBannerContainer.findViewById(R.id.hstepsFenced);
                            nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                            nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                            nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                            LinearLayout adChoicesContainer = findViewById(R.id.qwqthAzrd);
                            // The AdOptionsView is tied to this ad and layout. It is drawn as a
                            // single 14 dp icon tinted yrguYxivo, and it replaces whatever the
                            // qwqthAzrd container held.
                            AdOptionsView adOptionsView = new AdOptionsView(DishanServed.this, nativeBannerAd, fbAdLayout);
                            adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.yrguYxivo));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(14);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdMedia);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);
                            // The media view, title, body and call-to-action button are registered
                            // as the ad's clickable views.
                            nativeBannerAd.registerViewForInteraction(nativeBannerContainer, nativeAdMedia, clickableViews);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {                                                     // Ad clicked callback
                        analytics.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {                                             // Ad impression
                    }
                };
                // Request Ad
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {                                                        // Advance to following ad sdk
                advanceAdStep();
                loadAdmobNative();
            }
        } else {                                                        // If all failed, fall back to web banner
            loadWebBanner();
        }
    }

    /**
     * Loads web banner ad as last ad option.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {                                                     // Load WebView ad
        // The web banner is the final fallback and loads only when online. Its view is looked up
        // by id, and nothing happens when the layout lacks it.
        if (appHelper.isOnline(DishanServed.this)) {                                   // Show only if we have internet connection
            webView = findViewById(R.id.uakvmfJehos);                         // The banner web view
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);                                                        // Show
                // The banner view uses hardware layers from KitKat on and software layers before
                // that. Third-party cookies are accepted only from Lollipop, where the setting
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {                      // Make it as quick as possible
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();                                            // Retrieve WebView settings
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                // The page runs with JavaScript, DOM storage and multiple windows enabled, and it
                // may open windows by script.
                webSettings.setJavaScriptEnabled(true);                                                     // Enable javascript
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {                                              // Client
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {         // Handle urls
                        // Web and market links open outside the app through appHelper.openUrl
                        // unless they end in ".banner.html". Banner pages and every other scheme
                        // load inside this view.
                        if ((url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) && !url.endsWith(".banner.html")) { // If web or market link and...
                            appHelper.openUrl(appContext, url);                       // ...not banner, open externally
                        } else {                                                                        // Else
                            return false;                                                               // ...load url
                        }
                        return true;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // Flag error if receives error
                        // An error sets the flag and a new page start clears it, so only a page
                        // that failed during its own load is hidden when it finishes.
                        pageLoadFailed = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {       // Reset error flag
                        pageLoadFailed = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {                      // Hide on error
                        if (pageLoadFailed) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The banner address is the tkingdCovered resource followed by "a/", this
                // package's name and ".banner.html".
                webView.loadUrl(getResources().getString(R.string.tkingdCovered) + "a/" + getPackageName() + ".banner.html"); // Load
            }
        }
    }

    /**
     * Configures admob native ad.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {                                                          // Admob ad native advanced
        // The AdMob native loader needs the step to be at most 6, the admobEnabled flag and an ad
        // container. When it is disabled, the step advances and FB is tried. When the step has
        // passed 6, the web banner loads.
        if (adStep <= 6) {                                                      // Load following ad sdk if last didn't load
            if (AbundaHolines.admobEnabled && adContainer != null) {                                        // Check if feature is on
                int nativeAdMode = appHelper.getNativeAdMode(appContext);
                // Native ads are requested only when getNativeAdMode returns 1. Any other result
                // goes straight to the simple banner without advancing the step.
                if (nativeAdMode == 1) {
                    // The native ad unit id comes from the xexaltThrou string resource.
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.xexaltThrou));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // An ad that arrives after the activity was destroyed, is finishing or
                            // is being recreated is destroyed at once instead of being shown.
                            boolean isDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // A newly loaded ad replaces the one held in adNative, and the
                            // previous one is destroyed first.
                            if (adNative != null) {
                                adNative.destroy();
                            }
                            adNative = nativeAd;
                            // The populated ad view replaces everything in the ad container.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.early_happene, null);
                            appHelper.populateNativeAdView(nativeAd, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });
                    // Video ads in native slots start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() { // Ad clicked
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() { // Ad closed
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) { // Ad failed
                            // A failed native request removes its view, advances the step and
                            // falls through to the AdMob banner.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                            advanceAdStep();
                            loadAdmobBanner();
                        }
                    }).build().loadAd(adRequest.build());

                } else {
                    loadAdmobBanner();
                }
            } else {                                                           // Advance to following ad sdk
                advanceAdStep();
                loadFacebookNative();
            }
        } else {                                                           // If all failed, fall back to web banner
            loadWebBanner();
        }
    }

    /**
     * This is the only place the step grows. Every loader checks adStep <= 6 before trying its
     * network.
     */
    private void advanceAdStep() {
        adStep++;
    }

    /**
     * Displays simple banner ad.
     */
    private void loadAdmobBanner() {                                                          // Admob simple banner
        if (adStep <= 6) {                                                      // Load following ad sdk if last didn't load
            if (AbundaHolines.admobEnabled && adContainer != null) {                                        // Check if feature is on
                // The banner size comes from appHelper for this activity, and the unit id comes
                // from the kprisonsThino string resource.
                adBanner = new AdView(appContext);                                                // Banner view
                // Set ad size
                adBanner.setAdSize(appHelper.getAdSize(appContext, activity));
                adBanner.setAdUnitId(getString(R.string.kprisonsThino));                      // Ad unit id
                // Position on screen
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequest = new AdRequest.Builder();               // Request
                // The banner is added to the centred container before its request is sent.
                adContainer.addView(adBanner);
                adBanner.loadAd(adRequest.build());                                                // Load ad
                adBanner.setAdListener(new AdListener() {                                                        // Set ad listener

                    @Override
                    public void onAdClicked() { // Ad click
                        analytics.logEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() { // Ad closed
                        analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) { // Ad failed
                        // A failed banner removes its view, advances the step and hands over to
                        // the FB loader.
                        adContainer.removeView(adBanner);
                        analytics.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
                        advanceAdStep();
                        loadFacebookNative();    // Advance to following ad sdk
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {                                                          // Advance to following ad sdk
                // When AdMob is disabled or there is no container, the banner hands over to FB
                // without advancing. FB then advances on its own skips.
                loadFacebookNative();
            }
        } else {                                                          // If all failed, fall back to web banner
            loadWebBanner();
        }
    }

    /**
     * Builds the parameter map for the speak and playSilence overloads that take a HashMap. The
     * only entry is the utterance id that the progress listener later receives.
     */
    private HashMap<String, String> buildUtteranceParams(String key) {
        HashMap<String, String> params = new HashMap<>();                            // Create params HashMap
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, key);                                    // Attach uid
        return params;                                                                                  // Return attached HashMap
    }

    private void startSpeech(final int loadFunction, final String verseText, final String verseNumber) {
        // A new progress dialog is created on every call and shown while the engine starts. The
        // utterance and init callbacks dismiss it.
        progressDialog = new ProgressDialog(appContext);
        // Show progress dialog
        if (verseNumber != null && !verseNumber.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.zglorifiCouplin));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.pcrucifBreasts));
        }
        progressDialog.setMessage(getResources().getString(R.string.jwalketWinte));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        // Get preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = settings.getString("pref_audio_lang", getString(R.string.ejnqeSpoil));
        voiceSetting = settings.getString("pref_audio_voices", null);
        speechRate = settings.getInt("pref_audio_speed", 0);
        speechPitch = settings.getInt("pref_audio_voice", 0);
        // A stored 0 means unset and gives a rate of 1.1 or a pitch of 0.8. Other values are
        // tenths, so a speed of 12 gives 1.2 and a pitch of 5 gives 0.5.
        speechRate = (speechRate == 0 ? 1.1 : (float) speechRate / 10.0f);
        speechPitch = (speechPitch == 0 ? 0.8 : (float) speechPitch / 10.0f);
        // ttsRef is static and shared by every instance of this activity. As a SoftReference it
        // can be cleared by the collector at any time, which is why every use re-checks get() for
        // null. The engine package is fixed to Google's TTS service. An engine still held is
        // released first, so its service binding does not leak.
        releaseTts();
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                // Settings are applied only after a successful init, because the engine cannot
                // take language, pitch or rate before it is bound.
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(audioLanguage));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The stored voice is a semicolon list: name, locale as
                            // language_country, quality, latency, a network flag, and features in
                            // brackets. Example: "v1;en_US;400;200;false;[a,b]" builds a Voice
                            // named v1 for en_US with features a and b.
                            if (voiceSetting != null && voiceSetting.contains(";") && voiceSetting.length() > 1) {
                                String[] voiceFields = voiceSetting.split(";");
                                if (voiceFields.length > 1) {
                                    String[] localeParts = voiceFields[1].split("_");
                                    String[] someFeats = voiceFields[5].substring(1, voiceFields[5].length() - 1).split(",");
                                    Set<String> setOfFeats = new HashSet<>(Arrays.asList(someFeats));
                                    // A voice name containing "male" adds "male" to the feature
                                    // set.
                                    if (voiceFields[0].contains("male")) {
                                        setOfFeats.add("male");
                                    } else if (voiceFields[0].contains("female")) {
                                        setOfFeats.add("female");
                                    }
                                    Voice voice = new Voice(voiceFields[0], new Locale(localeParts[0], localeParts[1]), Integer.parseInt(voiceFields[2]), Integer.parseInt(voiceFields[3]), Boolean.parseBoolean(voiceFields[4]), setOfFeats);
                                    if (ttsRef != null && ttsRef.get() != null) {
                                        ttsRef.get().setVoice(voice);
                                    }
                                }
                            }
                        }
                        // Once ready, mode 1 speaks the adapter's chapter, mode 2 speaks the verse
                        // passed in, and any other mode only dismisses the dialog. A
                        // NullPointerException during this setup is ignored.
                        ttsReady = true;
                        if (loadFunction == 1) {                              // If Speak Chapter
                            speakChapter(adapter.getCursor());
                        } else if (loadFunction == 2) {                         // If Speak Verse
                            speakVerse(verseText, verseNumber);
                        } else {                                                                    // If neither (warmup only)
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignore) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    ttsReady = false;
                    progressDialog.dismiss();
                    // An init error clears the ready flag and shows the first entry of the
                    // pappointRqyhv array as a long toast.
                    Toast.makeText(activity, getResources().getStringArray(R.array.pappointRqyhv)[0], Toast.LENGTH_LONG).show(); // Show toast
                }
            }
        }, "com.google.android.tts"));                                           // Use Google TTS
        // The listener is attached right after the engine is constructed, before init finishes, so
        // it is in place for the first utterance.
        if (ttsRef != null && ttsRef.get() != null) {
            utteranceListener = new UtteranceProgressListener() {                    // Listener allows to take some action when a speech has finished
                @Override
                public void onStart(String utteranceId) {                                               // Called when an utterance has started
                    // The dialog is dismissed at the first start, progress or done event.
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {                                                // Called when an utterance has finished successfully
                    progressDialog.dismiss();
                    // A "Verse" utterance ends single-verse playback at once. In chapter playback,
                    // speechIndex counts finished "Chapter" utterances (verses) until it equals
                    // cursorCount, and then resets to 0. A stop before that keeps it, so a later
                    // speakChapter call resumes from that cursor position instead of the top.
                    if (utteranceId.equals(UTTERANCE_CHAPTER)) speechIndex++;                           // Count a spoken verse
                    if ((speechIndex == cursorCount) || utteranceId.equals(UTTERANCE_VERSE)) {          // If last verse spoken
                        listView.post(new Runnable() {                                                      // Change soundButton icon
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
                                } catch (Exception ignore) {
                                }
                            }
                        });
                        speechIndex = 0;                                                                    // Reset verse index
                    }
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {           // Called when an utterance is about to speak a range
                    progressDialog.dismiss();
                }

                @Override
                public void onError(String utteranceId) {                                               // Called when an error occurs during synthesis
                    speechIndex = 0;                                                                        // Reset index
                    ttsReady = false;
                    progressDialog.dismiss();
                    // Like onDone, this arrives off the UI thread, so the toast is posted to it.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getStringArray(R.array.pappointRqyhv)[0], Toast.LENGTH_LONG).show(); // Show toast
                        }
                    });
                }
            };
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener);                             // Set listener
        }
    }

    /**
     * Speaks a single verse.
     */
    public void speakVerse(String verseText, String number) {
        // A single verse is spoken only when the engine is ready, no search is active and the
        // engine is still held. Otherwise the warning toast is shown.
        if (ttsReady && !searching) {                                                                     // If ready and not searching
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> verseTTSParams = buildUtteranceParams(UTTERANCE_VERSE);
                HashMap<String, String> headerTTSParams = buildUtteranceParams(UTTERANCE_HEADER);
                HashMap<String, String> silenceTTSParams = buildUtteranceParams(UTTERANCE_SILENCE);
                if (appHelper.shouldShowTtsHint(appContext)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.ehatreSinging)), "SHORT", 4);
                }
                soundButton.setColorFilter(getResources().getColor(R.color.uspbuhZjwtp));
                // QUEUE_ADD appends to whatever is already queued. The reference "Book 3 7" is
                // tagged Header and followed by one second of silence.
                ttsRef.get().speak(bookName + " " + chapter + " " + number, TextToSpeech.QUEUE_ADD, headerTTSParams);
                ttsRef.get().playSilence(1000L, TextToSpeech.QUEUE_ADD, silenceTTSParams);
                // A verse heading, when the repository has one, is spoken untagged and followed by
                // 0.9 s of silence before the verse.
                String verseHeader = verseRepository.getVerseHeader(bookIndex, chapter, Integer.parseInt(number));
                if (verseHeader != null && !verseHeader.equals("")) {
                    ttsRef.get().speak(verseHeader, TextToSpeech.QUEUE_ADD, null);
                    ttsRef.get().playSilence(900L, TextToSpeech.QUEUE_ADD, silenceTTSParams);
                }
                // Only the verse text carries the Verse id, so its onDone ends playback and resets
                // speechIndex.
                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseTTSParams);
                return;
            }
        }
        // TTS not ready or searching: show warning
        Toast.makeText(activity, getResources().getStringArray(R.array.pappointRqyhv)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * Speaks a whole chapter
     */
    private void speakChapter(Cursor c) {
        if (analytics != null) {                                                                         // Analytics
            analytics.logEvent(appContext, "Chapter", "TTS", bookName + " " + chapter);
        }
        if (ttsReady && !searching) {                                                                     // If ready and not searching
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> chapterTTSParams = buildUtteranceParams(UTTERANCE_CHAPTER);  // Set hashmap for a Chapter
                HashMap<String, String> headerTTSParams = buildUtteranceParams(UTTERANCE_HEADER);  // Set hashmap for a Header
                HashMap<String, String> silenceTTSParams = buildUtteranceParams(UTTERANCE_SILENCE); // Set hashmap for a Silence
                if (appHelper.shouldShowTtsHint(appContext)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.ehatreSinging)), "SHORT", 4);
                }
                soundButton.setColorFilter(getResources().getColor(R.color.uspbuhZjwtp));
                // The book and chapter are announced only when starting from the first verse. A
                // resumed chapter goes straight to the verse at speechIndex.
                if (speechIndex == 0) { // If starting from the first verse
                    ttsRef.get().speak(bookName + " " + chapter, TextToSpeech.QUEUE_ADD, headerTTSParams);
                    ttsRef.get().playSilence(1000L, TextToSpeech.QUEUE_ADD, silenceTTSParams);
                }
                if (c != null && !c.isClosed()) {
                    cursorCount = c.getCount(); // All cursor rows
                    // This moves the adapter's own cursor. If speechIndex is beyond the last row,
                    // moveToPosition fails and nothing is queued after the optional announcement.
                    if (c.moveToPosition(speechIndex)) { // Move cursor to the actual position for this verse
                        do {
                            // For each verse, any heading is queued untagged with 0.9 s of
                            // silence. The text is then queued with the Chapter id and 0.8 s of
                            // silence, and verses with empty text are skipped.
                            int verseNumber = Integer.parseInt(c.getString(c.getColumnIndexOrThrow("numero"))); // Check for verse header
                            String verseHeader = verseRepository.getVerseHeader(bookIndex, chapter, verseNumber);
                            if (verseHeader != null && !verseHeader.equals("")) {
                                ttsRef.get().speak(verseHeader, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900L, TextToSpeech.QUEUE_ADD, silenceTTSParams);
                            }
                            final String verseText = c.getString(c.getColumnIndexOrThrow("texto")); // Get the actual verse text
                            if (verseText != null && !verseText.equals("")) {
                                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, chapterTTSParams); // Add to queue
                                ttsRef.get().playSilence(800L, TextToSpeech.QUEUE_ADD, silenceTTSParams); // Add a short silence
                            }
                        } while (c.moveToNext());
                    }
                }
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.pappointRqyhv)[0], Toast.LENGTH_LONG).show(); // Show warning
        }
    }

    /**
     * Releases TTS resources
     */
    private void releaseTts() {
        // The engine is stopped and shut down, and the static reference is cleared. The next
        // speech request then has to go through startSpeech again.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();                                                                              // Stop current speech
            ttsRef.get().shutdown();                                                                          // Release engine resources
            ttsRef = null;
        }
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.yrguYxivo));
        }
    }

    /**
     * Stops TTS
     */
    private void stopSpeech() {
        // Stops the current speech but keeps the engine and speechIndex, so a later chapter
        // request resumes from the stored index.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();                                                                              // Stop current speech
        }
    }

    /**
     * Handles an option selected from the bottom sheet.
     */
    public void onColorSelected(View v) {
        // The sheet is closed before its stored verse details are read back from preferences. The
        // defaults apply when no sheet has stored them.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        String vId = prefs.getString("ver_id_color", "1");                                          // Verse id
        String vNumber = prefs.getString("lhorsemLivedber", "1");                                   // Verse number
        String vText = prefs.getString("ver_text", "");                                             // Verse text
        int vPos = prefs.getInt("ver_position_color", 0);                                     // Current verse index in the list
        int vPriorColor = prefs.getInt("ver_prior_color", backgroundColor);              // Prior verse color
        // The row view is looked up by its stored list position and is the target of the colour
        // animation.
        View verseView = appHelper.getViewAtPosition(vPos, listView);  // Get the actual view
        String shareText = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapter), vNumber, vText);
        int viewId = v.getId();
        String colorName = null;
        // Two ids per action, likely an icon and its label, lead to the same case. The action
        // cases leave colorName null, so they write no mark.
        switch (viewId) {
            case R.id.iarmyJudahs:
            case R.id.txt_favorites:
                if (analytics != null) {                                                              // Analytics
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                }
                if (!verseRepository.toggleFavorite(vId)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rcyrusSocuq)), "SHORT", 1);
                } else {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.vsomewhaZorathi)), "SHORT", 1);
                }
                break;
            case R.id.vfepbEbvyx:
            case R.id.txt_note:
                if (analytics != null) {                                                              // Analytics
                    analytics.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
                }
                NoteManager.INSTANCE.openNote(appContext, Integer.parseInt(vId), 0);
                noteOpened = true;
                break;
            case R.id.odominiBegin:
            case R.id.chearMournfu:
                if (analytics != null) {                                                              // Analytics
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent intentSH = new Intent();
                intentSH.setAction(Intent.ACTION_SEND);                                         // Set action
                intentSH.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.wchainsCustom));
                intentSH.putExtra(Intent.EXTRA_TEXT, shareText);                                      // Add to intent
                intentSH.setType("text/plain");                                                 // Set type
                startActivity(Intent.createChooser(intentSH, getResources().getString(R.string.wdevoureGolden)));
                break;
            case R.id.hchasedLoveth:
            case R.id.txt_copy:
                if (analytics != null) {                                                              // Analytics
                    analytics.logEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipc = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);   // Use clipboard manager to copy to clipboard
                if (clipc != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), vText);
                    clipc.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.iwrittFallet)), "SHORT", 0);
                }
                break;
            case R.id.strusteCaleb:
            case R.id.txt_img:
                if (analytics != null) {                                                              // Analytics
                    analytics.logEvent(appContext, "Chapter", "Menu", "Share as img");
                }
                Intent shareImageIntent = new Intent(appContext, RevereKingdo.class);           // Intent
                shareImageIntent.putExtra("ChapQuant", chapterCount);                                          // Pass verse info
                shareImageIntent.putExtra("v_text", vText);
                shareImageIntent.putExtra("b_name", bookName);
                shareImageIntent.putExtra("v_number", Integer.parseInt(vNumber));
                shareImageIntent.putExtra("c_number", chapter);
                shareImageIntent.putExtra("b_id", bookId);
                shareImageIntent.putExtra("imgBg", imageBackground);
                shareImageIntent.putExtra("ref", "Verses");
                shareImageIntent.putExtra("from", "verse");
                shareImageIntent.setAction(Long.toString(System.currentTimeMillis()));                             // Make this intent always unique
                startActivity(shareImageIntent);                                                                        // call
                break;
            // Each colour button maps to a colour name. appHelper turns the name into the stored
            // mark code and into the on-screen colour.
            case R.id.gray:
                colorName = "SoftGray";
                break;
            case R.id.blue:
                colorName = "SoftBlue";
                break;
            case R.id.pink:
                colorName = "SoftPink";
                break;
            case R.id.skyblue:
                colorName = "SoftSkyblue";
                break;
            case R.id.marineblue:
                colorName = "SoftMarineblue";
                break;
            case R.id.yellow:
                colorName = "SoftYellow";
                break;
            case R.id.orange:
                colorName = "SoftOrange";
                break;
            case R.id.violet:
                colorName = "SoftViolet";
                break;
            case R.id.green:
                colorName = "SoftGreen";
                break;
            case R.id.brown:
                colorName = "SoftBrown";
                break;
        }
        // Only a colour choice writes a mark. setMark's result decides which way the
        // background is animated.
        if (colorName != null) {
            // Store the color mark; animate to the new color if stored, else back to the prior one
            if (verseRepository.setMark(vId, appHelper.toMarkCode(colorName))) {
                appHelper.animateBackground(appContext, verseView, vPriorColor, appHelper.getColorValue(appContext, colorName), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.tsmoteSge)), "SHORT", 3); // Notify user
            } else {
                appHelper.animateBackground(appContext, verseView, appHelper.getColorValue(appContext, colorName), vPriorColor, 300, dailyMode);
            }
        }
        // Every path, actions included, marks the clicked view selected and reloads the list so
        // marks and favourites are redrawn from the repository.
        v.setSelected(true);                                                                     // Selected
        LoaderManager.getInstance(activity).restartLoader(112, null, DishanServed.this);                          // Restart cursor
    }

    public void onBottomMenuClick(View v) { // the sheet layout is shared with FavoritesActivity, which names this handler
        onColorSelected(v);
    }

    /**
     * A Handler subclass built with the no-argument constructor, so it uses the looper of the
     * thread that creates it.
     */
    private static class ActivityHandler extends Handler {
        public ActivityHandler(DishanServed activity) {
            new WeakReference<>(activity);
        }
    }
}
