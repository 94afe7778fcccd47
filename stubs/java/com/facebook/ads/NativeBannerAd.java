// Stand-in for the Meta Audience Network SDK's NativeBannerAd; the real SDK cannot be had here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    // The stand-in has no creative to draw into the icon view.
    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickableViews) {
        registerViews(clickableViews);
    }
}
