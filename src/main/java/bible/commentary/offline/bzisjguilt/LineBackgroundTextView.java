/*
 * Draws a translucent black box behind each laid-out line of text, then draws the text on top.
 * Each box spans the line's left and right edges, widened by 10 pixels on each side. It runs from
 * the line's top to its bottom, less the added line spacing, except on the last line.
 */
package bible.commentary.offline.bzisjguilt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class LineBackgroundTextView extends AppCompatTextView {
    public LineBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            int i = 0;
            float spacing = 0;

            Rect r = new Rect();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // An alpha of 200 out of 255 makes the black about 78% opaque.
            paint.setAlpha(200);

            while (i < lineCount) {
                int lineTop = getLayout().getLineTop(i);

                r.left = (int) (getLayout().getLineLeft(i) - 10);
                r.right = (int) (getLayout().getLineRight(i)) + 10;

                r.top = lineTop;

                i++;
                if (i == lineCount) {
                    spacing = 0;
                } else {
                    spacing = getLayout().getSpacingAdd(); // Line spacing between next and 1st line
                }
                // Subtracting getSpacingAdd leaves the extra gap between lines uncovered; for
                // example, a line with bottom 60 and spacing add 8 gets a box that ends at 52.
                r.bottom = (int) (getLayout().getLineBottom(i - 1) - spacing);

                canvas.drawRect(r, paint);
            }
        }
        // Called last so the text paints over the boxes.
        super.draw(canvas);
    }
}
