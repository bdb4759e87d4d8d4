/*
 * Draws a circular progress ring with the percentage written in its centre. setProgress clamps the
 * value and asks for a redraw; onMeasure forces a square, onSizeChanged fits the arc bounds inside
 * it, and onDraw paints the grey track, the coloured arc and the text within those bounds.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressLoadingView extends View {

    private int trackColor;
    private int progressColor;

    private Paint paint;
    private int progress;
    private RectF bounds;
    private int width; //内部区域宽
    private int height; //内部区域高
    private int strokeWidth; //轮廓线厚度
    private int textSize;

    public ProgressLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        trackColor = Color.parseColor("#D4D4D4");
        progressColor = Color.parseColor("#5cd3b6");

        init(context);
    }

    private int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 is 8.25,
        // which gives 8.
        return (int) (dp * scale + 0.5f);
    }

    private void init(Context context) {
        progress = 0;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        strokeWidth = dip2px(context, 3);

        textSize = spToPx(context, 11);
    }

    /**
     * Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0; postInvalidate allows
     * calls from a non-UI thread.
     */
    public void setProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }

        if (progress > 100) {
            return;
        }
        if (progress < 0) {
            return;
        }
        this.progress = progress;

        postInvalidate();
    }

    public int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the 11 sp label follows the user's font-size setting as well as
        // the screen density.
        return (int) (spValue * fontScale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 25% gives a sweep of 90 degrees.
        float sweepAngle = (float) progress / 100f * 360f;
        paint.setStrokeWidth(strokeWidth);

        //背景轨道
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        // The track covers only what the progress arc leaves: at 25% it starts at 0 degrees (3
        // o'clock) and sweeps 270, while the progress arc starts at -90 degrees (12 o'clock) and
        // sweeps 90 clockwise.
        canvas.drawArc(bounds, -90f + sweepAngle, 360 - sweepAngle, false, paint);

        //进度条
        paint.setColor(progressColor);
        canvas.drawArc(bounds, -90f, sweepAngle, false, paint);

        //进度文字
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(progressColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        String progressText = progress + "%";
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the text box on the ring: with top -30 and bottom 8 the half height is 19 and
        // the baseline sits 11 px below centre, so the glyphs span 19 px above and below the
        // centre.
        float verticalHeight = (fontMetrics.bottom - fontMetrics.top) / 2.0f;
        float baseLineOffsetY = verticalHeight - fontMetrics.bottom;
        float baseLineY = bounds.centerY() + baseLineOffsetY;
        canvas.drawText(progressText, bounds.centerX(), baseLineY, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller measured side is used for both dimensions, which keeps the ring circular.
        int size = Math.min(getMeasuredHeight(), getMeasuredWidth());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;

        // Inset by half the stroke width because the stroke straddles the arc's edge, so a 6 px
        // stroke gives bounds from 3 to w-3 and none of it is cut off.
        bounds = new RectF(0 + strokeWidth / 2.0f, 0 + strokeWidth / 2.0f,
                width - strokeWidth / 2.0f, height - strokeWidth / 2.0f);
    }
}
