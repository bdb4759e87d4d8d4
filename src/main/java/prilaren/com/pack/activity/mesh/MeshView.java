/*
 * An editable Bezier-style warp for one bitmap. A gridSize by gridSize array of control points is
 * sampled through PointInterpolator into meshCols by meshRows vertices, which drawBitmapMesh uses
 * to deform the image, while SplinePath draws curves through each row and column of control
 * points. Geometry is kept in local coordinates; viewMatrix places the image and the user
 * transform (scale, rotation, translation) is added to form displayMatrix, whose inverse maps
 * touches back. loadImage must run first: it sets the image size, rebuilds the points after layout
 * and sets ready, which gates drawing. A touch picks a handle, a control point or the whole mesh,
 * and each release hands the listener the mesh as MeshData.
 */
package prilaren.com.pack.activity.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.callback.Action;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.GeometryUtils.FloatRect;
import prilaren.com.pack.utils.ScreenUtils;

/**
 * Bezier mesh 编辑视图
 */
public class MeshView extends View {
    /**
     * onTargetMoved fires on each touch down and move with the target type, and with a null
     * position from rotateBy, scaleBy and translateBy; onMeshChanged fires on each touch up.
     */
    public interface MeshListener {
        void onTargetMoved(PointF screenPos, int type);
        void onMeshChanged(MeshData data);
    }

    private MeshListener listener;
    /**
     * Decoded once when the class initialises, from the application context, and shared by all
     * instances.
     */
    private static final Bitmap rotateIcon = BitmapFactory.decodeResource(App.appContext.getResources(), R.drawable.edit_image_btn_rotate);
    private static final Bitmap moveIcon = BitmapFactory.decodeResource(App.appContext.getResources(), R.drawable.edit_image_btn_move);
    private static final float handleGap = ScreenUtils.dpToPxFloat(8);
    private static final float handleSize = ScreenUtils.dpToPxFloat(29);
    /**
     * Static, so shared by all instances; onDraw rewrites them on each frame in local coordinates,
     * and hitTest reads whatever the last draw left.
     */
    private static final RectF rotateRect = new RectF(0, 0, handleSize, handleSize);
    private static final RectF moveRect = new RectF(0, 0, handleSize, handleSize);
    private static final int pointRadius = ScreenUtils.dpToPx(7.5f);
    private static final int lineWidth = ScreenUtils.dpToPx(1.5f);
    private static final int lineOffset = ScreenUtils.dpToPx(0.5f);

    private Bitmap bitmap;
    private int imageWidth, imageHeight;
    /**
     * Bezier 点数
     */
    private int gridSize = 4;
    /**
     * Top-left of the rectangle fitRatio gives for the image size, and the step between
     * neighbouring control points inside it.
     */
    private float originX, originY;
    private float cellWidth, cellHeight;

    // 控制点
    private PointF[][] controlPoints;
    // 绘制点
    private PointF[][] gridPoints;

    // 数据采样数
    private int meshCols = 100;
    /**
     * Sample counts per axis, each at least 2. gridPoints is indexed [row][col], and meshVertices
     * holds the same points row by row as interleaved x,y pairs.
     */
    private int meshRows = 100;
    // 数据点
    private float[] meshVertices;
    private SplinePath pathBuilder;
    /**
     * False until the setup posted by loadImage has finished; onDraw draws nothing before then.
     */
    private boolean ready;

    /**
     * downTarget keeps the anchor from touch down for move and rotate deltas. currentTarget is not
     * cleared on touch up, so rotateBy, scaleBy and translateBy keep acting on the last target.
     */
    private TouchTarget downTarget, currentTarget;

    private final Paint strokePaint = new Paint();
    private final Paint shadowPaint = new Paint();
    private final Paint iconPaint = new Paint();
    private final Path path = new Path();

    // 矩阵
    private final Matrix viewMatrix = new Matrix();
    /**
     * viewMatrix places the image in the view, transformMatrix holds the user transform,
     * displayMatrix combines them and inverseMatrix undoes that for touch mapping; all start as
     * identity.
     */
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final Matrix transformMatrix = new Matrix();
    private final MeshTransform transform = new MeshTransform();
    /**
     * Snapshot taken on touch down, so move and rotate gestures are measured from the start of the
     * gesture instead of adding up.
     */
    private final MeshTransform savedTransform = new MeshTransform();

    private boolean showGridPoints;
    private boolean showImage;

    /**
     * Bounds of the sampled mesh, refreshed by rebuildMesh; it is the hit area for TARGET_ALL and
     * the place the handles are drawn against.
     */
    private FloatRect meshRect = new FloatRect();

    public MeshView(Context context) {
        super(context);
        // Allocates arrays for the default 100 by 100 samples and a 2 by 2 control grid before any
        // image size is set; loadImage rebuilds the grid later.
        setMeshSize(meshCols, meshRows);
        setGridSize(2, false);
    }

    /**
     * 两直线交点计算
     */
    private PointF lineIntersection(float x1, float y1, float x2, float y2,
                                    float x3, float y3, float x4, float y4) {
        // Each line is written as a·x + b·y = c, and Cramer's rule gives the crossing point.
        // Parallel lines make delta 0, and the float divisions then give infinite or NaN
        // coordinates.
        float a0 = y2 - y1;
        float b0 = x1 - x2;
        float c0 = a0 * x1 + b0 * y1;

        float a1 = y4 - y3;
        float b1 = x3 - x4;
        float c1 = a1 * x3 + b1 * y3;

        float delta = a0 * b1 - a1 * b0;
        return new PointF(
                (b1 * c0 - b0 * c1) / delta,
                (a0 * c1 - a1 * c0) / delta
        );
    }

    private PointF lineIntersectionPoints(PointF a, PointF b, PointF c, PointF d) {
        return lineIntersection(a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
    }

    /**
     * Reads values in the order getControlPointValues writes them, gx outer and gy inner, so it
     * needs at least gridSize*gridSize*2 entries.
     */
    private void applyControlPoints(float[] values) {
        int v = 0;
        for (int gx = 0; gx < gridSize; gx++) {
            for (int gy = 0; gy < gridSize; gy++) {
                controlPoints[gx][gy] = new PointF(values[v * 2], values[v * 2 + 1]);
                v++;
            }
        }
    }

    private void resetControlPoints() {
        for (int gx = 0; gx < controlPoints.length; gx++) {
            PointF[] row = controlPoints[gx];
            for (int gy = 0; gy < row.length; gy++) {
                // The first index steps along x and the second along y; e.g. size 4 on a 300-wide
                // rect gives x = originX + 0, 100, 200, 300.
                row[gy] = new PointF(originX + gx * cellWidth, originY + gy * cellHeight);
            }
        }
    }

    /**
     * The order settles overlaps: the two handles first, then the first control point within three
     * point radii, then anywhere inside meshRect; null means nothing was hit. pos is local and
     * screenPos becomes the anchor.
     */
    private TouchTarget hitTest(PointF pos, PointF screenPos) {
        if (rotateRect.contains(pos.x, pos.y)) {
            return new TouchTarget(TARGET_ROTATE_HANDLE, new PointF(pos.x, pos.y), new PointF(screenPos.x, screenPos.y));
        } else if (moveRect.contains(pos.x, pos.y)) {
            return new TouchTarget(TARGET_MOVE_HANDLE, new PointF(pos.x, pos.y), new PointF(screenPos.x, screenPos.y));
        }

        for (PointF[] row : controlPoints) {
            for (PointF it : row) {
                if (it != null) {
                    if (GeometryUtils.distance(pos.x, pos.y, it.x, it.y) < pointRadius * 3) {
                        // The control point object itself is passed, so writing to the target's
                        // point moves the control point.
                        return new TouchTarget(TARGET_CTRL_POINT, it, new PointF(screenPos.x, screenPos.y));
                    }
                }
            }
        }

        if (meshRect.contains(pos.x, pos.y)) {
            return new TouchTarget(TARGET_ALL, new PointF(pos.x, pos.y), new PointF(screenPos.x, screenPos.y));
        }
        return null;
    }

    private float angleBetween(PointF a, PointF b) {
        // Difference of the two vectors' polar angles in degrees, not normalised; e.g. from
        // (100,0) to (0,100) gives 90.
        double angleA = Math.atan2(a.y, a.x);
        double angleB = Math.atan2(b.y, b.x);
        return (float) Math.toDegrees(angleB - angleA);
    }

    /**
     * Samples the control grid at evenly spaced parameters from 0 to 1 inclusive; with 100
     * columns, col 99 gives px = 1. meshRect is then read from a fresh MeshData built from the new
     * vertices.
     */
    private void rebuildMesh() {
        int idx = 0;
        for (int row = 0; row < meshRows; row++) {
            float py = (float) row / (float) (meshRows - 1);
            for (int col = 0; col < meshCols; col++) {
                float px = (float) col / (float) (meshCols - 1);
                PointF it = PointInterpolator.interpolateGrid(controlPoints, px, py);
                gridPoints[row][col] = it;
                meshVertices[idx * 2] = it.x;
                meshVertices[idx * 2 + 1] = it.y;
                idx++;
            }
        }
        meshRect = getMeshData().getMeshRect();
    }

    private void updateMatrix(boolean invalidate) {
        // 拼接矩阵
        transformMatrix.reset();
        // Scale and rotation both turn about (translateX, translateY), which loadImage sets to the
        // view centre. pivotX and pivotY then act as a plain translation.
        transformMatrix.postScale(transform.scaleX, transform.scaleY, transform.translateX, transform.translateY);
        transformMatrix.postRotate(transform.rotation, transform.translateX, transform.translateY);
        transformMatrix.postTranslate(transform.pivotX, transform.pivotY);

        // 显示矩阵和逆矩阵
        displayMatrix.set(viewMatrix);
        // postConcat applies viewMatrix first and the user transform after it.
        displayMatrix.postConcat(transformMatrix);
        displayMatrix.invert(inverseMatrix);

        if (invalidate) {
            invalidate();
        }
    }

    /**
     * 设置数据点数量
     */
    public void setMeshSize(int meshCols, int meshRows) {
        // Counts below 2 are ignored, since rebuildMesh divides by count - 1. The new arrays are
        // empty until the next rebuildMesh fills them.
        if (meshCols <= 1 || meshRows <= 1) {
            return;
        }
        this.meshCols = meshCols;
        this.meshRows = meshRows;
        meshVertices = new float[meshCols * meshRows * 2];
        gridPoints = new PointF[meshRows][meshCols];
    }

    /**
     * 设置曲线拟合点数量
     *
     * @param size 曲线点数
     */
    public void setGridSize(int size, boolean keepPoints) {
        if (size <= 1) {
            return;
        }
        FloatRect rect = GeometryUtils.fitRatio(imageWidth, imageHeight, 1f);
        originX = rect.x;
        originY = rect.y;
        cellWidth = rect.width / (size - 1);
        cellHeight = rect.height / (size - 1);

        // With keepPoints, going from 4 to 2 keeps the four corners, going from 2 to 4 subdivides,
        // and any other pair keeps the current array as it is.
        if (keepPoints && controlPoints != null) {
            PointF[][] newPoints = new PointF[size][size];
            if (gridSize == 4 && size == 2) {
                // 简化点
                newPoints[0][0] = controlPoints[0][0];
                newPoints[0][1] = controlPoints[0][3];
                newPoints[1][0] = controlPoints[3][0];
                newPoints[1][1] = controlPoints[3][3];
            } else if (gridSize == 2 && size == 4) {
                // 细化点
                PointF p00 = controlPoints[0][0];
                PointF p01 = controlPoints[0][1];
                PointF p10 = controlPoints[1][0];
                PointF p11 = controlPoints[1][1];
                // 外圈点
                newPoints[0][0] = p00;
                // Edge points sit one and two thirds of the way between corners.
                newPoints[0][1] = new PointF(p00.x + (p01.x - p00.x) / 3, p00.y + (p01.y - p00.y) / 3);
                newPoints[0][2] = new PointF(p00.x + (p01.x - p00.x) * 2 / 3, p00.y + (p01.y - p00.y) * 2 / 3);
                newPoints[0][3] = p01;
                newPoints[3][0] = p10;
                newPoints[3][1] = new PointF(p10.x + (p11.x - p10.x) / 3, p10.y + (p11.y - p10.y) / 3);
                newPoints[3][2] = new PointF(p10.x + (p11.x - p10.x) * 2 / 3, p10.y + (p11.y - p10.y) * 2 / 3);
                newPoints[3][3] = p11;
                // 内圈点
                newPoints[1][0] = new PointF(p00.x + (p10.x - p00.x) / 3, p00.y + (p10.y - p00.y) / 3);
                newPoints[1][3] = new PointF(p01.x + (p11.x - p01.x) / 3, p01.y + (p11.y - p01.y) / 3);
                // Inner points are where the lines joining matching edge thirds cross, so a square
                // is split into an even 3 by 3 lattice.
                newPoints[1][1] = lineIntersectionPoints(newPoints[1][0], newPoints[1][3], newPoints[0][1], newPoints[3][1]);
                newPoints[1][2] = lineIntersectionPoints(newPoints[1][0], newPoints[1][3], newPoints[0][2], newPoints[3][2]);
                newPoints[2][0] = new PointF(p00.x + (p10.x - p00.x) * 2 / 3, p00.y + (p10.y - p00.y) * 2 / 3);
                newPoints[2][3] = new PointF(p01.x + (p11.x - p01.x) * 2 / 3, p01.y + (p11.y - p01.y) * 2 / 3);
                newPoints[2][1] = lineIntersectionPoints(newPoints[2][0], newPoints[2][3], newPoints[0][1], newPoints[3][1]);
                newPoints[2][2] = lineIntersectionPoints(newPoints[2][0], newPoints[2][3], newPoints[0][2], newPoints[3][2]);
            } else {
                newPoints = controlPoints;
            }
            controlPoints = newPoints;
        } else {
            controlPoints = new PointF[size][size];
            resetControlPoints();
        }
        // Updated only after the branches, because they test the old value.
        gridSize = size;
        pathBuilder = new SplinePath(size);
        rebuildMesh();
        invalidate();
    }

    /**
     * Moves the control points back onto the regular grid from the last setGridSize and keeps the
     * user transform.
     */
    public void reset() {
        resetControlPoints();
        rebuildMesh();
        invalidate();
    }

    /**
     * 加载Bezier参数
     */
    public void loadMeshData(MeshData data) {
        // The control values in data must fit the current gridSize. Without a stored transform the
        // view falls back to no translation, half scale and no rotation; each setter rebuilds the
        // matrices and one invalidate follows.
        applyControlPoints(data.controllers);
        rebuildMesh();
        if (data.transform != null) {
            setTranslation(data.transform.pivotX, data.transform.pivotY, false);
            setScale(data.transform.scaleX, data.transform.scaleY, false);
            setRotation(data.transform.rotation, false);
        } else {
            setTranslation(0, 0, false);
            setScale(0.5f, 0.5f, false);
            setRotation(0, false);
        }
        invalidate();
    }

    public boolean hasTargetAt(PointF screenPos) {
        PointF pos = mapToLocal(screenPos);
        return hitTest(pos, screenPos) != null;
    }

    public PointF mapToLocal(PointF screenPos) {
        float[] pos = new float[]{screenPos.x, screenPos.y};
        inverseMatrix.mapPoints(pos);
        return new PointF(pos[0], pos[1]);
    }

    /**
     * Each setter stores one part of the transform and rebuilds all the matrices; pass false to
     * batch several changes before a single invalidate.
     */
    public void setRotation(float r, boolean invalidate) {
        transform.rotation = r;
        updateMatrix(invalidate);
    }

    public void setScale(float sx, float sy, boolean invalidate) {
        transform.scaleX = sx;
        transform.scaleY = sy;
        updateMatrix(invalidate);
    }

    public void setTranslation(float tx, float ty, boolean invalidate) {
        transform.pivotX = tx;
        transform.pivotY = ty;
        updateMatrix(invalidate);
    }

    /**
     * 获取Bezier点
     *
     * @return 控制点
     */
    public float[] getControlPointValues() {
        // Flattened with gx outer as x,y pairs, so a 4 by 4 grid gives 32 floats.
        float[] values = new float[gridSize * gridSize * 2];
        int v = 0;
        for (int gx = 0; gx < gridSize; gx++) {
            for (int gy = 0; gy < gridSize; gy++) {
                PointF it = controlPoints[gx][gy];
                values[v * 2] = it.x;
                values[v * 2 + 1] = it.y;
                v++;
            }
        }
        return values;
    }

    public int getGridSize() {
        return gridSize;
    }

    public MeshData getMeshData() {
        // MeshData gets the cell counts (samples - 1), a clone of the vertex array so later edits
        // leave it unchanged, and the control values.
        MeshData data = new MeshData(
                imageWidth,
                imageHeight,
                meshCols - 1,
                meshRows - 1,
                meshVertices.clone(),
                getControlPointValues()
        );
        // The user transform is handed to MeshData only when it is not identity.
        if (!transformMatrix.isIdentity()) {
            data.transform(transformMatrix, transform);
        }
        return data;
    }

    /**
     * 加载图片
     *
     * @param filePath 文件路径
     */
    public void loadImage(String filePath, int fileFrom, float x, float y, float w, float h, float r, Action callback) {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(lineWidth);

        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xff888888);
        shadowPaint.setStrokeWidth(lineWidth + lineOffset);
        shadowPaint.setStyle(Paint.Style.STROKE);
        // A blur radius equal to the shadow's stroke width gives the curves a soft grey edge.
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowPaint.getStrokeWidth(), BlurMaskFilter.Blur.NORMAL));

        iconPaint.setAntiAlias(true);
        // Stored at once so setGridSize in the posted block lays the grid out for this image; x,
        // y, w, h and r place the image in view coordinates.
        imageWidth = (int) w;
        imageHeight = (int) h;

        // Posted so getWidth and getHeight are known: the view centre becomes the scale and
        // rotation centre, and the scale starts at 0.5.
        post(() -> {
            transform.translateX = getWidth() / 2f;
            transform.translateY = getHeight() / 2f;
            transform.scaleX = 0.5f;
            transform.scaleY = 0.5f;
            bitmap = BitmapUtil.decodeSampledWithMode(filePath, fileFrom, (int) w, (int) h);
            // Rebuilds the control points and mesh for the new image size and drops any earlier
            // points.
            setGridSize(gridSize, false);

            viewMatrix.reset();
            // Moves the image origin to (x,y), then rotates r degrees about the image centre.
            viewMatrix.postTranslate(x, y);
            viewMatrix.postRotate(r, x + w / 2, y + h / 2);
            setScale(transform.scaleX, transform.scaleY, true);

            ready = true;
            if (callback != null) {
                callback.execute();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready) {
            return;
        }
        canvas.save();
        canvas.concat(displayMatrix);
        // Dividing by the scale keeps the strokes' screen width after the canvas scaling; e.g. 3
        // px at scale 0.5 becomes 6 local units.
        strokePaint.setStrokeWidth(lineWidth / transform.scaleX);
        shadowPaint.setStrokeWidth((lineWidth + lineOffset) / transform.scaleX);

        // 绘制图片
        if (showImage) {
            // With meshCols-1 by meshRows-1 cells, drawBitmapMesh reads meshCols*meshRows vertex
            // pairs from meshVertices and uses no colours.
            canvas.drawBitmapMesh(
                    bitmap,
                    meshCols - 1,
                    meshRows - 1,
                    meshVertices,
                    0,
                    null,
                    0,
                    null
            );
        }

        strokePaint.setStyle(Paint.Style.STROKE);

        // 绘制数据点
        if (showGridPoints) {
            strokePaint.setColor(0xff0000ff);
            for (int x = 0; x < meshCols; x++) {
                for (int y = 0; y < meshRows; y++) {
                    // gridPoints is indexed [row][col], hence [y][x] here.
                    PointF it = gridPoints[y][x];
                    canvas.drawPoint(it.x, it.y, strokePaint);
                }
            }
            strokePaint.setColor(0xffffffff);
        }

        // 绘制曲线
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                PointF it = controlPoints[row][col];
                pathBuilder.setKnot(col, it.x, it.y);
            }
            pathBuilder.appendToPath(path);
            canvas.drawPath(path, shadowPaint);
            canvas.drawPath(path, strokePaint);
        }
        for (int col = 0; col < gridSize; col++) {
            for (int row = 0; row < gridSize; row++) {
                PointF it = controlPoints[row][col];
                pathBuilder.setKnot(row, it.x, it.y);
            }
            pathBuilder.appendToPath(path);
            canvas.drawPath(path, shadowPaint);
            canvas.drawPath(path, strokePaint);
        }

        // 绘制控制点
        strokePaint.setStyle(Paint.Style.FILL);
        for (PointF[] pts : controlPoints) {
            for (PointF it : pts) {
                if (it != null) {
                    canvas.drawCircle(it.x, it.y, (pointRadius + lineOffset / 2f) / transform.scaleX, shadowPaint);
                    canvas.drawCircle(it.x, it.y, pointRadius / transform.scaleX, strokePaint);
                }
            }
        }

        // 绘制操作手柄
        float gap = handleGap / transform.scaleX;
        float size = handleSize / transform.scaleX;
        float centerX = meshRect.x + meshRect.width / 2;
        float topY = meshRect.y - gap - size;
        float left = centerX - gap - size;
        rotateRect.set(left, topY, left + size, topY + size);
        canvas.drawBitmap(rotateIcon, null, rotateRect, iconPaint);
        left = centerX + gap;
        moveRect.set(left, topY, left + size, topY + size);
        canvas.drawBitmap(moveIcon, null, moveRect, iconPaint);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view keeps receiving the gesture; other actions are
        // passed over.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(new PointF(event.getX(), event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(new PointF(event.getX(), event.getY()));
                break;
        }
        return true;
    }

    /**
     * Acts only when the last touch down landed inside the mesh (TARGET_ALL); the listener then
     * gets a null position.
     */
    public void rotateBy(float dr) {
        if (currentTarget != null) {
            if (currentTarget.type == TARGET_ALL) {
                setRotation(transform.rotation + dr, true);
                if (listener != null) {
                    listener.onTargetMoved(null, currentTarget.type);
                }
            }
        }
    }

    public void scaleBy(float ds) {
        // NaN deltas are dropped; the same ds is added to both axes.
        if (Float.isNaN(ds)) {
            return;
        }
        if (currentTarget != null) {
            if (currentTarget.type == TARGET_ALL) {
                setScale(transform.scaleX + ds, transform.scaleY + ds, true);
                if (listener != null) {
                    listener.onTargetMoved(null, currentTarget.type);
                }
            }
        }
    }

    public void onTouchDown(PointF pos) {
        PointF localPos = mapToLocal(pos);
        downTarget = currentTarget = hitTest(localPos, pos);
        // The snapshot makes the moves that follow relative to this touch.
        savedTransform.copyFrom(transform);
        if (currentTarget != null) {
            // For a control point this snaps it under the finger at once; for the other targets
            // point is a copy and only tracks the touch.
            currentTarget.point.x = localPos.x;
            currentTarget.point.y = localPos.y;

            if (listener != null) {
                listener.onTargetMoved(pos, currentTarget.type);
            }
            invalidate();
        }
    }

    public void onTouchMove(PointF pos) {
        PointF localPos = mapToLocal(pos);
        if (currentTarget != null) {
            currentTarget.point.x = localPos.x;
            currentTarget.point.y = localPos.y;

            switch (currentTarget.type) {
                case TARGET_CTRL_POINT:
                    rebuildMesh();
                    break;
                case TARGET_MOVE_HANDLE:
                case TARGET_ALL:
                    // The screen offset from the down position is added to the saved translation;
                    // e.g. down at (100,200) and now at (130,180) adds (30,-20).
                    float dx = pos.x - downTarget.anchor.x;
                    float dy = pos.y - downTarget.anchor.y;
                    setTranslation(savedTransform.pivotX + dx, savedTransform.pivotY + dy, false);
                    break;
                case TARGET_ROTATE_HANDLE:
                    // Angle swept around the view centre, not the mesh centre, from the down
                    // position to the finger, added to the saved rotation.
                    PointF center = new PointF(getWidth() / 2f, getHeight() / 2f);
                    PointF va = new PointF(center.x - downTarget.anchor.x, center.y - downTarget.anchor.y);
                    PointF vb = new PointF(center.x - pos.x, center.y - pos.y);
                    float angle = angleBetween(va, vb);
                    setRotation(savedTransform.rotation + angle, false);
                    break;
            }

            if (listener != null) {
                listener.onTargetMoved(pos, currentTarget.type);
            }
            invalidate();
        }
    }

    public void onTouchUp(@Nullable PointF pos) {
        if (listener != null) {
            // The whole mesh is reported on every release, whatever was touched, even when nothing
            // was hit.
            listener.onMeshChanged(getMeshData());
        }
    }

    /**
     * Like rotateBy and scaleBy, it applies only to a TARGET_ALL touch and moves by the given
     * delta from the current translation.
     */
    public void translateBy(float dx, float dy) {
        if (currentTarget != null) {
            if (currentTarget.type == TARGET_ALL) {
                setTranslation(transform.pivotX + dx, transform.pivotY + dy, true);
                if (listener != null) {
                    listener.onTargetMoved(null, currentTarget.type);
                }
            }
        }
    }

    public void recycleImage() {
        // Releases the bitmap decoded in loadImage through BitmapUtil.
        BitmapUtil.recycleSafely(bitmap);
    }

    public void setListener(MeshListener listener) {
        this.listener = listener;
    }

    /**
     * Target types returned by hitTest.
     */
    private static final int TARGET_CTRL_POINT = 1;
    private static final int TARGET_ROTATE_HANDLE = 2;
    private static final int TARGET_MOVE_HANDLE = 3;
    private static final int TARGET_ALL = 4;

    /**
     * point is the local position that follows the finger; anchor is the screen position at touch
     * down, used for move and rotate deltas.
     */
    private static class TouchTarget {

        private final int type;
        private final PointF point;
        private final PointF anchor;

        public TouchTarget(int type, PointF point, PointF anchor) {
            this.type = type;
            this.point = point;
            this.anchor = anchor;
        }
    }
}
