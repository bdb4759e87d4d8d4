/*
 * Draws a circular colour swatch sized to the view. When unselected it draws a thin border outline
 * under a full-size fill; when selected it draws a full-width border ring around a smaller fill,
 * with a gap between them. initPaint, reached through the BaseColorView constructor, sets the
 * stroke sizes, and onSizeChanged computes the centre and radii that onDraw uses.
 */
package prilaren.com.pack.view.colorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

public class CircleColorView extends BaseColorView {

    private Paint paint;
    private int ringGap;
    private int strokeWidth;
    private int centerX;
    private int centerY;
    private int outerRadius;
    private int innerRadius;

    /**
     * Delegates with null attrs; the base constructor then calls initPaint.
     */
    public CircleColorView(Context context) {
        this(context, null);
    }

    @Override
    protected void initPaint(AttributeSet attrs) {
        ringGap = ScreenUtils.dpToPx(2.0f);
        strokeWidth = ScreenUtils.dpToPx(1.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);

        if (selected) {
            paint.setStrokeWidth(strokeWidth);
            // Draw outer ring
            canvas.drawCircle(centerX, centerY, outerRadius, paint);

            // Draw inner filled circle
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // Shrinks the fill by a quarter stroke past innerRadius so it stays clear of the ring
            // and the ringGap space remains visible.
            canvas.drawCircle(centerX, centerY, innerRadius - strokeWidth / 4f, paint);
        } else {
            paint.setStrokeWidth(strokeWidth / 2f);

            // Draw outline circle
            canvas.drawCircle(centerX, centerY, outerRadius, paint);

            // Draw filled circle
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            // The fill uses the outline's radius and is drawn after it, so only the outer half of
            // the centred stroke shows beyond the fill.
            canvas.drawCircle(centerX, centerY, outerRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // Keeps the stroke inside the view: with w = 100, h = 80 and a 4 px stroke, the radius is
        // 40 - 2 - 1 = 37, and innerRadius is 37 minus ringGap.
        outerRadius = Math.min(w, h) / 2 - strokeWidth / 2 - 1;
        innerRadius = outerRadius - ringGap;
    }

    public CircleColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
