package prilaren.com.pack.activity.retouch.view;

import android.graphics.PointF;

/**
 * One touch point of a retouch stroke with the brush size and mode in force when it was made.
 */
public class BrushPoint {
    public final PointF point;
    public final float radius;
    public final int mode;

    public BrushPoint(PointF point, float radius, int mode) {
        this.point = point;
        this.radius = radius;
        this.mode = mode;
    }
}
