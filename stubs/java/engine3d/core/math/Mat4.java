/*
 * Stand-in for the 3D engine's 4x4 matrix (engine3d.core, a fork of Rajawali that no registry
 * serves). It is built from 16 values written row by row, the way Edit3DRenderer writes its
 * projection (translation in the last column, -1 in the bottom row), and hands them to Rajawali
 * (whose Matrix4 is final and stores columns) for the camera.
 */
package engine3d.core.math;

import org.rajawali3d.math.Matrix4;

public class Mat4 {
    private final float[] rows = new float[16];

    /**
     * @param rowMajor the 16 values, row by row
     */
    public Mat4(float[] rowMajor) {
        System.arraycopy(rowMajor, 0, rows, 0, 16);
    }

    /**
     * The same matrix as a Rajawali Matrix4 (column order).
     */
    public Matrix4 toMatrix4() {
        return new Matrix4(rows).transpose();
    }
}
