/*
 * Builds one page of the permission intro from a page code kept in the fragment arguments. It also
 * holds the static helpers that both the page button and other screens call. onCreateView reads
 * the code back and uses it as the index into the title and text string arrays. askPermission
 * dispatches on the code to a runtime permission request, the overlay settings screen or a vendor
 * settings screen. isGranted reports the state for codes 1 to 3.
 */
package adapters;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import bible.commentary.offline.R;
import bible.commentary.offline.bzisjguilt.Analytics;
import bible.commentary.offline.bzisjguilt.AppHelper;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One intro page: a title, a text and, on the permission pages (codes 1 to 5), a button that
 * asks for that permission. The pager's own Next/Start button moves between pages.
 */
public class IntroPageFragment extends Fragment {

    private static final String ARG_CODE = "code";
    // The runtime permission of pages 1 and 2.
    private static final String[] PERMISSIONS = {null, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    /**
     * The code goes into the arguments rather than a field because the framework recreates
     * fragments through the empty constructor and restores only their arguments.
     */
    public static IntroPageFragment newInstance(int code) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws when the fragment was built without newInstance, and each string
        // array needs an entry at every page code used.
        final int code = requireArguments().getInt(ARG_CODE);
        View view = inflater.inflate(R.layout.intro_page, container, false);
        ((TextView) view.findViewById(R.id.intro_title)).setText(getResources().getStringArray(R.array.intro_titles)[code]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(getResources().getStringArray(R.array.intro_texts)[code]);
        Button button = view.findViewById(R.id.intro_button);
        // Every other code, such as 0 or 6, hides the button, so those pages rely only on the
        // pager's navigation.
        if (code >= 1 && code <= 5) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPermission(requireActivity(), code);
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
        return view;
    }

    /** Asks for the permission of page code 1 to 5; the settings screen's switches ask the same way. */
    public static void askPermission(Activity context, int code) {
        switch (code) {
            case 1:
            case 2:
                // The request code equals the page code, so the activity's result callback can
                // tell location (1) from phone state (2).
                ActivityCompat.requestPermissions(context, new String[] {PERMISSIONS[code]}, code);
                break;
            case 3:
                // Below API 23 there is no overlay switch to open, so the button does nothing
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    openSettings(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())));
                }
                break;
            case 4:
                // Only the first intent that resolves on this device is opened. The flag below is
                // stored even when none resolves, so isChineseGranted turns true once the button
                // has been tapped.
                for (Intent intent : AppHelper.INSTANCE.chineseIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        openSettings(context, intent);
                        break;
                    }
                }
                AppHelper.INSTANCE.getPreferences(context).edit().putBoolean("perm_chinese", true).apply();
                break;
            case 5:
                // The explicit component carries the package name as an extra. resolveActivity is
                // checked first, so a device without that screen goes straight to storing the
                // flag.
                Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
                miui.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                miui.putExtra("extra_pkgname", context.getPackageName());
                if (context.getPackageManager().resolveActivity(miui, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    openSettings(context, miui);
                }
                AppHelper.INSTANCE.getPreferences(context).edit().putBoolean("perm_xiaomi", true).apply();
                break;
        }
    }

    /** Whether the permission of page code 1 to 3 is granted; the settings screen's switches show it. */
    public static boolean isGranted(Context context, int code) {
        // The overlay right is a settings switch rather than a runtime permission, so it is read
        // through canDrawOverlays. Below API 23 this branch gives false.
        if (code == 3) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
        }
        return EasyPermissions.hasPermissions(context, PERMISSIONS[code]);
    }

    // Vendor settings screens may refuse outside callers, so a failed start is only logged.
    private static void openSettings(Activity context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            Analytics.INSTANCE.logEvent(context, "Intro", "Permission", "Error: " + e);
        }
    }
}
