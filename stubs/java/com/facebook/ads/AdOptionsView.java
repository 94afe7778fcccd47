// Stand-in for the Meta Audience Network SDK's AdOptionsView; the real SDK cannot be had here. An
// "AdChoices" icon with its label; the single-icon mode hides the label.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdOptionsView extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    /**
     * The ad and adLayout are ignored and the icon has no tap action in this stub; in the SDK a
     * tap opens AdChoices information.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
        setOrientation(HORIZONTAL);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        icon.setContentDescription("AdChoices");
        label = new TextView(context);
        label.setText("AdChoices");
        addView(icon);
        addView(label);
    }

    public void setIconColor(int color) {
        icon.setColorFilter(color);
    }

    public void setSingleIcon(boolean single) {
        label.setVisibility(single ? GONE : VISIBLE);
    }

    public void setIconSizeDp(int sizeDp) {
        int px = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        icon.setLayoutParams(new LayoutParams(px, px));
    }
}
