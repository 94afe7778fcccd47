// Stand-in for the Facebook Share SDK's ShareDialog: the real SDK needs a Facebook app id, which the
// app has none of. show() hands the quote and link to the system share sheet as plain text.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        StringBuilder text = new StringBuilder();
        if (content.getQuote() != null) {
            text.append(content.getQuote());
        }
        if (content.getContentUrl() != null) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(content.getContentUrl().toString());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
