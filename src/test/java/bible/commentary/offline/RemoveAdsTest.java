/*
 * Tests for the remove-ads screen, KadhpGreat, and for what a purchase changes in the rest of the
 * app. The first test opens the screen and checks that buying starts nothing and stays unpaid
 * here, then checks the subscriptions link and what happens without a network. The second calls
 * the billing callback directly, then checks the stored flag, the encrypted purchase record, the
 * dialog shown, a registration id written later, and the banner hidden in RevereKingdo. decrypt
 * reads the record back: Base64 of a 12-byte GCM IV followed by ciphertext and tag, keyed by the
 * first 16 bytes of the package name's SHA-256.
 */
package bible.commentary.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.bzisjguilt.AppHelper;
import bible.commentary.offline.rebelldamsel.KadhpGreat;
import bible.commentary.offline.rebelldamsel.RevereKingdo;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", 0);

    @Test
    public void screenOpensFromTheFavouritesMenuAndBuyHereEndsUnpaid() throws Exception {
        FavoritesActivity favourites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // The ads menu entry in the favourites screen is expected to give the name KadhpGreat.
        assertEquals("KadhpGreat", BooksTest.menu(favourites, R.id.menu_ads));

        KadhpGreat screen = Robolectric.buildActivity(KadhpGreat.class).setup().get();
        // The toast can appear after setup, so the test polls for up to 20 rounds of 50 ms.
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) idle(50);
        assertEquals(app.getString(R.string.eqgekWorkers), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.buy).performClick();
        idle(0);
        // Pressing buy starts no activity and leaves isPurchased false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isPurchased", false));

        screen.findViewById(R.id.vcompaImae).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=remove_ads_yearly&package=bible.commentary.offline",
                shadowOf(app).getNextStartedActivity().getDataString());
        // With no active network, the same button must start nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.vcompaImae).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void purchaseCallbackStoresTheEncryptedRecordAndTurnsAdsOff() throws Exception {
        View banner = Robolectric.buildActivity(RevereKingdo.class).setup().get().findViewById(R.id.ediscovExpired);
        assertEquals(View.VISIBLE, banner.getVisibility());

        KadhpGreat screen = Robolectric.buildActivity(KadhpGreat.class).setup().get();
        // Only the product, token, time and signature are checked below. The record's middle
        // fields between token and time are not checked.
        String json = "{\"productId\":\"remove_ads_yearly\",\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok-1\"}";
        screen.onProductPurchased("remove_ads_yearly", new PurchaseInfo(json, "sig"));
        idle(0);
        assertTrue(prefs.getBoolean("isPurchased", false));
        String record = decrypt(prefs.getString("purchaseInfo", ""));
        // The record starts with the device id, the product and the token, all joined by "|".
        assertTrue(record, record.startsWith(AppHelper.INSTANCE.getDeviceId(app) + "|remove_ads_yearly|tok-1|"));
        assertTrue(record, record.endsWith("|1700000000000|sig"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.wbaptizeRighteo));
        // The registration id is written later, so the test waits up to 40 × 50 ms.
        for (int i = 0; i < 40 && !prefs.contains("registration_id"); i++) idle(50);
        assertTrue(prefs.contains("registration_id"));

        banner = Robolectric.buildActivity(RevereKingdo.class).setup().get().findViewById(R.id.ediscovExpired);
        assertEquals(View.GONE, banner.getVisibility());
        GlorifDoubtl home = Robolectric.buildActivity(GlorifDoubtl.class).setup().get();
        home.onBackPressed();
        // Leaving home through the exit dialog's yes must not clear the purchase flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(prefs.getBoolean("isPurchased", false));
    }

    private static void idle(long ms) throws Exception {
        // The sleep gives background threads real time, then idle runs whatever they posted to the
        // main looper. idle(0) only runs work already posted.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String decrypt(String stored) throws Exception {
        byte[] all = Base64.decode(stored, Base64.NO_WRAP);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(app.getPackageName().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the first 12 bytes and the tag is 128 bits. The key is SHA-256 of the package
        // name cut to 16 bytes, so AES-128.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, all, 0, 12));
        return new String(cipher.doFinal(Arrays.copyOfRange(all, 12, all.length)), "UTF-8");
    }
}
