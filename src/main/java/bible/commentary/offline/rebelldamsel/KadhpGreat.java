/*
 * Shows a subscription screen and drives a Google Play subscription purchase through the anjlab
 * BillingProcessor. onCreate reads the product ID and billing key from resources, creates and
 * initializes bp, and wires two taps: one starts the purchase, the other opens the Play
 * subscriptions page. onBillingInitialized sets readyToPurchase, which gates the buy tap. A
 * successful purchase stores a record in prefs, sets isPurchased, registers a token through
 * ThereoSaying and shows a dialog that restarts the app.
 */
package bible.commentary.offline.rebelldamsel;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bible.commentary.offline.AbundaHolines;
import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.R;
import bible.commentary.offline.forsookxenu.ThereoSaying;
import bible.commentary.offline.splash.SplashActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

public class KadhpGreat extends BaseActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor bp;
    private String deviceId;
    private int fontSize;
    /**
     * Static, so it is shared by every instance; it is reassigned from the resource string in each
     * onCreate and read by both tap listeners.
     */
    private static String productID;
    /**
     * Stays false until the billing callback fires; the buy listener checks it.
     */
    private boolean readyToPurchase;
    private AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.burnet_receive);

        AbundaHolines.backPressCount = 0;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        activity = this;

        appHelper.setupWindow(context, getWindow());

        if (analytics != null) {
            analytics.trackScreen(this, "Subscription");
        }

        productID = context.getResources().getString(R.string.shiramZedeki);
        String baseEnc = context.getResources().getString(R.string.ithundBreadt);
        // A stored true from an earlier onProductPurchased disables the buy button below.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        this.deviceId = appHelper.getDeviceId(context);

        // The default comes from a resource string and must parse as an int or onCreate throws
        // NumberFormatException.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.rfalseWdzso)));

        prefs.edit().putInt("removeAds", 1).apply();

        // The activity itself is the IBillingHandler, so the purchase, error and init callbacks
        // below all land here.
        bp = new BillingProcessor(context.getApplicationContext(), "YOUR_PLAY_LICENSE_KEY", baseEnc, this);
        bp.initialize();

        Button buy = findViewById(R.id.buy);

        if (isPurchased) {
            buy.setEnabled(false);
        }

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onPause releases bp and sets it null, and onResume does not recreate it, so this
                // null check covers taps after a pause.
                if (bp != null) {
                    if (appHelper.isOnline(context)) {
                        // Taps before onBillingInitialized(), or while offline, do nothing and
                        // give no feedback.
                        if (readyToPurchase) {
                            // All four checks must pass, in order: bp exists, device online,
                            // billing initialized, Play billing service available and connected;
                            // otherwise the tap is ignored.
                            if (BillingProcessor.isIabServiceAvailable(KadhpGreat.this.context.getApplicationContext())) {
                                if (bp.isConnected()) {
                                    bp.subscribe(activity, productID);
                                }
                            }
                        }
                    }
                }
            }
        });

        TextView tvCached = findViewById(R.id.vcompaImae);
        tvCached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appHelper.isOnline(context)) {
                    // The Play Store subscriptions page is filtered to this product and this app's
                    // package name; offline taps do nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productID
                                    + "&package=" + context.getPackageName()));
                    startActivity(intent);

                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // The same release-and-null pattern as onPause, so a second release is skipped when
        // onPause already ran.
        if (bp != null) {
            bp.release();
            bp = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow is treated as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {

        // A null details argument leaves prefs untouched and shows no dialog.
        if (details != null) {

            long ts = details.purchaseData.purchaseTime.getTime();
            String token = details.purchaseData.purchaseToken;
            String orderId = String.valueOf(details.purchaseData.purchaseTime);
            String signature = details.signature;
            String timeStamp = String.valueOf(ts);

            // The fields are joined with "|" in a fixed order (device, product, token, order,
            // time, signature); anything that reads purchaseInfo back must split in this same
            // order.
            String plEnc = deviceId + "|" + productId + "|" + token + "|" + orderId + "|" + timeStamp + "|" + signature;

            SharedPreferences.Editor editor = prefs.edit();
            // The value stored is whatever appHelper.encrypt returns for the joined string, so the
            // raw fields are not written directly.
            editor.putString("purchaseInfo", appHelper.encrypt(plEnc));
            editor.putBoolean("isPurchased", true);
            editor.apply();

            // Runs after the prefs edit is queued, so isPurchased is already visible in memory to
            // code it calls.
            ThereoSaying.getInstance().registerToken(this);

            if (analytics != null) {
                analytics.logEvent(context, "Subscription", "Result", "Success");
            }

            showRestartDialog();
        }

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (analytics != null) {
            // The error code is not logged, only the Throwable's string form.
            analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        }

        // Every billing error shows the same long toast regardless of errorCode.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.eqgekWorkers), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBillingInitialized() {
        readyToPurchase = true;
    }

    @Override
    public void onPause() {
        if (bp != null) {
            bp.release();
            bp = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: fontSize 2 gives "1.2f", which Float.parseFloat reads as 1.2;
        // fontSize 15 gives 1.15.
        String value = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(value));
        // ExtraData is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }


    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) li.inflate(R.layout.persi_shall, null);
        Button restart = layout.findViewById(R.id.wbaptizeRighteo);
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Relaunch SplashActivity shortly after the process exits
                Intent mStartActivity = new Intent(KadhpGreat.this, SplashActivity.class);
                // Fixed request code; with FLAG_CANCEL_CURRENT, any earlier pending intent with
                // this code is cancelled and replaced.
                int mPendingIntentId = 3432456;
                int flags;
                // Android 12 and later require a mutability flag on every PendingIntent, so
                // FLAG_IMMUTABLE is added only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    flags = PendingIntent.FLAG_CANCEL_CURRENT;
                }
                PendingIntent mPendingIntent = PendingIntent.getActivity(KadhpGreat.this, mPendingIntentId, mStartActivity,
                        flags);
                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // RTC uses wall-clock time and does not wake the device; the alarm lives in
                    // the system AlarmManager, so it still fires after the process exits.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                // Ends the process at once so the splash screen starts with a fresh process that
                // reads the new purchase state.
                System.exit(0);
            }
        });

        dialog.setContentView(layout);
        // Not cancelable, so back or an outside tap cannot close it and only the restart button
        // dismisses it.
        dialog.setCancelable(false);
        // Skips showing the dialog when the activity is already finishing, since a dialog cannot
        // attach to a closing window.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
