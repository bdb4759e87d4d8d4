package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the user drags with one finger and pinches with two, always covering the whole view:
 * it starts centred at the smallest scale that fills the view, can't be zoomed out below it, and
 * can't be dragged so far that an edge of the view shows no image. The view is the crop frame,
 * and getDisplayMatrix maps image pixels to it.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchStartListener {
        void onTouchStart();
    }

    private final Matrix matrix = new Matrix();
    private final RectF bounds = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private OnTouchStartListener onTouchStartListener;
    // scale at which the image just covers the view
    private float coverScale = 1f;
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float target = Math.max(coverScale, Math.min(coverScale * minScale, current * detector.getScaleFactor()));
                float factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    public void setOnTouchStartListener(OnTouchStartListener listener) {
        this.onTouchStartListener = listener;
    }

    /**
     * Sets how far in the user may zoom: the smallest part of the image the view may show is
     * 1/minScale of the part shown at the covering scale, so 10 lets the image grow to ten times
     * that scale.
     */
    public void setMinScale(float minScale) {
        this.minScale = Math.max(1f, minScale);
    }

    /**
     * A copy of the matrix from image pixels to view coordinates.
     */
    public Matrix getDisplayMatrix() {
        return new Matrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (onTouchStartListener != null) {
                    onTouchStartListener.onTouchStart();
                }
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the drag goes on with a finger that is still down
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    int other = event.getActionIndex() == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(other);
                    lastX = event.getX(other);
                    lastY = event.getY(other);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    keepCovered();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void fitToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        coverScale = Math.max(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(coverScale, coverScale);
        matrix.postTranslate((getWidth() - dw * coverScale) / 2f, (getHeight() - dh * coverScale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so it covers the view on every side.
     */
    private void keepCovered() {
        Drawable drawable = getDrawable();
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < getWidth()) {
            dx = getWidth() - bounds.right;
        }
        if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < getHeight()) {
            dy = getHeight() - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
