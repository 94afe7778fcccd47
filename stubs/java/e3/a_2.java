// Stand-in for the Google Mobile Ads SDK's AppOpenAd (minified e3.a_2, callback e3.a_2.a_3); the real SDK
// cannot be had here. A load answers "no fill" on the main looper, so no instance is ever made:
// b() (set the full-screen callback) and c() (show) belong to a loaded ad only.
package e3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import c3.e_2;
import c3.j_2;
import c3.k_2;

public abstract class a_2 {

    public static void a(Context context, String adUnitId, e_2 request, int orientation, final a_3 callback) {
        Log.d("Ads", "App open ad " + adUnitId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new k_2(3, "No fill."));
            }
        });
    }

    public abstract void b(j_2 callback);

    public abstract void c(Activity activity);

    // a = failed to load, b = loaded. No-ops to override.
    public abstract static class a_3 {
        public void a(k_2 error) {
        }

        public void b(a_2 ad) {
        }
    }
}
