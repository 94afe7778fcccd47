/*
 * Hosts one preference fragment whose change listener turns each saved setting into its side
 * effect. The daily-verse alarm is rescheduled, the toolbar service and the after-call service
 * PossesHarvest are started or stopped, and permission switches request the matching permission.
 * On every resume the fragment syncs the permission switches to the real grants before it begins
 * listening, and it stops listening on pause, so only changes made while the screen is shown are
 * acted on.
 */
package bible.commentary.offline.bzisjguilt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Arrays;
import java.util.List;

import adapters.IntroPageFragment;

import bible.commentary.offline.BaseActivity;
import bible.commentary.offline.R;

/**
 * Settings screen over the default shared preferences (R.xml.pref). Changes to the daily-verse
 * time or frequency re-schedule the alarm; the toolbar and after-call switches start or stop
 * their services. The permission switches show the real grants and, turned on, ask for theirs.
 */
public class YieldHeark extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper.setupWindow(this, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Runs only on first creation; after a configuration change the fragment manager restores
        // the existing fragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
        analytics.trackScreen(this, "Settings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "ExtraData" is reset to empty on every resume, so a later start does not replay it.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        // In the order of the permission intro's pages 1 to 3.
        private static final List<String> PERMISSION_KEYS = Arrays.asList("pref_perm_location", "pref_perm_state", "pref_perm_overlay");

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Also runs when a permission answer or the overlay settings screen returns here.
            for (int i = 0; i < PERMISSION_KEYS.size(); i++) {
                ((SwitchPreferenceCompat) findPreference(PERMISSION_KEYS.get(i))).setChecked(IntroPageFragment.isGranted(requireContext(), i + 1));
            }
            // Registered only after the switches are set, since setChecked saves the value and
            // would otherwise reach onSharedPreferenceChanged and ask again for a permission that
            // is merely being displayed.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
            Context c = requireContext();
            AppHelper helper = AppHelper.INSTANCE;
            Analytics.INSTANCE.logEvent(c, "Settings", "Change", key);
            if ("verTime".equals(key) || "verFreq".equals(key)) {
                // Both values are read fresh whichever one changed, so the alarm always uses the
                // current pair; unset values fall back to 8:0 and day.
                helper.scheduleAlarm(1, sp.getString("verTime", "8:0"), c, sp.getString("verFreq", "day"),
                        "rbhpxstret.RemembrTogethe", 1, "verTime");
            } else if ("pref_toolbar".equals(key)) {
                Intent toolbar = new Intent(c, MourninDanie.class);
                if (sp.getBoolean(key, false)) {
                    // ContextCompat uses startForegroundService on Android O and later and plain
                    // startService before it.
                    ContextCompat.startForegroundService(c, toolbar);
                } else {
                    c.stopService(toolbar);
                }
            } else if ("pref_call".equals(key)) {
                boolean on = sp.getBoolean(key, false);
                // Mirrored into callVerse before the service starts, because PossesHarvest stops
                // itself whenever it reads that flag as false.
                helper.getPreferences(c).edit().putBoolean("callVerse", on).apply();
                Intent call = new Intent(c, PossesHarvest.class);
                if (on) {
                    c.startService(call);
                } else {
                    c.stopService(call);
                }
            } else if (PERMISSION_KEYS.contains(key)) {
                // Index plus one gives the permission code: pref_perm_location is 1,
                // pref_perm_state 2 and pref_perm_overlay 3, matching the loop in onResume.
                int code = PERMISSION_KEYS.indexOf(key) + 1;
                // Turning a switch off asks for nothing, and neither does turning one on for a
                // permission already granted. If the request is refused, the switch stays on until
                // the next resume resets it from the real grant.
                if (sp.getBoolean(key, false) && !IntroPageFragment.isGranted(c, code)) {
                    IntroPageFragment.askPermission(requireActivity(), code);
                }
            }
        }
    }
}
