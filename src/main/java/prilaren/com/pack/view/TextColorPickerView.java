/*
 * Draws a marker centered where the user last touched: a white outer ring, a ring in the current
 * color, and a small dot. It also reports each touch as both a pixel point and a fraction of the
 * view's size. onTouchEvent sets center, forwards the event to the listener, then calls invalidate
 * so onDraw repaints at the new spot; setColor only changes the ring and dot color and repaints.
 * Nothing is drawn before the first handled touch, and touches are handled only once a listener is
 * set.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.utils.ScreenUtils;

public class TextColorPickerView extends View {
    /**
     * Null until the first touch is handled; each event assigns a fresh Point, so a listener may
     * keep the instance it received.
     */
    public Point center;
    private Paint paint = new Paint();

    public interface ColorPickListener {
        void onPress(Point point, PointF pos);
        void onRelease(Point point, PointF pos);
        void onMove(Point point, PointF pos);
    }
    public ColorPickListener listener;

    public int color = Color.BLACK;

    public void setColor(int color) {
        this.color = color;

        invalidate();
    }

    public TextColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no touch yet there is no position, so only the default drawing runs.
        if (center == null) {
            super.onDraw(canvas);
            return;
        }

        float off = ScreenUtils.dpToPx(3.0F);
        float circleWidth = ScreenUtils.dpToPx(8.0F);
        float radius = ScreenUtils.dpToPx(50.0F);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(off);
        canvas.drawCircle(center.x, center.y, radius, paint);

        paint.setColor(color);
        paint.setStrokeWidth(circleWidth);
        // Inset by half of each stroke so the colored ring sits just inside the white one: 50 -
        // 1.5 - 4 = 44.5dp, putting its outer edge at 48.5dp, which is exactly the white ring's
        // inner edge.
        canvas.drawCircle(center.x, center.y, radius - off / 2 - circleWidth / 2, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(off);
        paint.setColor(Color.WHITE);
        // A white 3dp outline with a filled dot of the same radius drawn over it leaves a 1.5dp
        // white rim around the colored center.
        canvas.drawCircle(center.x, center.y, ScreenUtils.dpToPx(3.0F), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(center.x, center.y, ScreenUtils.dpToPx(3.0F), paint);

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed; without a listener, a rejected ACTION_DOWN
        // means the rest of that gesture is not delivered here.
        if (event.getPointerCount() >= 2) {
            return false;
        }
        if (listener == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        if (x < 0) {
            x = 0;
        }
        if (x > getWidth()) {
            x = getWidth() - 1;
        }
        if (y < 0) {
            y = 0;
        }
        if (y > getHeight()) {
            y = getHeight() - 1;
        }

        // Fraction of the view's size, e.g. x = 50 on a 200px-wide view gives 0.25; the clamps
        // below hold both values within 0..1.
        PointF pos = new PointF(x / getWidth(), y / getHeight());
        if (pos.x < 0) {
            pos.x = 0;
        }
        if (pos.y < 0) {
            pos.y = 0;
        }
        if (pos.x > 1) {
            pos.x = 1;
        }
        if (pos.y > 1) {
            pos.y = 1;
        }

        center= new Point((int) x, (int) y);

        // Other actions, such as cancel or extra pointers, still move center and redraw but reach
        // no callback.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                listener.onPress(center, pos);
                break;

            case MotionEvent.ACTION_MOVE:
                listener.onMove(center, pos);
                break;

            case MotionEvent.ACTION_UP:
                listener.onRelease(center, pos);
                break;
        }
        invalidate();

        return true;
    }
}
