/*
 * Draws guide lines over a rectangle: an optional border and dashed horizontal and vertical center
 * lines, all rotated about the rectangle's center. Each line is drawn twice, first with a wider
 * translucent dark paint and then with a thinner white one on top, which gives it an outline. The
 * rectangle and rotation come from a Guide, or from the view's bounds when the guide has none. The
 * setters return the view for chaining.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

public class LineAssistView extends View {

    private Paint solidPaint;
    private Paint dashedPaint;
    private Paint borderPaint;
    private Paint borderDashPaint;

    //辅助线颜色
    private int lineColor;
    //辅助线线宽
    private int strokeWidth;
    //边框颜色
    private int borderColor;

    private boolean drawVertical;
    private boolean drawHorizontal;
    private boolean drawBorder = true;
    private Guide guide;

    public LineAssistView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * The chained setters only store values and do not request a redraw themselves.
     */
    public LineAssistView setGuide(Guide guide) {
        this.guide = guide;
        return this;
    }

    public LineAssistView setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
        return this;
    }

    public LineAssistView setAxes(boolean horizontal, boolean vertical) {
        this.drawHorizontal = horizontal;
        this.drawVertical = vertical;
        return this;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private void initPaints() {
        // Defaults must be set first, since the paints copy lineColor, strokeWidth and borderColor
        // when created; changing those fields later leaves the paints as they were.
        initDefaults();

        solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidPaint.setColor(lineColor);
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setStrokeWidth(strokeWidth);
        solidPaint.setStrokeCap(Paint.Cap.ROUND);

        // Copies the solid paint's color, width, style and cap, then adds a dash of 5 dp on and 10
        // dp off.
        dashedPaint = new Paint(solidPaint);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{
                ScreenUtils.dpToPx(5f), ScreenUtils.dpToPx(10f)
        }, 0));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        // With the default 2 dp stroke the border is about 4.5 dp wide, so it shows about 1.25 dp
        // on each side of the white line.
        borderPaint.setStrokeWidth(strokeWidth + ScreenUtils.dpToPx(2.5f));
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        borderDashPaint = new Paint(borderPaint);
        borderDashPaint.setPathEffect(new DashPathEffect(new float[]{
                ScreenUtils.dpToPx(5f), ScreenUtils.dpToPx(10f)
        }, ScreenUtils.dpToPx(0f)));
    }

    private void initDefaults() {
        strokeWidth = ScreenUtils.dpToPx(2f);
        lineColor = 0xffffffff;
        borderColor = 0x22000000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a guide, the first draw stores one with null bounds, so it follows the view's size.
        if (guide == null) {
            guide = new Guide(null, 0);
        }
        RectF rect = guide.bounds;
        if (rect == null) {
            rect = new RectF(0, 0, getWidth(), getHeight());
        }
        canvas.save();
        // Canvas.rotate takes degrees and turns the border and both axes together; restore below
        // undoes it.
        canvas.rotate(guide.rotation, rect.centerX(), rect.centerY());
        if (drawHorizontal) {
            // The wider dark dash is drawn first so the white dash sits on top of it, with the
            // same dash pattern and phase.
            canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), borderDashPaint);
            canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), dashedPaint);
        }
        if (drawVertical) {
            canvas.drawLine(rect.centerX(), rect.top, rect.centerX(), rect.bottom, borderDashPaint);
            canvas.drawLine(rect.centerX(), rect.top, rect.centerX(), rect.bottom, dashedPaint);
        }
        if (drawBorder) {
            canvas.drawRect(rect, borderPaint);
            canvas.drawRect(rect, solidPaint);
        }
        canvas.restore();
    }

    /**
     * A plain holder with public fields; the view keeps this reference, so later changes to its
     * fields show on the next draw.
     */
    public static class Guide {
        public RectF bounds;
        public float rotation;

        public Guide() {
        }

        public Guide(RectF bounds, float rotation) {
            this.bounds = bounds;
            this.rotation = rotation;
        }
    }
}
