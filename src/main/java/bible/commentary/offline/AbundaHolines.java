/*
 * Sets up the application process and, when the "splash" setting is nonzero, shows an app-open ad
 * each time the whole app comes back to the foreground. onCreate stores the application context in
 * a static field, runs the helper setup only in the main process, reads the setting and, if it is
 * on, registers this object as a process lifecycle observer and builds the private SplashAd.
 * Activity callbacks record the most recently started activity while no ad is showing. The process
 * ON_START event then hands that activity to SplashAd, which shows the held ad if it is under four
 * hours old and otherwise starts a load for a later return.
 */
package bible.commentary.offline;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import bible.commentary.offline.bzisjguilt.Analytics;
import bible.commentary.offline.bzisjguilt.AppHelper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Registered both for per-activity callbacks and for process-wide lifecycle events, so it can
 * track the current activity and also react when the app as a whole returns.
 */
public class AbundaHolines extends androidx.multidex.MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    public static int splashStopped;
    public static int launchCountU;
    public static int sessionCountV;
    public static int sessionCountW;
    public static int sessionCountX;
    public static int readerOpenCount;
    public static int backPressCount;

    public static int splashCountA;
    public static int lastOrientation;

    public static boolean splashFlagC;
    public static boolean splashFlagD;
    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    public static boolean splashFlagG;
    public static boolean splashStarted;
    public static boolean splashFlagI;
    public static boolean splashReleased;
    public static boolean splashFlagK;
    public static boolean splashFlagL;
    public static boolean readerResumed;
    public static boolean splashEnabled;

    // set once the splash ad helper has been created
    public static boolean splashAdCreated;

    // set when a full screen ad has been shown
    public static boolean fullScreenAdShown;

    public static String localeTag;
    /**
     * Stays null until onCreate assigns it; getAppContext hands it to code that has no Context of
     * its own.
     */
    private static Context appContext;
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Holds the last activity started while no splash ad was on screen; onMoveToForeground uses it
     * once and then clears it.
     */
    private Activity foregroundActivity;
    /**
     * Stored only for callers through getSplashState and setSplashState; nothing in this class
     * reads it.
     */
    private int splashState;
    public SplashAd splashAd;

    /**
     * Finds this process's name by scanning the running app processes for the entry whose pid
     * equals myPid. Returns null for a null context, a missing ActivityManager or no matching
     * entry.
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo i : manager.getRunningAppProcesses()) {
                if (i.pid == android.os.Process.myPid()) {
                    return i.processName;
                }
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int getSplashState() {
        return splashState;
    }


    public void setSplashState(int state) {
        splashState = state;
    }

    /**
     * splashAd exists only when splashEnabled was true in onCreate, so callers must check that
     * flag before calling this.
     */
    public void showSplashAd(Activity activity, OnFinishListener onFinishListener) {
        splashAd.showAd(activity, onFinishListener);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Update tracking variable
        if (splashEnabled && !splashAd.showing) {
            // Skipped while an ad is on screen, so an activity started during the ad does not
            // replace the one recorded before it.
            foregroundActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // allow vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // register activity lifecycle callback
        registerActivityLifecycleCallbacks(this);

        // Set before appHelper.configure and the SplashAd constructor, which both read it through
        // getAppContext().
        AbundaHolines.appContext = getApplicationContext();
        // From Android P on, processes cannot share one WebView data directory, so any process
        // whose name differs from the package name gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(this);
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        String processName = getProcessName(this);
        String packageName = appContext.getPackageName();
        // The main process is the one named after the package; only it runs the helper's init and
        // setUp, and secondary processes skip both.
        if (processName.equals(packageName)) {
            appHelper.init(appContext.getApplicationContext());
            appHelper.setUp(appContext.getApplicationContext());
        }
        SharedPreferences p = appContext.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // A stored "splash" value takes priority; otherwise the default is a string resource
        // parsed as an int. Any nonzero value turns the ad on, so 1 gives true and 0 gives false.
        splashEnabled = p.getInt("splash", Integer.parseInt(getString(R.string.pbreastMyster))) != 0;
        appHelper.configure(getAppContext());

        if (splashEnabled) {
            // add state change listener for app
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            splashAd = new SplashAd();
        }

        // Below Android S, reflection sets the private sHasPermanentMenuKey flag on
        // ViewConfiguration to false, so the device is treated as having no hardware menu key. Any
        // failure, such as the field not existing, is swallowed and startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.
                        getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
            catch (Exception e) {
                // ignore
            }
        }

    }

    /**
     * ProcessLifecycleOwner sends ON_START only when the app as a whole becomes visible, after the
     * first activity's onStart, so foregroundActivity already holds that activity. Switching
     * between activities inside the app does not trigger it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        if (splashEnabled) {
            splashAd.showOnStart(foregroundActivity);
            foregroundActivity = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Runs when the ad flow ends: after the ad is dismissed, after it fails to show, or straight
     * away when no fresh ad is held.
     */
    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Holds at most one AppOpenAd. The loading and showing flags stop overlapping loads and shows,
     * and loadedTime records when the held ad arrived.
     */
    private class SplashAd
    {
        private final String adUnitId;

        private AppOpenAd ad = null;
        private boolean loading = false;
        private boolean showing = false;
        private long loadedTime = 0;

        public SplashAd() {
            // Reads the ad unit id through the static context, so it must be built after onCreate
            // has set appContext; it also sets the shared splashAdCreated flag.
            adUnitId = getAppContext().getResources().getString(R.string.sjosephIncreas);
            splashAdCreated = true;
        }

        /**
         * A held ad counts only while it is under four hours old; an older one is ignored, and the
         * next load replaces it.
         */
        private boolean isAdAvailable() {
            return (ad != null) && isLoadedWithin(4);
        }

        private void loadAd(Context context) {
            // Returns early while a request is pending or a fresh ad is held, so repeated calls
            // start at most one request.
            if (loading || isAdAvailable()) {
                return;
            }

            loading = true;
            AdRequest.Builder builder = new AdRequest.Builder();
            // Each request gives up after 10,000 ms, which is 10 seconds.
            builder.setHttpTimeoutMillis(10000);
            AdRequest request = builder.build();

            // The callbacks run later and only update the held ad, the flags and the load time;
            // nothing is shown from here.
            AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    analytics.logEvent(context, "Admob", "Splash", "Error: " + error.getMessage());
                    // Clearing loading lets the next show attempt start a new load.
                    loading = false;
                }

                @Override
                public void onAdLoaded(AppOpenAd loadedAd) {
                    ad = loadedAd;
                    loading = false;
                    // loadedTime is the baseline that isLoadedWithin measures age against.
                    loadedTime = (new Date()).getTime();
                }
            });
        }

        // check if the ad was loaded within n hours
        private boolean isLoadedWithin(long hours) {
            Date dateNow = new Date();
            // With hours = 4, freshTime is 4 × 3,600,000 = 14,400,000 ms, so an ad loaded 3 hours
            // ago (10,800,000 ms) is fresh and one loaded 5 hours ago is not.
            long dateDifference = dateNow.getTime() - loadedTime;
            long freshTime = hours * DateUtils.HOUR_IN_MILLIS;
            return dateDifference < freshTime;
        }

        /**
         * The listener does nothing, because no screen is waiting for the ad to finish when the
         * app returns.
         */
        private void showOnStart(final Activity activity) {
            showAd(activity, new OnFinishListener() {
                @Override
                public void onFinished() {

                }
            });
        }

        /**
         * When no fresh ad is held, the listener runs at once and a load starts for a later show;
         * otherwise it runs when the ad closes. If an ad is already on screen, this returns
         * without calling the listener.
         */
        private void showAd(final Activity activity, final OnFinishListener onFinishListener) {
            if (showing) {
                return;
            }

            if (!isAdAvailable()) {
                onFinishListener.onFinished();
                loadAd(activity);
                return;
            }

            // When the ad is dismissed or fails to show, the held ad is dropped, showing is
            // cleared, the listener runs and a new load begins.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    ad = null;
                    showing = false;
                    onFinishListener.onFinished();
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    ad = null;
                    showing = false;
                    onFinishListener.onFinished();
                    loadAd(activity);
                    analytics.logEvent(appContext, "Admob", "FullScreen", "Error: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Only sets the shared flag; showing was already set before show was called.
                    fullScreenAdShown = true;
                }
            });

            // Set before show so that repeated showAd calls, and activities started by the ad
            // itself, are ignored until a callback clears it.
            showing = true;
            ad.show(activity);
        }
    }
}
