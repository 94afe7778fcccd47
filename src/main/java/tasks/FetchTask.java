/*
 * A one-shot worker: execute starts a plain thread that opens the repository, then posts the
 * release back to the main looper.
 */
package tasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.bzisjguilt.Analytics;
import bible.commentary.offline.bzisjguilt.AppHelper;

import database.VerseRepository;

/**
 * Opens the verse database off the main thread so the first screen has its data, then releases
 * the splash ("ptokensEverl" and AbundaHolines.splashReleased). The splash is released even if the
 * open fails, so it never waits forever.
 */
public class FetchTask {

    private final Context context;

    public FetchTask(Activity activity) {
        // Only the application context is kept, so the thread does not hold on to the splash
        // Activity.
        context = activity.getApplicationContext();
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // refresh opens the database, which on the first run executes the whole SQL
                    // script; that slow part stays off the main thread.
                    VerseRepository.getInstance(context).refresh();
                } catch (RuntimeException e) {
                    // Only RuntimeExceptions, such as the one Helper.onCreate throws for an
                    // unreadable script, are caught and logged.
                    Analytics.INSTANCE.logEvent(context, "Fetch", "Database", "Error: " + e);
                }
                // Posting to the main looper makes the preference write and the static flag happen
                // on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.INSTANCE.getPreferences(context).edit().putBoolean("ptokensEverl", true).apply();
                        AbundaHolines.splashReleased = true;
                    }
                });
            }
        }).start();
    }
}
