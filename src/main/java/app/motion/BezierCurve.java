/*
 * Builds a lookup table for a cubic bezier easing curve. setPoints takes the inner control points
 * (x1, y1, x2, y2) and fixes the end points at (0,0) and (1,1), or at (0,1) and (1,0) when
 * reversed. It samples the curve at 1000 parameter steps into xs and ys. interpolate finds the
 * samples whose x brackets the input by binary search and returns their averaged y. If the
 * constructor gets fewer than four values, the tables are never allocated and interpolate returns
 * its input unchanged.
 */
package app.motion;

import android.annotation.SuppressLint;
import android.graphics.PointF;

public class BezierCurve {

    private float[] xs = null;
    private float[] ys = null;

    private float[] controlPoints = null;

    private int tableSize = 1000;
    private boolean reversed = false;

    public BezierCurve(float[] controlPoints, boolean swap) {
        reversed = swap;
        setPoints(controlPoints);
    }


    // ------------- math start --------------

    // Binary search in xs; returns the two neighbouring indices (or the same index twice on an exact match)
    private int[] lookupIndices(float x) {
        // rightIndex starts one past the end, so the result can contain xs.length, which
        // interpolate clamps. Example: an x above every sample ends as {999, 1000}. The search
        // assumes xs ascends, which holds when both inner x values lie in [0,1].
        int leftIndex = 0;
        int rightIndex = xs.length;
        while (true){
            if (rightIndex - leftIndex > 1){
                int middle = (leftIndex + rightIndex) / 2;
                if (x < xs[middle]){
                    rightIndex = middle;
                } else if (x > xs[middle]){
                    leftIndex = middle;
                } else {
                    return new int[]{middle, middle};
                }
            } else {
                return new int[] {leftIndex, rightIndex};
            }
        }
    }

    /**
     * Evaluates the cubic bezier point at parameter x.
     */
    private PointF bezierPoint(float x) {
        // Returns null without eight control points; fillTables then stops and setPoints returns
        // false.
        if (controlPoints != null && controlPoints.length >= 8) {
            PointF p = new PointF();
            // The argument is the bezier parameter t, not a curve x; the resulting curve x values
            // go into xs.
            p.x = bezierX(x, controlPoints[0], controlPoints[2], controlPoints[4], controlPoints[6]);
            p.y = bezierY(x, controlPoints[1], controlPoints[3], controlPoints[5], controlPoints[7]);
            return p;
        }
        return null;
    }

    /**
     * Cubic Bernstein form. Example: t = 0.5 with coordinates 0, a, b, 1 gives 0.375a + 0.375b +
     * 0.125.
     */
    private float bezierX(float t, float x0, float x1, float x2, float x3){
        return (float)(
                x0 * Math.pow((1 - t), 3) +
                x1 * 3 * Math.pow((1 - t), 2) * t +
                x2 * 3 * (1 - t) * Math.pow(t, 2) +
                x3 * Math.pow(t, 3)
        );
    }

    private float bezierY(float t, float y0, float y1, float y2, float y3){
        return (float)(
                y0 * Math.pow((1 - t), 3) +
                y1 * 3 * Math.pow((1 - t), 2) * t +
                y2 * 3 * (1 - t) * Math.pow(t, 2) +
                y3 * Math.pow(t, 3)
        );
    }

    // ----------------- math end -------------------


    @SuppressLint("DefaultLocale")
    public static String toKeyString(float[] vs) {
        // Two decimals joined by '-', using the default locale's decimal separator. Example:
        // {0.25, 0.1, 0.25, 1} gives "0.25-0.10-0.25-1.00". Fewer than four values give null.
        if (vs!= null && vs.length >= 4) {
            return String.format("%.2f-%.2f-%.2f-%.2f", vs[0], vs[1], vs[2], vs[3]);
        }
        return null;
    }

    // ------------------  controlPoint ------------------
    private void buildControlPoints(float[] vs) {
        if (vs.length < 4) {
            return;
        }
        // The layout is x0, y0, x1, y1, x2, y2, x3, y3, and the caller's values fill indices 2 to
        // 5.
        controlPoints = new float[8];
        // the given points are placed between the fixed start and end points
        System.arraycopy(vs, 0, controlPoints, 2, vs.length);
        if (reversed) {
            controlPoints[0] = 0;
            controlPoints[1] = 1;

            // When reversed, the end points run from (0,1) to (1,0), so y falls from 1 to 0.
            controlPoints[controlPoints.length - 2] = 1;
            controlPoints[controlPoints.length - 1] = 0;
        } else {
            controlPoints[0] = 0;
            controlPoints[1] = 0;

            controlPoints[controlPoints.length - 2] = 1;
            controlPoints[controlPoints.length - 1] = 1;
        }
    }

    // ----------------  values -----------------
    private void allocateTables() {
        // The arrays are reused across setPoints calls unless tableSize has changed.
        if (xs == null || xs.length != tableSize) {
            xs = new float[tableSize];
        }
        if (ys == null || ys.length != tableSize) {
            ys = new float[tableSize];
        }
    }

    private boolean fillTables() {
        for (int i = 0; i < tableSize; i++) {
            // t runs 0, 0.001, … 0.999 and never reaches 1, so ys[999] lies just before the
            // curve's end point; interpolate(1) returns that sample.
            float x = (float)i / tableSize;
            PointF bezierPoint = bezierPoint(x);
            if (bezierPoint == null) {
                return false;
            }
            xs[i] = bezierPoint.x;
            ys[i] = bezierPoint.y;
        }
        return true;
    }

    // ---------------- readonly -----------------
    public float interpolate(float x) {
        if (ys == null) {
            return x;
        }
        // Exact 0 and 1 skip the search; ys[0] is the start y, which is 0, or 1 when reversed.
        if (x == 0f) {
            return ys[0];
        }
        if (x == 1f) {
            return ys[ys.length - 1];
        }
        int[] indices = lookupIndices(x);
        // The two neighbouring y values are averaged instead of weighted by distance. Example:
        // neighbours with y 0.40 and 0.42 give 0.41. An exact match averages the same sample with
        // itself.
        return (ys[Math.min(indices[0], ys.length - 1)]
                +
                ys[Math.min(indices[1], ys.length - 1)]) / 2f;
    }

    /**
     * Returns false for null or fewer than four points, which leaves the previous tables and
     * control points in place.
     */
    public boolean setPoints(float[] points) {
        if (points != null && points.length >= 4) {
            allocateTables();
            buildControlPoints(points);
            return fillTables();
        }
        return false;
    }
}
