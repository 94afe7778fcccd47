/*
 * Loads a full-screen app-open ad for a given book and shows it on the calling activity, using a
 * request counter to discard stale answers. Each start takes a new id and captures it in the load
 * callback. The callback acts only while the counter still holds that id, so only the latest start
 * can log or show. stop just advances the counter.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.Analytics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Full-screen ad shown for a book from the chapter screen. start loads one through AdMob and
 * shows it when it arrives while the screen is still there; stop forgets the pending request.
 */
public class AdManager {

    public static final AdManager INSTANCE = new AdManager();

    // Bumped by start and stop, so a load that answers after stop (or after a newer start) is dropped.
    private int requestId;

    private AdManager() {
    }

    public void start(final Context context, final Integer bookId) {
        // Pre-increment, so the first call uses 1. Any later start or stop makes an earlier
        // callback's id unequal.
        final int id = ++requestId;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, context.getString(R.string.sjosephIncreas), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (id == requestId) {
                    Analytics.INSTANCE.logEvent(context, "Admob", "Book " + bookId, "Error: " + error.getMessage());
                }
            }

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                if (id != requestId) {
                    return;
                }
                Analytics.INSTANCE.logEvent(context, "Admob", "Book " + bookId, "Loaded");
                // A plain Context or an activity that is already finishing gets no ad, though the
                // load has already been logged.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    ad.show((Activity) context);
                }
            }
        });
    }

    public void stop() {
        requestId++;
    }
}
