// Stand-in for the Meta Audience Network SDK's NativeAd; the real SDK cannot be had here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    // The stand-in has no creative to draw into the media and icon views.
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        registerViews(clickableViews);
    }
}
