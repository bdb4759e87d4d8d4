/*
 * Turns raw touches into incremental transform reports for a TransformListener, with the pivot at
 * the view center. One finger yields a pure translation. Two fingers yield a scale ratio, an
 * optional rotation delta and a translation, all relative to the previous event. Single and double
 * taps are detected from timing and movement. The shared fields lastX, lastY, lastSpan and
 * lastRotation carry the previous event between the handle methods, and when touchMode is 1
 * single-finger events go to rawTouchListener instead.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.utils.Vec2;

public class TransformView extends View {
        public interface RawTouchListener {
            void onRawTouch(MotionEvent e);
        }

    abstract public static class TransformListener {
        abstract public void onTransform(float dx, float dy, float ds, float dr, PointF pivot, boolean move);
        public void onTransformStart() {}
        public void onTransformEnd() {}
    }

    abstract public static class TapListener {
        abstract public void onSingleTap(float x, float y);
        abstract public void onDoubleTap();
    }

    private boolean multiTouch = false;
    /**
     * multiTouch marks a live two-finger phase. gestureEnded makes the later moves and ups of a
     * gesture be ignored once a finger lift or cancel has finished it.
     */
    private boolean gestureEnded = true;
    private float downRawX, downRawY;

    private TransformListener transformListener;
    private TapListener tapListener;
    private RawTouchListener rawTouchListener;

    private PointF midPoint = new PointF();
    private PointF pivot = new PointF();

    private float lastX, lastY;
    private float lastSpan;
    protected float lastRotation;
    private boolean rotatable = false;
    private boolean animate = true;

    private Matrix tmpMatrix = new Matrix();
    private int touchMode;

    public TransformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
    }

    public void setRotatable(boolean rotatable){
        this.rotatable = rotatable;
    }

    public void setTransformListener(TransformListener transformListener) {
        this.transformListener = transformListener;
    }

    /**
     * A second down within 500 ms of the first reports a double tap and returns false, so the down
     * is not consumed and no transform starts. A slower second down becomes the first tap of a new
     * pair.
     */
    protected boolean handleDown(float x, float y) {
        //count taps to detect a double tap
        if (!multiTouch) {
            tapCount++;
            if (tapCount == 1) {
                lastTapTime = System.currentTimeMillis();
            } else if (tapCount == 2) {
                long time = System.currentTimeMillis();
                if (time - lastTapTime < DOUBLE_TAP_MAX_TIME) {
                    if (tapListener != null)
                        tapListener.onDoubleTap();
                    tapCount = 0;
                    lastTapTime = 0;
                    return false;
                }
                lastTapTime = time;
                tapCount = 1;
            }
        }

        if (transformListener != null)
            transformListener.onTransformStart();

        lastX = x;
        lastY = y;

        return true;
    }

    protected void handleMove(float x, float y) {
        // Moves with no change on either axis are not reported.
        if (transformListener != null && (x != lastX || y != lastY))
            transformListener.onTransform(x - lastX, y - lastY, 1.0f, 0.0f, pivot, true);
        lastX = x;
        lastY = y;
    }
    protected void handlePointerDown(float x0, float y0, float x1, float y1) {
        // Span is the finger distance, so fingers going from 100 to 110 px apart give scale 1.1.
        lastSpan = new Vec2(x0, y0).distanceTo(x1, y1);
        if (rotatable) {
            lastRotation = new Vec2(x0, y0).angleTo(x1, y1);
        }
        midPoint.set((x1 + x0) / 2, (y1 + y0) / 2);
        // Skipped in normal mode after a one-finger down, because handleDown already started the
        // transform.
        if (transformListener != null && (touchMode == 1 || gestureEnded) && !multiTouch)
            transformListener.onTransformStart();
        // In the two-finger phase, translation follows pointer 0, so its position becomes the
        // reference.
        lastX = x0;
        lastY = y0;
    }

    protected void handlePointerMove(float x0, float y0, float x1, float y1) {
        float span = new Vec2(x0, y0).distanceTo(x1, y1);
        float rotation = 0;
        if (rotatable) {
            rotation = new Vec2(x0, y0).angleTo(x1, y1);
        }
        midPoint.set((x1 + x0) / 2, (y1 + y0) / 2);
        if (transformListener != null) {
            // Equals span / lastSpan, so fingers going from 100 to 110 px apart give 1.1.
            float scale = 1.0f + (span - lastSpan) / lastSpan;
            float dx = x0 - lastX;
            float dy = y0 - lastY;
            float rotDelta = 0;
            if (rotatable) {
                rotDelta =  rotation - lastRotation;
            }
            if (animate) {
                //keep the midpoint between the fingers in place
                tmpMatrix.reset();
                tmpMatrix.postTranslate(dx, dy);
                tmpMatrix.postScale(scale, scale, pivot.x, pivot.y);
                if (rotatable) {
                    tmpMatrix.postRotate(rotDelta, pivot.x, pivot.y);
                }
                float midX =  midPoint.x;
                float midY =  midPoint.y;
                float results[] = new float[2];
                results[0] = midX;
                results[1] = midY;
                tmpMatrix.mapPoints(results);
                dx += midX - results[0];
                dy += midY - results[1];
            }
            transformListener.onTransform(dx, dy, scale, rotDelta, pivot, false);
        }
        // Saving these makes every report relative to the previous move rather than to the start
        // of the gesture.
        lastSpan = span;
        lastRotation = rotation;
        lastX = x0;
        lastY = y0;
    }

    protected void handlePointerUp(float x0, float y0, float x1, float y1) {
        midPoint.set((x1 + x0) / 2, (y1 + y0) / 2);
        lastX = x0;
        lastY = y0;
        if (transformListener != null)
            transformListener.onTransformEnd();
    }

    protected void handleUp(float x, float y) {
        lastX = x;
        lastY = y;
        if (transformListener != null)
            transformListener.onTransformEnd();
    }

    static final long DOUBLE_TAP_MAX_TIME = 500;
    static final long TAP_MAX_TIME = 200;

    private long lastTapTime = 0;
    private int tapCount = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pivot stays at the view center, and scale and rotation are always reported around
        // it.
        pivot.set(w / 2f, h / 2f);
        midPoint.set(w / 2f, h / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A disabled view still consumes events but reports nothing.
        if (!isEnabled()) return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchMode == 1) {
                    if (rawTouchListener != null) {
                        rawTouchListener.onRawTouch(event);
                    }
                }
                // Only pointers 0 and 1 are read, even when more fingers are down.
                handlePointerDown(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                multiTouch = true;
                break;
            case MotionEvent.ACTION_DOWN:
                gestureEnded = false;
                multiTouch = false;
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                if (touchMode == 1) {
                    if (rawTouchListener != null) {
                        rawTouchListener.onRawTouch(event);
                    }
                } else {
                    // The return value of handleDown decides whether this gesture is consumed at
                    // all.
                    return handleDown(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (gestureEnded)
                    break;
                if (!multiTouch) {
                    if (touchMode == 1) {
                        if (rawTouchListener != null) {
                            rawTouchListener.onRawTouch(event);
                        }
                    } else {
                        handleMove(event.getX(), event.getY());
                    }
                } else {
                    handlePointerMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = false;
                // Lifting either finger ends the whole gesture. gestureEnded makes the remaining
                // finger's moves and up be ignored, and the event is returned unconsumed.
                gestureEnded = true;
                handlePointerUp(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                return false;

            case MotionEvent.ACTION_UP:
                if (gestureEnded)
                    break;
                if (touchMode == 1) {
                    if (rawTouchListener != null) {
                        rawTouchListener.onRawTouch(event);
                    }
                    return true;
                } else {
                    long time = System.currentTimeMillis();
                    // A single tap needs no second finger, an up within 200 ms of the last
                    // recorded down, and under 5 px of screen movement on each axis. It reports
                    // the down position in raw screen coordinates.
                    if (!multiTouch && tapListener != null && time - lastTapTime < TAP_MAX_TIME && Math.abs(event.getRawX() - downRawX) < 5 && Math.abs(event.getRawY() - downRawY) < 5) {
                        tapListener.onSingleTap(downRawX, downRawY);
                    }
                    handleUp(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (gestureEnded)
                    break;
                gestureEnded = true;
                // In normal mode a cancel is reported as an ordinary end.
                if (touchMode == 1 && !multiTouch) {
                    if (rawTouchListener != null) {
                        rawTouchListener.onRawTouch(event);
                    }
                } else {
                    handleUp(event.getX(), event.getY());
                }
                multiTouch = false;
                break;
        }

        return true;
    }

}
