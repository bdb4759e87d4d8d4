/*
 * Evaluates points by repeated linear interpolation (de Casteljau's algorithm): a Bézier curve
 * point from an array of points, and a tensor-product surface point from a grid by interpolating
 * each inner array and then the results.
 */
package prilaren.com.pack.activity.mesh;

import android.graphics.PointF;

public class PointInterpolator {

    /**
     * Works in place: each pass replaces points[k] with lerp(points[k], points[k+1]) and nulls the
     * last slot. For A, B, C at d = 0.5 it yields mid(A,B) and mid(B,C), then their midpoint. A
     * one-element array returns that element; an empty array throws.
     */
    public static PointF interpolate(PointF[] points, float d) {
        int i = 0;
        int j = points.length;
        while (j > 1) {
            PointF a = points[i];
            PointF b = points[++i];
            points[i - 1] = lerp(a, b, d);
            if (i == j - 1) {
                points[i] = null;
                j--;
                i = 0;
            }
        }
        return points[0];
    }

    public static PointF interpolateGrid(PointF[][] grid, float dx, float dy) {
        // Sized by the number of rows, since it is filled once per row.
        PointF[] column = new PointF[grid.length];
        int i = 0;
        for (PointF[] row : grid) {
            // Cloned because interpolate overwrites the array it is given; the shallow copy is
            // enough since lerp never modifies the PointF objects.
            column[i++] = PointInterpolator.interpolate(row.clone(), dy);
        }
        return PointInterpolator.interpolate(column, dx);
    }

    /**
     * An amount of 0 returns a copy of start, 1 a copy of end, and values outside 0..1
     * extrapolate.
     */
    public static PointF lerp(PointF start, PointF end, float amount) {
        PointF p = new PointF();
        p.x = start.x + (end.x - start.x) * amount;
        p.y = start.y + (end.y - start.y) * amount;
        return p;
    }

}
