/*
 * Builds and edits 4x4 float matrices held column-major in 16 floats from an offset, with
 * translation in slots 12 to 14. One method writes a rotation from Euler angles in degrees, and
 * two others add a translation along either the outer or the matrix's own axes.
 */
package app.keyframe;

public class MatrixUtils {

    public static void writeRotationMatrix(
            final float[] out, final int offset,
            final float angleX, final float angleY, final float angleZ
    ) {
        float a, b, c, d, e;
        float cx, sx, cy, sy, cz, sz;
        // degrees to radians
        a = angleX * 0.017453292F;
        cx = (float) Math.cos(a);
        sx = (float) Math.sin(a);
        b = angleY * 0.017453292F;
        cy = (float) Math.cos(b);
        sy = (float) Math.sin(b);
        c = angleZ * 0.017453292F;
        cz = (float) Math.cos(c);
        sz = (float) Math.sin(c);
        d = cx * sy;
        e = sx * sy;
        // The entries equal Rx * Ry * Rz read column by column, so a vector turns about Z first,
        // then Y, then X.
        out[offset + 0] = cy * cz;
        out[offset + 1] = sx * sy * cz + cx * sz;
        out[offset + 2] = sx * sz - d * cz;
        out[offset + 3] = 0f;
        out[offset + 4] = -cy * sz;
        out[offset + 5] = cx * cz - e * sz;
        out[offset + 6] = cz * sx + d * sz;
        out[offset + 7] = 0f;
        out[offset + 8] = sy;
        out[offset + 9] = -sx * cy;
        out[offset + 10] = cx * cy;
        out[offset + 11] = 0f;
        out[offset + 12] = 0f;
        out[offset + 13] = 0f;
        out[offset + 14] = 0f;
        out[offset + 15] = 1f;
    }

    public static void translateMatrix(
            final float[] inoutM, final int offset,
            final float tx, final float ty, final float tz
    ) {
        // This computes T * M by adding each column's w entry times the offset to its x, y and z.
        // For an affine matrix only slots 12 to 14 change; for example, tx = 5 adds 5 to slot 12.
        for (int i = 0; i < 4; i++) {
            int mi = offset + i + i + i + i;
            inoutM[mi] += inoutM[mi + 3] * tx;
            inoutM[mi + 1] += inoutM[mi + 3] * ty;
            inoutM[mi + 2] += inoutM[mi + 3] * tz;
        }
    }

    public static void transformPoint(
            final float[] inM, final int offset,
            final float x, final float y, final float z
    ) {
        // This computes M * T by adding M * (x, y, z, 0) to the fourth column. The shift therefore
        // follows the matrix's rotated axes, and the matrix itself is changed.
        for (int i = 0; i < 4; i++) {
            int mi = offset + i;
            inM[mi + 12] += inM[mi] * x + inM[mi + 4] * y + inM[mi + 8] * z;
        }
    }
}
