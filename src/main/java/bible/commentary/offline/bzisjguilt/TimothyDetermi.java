/*
 * Applies the saved "modType" night mode, which defaults to MODE_NIGHT_NO, logs that settings were
 * opened from a notification, and starts YieldHeark. FLAG_ACTIVITY_NO_HISTORY drops YieldHeark
 * from the back stack once it is left. Pressing back on this activity only finishes it.
 */
package bible.commentary.offline.bzisjguilt;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import bible.commentary.offline.BaseActivity;

public class TimothyDetermi extends BaseActivity {
    int nightMode;

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(nightMode);
        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, YieldHeark.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

    }
}
