// Stand-in for the Google Mobile Ads SDK's AdView (minified c3.h_2); the real SDK cannot be had here.
// b() = load, a() = destroy, c() = pause, d() = resume. A load answers "no fill": the listener set at
// delivery time gets g() on the main looper. A pause holds a pending answer until resume.
package c3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class h_2 extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private f_2 adSize;
    private String adUnitId;
    private b_2 listener;
    private Runnable pending;
    private boolean paused;

    public h_2(Context context) {
        super(context);
    }

    public void setAdSize(f_2 size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(b_2 adListener) {
        listener = adListener;
    }

    public void b(e_2 request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        Log.d("Ads", "Banner " + adUnitId + ": no fill");
        handler.removeCallbacks(pending);
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) {
                    listener.g(new k_2(3, "No fill."));
                }
            }
        };
        if (!paused) {
            handler.post(pending);
        }
    }

    public void a() {
        handler.removeCallbacks(pending);
        pending = null;
        listener = null;
        removeAllViews();
    }

    public void c() {
        paused = true;
        handler.removeCallbacks(pending);
    }

    public void d() {
        if (paused) {
            paused = false;
            if (pending != null) {
                handler.post(pending);
            }
        }
    }
}
