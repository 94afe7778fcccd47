// Stand-in for the Google Mobile Ads SDK's AdView; the real SDK cannot be had here. A load answers
// "no fill": the listener set at delivery time gets onAdFailedToLoad on the main looper. A pause holds
// a pending answer until resume.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private Runnable pending;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * The request is never read in this stub, while the SDK sends its settings with the ad
     * request.
     */
    public void loadAd(AdRequest request) {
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
                    listener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                }
            }
        };
        if (!paused) {
            handler.post(pending);
        }
    }

    public void destroy() {
        handler.removeCallbacks(pending);
        pending = null;
        listener = null;
        removeAllViews();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(pending);
    }

    public void resume() {
        if (paused) {
            paused = false;
            if (pending != null) {
                handler.post(pending);
            }
        }
    }
}
