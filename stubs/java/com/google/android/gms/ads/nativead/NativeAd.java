// Stand-in for the Google Mobile Ads SDK's NativeAd; the real SDK cannot be had here. Every load answers
// "no fill", so no instance is ever made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
