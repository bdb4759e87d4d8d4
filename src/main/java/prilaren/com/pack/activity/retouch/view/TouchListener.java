package prilaren.com.pack.activity.retouch.view;

import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

public interface TouchListener {
    /**
     * @param touchEvent 相对于画布左上角的坐标
     * @param motionEvent
     */
    void onDown(PointF touchEvent, MotionEvent motionEvent);

    void onMove(PointF touchEvent, MotionEvent motionEvent);

    /**
     * @param touchEvent 有时候为null
     * @param motionEvent
     */
    void onUp(@Nullable PointF touchEvent, @Nullable MotionEvent motionEvent);

    /**
     * RetouchView always passes null as the point to the zoom callbacks, so implementations must
     * not dereference it there.
     */
    void onZoomStart(PointF touchEvent, MotionEvent motionEvent);

    void onZoom(PointF touchEvent, MotionEvent motionEvent);

    void onZoomEnd(@Nullable PointF touchEvent, @Nullable MotionEvent motionEvent);
}
