/*
 * Gets RetouchView's gesture events. Single-finger calls carry the touch point in view
 * coordinates, and RetouchView always passes null for the point on zoom calls.
 */
package prilaren.com.pack.activity.retouch.view;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

public interface TouchListener {
    /**
     * @param point 相对于画布左上角的坐标
     * @param motionEvent
     */
    void onDown(PointF point, MotionEvent motionEvent);

    void onMove(PointF point, MotionEvent motionEvent);

    /**
     * @param point 有时候为null
     * @param motionEvent
     */
    void onUp(@Nullable PointF point, @Nullable MotionEvent motionEvent);

    /**
     * RetouchView calls this when a second finger goes down, after clearing the current stroke.
     */
    void onZoomStart(PointF point, MotionEvent motionEvent);

    void onZoom(PointF point, MotionEvent motionEvent);

    void onZoomEnd(@Nullable PointF point, @Nullable MotionEvent motionEvent);
}
