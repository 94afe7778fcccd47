// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback; the real SDK cannot be had here.
// No-ops to override.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
