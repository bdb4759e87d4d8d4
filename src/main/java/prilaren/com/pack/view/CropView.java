package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * Crop box drawn over the image of CropActivity. The box is kept in view coordinates and inside
 * the view. Dragging a corner resizes it, dragging inside moves it. With a fixed ratio the box
 * keeps width:height at the ratio set by setRatio.
 */
public class CropView extends ImageView {

    private static final int CORNER_NONE = -1;
    private static final int CORNER_MOVE = 4;

    private final RectF cropRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;

    private boolean fixedRatio;
    private int ratioWidth = 1;
    private int ratioHeight = 1;

    private int dragCorner = CORNER_NONE;
    private float lastX;
    private float lastY;

    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 48 * density;
        maskPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    public void setFixedRatio(boolean fixedRatio) {
        this.fixedRatio = fixedRatio;
        if (fixedRatio) {
            fitRatio();
        }
    }

    /**
     * Takes effect while the ratio is fixed: the box becomes the largest one of this ratio that
     * fits the view, centred.
     */
    public void setRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        if (fixedRatio) {
            fitRatio();
        }
    }

    /**
     * Returns a copy, so callers can keep it while the user goes on dragging.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        clampToView();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cropRect.isEmpty()) {
            if (fixedRatio) {
                fitRatio();
            } else {
                cropRect.set(0, 0, w, h);
            }
        } else {
            clampToView();
        }
    }

    private void fitRatio() {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            // Not laid out yet; onSizeChanged fits the box once the size is known.
            cropRect.setEmpty();
            return;
        }
        float ratio = (float) ratioWidth / ratioHeight;
        float boxW = w;
        float boxH = w / ratio;
        if (boxH > h) {
            boxH = h;
            boxW = h * ratio;
        }
        float left = (w - boxW) / 2f;
        float top = (h - boxH) / 2f;
        cropRect.set(left, top, left + boxW, top + boxH);
        invalidate();
    }

    private void clampToView() {
        float w = getWidth();
        float h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        if (cropRect.width() > w) {
            cropRect.right = cropRect.left + w;
        }
        if (cropRect.height() > h) {
            cropRect.bottom = cropRect.top + h;
        }
        float dx = 0;
        float dy = 0;
        if (cropRect.left < 0) dx = -cropRect.left;
        if (cropRect.right > w) dx = w - cropRect.right;
        if (cropRect.top < 0) dy = -cropRect.top;
        if (cropRect.bottom > h) dy = h - cropRect.bottom;
        cropRect.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        float w = getWidth();
        float h = getHeight();
        // Dims the four areas around the box.
        canvas.drawRect(0, 0, w, cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, w, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = findCorner(x, y);
                lastX = x;
                lastY = y;
                return dragCorner != CORNER_NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == CORNER_MOVE) {
                    cropRect.offset(x - lastX, y - lastY);
                    clampToView();
                } else if (dragCorner != CORNER_NONE) {
                    dragCorner(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = CORNER_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Corners are numbered 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. A touch inside
     * the box away from the corners moves it.
     */
    private int findCorner(float x, float y) {
        float[][] corners = {
                {cropRect.left, cropRect.top},
                {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom},
                {cropRect.left, cropRect.bottom}
        };
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) {
                return i;
            }
        }
        return cropRect.contains(x, y) ? CORNER_MOVE : CORNER_NONE;
    }

    /**
     * Moves the dragged corner to (x, y) while the opposite corner stays put. The box keeps at
     * least minSize on each side, stays inside the view and, with a fixed ratio, takes its height
     * from its width.
     */
    private void dragCorner(float x, float y) {
        boolean left = dragCorner == 0 || dragCorner == 3;
        boolean top = dragCorner == 0 || dragCorner == 1;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        float maxW = left ? anchorX : getWidth() - anchorX;
        float maxH = top ? anchorY : getHeight() - anchorY;

        float boxW = Math.min(Math.max(Math.abs(x - anchorX), minSize), maxW);
        float boxH = Math.min(Math.max(Math.abs(y - anchorY), minSize), maxH);
        if (fixedRatio) {
            float ratio = (float) ratioWidth / ratioHeight;
            boxH = boxW / ratio;
            if (boxH > maxH) {
                boxH = maxH;
                boxW = boxH * ratio;
            }
        }
        cropRect.left = left ? anchorX - boxW : anchorX;
        cropRect.right = left ? anchorX : anchorX + boxW;
        cropRect.top = top ? anchorY - boxH : anchorY;
        cropRect.bottom = top ? anchorY : anchorY + boxH;
    }
}
