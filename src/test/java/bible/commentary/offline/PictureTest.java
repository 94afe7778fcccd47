/*
 * Checks the RevereKingdo picture screen in its random, daily and call modes using native graphics
 * at a fixed 360×640 dp size, so bitmaps, JPEG encoding and text line counts are real. picture()
 * builds the screen and settles it with ListsTest.idle, shown() and background() read what it
 * displays, and tapVerse() checks the reader launch that every mode must produce. Further tests
 * cover the share sheet with and without an image handler, the picture opened when a call ends
 * once PossesHarvest runs, state across recreation, the ad banner and the store web page. All of
 * them share the AppHelper preferences, so each writes the flags it needs first.
 */
package bible.commentary.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.bzisjguilt.PossesHarvest;
import bible.commentary.offline.rebelldamsel.BecauseBlessi;
import bible.commentary.offline.rebelldamsel.CurtainPedah;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import database.VerseRepository;

/** Verse picture, share as image, the after-call verse and the web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PictureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used to check that the ChapQuant extra matches the real chapter count of the book.
     */
    private final VerseRepository repo = VerseRepository.getInstance(app);

    private static Activity picture(Intent intent) throws Exception {
        // A null intent carries no extras, which the tests use to get a random verse.
        Activity a = Robolectric.buildActivity(RevereKingdo.class, intent).setup().get();
        ListsTest.idle();
        return a;
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap background(Activity a) {
        // Assumes the background is a BitmapDrawable; any other drawable type fails with a
        // ClassCastException.
        return ((BitmapDrawable) a.findViewById(R.id.cwhosoeArose).getBackground()).getBitmap();
    }

    /** Taps the verse; the reader intent must carry the chapter count of its book. */
    private Intent tapVerse(Activity a) {
        a.findViewById(R.id.uperfeAmazia).performClick();
        Intent reader = shadowOf(app).getNextStartedActivity();
        // The short class name is relative to the app package, so the leading dot stands for
        // bible.commentary.offline.
        assertEquals(".rebelldamsel.DishanServed", reader.getComponent().getShortClassName());
        // The default -1 makes a missing ChapQuant fail, and a wrong count fails against
        // getChapterCount for the Book extra.
        assertEquals(repo.getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", -1));
        return reader;
    }

    @Test
    public void randomAndDailyPicturesShowVerseReferenceAndBackgroundAndChangeBackground() throws Exception {
        Activity random = picture(null);
        // More than two characters, so the text is more than an empty pair of quotes.
        assertTrue(shown(random, R.id.uperfeAmazia).length() > 2);
        Intent reader = tapVerse(random);
        // The reference line must equal BookName, a space, Chap, a colon and Ver from the reader
        // intent.
        assertEquals(shown(random, R.id.wstraitlDestroy), reader.getStringExtra("BookName") + " "
                + reader.getIntExtra("Chap", 0) + ":" + reader.getIntExtra("Ver", 0));

        // the extras the daily notification sends
        String text = "In the beginning God created the heaven and the earth.";
        // The same extras the daily notification sends, here for Genesis 1:1 with background 2.
        Activity daily = picture(new Intent(app, RevereKingdo.class).putExtra("from", "daily").putExtra("v_text", text)
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1).putExtra("b_id", 1)
                .putExtra("ChapQuant", 50).putExtra("imgBg", 2));
        assertEquals('"' + text + '"', shown(daily, R.id.uperfeAmazia));
        assertEquals("Genesis 1:1", shown(daily, R.id.wstraitlDestroy));
        TextView label = daily.findViewById(R.id.znationManass);
        // The label must fit without truncation: its laid-out line count may not exceed maxLines.
        assertTrue("\"" + label.getText() + "\" reads whole", label.getLayout().getLineCount() <= label.getMaxLines());
        Bitmap first = background(daily);
        // imgBg 2 must give the same pixels as AppHelper's background drawable 2.
        assertTrue(first.sameAs(((BitmapDrawable) AppHelper.INSTANCE.getBackgroundDrawable(app, 2)).getBitmap()));
        // Each label click picks a new background, possibly the same one again, so it clicks up to
        // 30 times until the pixels differ.
        for (int i = 0; i < 30 && background(daily).sameAs(first); i++) {
            daily.findViewById(R.id.znationManass).performClick();
        }
        assertFalse(background(daily).sameAs(first));
        // In daily mode the clicks change only the background; the reference stays Genesis 1:1.
        assertEquals("Genesis 1:1", shown(daily, R.id.wstraitlDestroy));
        daily.findViewById(R.id.hyatnsCherubi).performClick();
        // hyatnsCherubi leads to GlorifDoubtl.
        assertEquals(".GlorifDoubtl", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void shareAsImageHandsAJpegUriToTheChooserOrSharesTextWhenNothingTakesIt() throws Exception {
        Activity a = picture(null);
        // With no app taking image/jpeg, sharing falls back to plain text with no EXTRA_STREAM.
        a.findViewById(R.id.chearMournfu).performClick();
        // The chooser's EXTRA_INTENT holds the real ACTION_SEND intent.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A fake activity with an ACTION_SEND image/jpeg DEFAULT filter gives intent resolution a
        // taker, so the image branch runs.
        ComponentName gallery = new ComponentName("com.example.gallery", "Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        a.findViewById(R.id.chearMournfu).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // The image share still carries text, which includes the verse reference.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(shown(a, R.id.wstraitlDestroy)));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bible.commentary.offline.fileprovider", uri.getAuthority());
        // cache-path "images" of xml/share_paths
        try (FileInputStream in = new FileInputStream(new File(app.getCacheDir(), "images/" + uri.getLastPathSegment()))) {
            // The first two bytes, read big-endian, must be 0xFFD8, the JPEG start-of-image
            // marker, so the cached file really is a JPEG.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        // a new verse is shared under its own name
        String reference = shown(a, R.id.wstraitlDestroy);
        // Clicks up to 40 times until a different verse is shown.
        for (int i = 0; i < 40 && shown(a, R.id.wstraitlDestroy).equals(reference); i++) {
            a.findViewById(R.id.znationManass).performClick();
        }
        // The new verse's book, chapter and verse numbers are taken from its reader intent.
        Intent reader = tapVerse(a);
        a.findViewById(R.id.chearMournfu).performClick();
        uri = shadowOf(app).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file name is the package name, "_", then book, chapter and verse run together with
        // no separators, for example book 1, chapter 1, verse 1 gives "_111.jpg".
        assertEquals(app.getPackageName() + "_" + reader.getIntExtra("Book", 0) + reader.getIntExtra("Chap", 0)
                + reader.getIntExtra("Ver", 0) + ".jpg", uri.getLastPathSegment());
    }

    /** Ends a simulated call; returns the picture it opened, or null. */
    private Activity endCall() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook and then idle simulates a call ending, which the listener registered by
        // PossesHarvest reacts to.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) return null;
        // A picture opened by a call must be marked with from "call".
        assertEquals("call", next.getStringExtra("from"));
        return picture(next);
    }

    @Test
    public void aCallEndingWithTheFeatureOnOpensTheCallPicture() throws Exception {
        // READ_PHONE_STATE is granted, and call_prompt 1 with numRun 2 makes the chapter grid ask
        // about the after-call verse.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("call_prompt", 1).putInt("numRun", 2).apply();
        // the chapter grid asks; yes turns the feature on
        Robolectric.buildActivity(CurtainPedah.class, new Intent().putExtra("Book", 1).putExtra("BookName", "Genesis")).setup();
        // button1 is the dialog's positive button; accepting must start PossesHarvest.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ListsTest.idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PossesHarvest.class.getName(), service.getComponent().getClassName());
        // Running the service is what arms the call listener that endCall relies on.
        Robolectric.buildService(PossesHarvest.class, service).create().startCommand(0, 1);

        Activity call = endCall();
        int book = tapVerse(call).getIntExtra("Book", 0);
        // a new verse in call mode; its reader launch carries its own book's chapter count
        Intent reader = null;
        // Picks new verses, up to 40 times, until one from another book appears. Each tapVerse
        // checks that book's own chapter count.
        for (int i = 0; i < 40 && (reader == null || reader.getIntExtra("Book", 0) == book); i++) {
            call.findViewById(R.id.znationManass).performClick();
            reader = tapVerse(call);
        }
        assertNotEquals(book, reader.getIntExtra("Book", 0));

        // left through its home button, the next call still shows a picture
        call.findViewById(R.id.hyatnsCherubi).performClick();
        assertEquals(".GlorifDoubtl", shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
        // After leaving through home, the feature stays on and the next call opens a picture
        // again.
        assertNotNull(endCall());

        // callVerse false switches the feature off, so a call ending must open nothing.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("callVerse", false).apply();
        assertNull(endCall());
    }

    @Test
    public void aPictureKeepsItsVerseAndBackgroundWhenRecreated() throws Exception {
        ActivityController<RevereKingdo> call = Robolectric.buildActivity(RevereKingdo.class,
                new Intent(app, RevereKingdo.class).putExtra("from", "call")).setup();
        // One click first, so the verse shown differs from the one chosen at creation.
        call.get().findViewById(R.id.znationManass).performClick();
        String verse = shown(call.get(), R.id.uperfeAmazia);
        String reference = shown(call.get(), R.id.wstraitlDestroy);
        Bitmap shownBackground = background(call.get());
        // recreate runs the destroy and create cycle with saved state, so what is shown must come
        // from restored state.
        call.recreate();
        ListsTest.idle();
        assertEquals('"' + verse + '"', shown(call.get(), R.id.uperfeAmazia));
        assertEquals(reference, shown(call.get(), R.id.wstraitlDestroy));
        assertTrue(background(call.get()).sameAs(shownBackground));
        // After restoring, the reader launch must still carry the right chapter count.
        tapVerse(call.get());
        // still a call picture: a tap brings new verses
        for (int i = 0; i < 40 && shown(call.get(), R.id.wstraitlDestroy).equals(reference); i++) {
            // Clicking still brings new verses, which shows the screen stayed in call mode after
            // recreation.
            call.get().findViewById(R.id.znationManass).performClick();
        }
        assertNotEquals(reference, shown(call.get(), R.id.wstraitlDestroy));

        // a picture opened with its verse keeps the background chosen since
        ActivityController<RevereKingdo> daily = Robolectric.buildActivity(RevereKingdo.class, new Intent(app, RevereKingdo.class)
                .putExtra("from", "daily").putExtra("v_text", "Jesus wept.").putExtra("b_name", "John").putExtra("v_number", 35)
                .putExtra("c_number", 11).putExtra("b_id", 43).putExtra("ChapQuant", 21).putExtra("imgBg", 2)).setup();
        Bitmap first = background(daily.get());
        // Clicks until the background differs from imgBg 2, up to 30 tries.
        for (int i = 0; i < 30 && background(daily.get()).sameAs(first); i++) {
            daily.get().findViewById(R.id.znationManass).performClick();
        }
        Bitmap swapped = background(daily.get());
        daily.recreate();
        // After recreation, the swapped background is kept rather than the one the imgBg extra
        // asks for.
        assertTrue(background(daily.get()).sameAs(swapped));
    }

    @Test
    public void adsEndInTheWebBannerAndAPurchaseKeepsThemOff() throws Exception {
        // natives 1 and ads switched on make the picture load the web banner into ediscovExpired.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("natives", 1).apply();
        AppHelper.INSTANCE.setAdsEnabled(app, true);
        WebView banner = picture(null).findViewById(R.id.ediscovExpired);
        // The load is asynchronous, so it idles up to 50 times until a URL is recorded.
        for (int i = 0; i < 50 && shadowOf(banner).getLastLoadedUrl() == null; i++) ListsTest.idle();
        assertEquals("http://localhost:8765/a/bible.commentary.offline.banner.html", shadowOf(banner).getLastLoadedUrl());

        // isPurchased true must stop the banner from loading anything, even after 10 rounds of
        // idling.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isPurchased", true).apply();
        banner = picture(null).findViewById(R.id.ediscovExpired);
        for (int i = 0; i < 10; i++) ListsTest.idle();
        assertNull(shadowOf(banner).getLastLoadedUrl());
    }

    @Test
    public void theStorePageLoadsFromTheServerAndAPhoneLinkLeavesIt() throws Exception {
        // store 1 makes the Store menu item act, opening BecauseBlessi.
        AppHelper.INSTANCE.getPreferences(app).edit().putInt("store", 1).apply();
        Activity fav = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        shadowOf(fav).clickMenuItem(R.id.menu_store);
        WebView web = Robolectric.buildActivity(BecauseBlessi.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.radullYxife);
        assertEquals("http://localhost:8765/str/", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A tel: link is overridden, returning true and starting ACTION_DIAL with the same number.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+15550100"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+15550100", dial.getAction() + " " + dial.getDataString());
        // Links on the store's own server return false, so they load inside the WebView.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8765/str/item.html"));
    }
}
