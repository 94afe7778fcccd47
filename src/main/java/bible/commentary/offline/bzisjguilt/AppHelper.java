/*
 * Single shared helper holding the app's cross-screen state and utility calls. Process state lives
 * in appContext, a count of open main screens and static flags on AbundaHolines written by
 * configure, initConfig and setAdsEnabled. Most other state sits in the BiblePreferences file from
 * getPreferences or in the default preferences. Every alarm PendingIntent is built by alarmIntent,
 * so calls with the same request code, action and receiver refer to the same alarm. encrypt reads
 * appContext, so init, configure or initAppContext must have run first.
 */
package bible.commentary.offline.bzisjguilt;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;
import bible.commentary.offline.rebelldamsel.BecauseBlessi;
import bible.commentary.offline.rebelldamsel.DishanServed;
import bible.commentary.offline.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's helper: process state, window and UI helpers, colour marks, sharing, navigation,
 * alarms, the toolbar and call-verse state, identity and ads.
 */
public final class AppHelper {
    public static final AppHelper INSTANCE = new AppHelper();

    /**
     * Store page prefix; the package name is appended to it for share texts and for the rating
     * fallback.
     */
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Receiver class name relative to the package; alarmIntent joins it to the package name.
     */
    private static final String DAILY_RECEIVER = "rbhpxstret.RemembrTogethe";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    // mark code = index + 1; 0 is no mark
    private static final String[] MARKS = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Parallel to MARKS: the colour of mark code n is MARK_COLORS[n - 1], so both arrays must keep
     * the same order and length.
     */
    private static final int[] MARK_COLORS = {R.color.SoftGray, R.color.SoftBlue, R.color.SoftPink,
            R.color.SoftSkyblue, R.color.SoftMarineblue, R.color.SoftYellow, R.color.SoftOrange,
            R.color.SoftViolet, R.color.SoftGreen, R.color.SoftBrown};
    /**
     * Stored background ids are indexes into this array, and background() wraps any int into its
     * range.
     */
    private static final int[] BACKGROUNDS = {R.drawable.verse_bg_0, R.drawable.verse_bg_1,
            R.drawable.verse_bg_2, R.drawable.verse_bg_3, R.drawable.verse_bg_4};

    // OEM autostart settings screens, probed by the splash with resolveActivity
    public final List<Intent> chineseIntents = new ArrayList<>();

    private final Random random = new Random();
    // first visible row of each list that adjustListScroll has seen
    private final WeakHashMap<ListView, Integer> listPositions = new WeakHashMap<>();
    // the application context, kept from Application.onCreate on (configure runs in every process)
    private Context appContext;
    // splash and home count in through initAppContext (onCreate) and out through setActive(false)
    // (onDestroy)
    private volatile int activeScreens;

    /**
     * Candidate autostart screens, added in the order askPermission tries them; it opens the first
     * one that resolves.
     */
    private AppHelper() {
        addComponent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        addComponent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        addComponent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        addComponent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
        addComponent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        addComponent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        addComponent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        addComponent("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity");
    }

    private void addComponent(String pkg, String cls) {
        chineseIntents.add(new Intent().setComponent(new ComponentName(pkg, cls)));
    }

    // ---- process and app state

    public void init(Context ctx) {
        // Keeps the application context rather than the caller, so an activity passed in is not
        // held by the singleton.
        appContext = ctx.getApplicationContext();
    }

    public void setUp(Context ctx) {
        // With readAgain false, the defaults from pref.xml are applied only once, and values the
        // user has changed stay as they are.
        PreferenceManager.setDefaultValues(ctx, R.xml.pref, false);
        // the daily-verse channel, the same one RemembrTogethe posts to
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                // The channel id is the first four characters of that string resource, so a
                // shorter resource throws here.
                String channelId = ctx.getString(R.string.xezionZwput).substring(0, 4);
                nm.createNotificationChannel(new NotificationChannel(channelId, ctx.getPackageName(),
                        NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

    public void configure(Context ctx) {
        // init may not have run in this process, so the context is only filled in when it is
        // missing.
        if (appContext == null) {
            appContext = ctx.getApplicationContext();
        }
        // Ads are requested on here, and setAdsEnabled still turns them off when isPurchased is
        // set.
        setAdsEnabled(ctx, true);
        // Nothing to wait for unless the splash fetches the config online (initConfig), then until FetchTask is done.
        AbundaHolines.splashReleased = true;
    }

    public void initAppContext(Context ctx) {
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
        }
        // The count goes up even when ctx is null; setActive(false) balances it.
        activeScreens++;
    }

    public void initConfig(Context ctx) {
        // the remote config is being fetched: the splash waits for FetchTask to release it
        AbundaHolines.splashReleased = false;
    }

    public void initAdSdk(Context ctx) {
        setAdsEnabled(ctx, true);
    }

    public void initAnalytics(Context ctx) {
        Analytics.INSTANCE.initialize(ctx);
    }

    /**
     * Re-arms everything after a reboot, because the system drops alarms when the device restarts.
     * The daily re-arm alarm is always set again. The verse alarm (request code 1, action 1) is
     * set only when isAlarm is 1, and the toolbar service starts only when pref_toolbar is on.
     * With no stored verTime, 8:0 is used.
     */
    public void onBootCompleted(Context ctx) {
        setupAlarm(ctx);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (getPreferences(ctx).getInt("isAlarm", 0) == 1) {
            String[] time = getDefaultTime();
            scheduleAlarm(1, defaults.getString("verTime", time[0] + ":" + time[1]), ctx,
                    defaults.getString("verFreq", "day"), DAILY_RECEIVER, 1, "verTime");
        }
        if (defaults.getBoolean("pref_toolbar", false)) {
            ContextCompat.startForegroundService(ctx, new Intent(ctx, MourninDanie.class));
        }
    }

    public SharedPreferences getPreferences(Context ctx) {
        // Screens and helpers read the same private BiblePreferences file through this, including
        // flags such as isPurchased and rateMeNow.
        return ctx.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public int getVersionCode(Context ctx) {
        try {
            // The long version code is cast to int, which keeps only its lower 32 bits. An unknown
            // package gives 0.
            return (int) PackageInfoCompat.getLongVersionCode(
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True while at least one counted screen is open in this process; ctx is not read.
     */
    public boolean isAppLaunched(Context ctx) {
        return activeScreens > 0;
    }

    /**
     * The splash is due until the verse database has first been opened ("ptokensEverl", set by
     * FetchTask), or when it has a splash ad to show.
     */
    public boolean shouldShowStartScreen(Context ctx) {
        return !getPreferences(ctx).getBoolean("ptokensEverl", false) || AbundaHolines.splashEnabled;
    }

    public void setActive(boolean active, Context ctx) {
        // Clamped at zero: with a count of 0, false gives max(0, -1) = 0, so an extra close cannot
        // drive the count negative.
        activeScreens = Math.max(0, activeScreens + (active ? 1 : -1));
    }

    // AdMob and Audience Network in this process, never while purchased; the purchase is
    // never touched
    public void setAdsEnabled(Context ctx, boolean enabled) {
        // Both ad flags always get the same value, and enabled true with a purchase stored still
        // gives false.
        boolean allowed = enabled && !isPurchased(ctx);
        AbundaHolines.admobEnabled = allowed;
        AbundaHolines.facebookEnabled = allowed;
    }

    /**
     * True for a launcher intent that opened a second copy of a screen on top of a running task.
     */
    public boolean isBlocked(Activity activity) {
        Intent intent = activity.getIntent();
        // All four conditions must hold: not the task root, an intent present, action MAIN and
        // category LAUNCHER. An intent with any other action is never blocked.
        return !activity.isTaskRoot() && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER);
    }

    private boolean isPurchased(Context ctx) {
        return getPreferences(ctx).getBoolean("isPurchased", false);
    }

    // ---- window and UI

    public void setupWindow(Context ctx, Window window) {
        // Bar colours can be set from API 21 on, and older versions keep the theme's colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = ContextCompat.getColor(ctx, R.color.yrguYxivo);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    // runs in every onResume: nothing happens when the scale is already applied
    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        if (configuration.fontScale == scale) {
            return;
        }
        // The passed Configuration object itself is changed before updateConfiguration, so the
        // caller's copy shows the new scale too.
        configuration.fontScale = scale;
        Resources res = activity.getResources();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    public int dpToPx(Context ctx, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context ctx, int px) {
        // Inverse of dpToPx with the same rounding: 27 px at density 2.625 is 10.29, which gives
        // 10 dp.
        return Math.round(px / ctx.getResources().getDisplayMetrics().density);
    }

    public int getNavBarSize(Context ctx) {
        Resources res = ctx.getResources();
        // Looks up the framework's own dimension by name, and an id that is not found (0) gives a
        // size of 0.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public float getFittingTextSize(int baseSp, String text) {
        // Two steps: over 350 characters the size drops by 8, and over 200 by 4. Base 20 with 260
        // characters gives 16, and null counts as empty.
        int length = text == null ? 0 : text.length();
        if (length > 350) {
            return baseSp - 8;
        }
        return length > 200 ? baseSp - 4 : baseSp;
    }

    public void animateGrid(GridView grid, int ms) {
        // Each cell fades in while sliding up from 30% of its own height below. The controller
        // delays each following cell by 2% of the duration.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(ms);
        grid.setLayoutAnimation(new LayoutAnimationController(set, 0.02f));
        // Scheduling makes the animation run on the next layout pass, not only on the grid's first
        // one.
        grid.scheduleLayoutAnimation();
    }

    /**
     * Called right after setAdapter, which resets the list to the top: scrolls back, after ms, to
     * the first visible row remembered before. A list is remembered from its first call on.
     */
    public void adjustListScroll(final ListView list, int ms) {
        Integer remembered = listPositions.get(list);
        // On the first call there is no earlier position to restore, so the method stores 0,
        // starts tracking scrolls and returns.
        if (remembered == null) {
            listPositions.put(list, 0);
            // The listener updates the map on every scroll. A list with no child views is skipped,
            // so emptying it does not overwrite the stored row.
            list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (list.getChildCount() > 0) {
                        listPositions.put(list, list.getFirstVisiblePosition());
                    }
                }
            });
            return;
        }
        final int position = remembered;
        // Position 0 needs no scroll. The delay lets the new adapter lay out first, and the bound
        // check drops a row the new data no longer has, such as 40 remembered with 30 rows.
        if (position > 0) {
            list.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position < list.getCount()) {
                        list.smoothScrollToPositionFromTop(position, 0);
                    }
                }
            }, ms);
        }
    }

    // keeps the background a ColorDrawable, which the context menus read back
    public void animateBackground(Context ctx, final View view, int fromColor, int toColor, int ms, int dailyMode) {
        if (view == null) {
            return;
        }
        // ArgbEvaluator blends each colour channel, so the background passes through mixed colours
        // instead of jumping. ctx and dailyMode are not read.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public View getViewAtPosition(int position, ListView list) {
        // Only visible rows have child views. Position 25 with first visible 20 is child 5, and
        // any row off screen gives null.
        int index = position - list.getFirstVisiblePosition();
        return index >= 0 && index < list.getChildCount() ? list.getChildAt(index) : null;
    }

    public void showSnackbar(Context ctx, View root, String msg, String length, int kind) {
        // Any length other than "LONG" is short; ctx and kind are not read.
        Snackbar.make(root, msg, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    // "rateMeNow" 1 (rated or never) ends the offer, as the home screen's own check reads it
    public Dialog showRateDialog(final Context ctx, Activity activity) {
        // Checked before building, so no dialog is shown on a finishing activity, and the offer
        // ends once the stored value is 1.
        if (activity.isFinishing() || getPreferences(ctx).getInt("rateMeNow", 0) == 1) {
            return null;
        }
        final SharedPreferences p = getPreferences(ctx);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.gnvazWmcdt)
                .setMessage(R.string.dialog_rate_text)
                .setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Rate and never both store 1, while later stores nothing, so the dialog
                        // can come back.
                        p.edit().putInt("rateMeNow", 1).apply();
                        Analytics.INSTANCE.logEvent(ctx, "Rate dialog", "Click", "Rate");
                        rateApp(ctx);
                    }
                })
                .setNeutralButton(R.string.dialog_rate_later, null)
                .setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        p.edit().putInt("rateMeNow", 1).apply();
                        Analytics.INSTANCE.logEvent(ctx, "Rate dialog", "Click", "Never");
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * "tool" offers the toolbar notification, "dial" the verse after a call. Shown only when the
     * remote config turns the prompt on; either answer stops the prompt from coming back.
     */
    public Dialog showDialog(final Context ctx, final String kind) {
        final boolean tool = "tool".equals(kind);
        final SharedPreferences p = getPreferences(ctx);
        // The prompt needs the stored flag to be exactly 1 and a live activity, because an
        // AlertDialog needs an activity window.
        if (p.getInt(tool ? "tool_prompt" : "call_prompt", 0) != 1
                || !(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
            return null;
        }
        final String answered = tool ? "rateMeTool" : "rateMeCall";
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.gnvazWmcdt)
                .setMessage(tool ? R.string.dialog_tool_text : R.string.dialog_call_text)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        p.edit().putInt(answered, 1).apply();
                        Analytics.INSTANCE.logEvent(ctx, "Prompt " + kind, "Click", "Yes");
                        if (tool) {
                            // Yes on the tool prompt turns on pref_toolbar and starts the toolbar
                            // service in the foreground. Yes on the call prompt sets both the
                            // BiblePreferences flag and the default pref_call switch, then starts
                            // the call service.
                            setToolbarEnabled(ctx, true);
                            ContextCompat.startForegroundService(ctx, new Intent(ctx, MourninDanie.class));
                        } else {
                            p.edit().putBoolean("callVerse", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_call", true).apply();
                            ctx.startService(new Intent(ctx, PossesHarvest.class));
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        p.edit().putInt(answered, 1).apply();
                        Analytics.INSTANCE.logEvent(ctx, "Prompt " + kind, "Click", "No");
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    public void showResumeAd(Activity activity, String screen) {
        // Four conditions are checked: ads allowed in this process, inters equal to 1, a splash ad
        // already created, and an application of type AbundaHolines so the cast below holds.
        if (AbundaHolines.admobEnabled && getPreferences(activity).getInt("inters", 0) == 1
                && AbundaHolines.splashAdCreated && activity.getApplication() instanceof AbundaHolines) {
            Analytics.INSTANCE.logEvent(activity, "Resume ad", "Show", screen);
            ((AbundaHolines) activity.getApplication()).showSplashAd(activity, new AbundaHolines.OnFinishListener() {
                @Override
                public void onFinished() {
                    // the screen carries on as it is
                }
            });
        }
    }

    // ---- colour marks

    public int toMarkCode(String name) {
        // Linear, case-sensitive search, so "softblue" gives 0 just like an unknown name.
        for (int i = 0; i < MARKS.length; i++) {
            if (MARKS[i].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    public String getColorNameForMark(int mark) {
        // Inverse of toMarkCode: 2 gives "SoftBlue", while 0 or 11 gives null.
        return mark >= 1 && mark <= MARKS.length ? MARKS[mark - 1] : null;
    }

    // an unknown name gives the unmarked background
    public int getColorValue(Context ctx, String name) {
        int mark = toMarkCode(name);
        // "SoftPink" is code 3 and reads MARK_COLORS[2].
        return ContextCompat.getColor(ctx, mark == 0 ? R.color.maccuseAoyrv : MARK_COLORS[mark - 1]);
    }

    // ---- sharing

    public String buildShareText(Context ctx, String style, String bookName, String chapter, String verse, String text) {
        // Markup is parsed only when the text holds '<', so plain text passes through unchanged.
        if (text != null && text.indexOf('<') >= 0) {
            text = Html.fromHtml(text).toString().trim();
        }
        // Text T, book John, chapter 3 and verse 16 give "T" — John 3:16. Every style except "FB"
        // adds the store link on a second line.
        String quote = "\"" + text + "\" \u2014 " + bookName + " " + chapter + ":" + verse;
        if ("FB".equals(style)) {
            return quote;
        }
        return quote + "\n" + PLAY_URL + ctx.getPackageName();
    }

    public boolean isWhatsAppInstalled(Context ctx) {
        return isPackageInstalled(ctx, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context ctx) {
        return isPackageInstalled(ctx, "com.instagram.android");
    }

    public boolean isPackageInstalled(Context ctx, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // turns that into false.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Facebook is usable through the bundled Audience Network SDK or an installed Facebook app
    public boolean isFacebookAvailable(Context ctx) {
        try {
            // Loading succeeds whenever the ads library's class is on the classpath, which makes
            // this true without checking for any installed app.
            Class.forName("com.facebook.ads.NativeAd");
            return true;
        } catch (ClassNotFoundException e) {
            return isPackageInstalled(ctx, "com.facebook.katana") || isPackageInstalled(ctx, "com.facebook.lite");
        }
    }

    public Bitmap getBitmapFromView(View view) {
        // A view not yet laid out has zero size, which createBitmap rejects, so null is returned
        // instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts transparent and JPEG has no alpha, so painting white first keeps clear
        // areas from turning black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes cache/images/fileKey+extra.jpg (the title drawn on a strip below the picture when
     * hasTitle) and returns its FileProvider Uri, or null. With overwrite false an existing file
     * is reused.
     */
    public Uri saveShareImage(Context ctx, Bitmap bitmap, boolean hasTitle, String title, String text,
                              String fileKey, String extra, boolean overwrite) {
        if (bitmap == null) {
            return null;
        }
        // The same fileKey and extra always map to the same file, which is why overwrite decides
        // between rewriting it and reusing it.
        File dir = new File(ctx.getCacheDir(), "images");
        File file = new File(dir, fileKey + extra + ".jpg");
        if (overwrite || !file.exists()) {
            // isDirectory is checked first because mkdirs returns false when the directory already
            // exists.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            Bitmap image = hasTitle && title != null ? addTitle(bitmap, title) : bitmap;
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // the data is written or the Uri fails later
                    }
                }
            }
        }
        try {
            // The authority must match the FileProvider declared for this package. getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths, and that
            // becomes null.
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Bitmap addTitle(Bitmap bitmap, String title) {
        int width = bitmap.getWidth();
        // The text is a 22nd of the width but at least 12 px, and the strip is twice that. A
        // picture 660 px wide gets 30 px text on a 60 px strip.
        float textSize = Math.max(12f, width / 22f);
        int strip = Math.round(textSize * 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Bitmap out = Bitmap.createBitmap(width, bitmap.getHeight() + strip, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // The text is centred horizontally. Its baseline sits a third of the text size below the
        // strip's middle, which roughly centres the glyphs vertically.
        canvas.drawText(title, width / 2f, bitmap.getHeight() + strip / 2f + textSize / 3f, paint);
        return out;
    }

    // ---- backgrounds

    public int getRandomBackgroundId(Context ctx) {
        // Returns an index from 0 to 4 into BACKGROUNDS, not a resource id; ctx is not read.
        return random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context ctx, int id) {
        return ContextCompat.getDrawable(ctx, background(id));
    }

    /**
     * Decodes the drawable at full size; scaleBitmap can then shrink the result for RemoteViews.
     */
    public Bitmap loadBackground(Context ctx, int id) {
        return BitmapFactory.decodeResource(ctx.getResources(), background(id));
    }

    // at most 480 px on the longer side, within the RemoteViews size limit
    public Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Already small enough returns the same object. Otherwise the longer side becomes 480 with
        // the ratio kept: 1080 × 1920 gives factor 0.25 and 270 × 480, and each side is at least
        // 1.
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= 480) {
            return bitmap;
        }
        float factor = 480f / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
    }

    // an index out of range (an old stored value) wraps around
    private int background(int id) {
        // Math.abs, then modulo: 7 gives index 2, and -3 gives 3.
        return BACKGROUNDS[Math.abs(id) % BACKGROUNDS.length];
    }

    // ---- navigation

    public void openChapter(Context ctx, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // The extras travel under fixed key names, which the opened screen has to read back
        // unchanged.
        Intent intent = new Intent(ctx, DishanServed.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        start(ctx, intent);
    }

    public void openActivity(Context ctx, String ref) {
        start(ctx, new Intent(ctx, GlorifDoubtl.class).putExtra("Ref", ref));
    }

    public void openStoreOrVideo(Context ctx, String section) {
        start(ctx, new Intent(ctx, BecauseBlessi.class).putExtra("whoUrl", section));
    }

    public void openUrl(Context ctx, String url) {
        try {
            // start throws ActivityNotFoundException when nothing can open the link, and that is
            // logged instead of crashing.
            start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Analytics.INSTANCE.logEvent(ctx, "Link", "Error", url);
        }
    }

    public boolean isFeatureEnabled(Context ctx, String section) {
        SharedPreferences p = getPreferences(ctx);
        // "str" reads the store flag, "vid" the video flag, and any other section is off. Only a
        // stored 1 counts as on.
        if ("str".equals(section)) {
            return p.getInt("store", 0) == 1;
        }
        return "vid".equals(section) && p.getInt("video", 0) == 1;
    }

    public void rateApp(Context ctx) {
        String pkg = ctx.getPackageName();
        try {
            // The market: link goes to a store app first. When no app handles it, openUrl falls
            // back to the web page.
            start(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            openUrl(ctx, PLAY_URL + pkg);
        }
    }

    public String getLastChapter(Context ctx, String bookName) {
        // The key is "last" plus the book name, and the result is null when nothing is stored.
        return getPreferences(ctx).getString("last" + bookName, null);
    }

    /**
     * The shortcut state the remote config asks for (1 wanted); CurtainPedah compares it with the
     * stored "ShorcutInstalled".
     */
    public int getShortcutStatus(Context ctx) {
        // Any stored value other than 1 is reported as 0.
        return getPreferences(ctx).getInt("shortcut", 0) == 1 ? 1 : 0;
    }

    public boolean isShortcutNeeded(Context ctx) {
        SharedPreferences p = getPreferences(ctx);
        // True while wanted and not yet asked. createShortcut sets ShorcutInstalled, which makes
        // this false from then on.
        return p.getInt("shortcut", 0) == 1 && p.getInt("ShorcutInstalled", 0) == 0;
    }

    public void createShortcut(Context ctx) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
            Intent launch = new Intent(ctx, SplashActivity.class).setAction(Intent.ACTION_MAIN);
            // The shortcut id "start" is fixed, so a repeated request refers to the same pinned
            // shortcut. It opens the splash with action MAIN.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(ctx, "start")
                    .setShortLabel(ctx.getString(R.string.app_name))
                    .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_launcher))
                    .setIntent(launch)
                    .build();
            ShortcutManagerCompat.requestPinShortcut(ctx, shortcut, null);
        }
        // asked once, whatever the launcher answers
        getPreferences(ctx).edit().putInt("ShorcutInstalled", 1).apply();
    }

    private void start(Context ctx, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    // ---- daily verse and alarms

    /**
     * The stored daily verse as [0] chapter count, [1] text, [2] book id, [3] book name, [4] verse,
     * [5] chapter, [6] book name from the database, [7] background; empty when unset or malformed.
     */
    public ArrayList<String> getDailyVerse(Context ctx) {
        ArrayList<String> list = new ArrayList<>();
        String stored = getPreferences(ctx).getString("dailyVerse", null);
        if (stored == null) {
            return list;
        }
        // b_id|bookName|chapter|verse|imgBg|chapterCount|b_name|text; the text may hold "|"
        String[] s = stored.split("\\|", 8);
        // The limit of 8 keeps any further '|' inside the text. Fewer than 8 parts means a
        // malformed value and gives an empty list.
        if (s.length < 8) {
            return list;
        }
        try {
            // Fields 0, 2, 3, 4 and 5 must parse as integers. Parsing only validates them, and
            // they stay strings in the result.
            for (int i : new int[]{0, 2, 3, 4, 5}) {
                Integer.parseInt(s[i]);
            }
        } catch (NumberFormatException e) {
            return list;
        }
        // "5|Jn|3|16|2|21|John|T" gives [21, T, 5, John, 16, 3, Jn, 2].
        list.add(s[5]);
        list.add(s[7]);
        list.add(s[0]);
        list.add(s[6]);
        list.add(s[3]);
        list.add(s[2]);
        list.add(s[1]);
        list.add(s[4]);
        return list;
    }

    // keeps RemembrTogethe re-arming itself once a day (action "2")
    public void setupAlarm(Context ctx) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // Request code 2 with action 2. The first run is a day from now, then about daily, and
        // inexact timing lets the system batch it with other alarms.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, alarmIntent(ctx, 2, DAILY_RECEIVER, 2, PendingIntent.FLAG_UPDATE_CURRENT));
        // alarmSet records that this ran, not whether the alarm still exists; isScheduled asks the
        // system instead.
        getPreferences(ctx).edit().putBoolean("alarmSet", true).apply();
    }

    public boolean isScheduled(Context ctx) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. The request code,
        // action and receiver here must equal setupAlarm's for the answer to mean anything.
        return alarmIntent(ctx, 2, DAILY_RECEIVER, 2, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * A repeating alarm at the next H:M, every day or every week ("week"), sending action to the
     * receiver named relative to the package. The time is kept in the default preference prefKey.
     */
    public void scheduleAlarm(int requestCode, String time, Context ctx, String frequency, String receiverClass,
                              int action, String prefKey) {
        int hour;
        int minute;
        try {
            // Any failure to split or parse falls back to 8:00, and the stored text becomes "8:0".
            // This covers "7" with no colon, "ab:cd" and a null time.
            String[] parts = time.split(":");
            hour = Integer.parseInt(parts[0].trim());
            minute = Integer.parseInt(parts[1].trim());
        } catch (RuntimeException e) {
            hour = Integer.parseInt(getDefaultTime()[0]);
            minute = Integer.parseInt(getDefaultTime()[1]);
            time = hour + ":" + minute;
        }
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow. At 09:30, "8:0" gives 08:00 the next day,
        // while "10:15" stays today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Any frequency other than "week" repeats daily.
        long interval = "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // An alarm whose PendingIntent matches an earlier one replaces it rather than adding a
            // second alarm.
            am.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval,
                    alarmIntent(ctx, requestCode, receiverClass, action, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The time is written only when it differs, which also stores the fallback after a parse
        // failure. A null prefKey skips storing.
        if (prefKey != null && !time.equals(defaults.getString(prefKey, null))) {
            defaults.edit().putString(prefKey, time).apply();
        }
    }

    private PendingIntent alarmIntent(Context ctx, int requestCode, String receiverClass, int action, int flags) {
        // The action is the number as text, such as "1" or "2", so the receiver can tell the
        // alarms apart. The request code and the action both take part in PendingIntent matching.
        Intent intent = new Intent(String.valueOf(action))
                .setComponent(new ComponentName(ctx.getPackageName(), ctx.getPackageName() + "." + receiverClass));
        // FLAG_IMMUTABLE is always added, because apps targeting API 31 or higher must state
        // mutability for every PendingIntent.
        return PendingIntent.getBroadcast(ctx, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public String getCurrentTime() {
        Calendar now = Calendar.getInstance();
        // Minutes are not padded, so 8:05 comes out as "8:5", the same form getDefaultTime and
        // scheduleAlarm use.
        return now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
    }

    public String[] getDefaultTime() {
        return new String[]{"8", "0"};
    }

    // ---- toolbar service and call verse

    public void setToolbarServiceRunning(Context ctx, boolean running) {
        getPreferences(ctx).edit().putBoolean("toolbarRunning", running).apply();
    }

    public void setToolbarEnabled(Context ctx, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_toolbar", enabled).apply();
    }

    public void setCallState(Context ctx, boolean showing) {
        getPreferences(ctx).edit().putBoolean("callShowing", showing).apply();
    }

    // the overlay permission exists from API 23
    public boolean isOverlayNotNeeded(Context ctx) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    // set by the intro page once the user has visited the OEM settings
    public boolean isChineseGranted(Context ctx) {
        return getPreferences(ctx).getBoolean("perm_chinese", false);
    }

    public boolean isXiaomiGranted(Context ctx) {
        return getPreferences(ctx).getBoolean("perm_xiaomi", false);
    }

    public boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ---- remote config, identity and network

    public String getDeviceInfo(Context ctx) {
        // The fields are joined with '|' in a fixed order: package, version code, SDK level,
        // manufacturer, model and locale tag.
        return ctx.getPackageName() + "|" + getVersionCode(ctx) + "|" + Build.VERSION.SDK_INT + "|"
                + Build.MANUFACTURER + "|" + Build.MODEL + "|" + encodeLocale(getLocale());
    }

    public String encryptParams(String params) {
        return encrypt(params);
    }

    /**
     * AES/GCM with a key derived from the package name; Base64 of the 12-byte IV followed by the
     * cipher text.
     */
    public String encrypt(String plain) {
        try {
            // The key is the first 16 bytes of the SHA-256 digest of the package name, giving
            // AES-128. A fresh random IV on every call means the same input encrypts differently
            // each time.
            byte[] key = MessageDigest.getInstance("SHA-256").digest(appContext.getPackageName().getBytes(UTF8));
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
            // doFinal appends the 128-bit tag to the cipher text, so the output before Base64 is
            // 12 + length + 16 bytes. For example, 10 bytes of text give 38.
            byte[] sealed = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A crypto failure surfaces as an unchecked IllegalStateException, with no fallback
            // output.
            throw new IllegalStateException(e);
        }
    }

    public String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is preferred. Only when it is null or empty is a random UUID made and stored,
        // so later calls return that same value.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences p = getPreferences(ctx);
        id = p.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public String encodeLocale(Locale locale) {
        // BCP 47 form, such as en-US rather than en_US.
        return locale.toLanguageTag();
    }

    // until the install referrer has been stored
    public boolean isReferrerEnabled(Context ctx) {
        // Only the key's presence is checked, not its value.
        return !getPreferences(ctx).contains("installReferer");
    }

    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network gives false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    // ---- ads

    // 0 none, 1 Audience Network native, 2 AdMob native, 3 web banner, 4 AdMob banner
    public int getAdProvider(Context ctx) {
        SharedPreferences p = getPreferences(ctx);
        // A purchase or the noBanner flag wins over the stored choice. With nothing stored, the
        // provider is 3.
        if (isPurchased(ctx) || p.getBoolean("noBanner", false)) {
            return 0;
        }
        return p.getInt("natives", 3);
    }

    public int getNativeAdMode(Context ctx) {
        // The mode is 1 when nothing is stored.
        return getPreferences(ctx).getInt("nat", 1);
    }

    /**
     * Binds headline, body and call to action; the compact layout (large false) shows no body.
     */
    public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean large) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView body = view.findViewById(R.id.ad_body);
        TextView action = view.findViewById(R.id.ad_call_to_action);
        // Each view is optional in the layout, and a missing id is skipped. Only the views
        // registered on the NativeAdView are tied to the ad.
        if (headline != null) {
            headline.setText(ad.getHeadline());
            view.setHeadlineView(headline);
        }
        if (body != null) {
            boolean show = large && ad.getBody() != null;
            body.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                body.setText(ad.getBody());
                view.setBodyView(body);
            }
        }
        if (action != null) {
            action.setText(ad.getCallToAction());
            view.setCallToActionView(action);
        }
        // setNativeAd comes last, so the views registered above are already in place when the ad
        // is attached.
        view.setNativeAd(ad);
    }

    // full width, automatic height
    public AdSize getAdSize(Context ctx, Activity activity) {
        return new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
    }

    // ---- text and TTS

    // localeTag holds the stored locale tag ("otestimoUprig")
    public String formatVerseHtml(String text, String localeTag) {
        if (text == null || localeTag == null) {
            return text;
        }
        // The direction comes from the locale tag. "ar" or "he" wraps the text in an rtl span, and
        // "en" returns it unchanged.
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.forLanguageTag(localeTag)) == View.LAYOUT_DIRECTION_RTL;
        return rtl ? "<span dir=\"rtl\">" + text + "</span>" : text;
    }

    // the first 3 times
    public boolean shouldShowTtsHint(Context ctx) {
        SharedPreferences p = getPreferences(ctx);
        int shown = p.getInt("ttsHint", 0);
        // Each true answer also stores one more count, so the fourth call and every later one
        // return false.
        if (shown >= 3) {
            return false;
        }
        p.edit().putInt("ttsHint", shown + 1).apply();
        return true;
    }
}
