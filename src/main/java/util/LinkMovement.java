/*
 * Keeps LinkMovementMethod's link tapping and changes only how a launch with no matching app ends.
 */
package util;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link handling for the commentary text. A link that no installed app can open is ignored
 * instead of crashing the reader.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    public static MovementMethod getInstance() {
        // Created lazily on first use, then shared by every TextView given this method.
        if (instance == null) {
            instance = new LinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            // Reports the touch as handled so the tap ends there; any other exception still
            // propagates.
            return true;
        }
    }
}
