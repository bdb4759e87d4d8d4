/*
 * Holds a deformable mesh as flat x,y arrays of vertices and optional controller points, together
 * with the source and mesh sizes and an optional transform. Every constructor except the empty one
 * ends in transform(), which builds tempMatrix by scaling, then rotating about the pivot, then
 * translating. The getTransform methods map copies of the arrays through that matrix, so the
 * stored coordinates stay untransformed. refreshMatrix rebuilds the matrix when a transform is
 * present but the matrix is still identity, as after Jackson fills the fields through the empty
 * constructor; the matrices are @JsonIgnore and never persisted. The perspective methods turn four
 * controllers into a 100 by 100 grid spanning their bounding box.
 */
package prilaren.com.pack.bean.template;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Objects;

import prilaren.com.pack.activity.mesh.MeshTransform;
import prilaren.com.pack.activity.mesh.PointInterpolator;
import prilaren.com.pack.utils.GeometryUtils;

public class MeshData {
    public int originWidth;
    public int originHeight;
    public int meshWidth;
    public int meshHeight;

    // [x0, y0, x1, y1, ...]
    public float[] verts;
    // [x0, y0, x1, y1, ...]
    @Nullable
    public float[] controllers;

    @Nullable
    public MeshTransform transform;

    /**
     * Built from transform; not serialized and left out of equals and hashCode.
     */
    @JsonIgnore
    private final Matrix tempMatrix = new Matrix();
    @JsonIgnore
    private final Matrix inverseMatrix = new Matrix();

    public MeshData() {

    }

    /**
     * Copies the sizes and shares the source's verts and controllers arrays; its transform is
     * cloned through transform().
     */
    public MeshData(MeshData meshData) {
        this(meshData.originWidth, meshData.originHeight, meshData.meshWidth, meshData.meshHeight,
                meshData.verts, meshData.controllers, meshData.transform);
    }

    public MeshData(int originWidth, int originHeight, int meshWidth, int meshHeight, float[] meshVerts) {
        this(originWidth, originHeight, meshWidth, meshHeight, meshVerts, null, null);
    }

    public MeshData(int originWidth, int originHeight, int meshWidth, int meshHeight, float[] meshVerts,
                    @Nullable float[] controllers) {
        this(originWidth, originHeight, meshWidth, meshHeight, meshVerts, controllers, null);
    }

    public MeshData(int originWidth, int originHeight, int meshWidth, int meshHeight,
                    float[] meshVerts, @Nullable float[] controllers,
                    @Nullable MeshTransform transform) {
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.meshWidth = meshWidth;
        this.meshHeight = meshHeight;
        this.verts = meshVerts;
        this.controllers = controllers;

        transform(transform);
    }

    @JsonIgnore
    public void transform(@Nullable MeshTransform transform) {
        tempMatrix.reset();
        if (transform != null) {
            tempMatrix.postScale(transform.scaleX, transform.scaleY, transform.pivotX, transform.pivotY);
            tempMatrix.postRotate(transform.rotation, transform.pivotX, transform.pivotY);
            tempMatrix.postTranslate(transform.translateX, transform.translateY);
        }
        tempMatrix.invert(inverseMatrix);

        this.transform = null == transform ? null : transform.clone();
    }

    @JsonIgnore
    public void transform(Matrix matrix, @Nullable MeshTransform transform) {
        tempMatrix.set(matrix);
        tempMatrix.invert(inverseMatrix);

        this.transform = null == transform ? null : transform.clone();
    }

    /**
     * An identity matrix with a non-null transform is read as not yet built. A transform that
     * really yields identity is just rebuilt to the same matrix on each call.
     */
    private void refreshMatrix() {
        if (null != transform && tempMatrix.isIdentity()) {
            transform(transform);
        }
    }

    @JsonIgnore
    public float[] getTransformVerts() {
        refreshMatrix();

        float[] transVerts = verts.clone();
        tempMatrix.mapPoints(transVerts);
        return transVerts;
    }

    @JsonIgnore
    public float[] getTransformControllers() {
        refreshMatrix();

        float[] transControllers = controllers.clone();
        tempMatrix.mapPoints(transControllers);
        return transControllers;
    }

    @JsonIgnore
    public GeometryUtils.FloatRect getMeshTransformRect() {
        float[] transVerts = getTransformVerts();
        return getMeshRect(transVerts);
    }

    @JsonIgnore
    public GeometryUtils.FloatRect getMeshRect() {
        float[] copy = verts.clone();
        return getMeshRect(copy);
    }

    @JsonIgnore
    public GeometryUtils.FloatRect getMeshRect(float[] verts) {
        int count = verts.length / 2;

        float maxX = -Float.MAX_VALUE, minX = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE, minY = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            PointF p = new PointF(verts[i * 2], verts[i * 2 + 1]);
            if (p.x < minX) {
                minX = p.x;
            }
            if (p.x > maxX) {
                maxX = p.x;
            }
            if (p.y < minY) {
                minY = p.y;
            }
            if (p.y > maxY) {
                maxY = p.y;
            }
        }

        return new GeometryUtils.FloatRect(minX, minY, maxX - minX, maxY - minY);
    }

    @JsonIgnore
    public GeometryUtils.FloatRect getInscribedRect() {
        // Treats controllers as side by side points, side being the truncated square root of the
        // point count, and takes four corners: points 0, side*(side-1), side-1 and the last. For 9
        // points (side 3), the x values sit at array indices 0, 12, 4 and 16.
        float[] controllers = new float[8];
        int side = (int) Math.sqrt((double) (this.controllers.length / 2));
        controllers[0] = this.controllers[0];
        controllers[1] = this.controllers[1];
        controllers[2] = this.controllers[2 * side *(side - 1)];
        controllers[3] = this.controllers[2 * side *(side - 1) + 1];
        controllers[4] = this.controllers[2* (side - 1)];
        controllers[5] = this.controllers[2* (side - 1) + 1];
        controllers[6] = this.controllers[2 * side *(side - 1) + 2 * (side - 1)];
        controllers[7] = this.controllers[2 * side *(side - 1) + 2 * (side - 1) + 1];

        PointF lt = new PointF(controllers[0], controllers[1]);
        PointF lb = new PointF(controllers[2], controllers[3]);
        PointF rt = new PointF(controllers[4], controllers[5]);
        PointF rb = new PointF(controllers[6], controllers[7]);

        // Each edge takes the inner value of its two corners, so the rect stays inside them. Left
        // is the larger x of points 0 and side-1, and right the smaller x of points side*(side-1)
        // and the last. Top is the larger y of points 0 and side*(side-1), and bottom the smaller
        // y of points side-1 and the last.
        float left = Math.max(lt.x, rt.x);
        float right = Math.min(lb.x, rb.x);
        float top = Math.max(lt.y, lb.y);
        float bottom = Math.min(rt.y, rb.y);

        return new GeometryUtils.FloatRect(left, top, right - left, bottom - top);
    }

    @JsonIgnore
    public MeshData getPerspectiveOuterMeshData() {
        PointF[][] controlPoints = getPerspectiveOuterControlPoints(controllers.clone());
        float[] outRect = getPerspectiveOuterVerts(controlPoints);

        if (null != transform) {
            refreshMatrix();
            tempMatrix.mapPoints(outRect);
        }

        return new MeshData(originWidth, originHeight, meshWidth, meshHeight, outRect);
    }

    /**
     * 给定透视模板四个角控制点生成网格
     */
    @JsonIgnore
    public float[] getPerspectiveOuterVerts(PointF[][] controlPoints) {
        // With 100 steps per side, u and v run from 0 to 1 in steps of 1/99, filled row by row
        // with u changing fastest, so outRect holds 20,000 values. Each point comes from
        // PointInterpolator.interpolateGrid at (u, v).
        int gridSize = 100;
        int vertCount = gridSize * gridSize;
        float[] outRect = new float[vertCount * 2];
        int index = 0;
        for (int v = 0; v < gridSize; v++) {
            float vRatio = (float) v / (gridSize - 1);
            for (int u = 0; u < gridSize; u++) {
                float uRatio = (float) u / (gridSize - 1);
                PointF result = PointInterpolator.interpolateGrid(controlPoints, uRatio, vRatio);
                outRect[index * 2] = result.x;
                outRect[index * 2 + 1] = result.y;
                index++;
            }
        }
        return outRect;
    }

    @JsonIgnore
    public PointF[][] getPerspectiveOuterControlPoints(float[] controller) {
        if (controller == null || controller.length != 8) {
            throw new IllegalArgumentException("Not Perspective, controllers->" + Arrays.toString(controller));
        }
        PointF[][] controlPoints = new PointF[2][2];
        float left = Math.min(controller[0], controller[2]);
        float right = Math.max(controller[4], controller[6]);
        float top = Math.min(controller[1], controller[5]);
        float bottom = Math.max(controller[3], controller[7]);
        controlPoints[0][0] = new PointF(left, top);
        controlPoints[0][1] = new PointF(left, bottom);
        controlPoints[1][0] = new PointF(right, top);
        controlPoints[1][1] = new PointF(right, bottom);

        return controlPoints;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MeshData.class != o.getClass()) return false;
        MeshData meshData = (MeshData) o;
        return originWidth == meshData.originWidth
                && originHeight == meshData.originHeight
                && meshWidth == meshData.meshWidth
                && meshHeight == meshData.meshHeight
                && Arrays.equals(verts, meshData.verts)
                && Arrays.equals(controllers, meshData.controllers)
                && Objects.equals(transform, meshData.transform);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(originWidth, originHeight, meshWidth, meshHeight, transform);
        result = 31 * result + Arrays.hashCode(verts);
        result = 31 * result + Arrays.hashCode(controllers);
        return result;
    }
}
