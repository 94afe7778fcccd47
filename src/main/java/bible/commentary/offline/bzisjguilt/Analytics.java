/*
 * Writes analytics events and screen views to the Android log only. Once startSession has run,
 * each line also gets the seconds since the session began. All calls go through one shared
 * instance. Of the Context arguments, only initialize and trackScreen read theirs.
 */
package bible.commentary.offline.bzisjguilt;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records events and screens in the log (tag "Analytics"). There is no analytics SDK.
 */
public final class Analytics {
    public static final Analytics INSTANCE = new Analytics();
    private static final String TAG = "Analytics";

    // 0 until startSession
    private long sessionStart;

    private Analytics() {
    }

    public void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    public void startSession(Context context) {
        sessionStart = System.currentTimeMillis();
        Log.i(TAG, "session start");
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label + sessionTime());
    }

    public void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "screen " + screen + " (" + activity.getClass().getSimpleName() + ")" + sessionTime());
    }

    private String sessionTime() {
        // Integer division: 2,500 ms after startSession gives " at +2s", and before startSession
        // nothing is added.
        return sessionStart == 0 ? "" : " at +" + (System.currentTimeMillis() - sessionStart) / 1000 + "s";
    }
}
