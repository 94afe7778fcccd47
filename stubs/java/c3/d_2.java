// Stand-in for the Google Mobile Ads SDK's AdLoader and its Builder (minified c3.d_2 / c3.d_2.a_2); the
// real SDK cannot be had here. Every load answers "no fill": the listener's g() runs later on the main
// looper, and no native ad is ever handed to the OnNativeAdLoadedListener.
package c3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;

public class d_2 {
    private final String adUnitId;
    private final b_2 listener;

    private d_2(String adUnitId, b_2 listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void a(e_2 request) {
        Log.d("Ads", "Native ad " + adUnitId + ": no fill");
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.g(new k_2(3, "No fill."));
            }
        });
    }

    public static class a_2 {
        private final String adUnitId;
        private b_2 listener;

        public a_2(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        // No ad is ever loaded, so the listener is never called and is not kept.
        public a_2 c(NativeAd.OnNativeAdLoadedListener nativeListener) {
            return this;
        }

        public a_2 g(r3.b_2 options) {
            return this;
        }

        public a_2 e(b_2 adListener) {
            listener = adListener;
            return this;
        }

        public d_2 a() {
            return new d_2(adUnitId, listener);
        }
    }
}
