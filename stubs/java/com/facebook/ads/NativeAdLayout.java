// Stand-in for the Meta Audience Network SDK's NativeAdLayout; the real SDK cannot be had here. A
// FrameLayout usable in XML layouts as the container of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
