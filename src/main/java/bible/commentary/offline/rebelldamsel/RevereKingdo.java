/*
 * Shows one verse as a picture over a background image and fills an ad container beneath it. The
 * user can swap the background (and, for random pictures, the verse) and share a capture of the
 * screen. onCreate takes the verse from intent extras, saved state or a random draw from
 * verseRepository, then posts refreshTask to adContainer so that, after layout, the container
 * height sets the verse text size and the ad layouts. Ads run through loadFacebookAd,
 * loadAdmobNative and loadAdmobBanner, which hand off to one another on failure or when a provider
 * is off, counting in adAttempts until loadWebBanner takes over. Share buttons and permission
 * callbacks lead to shareImage, and lifecycle methods pause, resume and release the ad and web
 * views and cancel the runnable refreshTask last held.
 */
package bible.commentary.offline.rebelldamsel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.GlorifDoubtl;
import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.LineBackgroundTextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also receives EasyPermissions results through PermissionCallbacks. The fields hold the current
 * verse, the ad views of each provider and the layout ids chosen for the container height.
 */
public class RevereKingdo extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Set by the web banner's error callback and cleared when a page starts; onPageFinished hides
     * the web view while it is still true.
     */
    private boolean pageError;
    private WebView webView;
    private AdView bannerAdView;
    private RelativeLayout rootLayout;
    private NativeAdView admobNativeView;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private LineBackgroundTextView verseTextView;
    private TextView referenceView;

    private String refCode;
    private String verseTitle;
    /**
     * Value of the "from" extra. "call" marks a launch that shows a random verse and makes the
     * back press close the whole task.
     */
    private String source;
    private String verseText;
    private String bookName;
    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    /**
     * Id passed to appHelper.getBackgroundDrawable; saved as "imgBg" so a recreated activity keeps
     * the same background.
     */
    private int backgroundId;
    /**
     * True for call launches and for launches restored or started without usable extras; decides
     * whether the swap button also draws a new verse.
     */
    private boolean isRandomVerse;
    /**
     * Set only when the pre-Lollipop layout is used; selects the low-image swap icon.
     */
    private boolean lowImage;
    private AppCompatActivity activity;
    /**
     * List from verseRepository.getRandomVerse, read by position: 0 verse number, 1 book id, 2
     * chapter number, 3 book name, 4 verse text. The numbers arrive as strings and are parsed with
     * Integer.parseInt.
     */
    private ArrayList<String> randomVerse;
    private int chapterCount;

    /**
     * Base verse size in sp. It is set to 15 in onCreate, then replaced by the height-based value
     * in refreshTask before being passed with the quoted verse to appHelper.getFittingTextSize.
     */
    private int textSizeSp;
    /**
     * Preference value appended after "1." in onResume to form the font scale; for example, 2
     * gives 1.2.
     */
    private int fontSize;

    private LinearLayout adContainer;

    private LinearLayout fbAdView;
    private NativeAdLayout fbAdLayout;
    private NativeAd fbNativeAd;
    private MediaView fbAdIconView;
    private NativeAdListener fbAdListener;
    private MediaView fbAdMediaView;
    /**
     * Counter for the ad chain, starting at 1. Every loader checks that it is at most 6 before
     * trying a provider and otherwise falls through to loadWebBanner.
     */
    private int adAttempts = 1;
    /**
     * Key passed to appHelper.saveShareImage, built from the package name and the verse position;
     * recomputed whenever the verse changes.
     */
    private String shareFileKey;
    /**
     * Layout ids inflated for the AdMob native and Facebook native ads. onCreate sets defaults and
     * refreshTask replaces them to match the container height, so an ad that loads after that task
     * has run uses the sized layout.
     */
    private int nativeAdLayoutId;
    private int fbAdLayoutId;
    /**
     * Holds the runnable last posted to adContainer: either the layout task from onCreate or the
     * banner task from loadAdmobBanner. onPause and onDestroy remove only that one.
     */
    private Runnable refreshTask;

    /**
     * First step of the ad chain. With attempts left, it requests a Facebook native ad when
     * appHelper reports Facebook available, the AbundaHolines flag is on and the container exists.
     * Otherwise it counts an attempt and moves on to loadAdmobNative. Once adAttempts passes 6 it
     * shows the web banner instead.
     */
    private void loadFacebookAd() {
        if (adAttempts <= 6) {
            if (appHelper.isFacebookAvailable(context) && AbundaHolines.facebookEnabled && adContainer != null) {
                fbNativeAd = new NativeAd(context, getString(R.string.qlookedQuarte));

                fbAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed load counts an attempt and hands the slot to the AdMob native
                        // loader.
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(fbAdView);
                        countAdAttempt();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        if (fbNativeAd != null) {

                            // Detaches any view registered earlier before a new view is bound to
                            // the same ad.
                            fbNativeAd.unregisterView();

                            // The Facebook container is looked up separately from adContainer.
                            // When it is absent, no view is inflated here and, if none was
                            // inflated before, nothing is registered.
                            fbAdLayout = findViewById(R.id.ineighboMeaneth);
                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(RevereKingdo.this);
                                // Inflated with attachToRoot false so it can be added explicitly
                                // just below; the layout id is the one chosen for the container
                                // height.
                                fbAdView = (LinearLayout) inflater.inflate(fbAdLayoutId, fbAdLayout, false);
                            }

                            if (fbAdView != null && fbAdLayout != null) {
                                fbAdLayout.addView(fbAdView);
                                fbAdIconView = fbAdView.findViewById(R.id.ntruthsExcha);

                                TextView nativeAdTitle = fbAdView.findViewById(R.id.pmhktvFuewq);
                                TextView nativeAdBody = fbAdView.findViewById(R.id.ddzvqBreath);
                                fbAdMediaView = fbAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = fbAdView.findViewById(R.id.hstepsFenced);

                                nativeAdTitle.setText(fbNativeAd.getAdvertiserName());
                                nativeAdBody.setText(fbNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                                // The ad-choices holder is cleared before the options icon is
                                // inserted at index 0, so repeated loads do not stack icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.qwqthAzrd);
                                AdOptionsView adOptionsView = new AdOptionsView(RevereKingdo.this, fbNativeAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.yrguYxivo));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();

                                adChoicesContainer.addView(adOptionsView, 0);

                                // Icon, title, body and call-to-action are the views that respond
                                // to clicks; the media view is passed separately to
                                // registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(fbAdIconView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                fbNativeAd.registerViewForInteraction(fbAdView, fbAdMediaView, fbAdIconView, clickableViews);
                            }
                        } else {
                            // This path logs and falls back to the AdMob native loader without
                            // counting an attempt.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbAdView);
                            loadAdmobNative();
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // Loading is asynchronous; the listener above decides what happens next.
                fbNativeAd.loadAd(fbNativeAd.buildLoadAdConfig().withAdListener(fbAdListener).build());
            } else {
                countAdAttempt();

                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Each counted step moves adAttempts toward the limit of 6, which ends any loop between
     * providers. With both providers switched off: start at 1, Facebook skip 2, AdMob skip 3,
     * Facebook 4, AdMob 5, Facebook 6, AdMob 7; loadFacebookAd then sees 7 and calls
     * loadWebBanner.
     */
    private void countAdAttempt() {
        adAttempts++;
    }

    /**
     * Draws the given view into a bitmap through appHelper and stores it with the verse title,
     * verse text and shareFileKey. Returns the Uri from appHelper.saveShareImage, which shareImage
     * treats as optional.
     */
    private Uri captureShareImage(View v, boolean hasTitle) {
        Bitmap imgBitmap = appHelper.getBitmapFromView(v);

        return appHelper.saveShareImage(context, imgBitmap, hasTitle, verseTitle, verseText, shareFileKey, "", true);
    }

    /**
     * Second step of the chain. With attempts left and AdMob on, it builds an AdLoader for a
     * native ad when appHelper's native mode is 1; any other mode goes straight to loadAdmobBanner
     * without counting. With AdMob off or no container, it counts and returns to loadFacebookAd.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (AbundaHolines.admobEnabled && adContainer != null) {
                if (appHelper.getNativeAdMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.ceveryShips));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            boolean isDestroyed = false;

                            // Activity.isDestroyed exists only from API 17, so older devices rely
                            // on the finishing and configuration checks alone.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }

                            // A late load after the activity is gone, finishing, or being
                            // recreated is destroyed and never shown or stored.
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // Destroys any previously shown native ad before replacing it, so
                            // the field holds only the current one.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }

                            admobNativeAd = unifiedNativeAd;

                            // Inflated without a parent because it is added to adContainer below,
                            // after the ad assets are bound into it.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);

                            appHelper.populateNativeAdView(unifiedNativeAd, admobNativeView, true);

                            // Clears whatever the container held, such as an earlier ad, so only
                            // this native view is shown.
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });

                    // Video assets in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

                    builder.withNativeAdOptions(adOptions);

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            // On failure the native view is removed, an attempt is counted and the
                            // banner loader is tried next.
                            adContainer.removeView(admobNativeView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + error);
                            countAdAttempt();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                countAdAttempt();

                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Third step of the chain. The banner is created in a runnable posted to adContainer, so it
     * runs after layout, when the container has a measured size. A failed banner counts an attempt
     * and goes back to loadFacebookAd; with AdMob off, it calls loadFacebookAd without counting.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (AbundaHolines.admobEnabled && adContainer != null) {
                refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        int orientation = getResources().getConfiguration().orientation;

                        // Container size in dp, minus margins that depend on orientation. Portrait
                        // example: 360 x 200 dp with a 48 dp navigation bar gives height 200 - 48
                        // - 10 = 142 and width 360 - 70 = 290, so the banner asks for 290 x 142.
                        int initialHeight = appHelper.pxToDp(context, adContainer.getHeight());
                        int initialWidth = appHelper.pxToDp(context, adContainer.getWidth());

                        int navBarSize = appHelper.pxToDp(context, appHelper.getNavBarSize(context));
                        int bannerHeight = initialHeight - navBarSize;

                        // In landscape the height is recomputed as initialHeight - 70, dropping
                        // the navigation-bar subtraction, and the navigation bar plus 30 comes off
                        // the width instead. Any other orientation keeps the height minus the
                        // navigation bar and the full width.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            bannerHeight = initialHeight - 70;
                            initialWidth = initialWidth - navBarSize - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            bannerHeight = bannerHeight - 10;
                            initialWidth = initialWidth - 70;
                        }

                        AdSize bannerSize;
                        // A container not yet laid out, or too small after the margins, yields
                        // zero or negative sizes; a full-width, auto-height banner is requested
                        // instead.
                        if (initialWidth > 0 && bannerHeight > 0) {
                            bannerSize = new AdSize(initialWidth, bannerHeight);
                        } else {
                            bannerSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
                        }

                        bannerAdView = new AdView(context);
                        bannerAdView.setAdSize(bannerSize);
                        bannerAdView.setAdUnitId(context.getString(R.string.kprisonsThino));
                        // The banner is centered in the container and added to it before its
                        // request is sent.
                        adContainer.setGravity(Gravity.CENTER);
                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                        adContainer.addView(bannerAdView);
                        bannerAdView.loadAd(adRequestBuilder.build());

                        bannerAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                // Removes the failed banner, counts the attempt and returns to the
                                // Facebook loader, closing the loop between providers that
                                // adAttempts bounds.
                                adContainer.removeView(bannerAdView);
                                analytics.logEvent(context, "Admob", "Banner", "Error: " + error);
                                countAdAttempt();
                                loadFacebookAd();
                            }

                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                            }
                        });
                    }
                };

                // Posting also makes refreshTask point at this runnable, so pausing before it runs
                // cancels the banner task.
                adContainer.post(refreshTask);
            } else {
                loadFacebookAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying the share text from appHelper. For "fb", "ig" or "wp"
     * it narrows the intent to one app when appHelper reports that app available, then shows a
     * chooser. "all" and unknown platforms leave the target open.
     */
    private void shareImage(View v, boolean hasTitle, String platform) {
        String msgStr = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber),
                String.valueOf(verseNumber), verseText);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(
                R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, msgStr);
        intent.setType("image/jpeg");

        switch (platform) {
            case "all":
                break;
            case "fb":
                try {
                    if (appHelper.isFacebookAvailable(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Facebook");
                        }

                        // The first installed package in this order becomes the target; if none is
                        // installed, the intent stays untargeted.
                        if (appHelper.isPackageInstalled(context, "com.facebook.katana")) {
                            intent.setPackage("com.facebook.katana");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.orca")) {
                            intent.setPackage("com.facebook.orca");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.android")) {
                            intent.setPackage("com.facebook.android");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.lite")) {
                            intent.setPackage("com.facebook.lite");
                        }
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    // Do nothing
                }
                break;
            case "ig":
                try {
                    if (appHelper.isInstagramAvailable(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }

                        intent.setPackage("com.instagram.android");
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    // Do nothing
                }
                break;
            case "wp":
                try {
                    if (appHelper.isWhatsAppInstalled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }

                        intent.setPackage("com.whatsapp");
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    // Do nothing
                }
                break;
        }

        String title = context.getResources().getString(R.string.wdevoureGolden);

        // The image is captured and saved only when some activity can handle the intent; with no
        // match, the intent is switched to plain text. For example, "ig" with the app reported
        // unavailable leaves no package set, so any image-capable app matches and the capture is
        // attached.
        if (getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            Uri uri = captureShareImage(v, hasTitle);

            // A null Uri means nothing was saved, and the intent goes out with its text only.
            if (uri != null) {
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intent.setType("text/plain");
        }

        try {
            startActivity(Intent.createChooser(intent, title));
        } catch (android.content.ActivityNotFoundException ex) {
            // Do nothing
        }
    }

    /**
     * Last step of the chain, reached once adAttempts passes 6 or chosen directly by provider 3.
     * Only when appHelper reports a connection does it show the web view, enable JavaScript, DOM
     * storage and multiple windows, and load the banner page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.isOnline(context)) {
            webView = findViewById(R.id.ediscovExpired);

            if (webView != null) {
                webView.setVisibility(View.VISIBLE);

                // Hardware layers from KitKat on, software layers before it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                WebSettings webSettings = webView.getSettings();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                // pageError is reset when a page starts and set by a load error. A page that
                // finishes with the flag set hides the view, and INVISIBLE keeps its space in the
                // layout.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pageError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") ||
                                url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openUrl(context, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // The address is the resource base followed by "a/", the package name and
                // ".banner.html".
                webView.loadUrl(getResources().getString(R.string.tkingdCovered) + "a/"
                        + getPackageName() + ".banner.html");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * EasyPermissions reports the storage request result here. Request codes 12 to 15 map to
     * "all", "fb", "wp" and "ig". A denial still shares, without a title, just as a grant does;
     * other codes do nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Same mapping as onPermissionsDenied; only the logged label differs.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * A launch from "call" resets the call state through appHelper and closes every activity in
     * the task with finishAffinity; any other source finishes just this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (source != null && source.equals("call")) {
            appHelper.setCallState(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Picks the layout by SDK level, binds views and starts ads when allowed. It then resolves the
     * verse from extras, saved state or a random draw, and posts the layout task that sizes the
     * text once adContainer is measured.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = RevereKingdo.this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.child_mountai);
        } else {
            setContentView(R.layout.shiphra_hebro);
            lowImage = true;
        }

        ActionBar ab = getSupportActionBar();

        appHelper.setupWindow(context, getWindow());

        rootLayout = findViewById(R.id.cwhosoeArose);

        adContainer = findViewById(R.id.jtormentCgdqz);

        verseTextView = findViewById(R.id.uperfeAmazia);
        referenceView = findViewById(R.id.wstraitlDestroy);

        TextView tvApp = findViewById(R.id.qyoursSinned);

        verseTextView.setText("");
        referenceView.setText("");
        tvApp.setText("");

        tvApp.setText(context.getPackageName());

        nativeAdLayoutId = R.layout.servant_divorce;
        fbAdLayoutId = R.layout.posse_strang;

        if (ab != null) {
            ab.hide();
        }

        if (analytics != null) {
            analytics.trackScreen(this, "After");
        }

        // Ads load only when the device is online and neither "isPurchased" nor "noBanner" is set.
        final boolean isPurchased = prefs.getBoolean("isPurchased", false);
        final boolean noAds = prefs.getBoolean("noBanner", false);

        // The default comes from a string resource, which must hold an integer or parseInt throws.
        int defaultFontSize = Integer.parseInt(context.getString(R.string.rfalseWdzso));
        fontSize = prefs.getInt("fontSize", defaultFontSize);

        AbundaHolines.backPressCount = 0;

        if (appHelper.isOnline(context) && !noAds && !isPurchased) {
            // Provider 4 starts at the banner, 3 at the web page, 2 at the native ad and 1 at
            // Facebook. Provider 0 clears the container before starting at Facebook, and any other
            // value loads no ad.
            switch (appHelper.getAdProvider(context)) {
                case 4:
                    loadAdmobBanner();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 1:
                    loadFacebookAd();
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }

                    loadFacebookAd();
                    break;
            }
        }

        // Drawn before the extras are read, so both the call branch and the no-extras branch can
        // use it.
        randomVerse = verseRepository.getRandomVerse();

        Bundle extras = getIntent().getExtras();

        // A recreated call picture keeps the verse it showed: it is restored like one opened
        // without extras.
        if (extras != null && (savedState == null || !"call".equals(extras.getString("from")))) {
            source = extras.getString("from");
            refCode = extras.getString("ref");

            // Launches from "call" take a random verse and background and set isRandomVerse, which lets
            // the swap button pick new verses later.
            if (source != null && source.equals("call")) {
                isRandomVerse = true;

                // An empty list leaves the verse fields at their defaults.
                if (randomVerse.size() > 0) {
                    verseText = randomVerse.get(4);
                    bookName = randomVerse.get(3);
                    verseNumber = Integer.parseInt(randomVerse.get(0));
                    chapterNumber = Integer.parseInt(randomVerse.get(2));
                    bookId = Integer.parseInt(randomVerse.get(1));
                    backgroundId = appHelper.getRandomBackgroundId(context);
                    chapterCount = verseRepository.getChapterCount(bookId);
                }
            } else {
                ImageView ivSwap = findViewById(R.id.iexaltedBeheld);
                TextView tvNewVerse = findViewById(R.id.znationManass);
                // For a verse passed in, the swap icon depends on lowImage, its label comes from a
                // string resource, and the verse fields come from the extras.
                ivSwap.setImageResource(lowImage ? R.drawable.ic_low_image : R.drawable.congr_enemie);
                tvNewVerse.setText(R.string.xeagleUzziah);
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterCount = extras.getInt("ChapQuant");
                // A recreated picture keeps the background it had rather than the one first passed
                // in.
                backgroundId = savedState != null ? savedState.getInt("imgBg") : extras.getInt("imgBg");
            }
        } else if (savedState != null) {
            // Only random pictures (call launches and launches without extras) come here.
            isRandomVerse = true;
            source = extras != null ? extras.getString("from") : null;
            verseText = savedState.getString("v_text");
            bookName = savedState.getString("b_name");
            verseNumber = savedState.getInt("v_number");
            chapterNumber = savedState.getInt("c_number");
            bookId = savedState.getInt("b_id");
            chapterCount = savedState.getInt("ChapQuant");
            backgroundId = savedState.getInt("imgBg");
            refCode = savedState.getString("ref");
        } else {
            isRandomVerse = true;

            // Retries the draw once when the first one returned nothing.
            if (randomVerse.size() == 0) {
                randomVerse = verseRepository.getRandomVerse();
            }

            verseText = randomVerse.get(4);
            bookName = randomVerse.get(3);
            verseNumber = Integer.parseInt(randomVerse.get(0));
            chapterNumber = Integer.parseInt(randomVerse.get(2));
            bookId = Integer.parseInt(randomVerse.get(1));
            backgroundId = appHelper.getRandomBackgroundId(context);
            chapterCount = verseRepository.getChapterCount(bookId);
        }

        // The ints are appended as text after the string prefix, not summed. Example: book 43,
        // chapter 3, verse 16 gives the package name followed by "_43316".
        shareFileKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        rootLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundId));

        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.himse_captivi);
        rootLayout.startAnimation(myAnim);

        // The verse is shown in literal double quotes; quotedVerse is final because the runnable
        // below captures it.
        final String quotedVerse = '"' + verseText + '"';
        verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;

        textSizeSp = 15;

        // Runs after adContainer is laid out, when its height is known. Ads started above may load
        // before or after it, and the native loaders read the layout ids when they inflate.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Example: a 200 dp container falls in the 190 to 250 band, giving the
                // comin_answeri and zalmun_moses layouts and a 16 sp base size; a 600 dp container
                // falls in the last band, with 26 sp.
                int height = appHelper.pxToDp(context, adContainer.getHeight());

                // Pick ad layouts and verse text size from the available height (dp)
                if (height <= 150) {
                    nativeAdLayoutId = R.layout.fyrqj_kisho;
                    fbAdLayoutId = R.layout.battle_thousa;
                    textSizeSp = 10;
                } else if (height > 150 && height <= 190) {
                    nativeAdLayoutId = R.layout.servant_divorce;
                    fbAdLayoutId = R.layout.posse_strang;
                    textSizeSp = 14;
                } else if (height > 190 && height <= 250) {
                    nativeAdLayoutId = R.layout.comin_answeri;
                    fbAdLayoutId = R.layout.zalmun_moses;
                    textSizeSp = 16;
                } else if (height > 250 && height <= 350) {
                    nativeAdLayoutId = R.layout.comma_deliv;
                    fbAdLayoutId = R.layout.anoth_younge;
                    textSizeSp = 18;
                } else if (height > 350 && height <= 450) {
                    nativeAdLayoutId = R.layout.perfec_palac;
                    fbAdLayoutId = R.layout.statute_scorp;
                    textSizeSp = 22;
                } else if (height > 450 && height <= 550) {
                    nativeAdLayoutId = R.layout.perfec_palac;
                    fbAdLayoutId = R.layout.statute_scorp;
                    textSizeSp = 24;
                } else {
                    nativeAdLayoutId = R.layout.perfec_palac;
                    fbAdLayoutId = R.layout.statute_scorp;
                    textSizeSp = 26;
                }

                // The verse and reference, blanked earlier in onCreate, get their text here, after
                // the size is set and the animation started.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.getFittingTextSize(textSizeSp, quotedVerse));
                Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.himse_captivi);
                verseTextView.startAnimation(myAnim);
                verseTextView.setText(quotedVerse);
                referenceView.setText(verseTitle);
            }
        };

        adContainer.post(refreshTask);

        // Tapping the verse or its reference opens the chapter for the verse held in the fields at
        // tap time, so after a swap it follows the new verse.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.openChapter(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    /**
     * Releases each ad view and the web view, cancels the pending runnable and clears both ad
     * containers. The Facebook ad is destroyed, unregistered and dropped, and the listener
     * reference is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        if (adContainer != null && refreshTask != null) {
            adContainer.removeCallbacks(refreshTask);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (fbNativeAd != null) {
            fbNativeAd.destroy();

            fbNativeAd.unregisterView();
            fbNativeAd = null;
        }

        if (fbAdLayout != null) {
            fbAdLayout.removeAllViews();
            fbAdLayout = null;
        }

        if (fbAdListener != null) {
            fbAdListener = null;
        }

        if (fbAdIconView != null) {
            fbAdIconView.destroy();
        }

        if (fbAdMediaView != null) {
            fbAdMediaView.destroy();
        }
    }

    /**
     * Pauses the web view (only while online) and the banner, and removes the last posted runnable
     * if it has not run yet; that task is not posted again on resume.
     */
    @Override
    public void onPause() {
        if (appHelper.isOnline(context)) {
            if (webView != null) {
                webView.onPause();
            }
        }

        if (bannerAdView != null) {
            bannerAdView.pause();
        }

        if (adContainer != null && refreshTask != null) {
            adContainer.removeCallbacks(refreshTask);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // EasyPermissions receives the result with this activity as the callback, which leads to
        // onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // The font scale is built as text: fontSize 2 gives "1.2f", which parseFloat reads as 1.2
        // because a trailing f is accepted, and fontSize 15 gives 1.15. fontSize must be
        // non-negative for the string to parse.
        String fontSizeScale = "1." + fontSize + "f";

        float fontSizeFloat = Float.parseFloat(fontSizeScale);

        appHelper.applyFontScale(this, getResources().getConfiguration(), fontSizeFloat);

        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        if (appHelper.isOnline(context)) {
            if (webView != null) {
                webView.onResume();
            }
        }

        // "ExtraData" is reset to empty on every resume, so a later start does not replay it.
        prefs.edit().putString("ExtraData", "").apply();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read by the saved-state branch of onCreate. source is not stored and is
        // read again from the intent.
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", refCode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each action has two view ids. The swap ids draw a random background and, for random
     * pictures, a new verse; the share ids call shareImage with a title; the last pair opens
     * GlorifDoubtl.
     */
    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.znationManass || id == R.id.iexaltedBeheld) {
            backgroundId = appHelper.getRandomBackgroundId(context);
            rootLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundId));

            Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.himse_captivi);

            rootLayout.startAnimation(myAnim);

            // New verses come only for random pictures. Otherwise the tap changes just the
            // background.
            if (isRandomVerse) {
                randomVerse = verseRepository.getRandomVerse();

                if (randomVerse.size() > 0) {
                    verseText = randomVerse.get(4);
                    bookName = randomVerse.get(3);
                    verseNumber = Integer.parseInt(randomVerse.get(0));
                    chapterNumber = Integer.parseInt(randomVerse.get(2));
                    bookId = Integer.parseInt(randomVerse.get(1));
                    chapterCount = verseRepository.getChapterCount(bookId);
                    // Key and title are recomputed so a later share uses the new verse.
                    shareFileKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                    verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceView.setText(verseTitle);
                    verseTextView.setText(verseText);
                }
            }
        } else if (id == R.id.chearMournfu || id == R.id.odominiBegin) {
            // Buttons share with hasTitle true, unlike the permission callbacks.
            shareImage(rootLayout, true, "all");
        } else if (id == R.id.ywickednPerfume || id == R.id.fgroanCvszn) {
            shareImage(rootLayout, true, "fb");
        } else if (id == R.id.areigneArchite || id == R.id.qejmhtRose) {
            shareImage(rootLayout, true, "wp");
        } else if (id == R.id.nhungerAccordi || id == R.id.icpyzfForew) {
            shareImage(rootLayout, true, "ig");
        } else if (id == R.id.hyatnsCherubi || id == R.id.redgeCoast) {
            // Starts GlorifDoubtl on top without finishing this activity.
            Intent homeIntent = new Intent(this, GlorifDoubtl.class);
            startActivity(homeIntent);
        }
    }
}
