/*
 * Draws an HSV colour picker and edits the picked colour from touches. The shared hsv array is the
 * only colour state: setColor and setHsv write it, touches write one part of it, and onDraw reads
 * it to place both markers. onSizeChanged must run before anything is drawn, because it lays out
 * the square and the hue strip and builds the strip's gradient. The square's shader is rebuilt
 * lazily during drawing, only after the hue has changed. On ACTION_DOWN the touch picks an area,
 * and every later move in that gesture edits only that area's channels.
 */
package prilaren.com.pack.view.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * HSV colour picker: a saturation/value square for the current hue, with a hue strip below it.
 * Touching the square picks saturation (left to right) and value (top to bottom); touching the
 * strip picks the hue. Every touch change is reported with a copy of the HSV values.
 */
public class ColorPickerView extends View {

    public interface ColorPickerViewListener {
        void onHsvChanged(float[] hsv);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SQUARE = 1;
    private static final int TOUCH_HUE = 2;

    /**
     * Hue is in degrees from 0 to 360, and saturation and value run from 0 to 1; the start value
     * is white (saturation 0, value 1).
     */
    private final float[] hsv = {0f, 0f, 1f};

    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();

    private final float gap;
    private final float hueHeight;
    private final float markerRadius;

    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that crosses from the square
     * into the strip keeps editing the same channels.
     */
    private int touchArea = TOUCH_NONE;
    /**
     * The hue the square's shader was built for; it is rebuilt when the hue changes.
     */
    private float shaderHue = -1f;

    @Nullable
    private ColorPickerViewListener listener;

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Converted from dp once; markerRadius is also the inset of both areas, so a marker at an
        // edge stays inside the view.
        gap = ScreenUtils.dpToPx(12.0F);
        hueHeight = ScreenUtils.dpToPx(20.0F);
        markerRadius = ScreenUtils.dpToPx(8.0F);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(ScreenUtils.dpToPx(2.0F));
        markerPaint.setColor(Color.WHITE);
    }

    public void setListener(@Nullable ColorPickerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the colour; with notify the listener hears the new HSV values as after a touch.
     */
    public void setColor(int color, boolean notify) {
        Color.colorToHSV(color, hsv);
        invalidate();
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Copies the values; the caller keeps its array. The listener is not called.
     */
    public void setHsv(float[] values) {
        hsv[0] = values[0];
        hsv[1] = values[1];
        hsv[2] = values[2];
        invalidate();
    }

    /**
     * The colour shown, always opaque.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void notifyChanged() {
        if (listener != null) {
            // A fresh array for each call, so a listener that keeps it does not see it change on
            // later touches.
            listener.onHsvChanged(new float[]{hsv[0], hsv[1], hsv[2]});
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = markerRadius;
        // Example with h=300, hueHeight=60, gap=36 and inset=24: the square's bottom is 180 and
        // the strip's top is 216, which leaves the 36 px gap. On a view too short for both,
        // Math.max pins the bottom at the top, giving a zero-height square that onDraw skips.
        squareRect.set(inset, inset, w - inset, Math.max(inset, h - hueHeight - gap - inset));
        hueRect.set(inset, h - hueHeight - inset, w - inset, h - inset);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, ... 360 degrees; 360 is red again, so the strip ends on the
            // colour it starts with.
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        huePaint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP));
        // Forces updateSquareShader to rebuild against the new squareRect bounds.
        shaderHue = -1f;
    }

    private void updateSquareShader() {
        // -1 never equals a real hue, so the first draw after a reset always builds the shader.
        if (shaderHue == hsv[0]) {
            return;
        }
        shaderHue = hsv[0];
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0,
                Color.WHITE, pureHue, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom,
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // MULTIPLY combines the two gradients: the top row runs from white to the pure hue and the
        // bottom row is black at every x, which matches saturation along x and value along y.
        squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also true before the first onSizeChanged, while both rects are still empty.
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        updateSquareShader();
        canvas.drawRect(squareRect, squarePaint);
        float corner = hueRect.height() / 2f;
        canvas.drawRoundRect(hueRect, corner, corner, huePaint);

        float sx = squareRect.left + hsv[1] * squareRect.width();
        // This inverts the mapping in applyTouch: saturation 0.5 and value 0.25 on a 200×100
        // square at (24, 24) put the marker at (124, 99).
        float sy = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(sx, sy, markerRadius, markerPaint);

        float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawCircle(hx, hueRect.centerY(), markerRadius, markerPaint);
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void applyTouch(float x, float y) {
        if (touchArea == TOUCH_SQUARE) {
            // Clamping keeps a drag past an edge at that channel's limit; value is flipped because
            // the top row is brightest, so a touch above the square gives value 1.
            hsv[1] = clamp01((x - squareRect.left) / squareRect.width());
            hsv[2] = 1f - clamp01((y - squareRect.top) / squareRect.height());
        } else if (touchArea == TOUCH_HUE) {
            // Example: on a strip from x=24 to x=224, a touch at x=74 gives 0.25 × 360 = 90
            // degrees.
            hsv[0] = clamp01((x - hueRect.left) / hueRect.width()) * 360f;
        }
        invalidate();
        notifyChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The marker radius around each area also counts, so the edges are easy to reach.
                if (event.getY() >= hueRect.top - markerRadius) {
                    touchArea = TOUCH_HUE;
                } else {
                    touchArea = TOUCH_SQUARE;
                }
                // Stops a scrolling parent from taking the drag away while a colour is being
                // picked.
                getParent().requestDisallowInterceptTouchEvent(true);
                applyTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchArea != TOUCH_NONE) {
                    applyTouch(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = TOUCH_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Actions not handled above, such as a second finger, get the View default.
        return super.onTouchEvent(event);
    }
}
