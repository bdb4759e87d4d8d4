/*
 * Turns touches into two kinds of callbacks. One-finger touches go to a PointTouchListener as
 * down, move and up points, and two-finger touches go to a GestureListener as scale, rotation and
 * midpoint-drag deltas. onTouchEvent picks the path from the pointer count of each event.
 * pointerMode remembers that a two-finger gesture happened, so the final lift of the last finger
 * is reported as onGestureEnd rather than onUp. Three or more pointers only trigger
 * onExtraPointers and leave the event unconsumed.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchPointView extends View{
    public static final int POINTER_MODE_NONE = 0;
    public static final int POINTER_MODE_SINGLE = 1;
    public static final int POINTER_MODE_MULTIPLE = 2;

    public interface PointTouchListener{
        void onDown(PointF touchPoint);
        void onMove(PointF touchPoint);
        void onUp(PointF touchPoint);
    }

    public TouchPointView(Context context) {
        super(context);
    }
    public TouchPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Last reported single-finger position, used to drop moves of one pixel or less.
     */
    PointF lastPoint = new PointF(0,0);
    public int pointerMode = POINTER_MODE_NONE;

    public PointTouchListener listener;

    public interface GestureListener{
        void onGestureStart();
        void onGestureEnd();
        void onScale(float scale);
        boolean onRotate(float angle);
        int snapPoint(float dx, float dy);
        void onExtraPointers();
    }

    public GestureListener gestureListener;

    private double lastAngle = 0;
    private double lastDistance = 0;
    private Point midPoint;

    /**
     * Handles events that carry exactly two pointers. POINTER_DOWN records the baseline distance,
     * angle and integer midpoint. MOVE reports the changes against those baselines and then
     * advances them. Any other action, such as POINTER_UP, only triggers a redraw.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = getDistance(event);
                lastAngle = getAngle(event);
                midPoint = new Point(((int) event.getX(0) + (int) event.getX(1))/2, ((int) event.getY(0) + (int) event.getY(1))/2);
                gestureListener.onGestureStart();
                break;
            case MotionEvent.ACTION_MOVE:
                double distance = getDistance(event);
                // Scale is an additive delta normalized by the view width, not a ratio: fingers
                // spreading from 200 to 300 px on a 1000 px wide view give (100 × 1.5) / 1000 =
                // 0.15.
                double scaleFactor = ( distance - lastDistance ) * 1.5;
                double angle = getAngle(event);
                double rotation = ( angle - lastAngle );
                Point m = new Point(((int) event.getX(0) + (int) event.getX(1))/2, ((int) event.getY(0) + (int) event.getY(1))/2);
                float scale = (float) ( scaleFactor / this.getWidth() );
                float dx = (float)(m.x - midPoint.x);
                float dy = (float)(m.y - midPoint.y);
                gestureListener.onScale(scale);
                boolean angleChanged = gestureListener.onRotate((float)rotation);
                // The snapPoint result decides which midpoint axis advances. With 1 the old x is
                // kept, so horizontal drift keeps adding up in dx on later moves. With 2 the old y
                // is kept. Any other value moves the baseline fully.
                int result = gestureListener.snapPoint(dx,dy);
                if(result == 1){
                    midPoint = new Point(midPoint.x, m.y);
                }else if(result == 2){
                    midPoint = new Point(m.x, midPoint.y);
                }else {
                    midPoint = m;
                }
                lastDistance = distance;
                // When onRotate returns true the baseline angle stays put, so the next rotation is
                // measured from the older angle and includes the movement reported now.
                if(!angleChanged) {
                    lastAngle = angle;
                }
                break;
        }
        this.invalidate();
        return true;
    }

    /**
     * Angle in degrees, between -180 and 180, of the vector from pointer 1 to pointer 0.
     */
    private double getAngle(MotionEvent event) {
        double dx = (event.getX(0) - event.getX(1));
        double dy = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(dy, dx);
        return Math.toDegrees(radians);
    }

    double getDistance(MotionEvent event) {
        double distance = 0;
        // Gives 0 unless exactly two pointers are present.
        if (event.getPointerCount() == 2) {
            float x = (event.getX(0) - event.getX(1));
            float y = (event.getY(0) - event.getY(1));
            distance =  Math.sqrt((x * x) + (y * y));
        }
        return distance;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!this.isEnabled()) return false;

        //handle simultaneous multiple touch
        if(event.getPointerCount() > 2){
            if(gestureListener != null) {
                gestureListener.onExtraPointers();
            }
            return false;
        }else if(event.getPointerCount() == 2){
            if(gestureListener == null) {
                return false;
            }
            // Set before delegating so the later single-pointer UP of the same gesture ends it
            // through the gesture listener. The mode only becomes MULTIPLE when gestureListener is
            // non-null.
            pointerMode = POINTER_MODE_MULTIPLE;
            return handleMultiTouch(event);
        }

        if(listener == null){
            return false;
        }
        PointF touchPoint = new PointF(event.getX(), event.getY());
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                pointerMode = POINTER_MODE_SINGLE;
                lastPoint = new PointF(event.getX(), event.getY());
                listener.onDown(touchPoint);
                break;
            case MotionEvent.ACTION_UP:
                if(pointerMode == POINTER_MODE_MULTIPLE){
                    gestureListener.onGestureEnd();
                }else {
                    listener.onUp(touchPoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After a two-finger gesture, moves of the remaining finger are ignored until it
                // lifts.
                if(pointerMode == POINTER_MODE_MULTIPLE){
                    break;
                }
                // Filters jitter of up to 1 px on both axes. lastPoint only advances when a move
                // is reported, so a slow drift still adds up to a reported move.
                if(Math.abs(event.getX() - lastPoint.x) <= 1 &&
                        Math.abs(event.getY() - lastPoint.y) <= 1){
                    break;
                }
                listener.onMove(touchPoint);
                lastPoint =  new PointF(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
