package prilaren.com.pack.view.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * A horizontal bar for one colour channel. The track shows a gradient from the channel's lowest to
 * its highest colour, and a round thumb marks the progress, 0 at the left end and 1 at the right.
 * Only the user's drag is reported; setProgress moves the thumb quietly.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onStopTracking(float progress);

        void onProgressChanged(float progress);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private int[] colors = {Color.BLACK, Color.WHITE};
    private float progress;

    @Nullable
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(@Nullable OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside 0..1 are clamped.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * The colours are spread evenly along the track, the first at the left end and the last at the
     * right.
     */
    public void setGradientColors(int... colors) {
        this.colors = colors;
        updateShader();
        invalidate();
    }

    private float thumbRadius() {
        return getHeight() / 2f;
    }

    private void updateShader() {
        if (getWidth() == 0) {
            return;
        }
        trackPaint.setShader(new LinearGradient(trackRect.left, 0, trackRect.right, 0,
                colors, null, Shader.TileMode.CLAMP));
    }

    /**
     * A wrap_content height gets a thumb-sized bar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(ScreenUtils.dpToPx(24.0F), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = h / 2f;
        // The track is a third of the height, inset by the thumb radius so the thumb stays whole
        // at both ends.
        trackRect.set(radius, h / 3f, w - radius, h * 2f / 3f);
        thumbBorderPaint.setStrokeWidth(Math.max(2f, h / 12f));
        updateShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float corner = trackRect.height() / 2f;
        canvas.drawRoundRect(trackRect, corner, corner, trackPaint);

        float radius = thumbRadius() - thumbBorderPaint.getStrokeWidth();
        float cx = trackRect.left + progress * trackRect.width();
        float cy = getHeight() / 2f;
        // The thumb is filled with the colour at its position, between the two colours around it.
        float position = progress * (colors.length - 1);
        int from = Math.min((int) position, colors.length - 2);
        thumbPaint.setColor(blend(colors[from], colors[from + 1], position - from));
        canvas.drawCircle(cx, cy, radius, thumbPaint);
        canvas.drawCircle(cx, cy, radius, thumbBorderPaint);
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }

    private float progressAt(float x) {
        if (trackRect.width() <= 0) {
            return progress;
        }
        return Math.max(0f, Math.min(1f, (x - trackRect.left) / trackRect.width()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Fall through: a press moves the thumb to the finger at once.
            case MotionEvent.ACTION_MOVE:
                progress = progressAt(event.getX());
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTracking(progress);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
