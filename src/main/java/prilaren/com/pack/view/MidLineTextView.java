/*
 * Draws a horizontal line through the vertical middle of the padded content area, on top of the
 * text.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MidLineTextView extends AppCompatTextView {
    private Paint paint;

    public int getLineColor() {
        return paint.getColor();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The paint starts transparent, so the line is skipped until its color changes.
        if (getLineColor() != Color.TRANSPARENT) {
            final float w = getWidth();
            final float h = getHeight();
            final float startX = getPaddingLeft();
            final float startY = getPaddingTop();
            final float endX = w - getPaddingRight();
            final float endY = h - getPaddingBottom();

            // Midpoint of the padded area: height 40, top padding 4 and bottom padding 8 give (32
            // − 4) / 2 + 4 = 18.
            final float lineY = (endY - startY) / 2f + startY;

            canvas.drawLine(startX, lineY, endX, lineY, paint);
        }
    }

    protected MidLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
    }
}
