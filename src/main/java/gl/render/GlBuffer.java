package gl.render;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A column-major 4x4 matrix kept with a direct buffer for glUniformMatrix4fv. translate, scale,
 * rotate and flip act on the vertex before the matrix so far (as android.opengl.Matrix's
 * translateM does); multiply applies another matrix after it.
 */
public class GlBuffer {
    private final float[] matrix = new float[16];
    private final float[] temp = new float[16];
    private final FloatBuffer buffer = ByteBuffer.allocateDirect(16 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    public GlBuffer() {
        setIdentity();
    }

    /**
     * dst = inverse of src; dst is left unchanged when src is singular.
     */
    public static void invert(GlBuffer src, GlBuffer dst) {
        if (Matrix.invertM(dst.temp, 0, src.matrix, 0)) {
            System.arraycopy(dst.temp, 0, dst.matrix, 0, 16);
        }
    }

    /**
     * The current values, positioned at 0.
     */
    public FloatBuffer getBuffer() {
        buffer.position(0);
        buffer.put(matrix);
        buffer.position(0);
        return buffer;
    }

    /**
     * The live values, column-major.
     */
    public float[] getMatrix() {
        return matrix;
    }

    public void setIdentity() {
        Matrix.setIdentityM(matrix, 0);
    }

    public void set(GlBuffer other) {
        System.arraycopy(other.matrix, 0, matrix, 0, 16);
    }

    /**
     * Takes the texture transform of the frame last latched by updateTexImage.
     */
    public void setFromSurfaceTexture(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(matrix, 0, x, y, z);
    }

    /**
     * Scales about the pivot (px, py, pz).
     */
    public void scale(float sx, float sy, float sz, float px, float py, float pz) {
        Matrix.translateM(matrix, 0, px, py, pz);
        Matrix.scaleM(matrix, 0, sx, sy, sz);
        Matrix.translateM(matrix, 0, -px, -py, -pz);
    }

    /**
     * Rotates by degrees about the Z axis through (px, py).
     */
    public void rotateZ(float px, float py, float degrees) {
        Matrix.translateM(matrix, 0, px, py, 0);
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(matrix, 0, -px, -py, 0);
    }

    /**
     * Rotates by degrees about the X axis through (y, z) = (py, pz).
     */
    public void rotateX(float py, float pz, float degrees) {
        Matrix.translateM(matrix, 0, 0, py, pz);
        Matrix.rotateM(matrix, 0, degrees, 1, 0, 0);
        Matrix.translateM(matrix, 0, 0, -py, -pz);
    }

    /**
     * Rotates by degrees about the Y axis through (x, z) = (px, pz).
     */
    public void rotateY(float px, float pz, float degrees) {
        Matrix.translateM(matrix, 0, px, 0, pz);
        Matrix.rotateM(matrix, 0, degrees, 0, 1, 0);
        Matrix.translateM(matrix, 0, -px, 0, -pz);
    }

    /**
     * Mirrors x about 0.
     */
    public void flipX() {
        Matrix.scaleM(matrix, 0, -1, 1, 1);
    }

    /**
     * Mirrors y about 0.
     */
    public void flipY() {
        Matrix.scaleM(matrix, 0, 1, -1, 1);
    }

    /**
     * this = other * this: other applies after the transform so far.
     */
    public void multiply(float[] other) {
        Matrix.multiplyMM(temp, 0, other, 0, matrix, 0);
        System.arraycopy(temp, 0, matrix, 0, 16);
    }

    public void multiply(GlBuffer other) {
        multiply(other.matrix);
    }
}
