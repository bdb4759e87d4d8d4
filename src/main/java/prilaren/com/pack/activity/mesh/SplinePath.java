/*
 * Builds a smooth Path through a fixed number of knots as a chain of cubic Bézier segments. The
 * control points come from a tridiagonal system that keeps first and second derivatives continuous
 * at interior knots and sets zero curvature at both ends. Control points are cached until setKnot
 * changes a knot. Two knots give a straight line.
 */
package prilaren.com.pack.activity.mesh;

import android.graphics.Path;

public class SplinePath {

    private final int knotCount;

    private final float[] knotX;
    private final float[] knotY;

    /**
     * Entry i holds the first and second control points of the segment from knot i to knot i+1.
     */
    private final float[] ctrlX1;
    private final float[] ctrlY1;
    private final float[] ctrlX2;
    private final float[] ctrlY2;

    private boolean solved;
    private ControlSolver solver;

    public SplinePath(int knotCount) throws IllegalArgumentException {
        if (knotCount <= 1) {
            throw new IllegalArgumentException("At least two knot points required");
        }
        this.knotCount = knotCount;

        this.knotX = new float[knotCount];
        this.knotY = new float[knotCount];

        this.ctrlX1 = new float[knotCount - 1];
        this.ctrlY1 = new float[knotCount - 1];
        this.ctrlX2 = new float[knotCount - 1];
        this.ctrlY2 = new float[knotCount - 1];
    }

    private void solveControlPoints() {
        // Skips the solve when no knot has changed since the last one.
        if (solved) {
            return;
        }

        int n = knotCount - 1;
        // Straight line
        if (n == 1) {
            ctrlX1[0] = knotX[0];
            ctrlY1[0] = knotY[0];
            ctrlX2[0] = knotX[1];
            ctrlY2[0] = knotY[1];
        } else {
            if (solver == null) {
                // Created lazily and reused, so its scratch arrays are not reallocated on each
                // solve.
                solver = new ControlSolver(n);
            }
            // x and y are solved independently with the same matrix.
            solver.solve(knotX, ctrlX1, ctrlX2);
            solver.solve(knotY, ctrlY1, ctrlY2);
        }
        solved = true;
    }

    public void appendToPath(Path path) {
        solveControlPoints();

        // Reset first, so the path afterwards holds only this spline.
        path.reset();
        path.moveTo(knotX[0], knotY[0]);

        int n = knotCount - 1;
        // Straight line
        if (n == 1) {
            path.lineTo(knotX[1], knotY[1]);
            return;
        }

        // Cubic
        for (int i = 0; i < n; i++) {
            path.cubicTo(
                    ctrlX1[i], ctrlY1[i],
                    ctrlX2[i], ctrlY2[i],
                    knotX[i + 1], knotY[i + 1]
            );
        }
    }

    /**
     * idx must lie in 0..knotCount-1. Any call forces a fresh solve on the next appendToPath.
     */
    public void setKnot(int idx, float x, float y) {
        knotX[idx] = x;
        knotY[idx] = y;
        solved = false;
    }

    /**
     * Solves for every segment's first control point with the Thomas algorithm, then derives the
     * second control points from them. Trace for knots 0, 3, 6: ctrl1 = 1, 4 and ctrl2 = 2, 5,
     * giving evenly spaced straight segments.
     */
    private static class ControlSolver {

        private final int size;

        private final float[] lower;
        private final float[] diagonal;
        private final float[] upper;
        private final float[] rhs;

        ControlSolver(int size) {
            // Must be >= 2
            this.size = size;

            this.lower = new float[size];
            this.diagonal = new float[size];
            this.upper = new float[size];
            this.rhs = new float[size];
        }

        void solve(float[] knot, float[] ctrl1, float[] ctrl2) {
            final int n = size;

            float[] a = lower;
            float[] b = diagonal;
            float[] c = upper;
            float[] r = rhs;

            // First row, from zero curvature at the start: 2·P1[0] + P1[1] = K0 + 2·K1.
            a[0] = 0F;
            b[0] = 2F;
            c[0] = 1F;
            r[0] = knot[0] + 2F * knot[1];
            // Interior rows, from continuous first and second derivatives: P1[i-1] + 4·P1[i] +
            // P1[i+1] = 4·K[i] + 2·K[i+1].
            for (int i = 1; i < n - 1; i++) {
                a[i] = 1F;
                b[i] = 4F;
                c[i] = 1F;
                r[i] = 4F * knot[i] + 2F * knot[i + 1];
            }
            // Last row, from zero curvature at the end: 2·P1[n-2] + 7·P1[n-1] = 8·K[n-1] + K[n].
            a[n - 1] = 2F; // != 0
            b[n - 1] = 7F;
            c[n - 1] = 0F;
            r[n - 1] = 8F * knot[n - 1] + knot[n];

            // Thomas algorithm:  O(n)
            // Forward pass
            for (int i = 1; i < n; i++) {
                // Eliminates the sub-diagonal. With knots 0, 3, 6: fac = 2/2 = 1, so b[1] becomes
                // 6 and r[1] becomes 30 − 6 = 24.
                float fac = a[i] / b[i - 1];
                b[i] -= c[i - 1] * fac;
                r[i] -= r[i - 1] * fac;
            }
            // Backward pass
            ctrl1[n - 1] = r[n - 1] / b[n - 1];
            for (int i = n - 2; i >= 0; --i) {
                // Back substitution; in the same trace ctrl1[1] = 24/6 = 4 and ctrl1[0] = (6 −
                // 4)/2 = 1.
                ctrl1[i] = (r[i] - c[i] * ctrl1[i + 1]) / b[i];
            }

            // Calculate P2 using P1
            for (int i = 0; i < n - 1; i++) {
                // Matching first derivatives at knot i+1 gives P2[i] = 2·K[i+1] − P1[i+1].
                ctrl2[i] = 2F * knot[i + 1] - ctrl1[i + 1];
            }
            // The end curvature condition gives the last second control point as the midpoint of
            // the final knot and the last P1.
            ctrl2[n - 1] = 0.5F * (knot[n] + ctrl1[n - 1]);
        }
    }
}
