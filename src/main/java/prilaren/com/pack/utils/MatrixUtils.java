/*
 * Reads scale and rotation back out of transform matrices in two layouts. scaleOf(float[]) treats
 * the array as a 4x4 column-major OpenGL matrix. rotationOf(float[]) and scaleOf2 instead load it
 * as the nine values of an android.graphics.Matrix. The GlBuffer overload uses the GL form and
 * returns 1 for a null buffer.
 */
package prilaren.com.pack.utils;

import android.opengl.Matrix;

import gl.render.GlBuffer;

public class MatrixUtils {
    public static float scaleOf(GlBuffer buffer) {
        if (buffer == null)
            return 1;
        return scaleOf(buffer.getMatrix());
    }

    /**
     * Maps the vector (1,1,0,0) through a column-major GL matrix. With w=0, translation does not
     * reach dst. The length is divided by sqrt(2), so identity gives 1.
     */
    public static float scaleOf(float[] matrix) {
        float[] src = {1, 1, 0, 0};
        float[] dst = new float[4];
        Matrix.multiplyMV(dst, 0, matrix, 0, src, 0);
        return Matrix.length(dst[0], dst[1], dst[2]) / Matrix.length(1, 1, 0);
    }

    public static float rotationOf(android.graphics.Matrix matrix) {
        float[] unitXVec = {1, 0};
        // mapVectors ignores translation, so the result is the angle of the transformed x unit
        // vector, in [0, 360).
        matrix.mapVectors(unitXVec);
        return (float) GeometryUtils.angleDegrees(unitXVec);
    }

    public static float rotationOf(float[] matrix) {
        if (matrix == null)
            return 0;
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setValues(matrix.clone());
        return rotationOf(m);
    }

    public static float scaleOf(android.graphics.Matrix matrix) {
        float[] pts = {1, 0};
        matrix.mapVectors(pts);
        // This is the length of the transformed x unit vector, so only the x-axis scale counts: a
        // scale of (2, 3) gives 2.
        return GeometryUtils.distance(pts[0], pts[1], 0, 0);
    }

    public static float scaleOf2(float[] matrix) {
        if (matrix == null)
            return 1;
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setValues(matrix.clone());
        return scaleOf(m);
    }
}
