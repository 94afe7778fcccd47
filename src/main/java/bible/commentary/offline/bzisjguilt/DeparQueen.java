/*
 * Handles taps on the toolbar notification's buttons, each of which delivers an intent whose
 * action names a target screen. Below Android S the service first closes the notification shade.
 * It then logs the action, stores it in preferences under "ExtraData", and starts the matching
 * activity. If the app has not launched yet and a start screen is due, it starts SplashActivity
 * carrying the action instead. IntentService runs onHandleIntent on a worker thread, one intent at
 * a time.
 */
package bible.commentary.offline.bzisjguilt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.activities.FavoritesActivity;
import bible.commentary.offline.splash.SplashActivity;
import bible.commentary.offline.rebelldamsel.RevereKingdo;
import bible.commentary.offline.rebelldamsel.WitneCommune;

import java.util.ArrayList;

public class DeparQueen extends IntentService {
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    public DeparQueen() {
        // IntentService uses this name for its worker thread.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context c = getApplicationContext();
        // closing system dialogs is only done below api 31
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                // This broadcast collapses the notification shade so the opened screen can be
                // seen; any exception is logged instead of thrown.
                c.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
            catch (Exception e) {
                analytics.logEvent(c, "Tool service", "Close notification", "Error: " + e);
            }
        }

        String data = null;
        if (intent != null) {
            data = intent.getAction();
            analytics.logEvent(c, "Toolbar", "Action", data);
        }
        // Written every time; putString with a null action removes the key, so a value from an
        // earlier tap never lingers.
        appHelper.getPreferences(c).edit().putString("ExtraData", data).apply();

        Intent i = null;
        if (data != null) {

            // Before the app has launched, and when a start screen is due, the action is passed to
            // SplashActivity instead of opening the target directly.
            if (!appHelper.isAppLaunched(c) && appHelper.shouldShowStartScreen(c)) {
                i = new Intent(c, SplashActivity.class);
                i.putExtra("Action", data);
            }
            else {
                // An action that matches no case leaves i null, so no activity is started.
                switch (data) {
                    case "Bible":
                        i = new Intent(c, GlorifDoubtl.class);
                        break;

                    case "Favorites":
                        i = new Intent(c, FavoritesActivity.class);
                        break;

                    case "Notes":
                        i = new Intent(c, WitneCommune.class);
                        break;

                    case "Settings":
                        i = new Intent(c, YieldHeark.class);
                        break;

                    case "Daily":
                        i = new Intent(c, RevereKingdo.class);
                        // The list is read by position: 0 feeds ChapQuant, 1 the text, 2 the book
                        // id, 3 the book name, 4 the verse number, 5 the chapter number and 7
                        // imgBg, while index 6 is not read. A non-empty list therefore needs at
                        // least 8 entries, with numbers at the parsed positions. An empty list
                        // opens the screen with no extras.
                        ArrayList<String> dailyData = appHelper.getDailyVerse(c);
                        if (dailyData.size() > 0) {
                            int chapQuant = Integer.parseInt(dailyData.get(0));
                            String text = dailyData.get(1);
                            int bookId = Integer.parseInt(dailyData.get(2));
                            String bookName = dailyData.get(3);
                            int verseNumber = Integer.parseInt(dailyData.get(4));
                            int chapterNumber = Integer.parseInt(dailyData.get(5));
                            int imgPos = Integer.parseInt(dailyData.get(7));

                            i.putExtra("ChapQuant", chapQuant);
                            i.putExtra("v_text", text);
                            i.putExtra("b_name", bookName);
                            i.putExtra("v_number", verseNumber);
                            i.putExtra("c_number", chapterNumber);
                            i.putExtra("b_id", bookId);
                            i.putExtra("imgBg", imgPos);
                            i.putExtra("from", "daily");
                        }
                        break;

                    case "Random":
                        // Random opens the same screen as Daily but with no extras.
                        i = new Intent(c, RevereKingdo.class);
                        break;
                }
            }
        }

        if (i != null) {
            // NEW_TASK is required because the start comes from a Service context. CLEAR_TOP
            // reuses an existing instance of the target by clearing the activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


    }
}
