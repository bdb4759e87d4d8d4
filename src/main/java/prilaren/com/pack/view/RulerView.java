/*
 * A horizontal ruler that is dragged or flung sideways, where the scroll offset stands for a value
 * that the drag bounds keep between 0 and scale. computeLayout loads the tick bitmaps and derives
 * the content width and scroll bounds; scrollToValue and updateValueFromScroll convert between
 * value and scrollX in each direction. Touches drive a Scroller through startScroll or fling, and
 * computeScroll applies each animated step, recomputes the value and reports it to the listener,
 * which can also refuse a drag and hears each time an accepted drag is released.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

public class RulerView extends View {
    public interface RulerListener {
        void onValueChanged(float value);

        void onScrollEnd();

        boolean canDrag();
    }

    private Scroller scroller;
    /**
     * Number of units across the ruler, with one big tick per 5 units, so 90 gives 19 big ticks.
     */
    private float scale = 90;
    private float value = 45;
    /**
     * Gap in pixels on each side of the small tick between two big ticks.
     */
    private int tickSpacing = 8;
    /**
     * When false only the fling after release is skipped; dragging still moves the ruler.
     */
    public boolean scrollEnabled = true;
    private Paint paint;

    private int bigTickWidth;
    private int bigTickHeight;
    private Bitmap bigTick;
    private int smallTickWidth;
    private int smallTickHeight;
    private Bitmap smallTick;
    private int contentWidth;
    private int minScrollX;
    private int maxScrollX;

    private RulerListener listener;
    private VelocityTracker velocityTracker;

    private int lastTouchX;
    boolean dragging;

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(getContext());
        initPaint();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    /**
     * Pixels per second along x; callers add the current event first, so the tracker exists.
     */
    private int computeVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void scrollToValue() {
        // t is pixels per unit: with 362 px of content, scale 90 and a 400 px wide view, t is
        // about 4.02 and minScrollX is -200, so value 45 scrolls to -200 + 181 = -19.
        float t = contentWidth * 1f / scale;
        scrollTo(minScrollX + (int) (t * value), 0);
        // The scroller's final X is set as well because drags start from getFinalX; without it the
        // next drag would begin from the old target.
        scroller.setFinalX(minScrollX + (int) (t * value));
        scroller.forceFinished(true);
    }

    private void loadBitmaps() {
        if (bigTick == null || bigTick.isRecycled()) {
            bigTick = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_axis_line1);
            bigTickWidth = bigTick.getWidth();
            bigTickHeight = bigTick.getHeight();
        }

        if (smallTick == null || smallTick.isRecycled()) {
            smallTick = BitmapFactory.decodeResource(getResources(), R.drawable.rotate_axis_line2);
            smallTickWidth = smallTick.getWidth();
            smallTickHeight = smallTick.getHeight();
        }
    }

    private void updateValueFromScroll() {
        float t = contentWidth * 1f / scale;
        // Inverse of scrollToValue: with the numbers above, scrollX -19 gives (-19 + 200) / 4.02,
        // about 45.
        value = (getScrollX() - minScrollX) / t;
    }

    private void computeLayout() {
        loadBitmaps();
        int bigTickCount = (int) (scale / 5f) + 1;
        // Each step from one big tick to the next is a big tick, a small tick and two gaps; with
        // 19 big ticks, both bitmaps 2 px wide and a gap of 8 this is 38 + 36 + 288 = 362 px,
        // matching the offsets onDraw uses.
        contentWidth = bigTickCount * bigTickWidth
                + (bigTickCount - 1) * smallTickWidth
                + (bigTickCount - 1) * 2 * tickSpacing;
        // Half the view width on each side lets the first and last ticks reach the centre of the
        // view: a 400 px view gives bounds -200 and 162 for 362 px of content.
        minScrollX = -getWidth() / 2;
        maxScrollX = contentWidth - getWidth() / 2;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // True while a drag step or fling is still animating; each step moves the view, updates
        // the value and reports it.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            updateValueFromScroll();

            if (listener != null)
                listener.onValueChanged(value);
        }
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setValue(float value) {
        this.value = value;
        scrollToValue();
    }

    public void setScale(int scale) {
        this.scale = scale;

        // Content width and scroll bounds follow the new tick count; the scroll position itself is
        // not recomputed here.
        computeLayout();
        invalidate();
    }

    public void setListener(RulerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ticks are drawn in content coordinates from x 0 and the scroll offset shifts them on
        // screen; this relies on computeLayout having loaded the bitmaps.
        int bigTickCount = (int) (scale / 5f) + 1;
        float bigTickY = (getHeight() - bigTickHeight) / 2f;
        // Both kinds of tick are centred vertically.
        float smallTickY = (getHeight() - smallTickHeight) / 2f;
        int offsetX = 0;
        for (int i = 0; i < bigTickCount; i++) {
            canvas.drawBitmap(bigTick, offsetX, bigTickY, paint);
            if (i != bigTickCount - 1)
                canvas.drawBitmap(smallTick, offsetX + bigTickWidth + tickSpacing, smallTickY, paint);
            offsetX += bigTickWidth + smallTickWidth + tickSpacing * 2;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        computeLayout();
        // The bounds depend on the view width, so they and the scroll position are redone on every
        // size change.
        scrollToValue();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Without a listener every drag is allowed; with one, canDrag decides, and a
                // refused gesture ignores its moves and its release.
                dragging = true;
                if (listener != null)
                    dragging = listener.canDrag();
                if (!dragging)
                    break;
                trackVelocity(event);
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging)
                    break;
                trackVelocity(event);
                int x = (int) event.getX();
                // Moving the finger left gives a positive dx, which scrolls right and raises the
                // value.
                int dx = lastTouchX - x;
                // Clamped against the scroller's target so that the target stays within the
                // bounds: final X 150, max 162 and dx 20 becomes dx 12.
                if (scroller.getFinalX() + dx < minScrollX)
                    dx = minScrollX - scroller.getFinalX();
                if (scroller.getFinalX() + dx > maxScrollX)
                    dx = maxScrollX - scroller.getFinalX();

                // Each move is animated from the previous target rather than applied directly;
                // invalidate starts the computeScroll steps.
                scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, 0);
                invalidate();
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging)
                    break;
                trackVelocity(event);
                int velocity = computeVelocity();
                scroller.forceFinished(true);
                if (scrollEnabled) {
                    // The fling runs opposite to the finger's velocity at half its speed and stops
                    // at the scroll bounds, with the value updated through computeScroll.
                    scroller.fling(getScrollX(), getScrollY(), (int) (velocity * -0.5), 0,
                            minScrollX, maxScrollX, 0, 0);
                }

                if (listener != null)
                    listener.onScrollEnd();

                break;
        }
        // Returning true keeps the rest of the gesture coming to this view, even when the drag was
        // refused.
        return true;
    }
}
