/*
 * A GestureDetector sees every touch event, and its fling callback classifies the move and calls
 * one of four empty hooks. A horizontal swipe also sets sideways, which onTouch uses to consume
 * the event and send the view a cancel. Vertical swipes call their hook but leave the event to the
 * view.
 */
package util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings as swipes. Subclasses override the directions they need.
 * The view still scrolls, flings and clicks as usual; only a sideways swipe is taken from it, so
 * the item under the finger is not also tapped or long-pressed.
 */
public class GestureListener implements View.OnTouchListener {

    /**
     * Both thresholds are raw pixel and pixel-per-second values, not scaled by screen density.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector detector;
    private boolean sideways;

    public GestureListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without a starting event, and such a fling is
                // ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The larger axis decides the direction. dx -280 with dy 10 is horizontal, and
                // with velocityX -900 it passes both limits and calls onSwipeLeft.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        sideways = true;
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // sideways is reset for every event, so only the event that completed the fling, the UP,
        // is consumed.
        sideways = false;
        detector.onTouchEvent(event);
        if (sideways) {
            // The view gets a cancel in place of this UP, which drops its pending click and long press.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            v.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Returning false for every other event lets the view run its own onTouchEvent as usual.
        return sideways;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
