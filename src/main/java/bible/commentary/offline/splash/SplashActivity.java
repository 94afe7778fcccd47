/*
 * Shows a splash screen while it loads stored settings, detects device families by checking which
 * of a set of intents resolve, and, when online, fetches a remote JSON config and starts
 * install-referrer and in-app update checks, then routes to one of two activities. onCreate reads
 * stored modes and counters, posts a delayed runnable through scheduleNext, and queues a Volley
 * POST whose response goes through applyRemoteConfig. applyRemoteConfig changes findMode,
 * stateMode and splashMode in place and then asks the Play update manager for an immediate update.
 * The runnable waits for a release signal, then uses the permission flags from checkPermissions to
 * pick destination 1 or 2, sometimes showing a splash ad first.
 */
package bible.commentary.offline.splash;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Window;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;
import bible.commentary.offline.forsookxenu.ThereoSaying;
import bible.commentary.offline.rebelldamsel.CanaanSwear;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import tasks.FetchTask;

import pub.devrel.easypermissions.EasyPermissions;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements InstallReferrerStateListener, com.google.android.play.core.install.InstallStateUpdatedListener {

    /**
     * Used only to post and remove pendingRunnable; the Handler's no-argument constructor binds it
     * to the looper of the thread creating the activity, so the runnable runs on the main thread.
     */
    private final SplashActivity.SplashHandler handler = new SplashActivity.SplashHandler(this);
    /**
     * Always the most recent runnable from scheduleNext, since each call replaces it; this is why
     * removeCallbacks in onPause, onResume and onDestroy cancels the poll that is still pending.
     */
    private Runnable pendingRunnable;
    private InstallReferrerClient referrerClient;
    private boolean neverPermissions;
    /**
     * These permission flags are set only by checkPermissions; if onCreate skips that call they
     * stay false.
     */
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean isChinese = false;
    private boolean permXiaomi;
    private boolean isXiaomi = false;
    /**
     * Set only after startConnection returns without throwing; onInstallReferrerSetupFinished
     * ignores callbacks until it is true.
     */
    private boolean referrerRequested;
    /**
     * True only after startUpdateFlowForResult succeeds; it suppresses the resume ad in onResume
     * and the initial scheduling in onCreate.
     */
    private boolean updateStarted;
    private com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    private RequestQueue requestQueue;
    /**
     * Value 1 enables the splash ad before navigation; applyRemoteConfig can change it while the
     * runnable is still waiting.
     */
    private int splashMode;
    private int stateMode;
    private int findMode;
    /**
     * Used as the digits after "1." when onResume builds the font scale.
     */
    private int fontSize;
    /**
     * Counts how often the user was sent to destination 2; it is persisted, and once it reaches 2
     * scheduleNext always picks destination 1.
     */
    private int timesPerm;

    /**
     * Navigation waits for the ad's onFinished callback only when splashMode is 1, a splash ad has
     * been created, and the Application is an AbundaHolines; in every other case it navigates at
     * once.
     */
    private void showAdThenNavigate(final int dest) {
        Application app = getApplication();
        if (splashMode == 1 && AbundaHolines.splashAdCreated) {
            if (app instanceof AbundaHolines) {
                ((AbundaHolines) app).showSplashAd(this, new AbundaHolines.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        navigateTo(dest);
                    }
                });
            } else {
                navigateTo(dest);
            }
        } else {
            navigateTo(dest);
        }
    }

    /**
     * Example: findMode 0, stateMode 1, permState true, permOverlay false, neverPermissions false,
     * timesPerm 0 matches no clause, so destination 2 is chosen and timesPerm becomes 1; on the
     * second such launch it becomes 2, and from the third launch destination 1 is forced.
     */
    private void scheduleNext(int delay) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Until the "ptokensEverl" preference or AbundaHolines.splashReleased is set, no
                // destination is chosen and the check repeats every 3000 ms.
                if (prefs.getBoolean("ptokensEverl", false) || AbundaHolines.splashReleased) {
                    if ((permLocation && permState && permOverlay
                            && !isChinese && !isXiaomi)
                            || neverPermissions
                            || timesPerm >= 2
                            || (findMode == 0 && stateMode == 0)
                            || (findMode == 0 && stateMode == 1
                            && permState && permOverlay)
                            || (findMode == 1 && stateMode == 0
                            && permLocation)
                            || (permLocation && permState
                            && permOverlay && permChinese
                            && permXiaomi)) {
                        showAdThenNavigate(1);
                    } else {
                        showAdThenNavigate(2);
                        // The counter is increased as soon as showAdThenNavigate is called, even
                        // if navigation is still waiting on the ad, and it is saved so onCreate
                        // can read it back on the next launch.
                        timesPerm++;
                        prefs.edit().putInt("timesPerm", timesPerm).apply();
                    }
                } else {
                    // This reassigns pendingRunnable, so the lifecycle methods cancel this new
                    // poll rather than the one that just ran.
                    scheduleNext(3000);
                }
            }
        };
        handler.postDelayed(pendingRunnable, delay);
    }

    /**
     * Only 1 and 2 are handled; any other value starts nothing and leaves the splash open.
     */
    private void navigateTo(int dest) {
        Intent intent = null;
        if (dest == 1) {
            intent = new Intent(SplashActivity.this, GlorifDoubtl.class);
        } else if (dest == 2) {
            intent = new Intent(SplashActivity.this, CanaanSwear.class);
        }
        if (intent != null) {
            // The permission and device flags go with the intent so the next screen receives what
            // the splash found.
            intent.putExtra("Perm_Location", permLocation);
            intent.putExtra("Perm_State", permState);
            intent.putExtra("Perm_Overlay", permOverlay);
            intent.putExtra("Perm_Chinese", permChinese);
            intent.putExtra("Is_Chinese", isChinese);
            intent.putExtra("Perm_Xiaomi", permXiaomi);
            intent.putExtra("Is_Xiaomi", isXiaomi);
            intent.putExtra("Ref", "Splash");
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the new screen does
            // not return here.
            finish();
        }
    }

    /**
     * Only an available update that allows the IMMEDIATE type starts the flow; 220540347 is passed
     * as the request code for the flow's result, and if sending the intent fails, updateStarted
     * keeps its previous value.
     */
    private void startUpdate(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 220540347);
                updateStarted = true;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            updateStarted = false;
        }
    }

    private void checkPermissions() {
        permLocation = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        permState = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
        // Because && binds tighter than ||, overlay counts as granted when the helper reports it
        // is not needed, or on API 23+ when canDrawOverlays is true; below API 23 only the
        // helper's answer counts.
        permOverlay = appHelper.isOverlayNotNeeded(context)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Settings.canDrawOverlays(context);
        // The vendor flags are refreshed only on matching devices; elsewhere they stay false, and
        // scheduleNext's first clause then relies on isChinese and isXiaomi being false.
        if (isChinese) {
            permChinese = appHelper.isChineseGranted(context);
        }
        if (isXiaomi) {
            permXiaomi = appHelper.isXiaomiGranted(context);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Ignores the callback unless onStart created a client and its startConnection call
        // returned.
        if (referrerClient != null && referrerRequested) {
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        if (response != null) {
                            String referrer = response.getInstallReferrer();
                            if (prefs != null) {
                                // The raw referrer string is stored under "installReferer" for
                                // other code to read.
                                prefs.edit().putString("installReferer", referrer).apply();
                            }
                        }
                    } catch (RemoteException e) {
                        if (analytics != null) {
                            analytics.logEvent(context, "Install referer", "Error", String.valueOf(e));
                        }
                        e.printStackTrace();
                    }
                    referrerClient.endConnection();
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    referrerClient.endConnection();
                    break;
            }
        }
    }

    /**
     * No reconnect is attempted, so the referrer is simply not stored on this launch.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.abomin_barjesu);
        appHelper.setupWindow(context, getWindow());
        // Reset to 0 so the first onResume shows no resume ad; onStop sets it to 1.
        AbundaHolines.splashStopped = 0;
        AbundaHolines.splashStarted = true;
        // Below API 23 runtime permissions are granted at install time, so neverPermissions is
        // stored as true, which makes scheduleNext always choose destination 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            prefs.edit().putBoolean("neverPermissions", true).apply();
        }
        AbundaHolines.localeTag = prefs.getString("otestimoUprig", "DEFAULT");
        // Counts launches by onCreate calls, including recreations of this activity.
        int launchCount = prefs.getInt("timesApp", 0) + 1;
        prefs.edit().putInt("timesApp", launchCount).apply();
        timesPerm = prefs.getInt("timesPerm", 0);
        neverPermissions = prefs.getBoolean("neverPermissions", false);
        // Stored values, which applyRemoteConfig writes, override the defaults parsed from string
        // resources.
        findMode = prefs.getInt("find", Integer.parseInt(getString(R.string.sdesirIscario)));
        stateMode = prefs.getInt("state", Integer.parseInt(getString(R.string.leighthRdpyj)));
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.rfalseWdzso)));
        splashMode = prefs.getInt("splash", Integer.parseInt(getString(R.string.pbreastMyster)));

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stores the "Action" extra under "ExtraData"; if the intent has extras but no
            // "Action" key, null is stored.
            prefs.edit().putString("ExtraData", extras.getString("Action")).apply();
        }

        if (analytics != null) analytics.trackScreen(this, "Splash");
        // A device counts as Chinese if any of the helper's intents resolves to an activity; the
        // loop stops at the first match.
        for (Intent intent : appHelper.chineseIntents) {
            if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                isChinese = true;
                prefs.edit().putBoolean("is_chinese", true).apply();
                break;
            }
        }
        if (appHelper.isXiaomiDevice()) {
            isXiaomi = true;
            prefs.edit().putBoolean("is_xiaomi", true).apply();
        }
        appHelper.initAppContext(AbundaHolines.getAppContext());
        // When offline, nothing is fetched or registered and only the scheduled runnable runs,
        // using stored or default modes.
        if (appHelper.isOnline(this)) {
            if (analytics != null) {
                analytics.initialize(getApplicationContext());
                analytics.startSession(getApplicationContext());
            }
            appHelper.initConfig(getApplicationContext());
            // The config URL is a resource prefix, then the package name, then ".json".
            String jsonUrl = getResources().getString(R.string.tkingdCovered).concat(getPackageName())
                    .concat(".json");
            Request<String> request =
                    new com.android.volley.toolbox.StringRequest(Request.Method.POST, jsonUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Re-read the ISO-8859-1 decoded body as UTF-8
                                response = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                                applyRemoteConfig(response);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                analytics.logEvent(context, "Message", "Error", String.valueOf(e));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            analytics.logEvent(context, "Json", "Read", "Error: " + error);
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // The only POST field, "request", carries the device info after the
                            // helper encrypts it.
                            params.put("request", appHelper.encryptParams(appHelper.getDeviceInfo(context)));
                            return params;
                        }
                    };
            // A 12500 ms timeout with 0 retries and a 0.0 backoff multiplier means exactly one
            // attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(12500, 0, 0.0F));
            // The class tag lets onDestroy cancel this request with cancelAll.
            request.setTag(SplashActivity.class);
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(request);
            ThereoSaying.getInstance().registerToken(getApplicationContext());
            new FetchTask(this).execute();
        }
        if (!updateStarted) {
            // The first check runs 5000 ms later, by which time checkPermissions below has already
            // set the flags, since both run on the main thread.
            scheduleNext(5000);
        }
        // Skipping this when neither mode needs a permission still routes correctly, for example
        // findMode 0 and stateMode 0 on other devices match the (findMode == 0 && stateMode == 0)
        // clause.
        if (!neverPermissions
                && (findMode == 1 || stateMode == 1
                || !appHelper.isChineseGranted(context) && isChinese
                || !appHelper.isXiaomiGranted(context) && isXiaomi)) {
            checkPermissions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the runnable keeps navigateTo from running after the activity is destroyed.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (requestQueue != null) {
            // Stopping and cancelling the queue keeps a late response from calling
            // applyRemoteConfig on a destroyed activity.
            requestQueue.stop();
            requestQueue.cancelAll(SplashActivity.class);
        }
        appHelper.setActive(false, this);
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume posts the same runnable again.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize 5 gives "1.5f", so the scale is 1.5; 10 gives "1.10f", which is 1.1;
        // Float.parseFloat accepts the trailing "f".
        float localFontScale = Float.parseFloat("1." + fontSize + "f");
        appHelper.applyFontScale(this, getResources().getConfiguration(), localFontScale);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the locale under the key that onCreate reads into AbundaHolines.localeTag on the
        // next launch.
        editor.putString("otestimoUprig", appHelper.encodeLocale(appHelper.getLocale()));
        editor.apply();
        // The resume ad appears only when returning after onStop, and never while an immediate
        // update is running.
        if (AbundaHolines.splashStopped == 1 && !updateStarted) {
            appHelper.showResumeAd(this, "Splash");
        }
        // onPause removed the pending navigation; it runs again from here.
        if (handler != null && pendingRunnable != null) {
            // The wait starts over at 5000 ms on every resume, including the first one right after
            // onCreate, so time already spent on screen is not counted.
            handler.removeCallbacks(pendingRunnable);
            handler.postDelayed(pendingRunnable, 5000);
        }
        // Checked again on every resume, so a blocked state found later still closes the splash.
        if (appHelper.isBlocked(this)) {
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appHelper.isReferrerEnabled(getApplicationContext())) {
            // A new client is built on every start; referrerRequested then gates the callback.
            referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
            try {
                referrerClient.startConnection(this);
                referrerRequested = true;
            } finally {
                if (analytics != null) {
                    analytics.logEvent(context, "Referer", "Error", "No");
                }
            }
        }
        if (appHelper.isBlocked(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the splash went to the background, which onResume checks before showing its
        // ad.
        AbundaHolines.splashStopped = 1;
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    /**
     * Runs on the Volley response with the re-decoded body; each value present is written to
     * preferences, and splash, find and state also update the fields the pending runnable reads.
     */
    public void applyRemoteConfig(String response) {
        String purchased = null;
        String natives = null;
        String inters = null;
        String exits = null;
        String find = null;
        String toolbar = null;
        String nat = null;
        String state = null;
        String store = null;
        String video = null;
        String shortcut = null;
        String toolPrompt = null;
        String callPrompt = null;
        String firstInter = null;
        String otherInter = null;
        String splash = null;
        SharedPreferences.Editor editor = prefs.edit();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // An empty object writes nothing, but the update check below still runs.
            if (jsonObject.length() != 0) {
                // Values read before a missing key are still applied
                try {
                    purchased = String.valueOf(jsonObject.get("run"));
                    natives = String.valueOf(jsonObject.get("natives"));
                    inters = String.valueOf(jsonObject.get("inters"));
                    exits = String.valueOf(jsonObject.get("exits"));
                    find = String.valueOf(jsonObject.get("find"));
                    toolbar = String.valueOf(jsonObject.get("toolbar"));
                    nat = String.valueOf(jsonObject.get("nat"));
                    state = String.valueOf(jsonObject.get("state"));
                    store = String.valueOf(jsonObject.get("store"));
                    video = String.valueOf(jsonObject.get("video"));
                    shortcut = String.valueOf(jsonObject.get("shortcut"));
                    toolPrompt = String.valueOf(jsonObject.get("tool_prompt"));
                    callPrompt = String.valueOf(jsonObject.get("call_prompt"));
                    firstInter = String.valueOf(jsonObject.get("first_inter"));
                    otherInter = String.valueOf(jsonObject.get("other_inter"));
                    splash = String.valueOf(jsonObject.get("splash"));
                } catch (JSONException e) {
                    if (analytics != null) {
                        analytics.logEvent(context, "Parse json", "Error", String.valueOf(e));
                    }
                    e.printStackTrace();
                }
                if (purchased != null) {
                    // Only "0" and "1" change isPurchased; any other value leaves the stored flag
                    // unchanged.
                    switch (purchased) {
                        case "0":
                            editor.putBoolean("isPurchased", false).apply();
                            break;
                        case "1":
                            editor.putBoolean("isPurchased", true).apply();
                            break;
                    }
                }
                // Setting the field here, before the runnable fires, decides whether
                // showAdThenNavigate shows the splash ad on this launch.
                if (splash != null) splashMode = Integer.parseInt(splash);
                if (natives != null) editor.putInt("natives", Integer.parseInt(natives)).apply();
                if (inters != null) editor.putInt("inters", Integer.parseInt(inters)).apply();
                if (exits != null) editor.putInt("exits", Integer.parseInt(exits)).apply();
                if (nat != null) editor.putInt("nat", Integer.parseInt(nat)).apply();
                if (store != null) editor.putInt("store", Integer.parseInt(store)).apply();
                if (video != null) editor.putInt("video", Integer.parseInt(video)).apply();
                if (shortcut != null) editor.putInt("shortcut", Integer.parseInt(shortcut)).apply();
                if (toolbar != null) editor.putInt("toolbar", Integer.parseInt(toolbar)).apply();
                if (toolPrompt != null)
                    editor.putInt("tool_prompt", Integer.parseInt(toolPrompt)).apply();
                if (callPrompt != null)
                    editor.putInt("call_prompt", Integer.parseInt(callPrompt)).apply();
                if (firstInter != null)
                    editor.putInt("first_inter", Integer.parseInt(firstInter)).apply();
                if (otherInter != null)
                    editor.putInt("other_inter", Integer.parseInt(otherInter)).apply();
                if (splash != null) editor.putInt("splash", Integer.parseInt(splash)).apply();
                if (find != null) {
                    editor.putInt("find", Integer.parseInt(find)).apply();
                    // findMode and stateMode change in memory as well as in preferences, so the
                    // next scheduleNext check uses the remote values without reading them again.
                    findMode = Integer.parseInt(find);
                }
                if (state != null) {
                    editor.putInt("state", Integer.parseInt(state)).apply();
                    stateMode = Integer.parseInt(state);
                }
            }
        } catch (final JSONException e) {
            if (analytics != null) {
                analytics.logEvent(context, "Parse json", "Error", String.valueOf(e));
            }
            e.printStackTrace();
        }
        // The update check runs after every parse attempt, successful or not, but only on API 21+;
        // startUpdate is called later, from the task's success listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(getApplicationContext());
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdate(appUpdateInfo));
        }
    }

    /**
     * Its only job is posting and removing pendingRunnable for the activity.
     */
    private static class SplashHandler extends Handler {

        public SplashHandler(SplashActivity activity) {
            new WeakReference<>(activity);
        }
    }

    /**
     * Install-state changes are ignored; startUpdate requests only the IMMEDIATE type, whose flow
     * Play shows in its own full-screen UI.
     */
    @Override
    public void onStateUpdate(InstallState installState) {
    }
}
