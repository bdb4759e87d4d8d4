/*
 * Holds one object's anchor, position, rotation and scale, and composes them into a 4x4
 * column-major matrix using android.opengl.Matrix and MatrixUtils. The setters only store values,
 * so updateMatrix must be called afterwards for getMatrix to reflect them. The anchor and position
 * setters convert from a logical width and height by subtracting half the size and negating y and
 * z, as ScreenTransformKt does. getMatrix returns the internal array, so callers see it change on
 * the next updateMatrix.
 */
package app.camera;

import android.opengl.Matrix;

import androidx.annotation.NonNull;

import app.keyframe.MatrixUtils;

/**
 * Transform state that holds all transform parameters and a convenience method to apply them to
 * its matrix.
 */
public final class TransformState {

    private float anchorX;
    private float anchorY;
    private float anchorZ;
    private float positionX;
    private float positionY;
    private float positionZ;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    /**
     * Scales default to 1 so an unset scale leaves the size unchanged.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float scaleZ = 1f;
    /**
     * Example: a logical size of 1000x800 with anchor (500, 400, 0) converts to (0, 0, 0), so
     * dirty is false and updateMatrix skips the anchor shift.
     */
    private boolean dirty; // whether to apply anchor point to scale the transform matrix

    private final float[] matrix = new float[16];
    /**
     * tempMatrix holds the scale and anchor part; resultMatrix receives the product because
     * multiplyMM's result must not overlap its inputs.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] resultMatrix = new float[16];
    private float[] offset;

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public float getAnchorZ() {
        return anchorZ;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getPositionZ() {
        return positionZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    /**
     * 设置锚点
     * @param anchor xyz序列
     * @param logicWidth 逻辑宽度
     * @param logicHeight 逻辑高度
     */
    public void setAnchor(@NonNull float[] anchor, int logicWidth, int logicHeight) {
        // Arrays shorter than three are ignored, which keeps the previous anchor and dirty flag.
        if (anchor.length >= 3) {
            anchorX = (anchor[0] - logicWidth/2f) * 1f;
            anchorY = (anchor[1] - logicHeight/2f) * -1f;
            anchorZ = anchor[2] * -1f;
            // The y flip of 0 gives -0f, which compares equal to 0, so a centred anchor does not
            // set dirty.
            dirty = anchorX != 0 || anchorY != 0 || anchorZ != 0;
        }
    }

    /**
     * 设置位置
     * @param position xyz序列
     * @param logicWidth 逻辑宽度
     * @param logicHeight 逻辑高度
     */
    public void setPosition(@NonNull float[] position, int logicWidth, int logicHeight) {
        // Same conversion as setAnchor; arrays shorter than three are ignored.
        if (position.length >= 3) {
            positionX = (position[0] - logicWidth/2f) * 1f;
            positionY = (position[1] - logicHeight/2f) * -1f;
            positionZ = position[2] * -1f;
        }
    }

    /**
     * 设置绕x轴旋转（取反）
     * @param rotateX x轴旋转
     */
    public void setRotationX(float rotateX) {
        // Only the x rotation is negated; multiplying by 1 leaves y and z as given.
        rotationX = rotateX * -1;
    }

    /***
     * 设置绕y轴旋转
     * @param rotateY 绕y轴旋转
     */
    public void setRotationY(float rotateY) {
        rotationY = rotateY * 1f;
    }

    /**
     * 设置绕z轴旋转
     * @param rotationZ z轴旋转
     */
    public void setRotationZ(float rotationZ) {
        this.rotationZ = rotationZ * 1f;
    }

    /**
     * 设置缩放
     * @param scale xyz序列
     */
    public void setScale(@NonNull float[] scale) {
        // Stores raw values without coordinate conversion; arrays shorter than three are ignored.
        if (scale.length >= 3) {
            scaleX = scale[0];
            scaleY = scale[1];
            scaleZ = scale[2];
        }
    }

    /**
     * tempMatrix gets the scale and, when dirty, the anchor shift through
     * MatrixUtils.transformPoint. matrix gets the rotation from writeRotationMatrix and then the
     * position from translateMatrix. The product matrix × tempMatrix means that, for a column
     * vector, scale and anchor act first and rotation and position second.
     */
    public void updateMatrix() {
        Matrix.setIdentityM(tempMatrix, 0);

        // 1.缩放
        Matrix.scaleM(tempMatrix, 0, scaleX, scaleY, scaleZ);
        // 根据锚点反向平移
        if (dirty) { // 中心点 不需要处理
            MatrixUtils.transformPoint(tempMatrix, 0, -anchorX, -anchorY, -anchorZ);
        }


        // When offset is non-null, its three entries are added to the x, y and z rotations before
        // the rotation matrix is written.
        if (offset == null) {
            MatrixUtils.writeRotationMatrix(matrix, 0, rotationX, rotationY, rotationZ);
        } else {
            MatrixUtils.writeRotationMatrix(
                    matrix, 0,
                    rotationX + offset[0],
                    rotationY + offset[1],
                    rotationZ + offset[2]
            );
        }
        MatrixUtils.translateMatrix(matrix, 0, positionX, positionY, positionZ);
        // 最内部矩阵计算
        Matrix.multiplyMM(resultMatrix, 0, matrix, 0, tempMatrix, 0);
        // Copied back so getMatrix holds the composed result.
        System.arraycopy(resultMatrix, 0, matrix, 0, 16);
    }

    @Override
    @NonNull
    public String toString() {
        return "anchor: " + anchorX + " " + anchorY + " " + anchorZ + "  pos: " + positionX + " " + positionY + " " + positionZ + "  scale: " + scaleX + " " + scaleY + " " + scaleZ + "  rotate: " + rotationX + " " + rotationY + " " + rotationZ;
    }
}
