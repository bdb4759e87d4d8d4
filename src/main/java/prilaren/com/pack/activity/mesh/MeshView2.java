/*
 * A view that warps a decoded bitmap through a draggable gridSize×gridSize lattice of control
 * knots. setImage sizes the mesh buffers and paints at once. It then posts the decoding, the knot
 * layout and the placement matrix, which translates and then rotates about the target centre.
 * onDraw samples the knots at meshCols×meshRows normalised positions through PointInterpolator,
 * passes the vertices to drawBitmapMesh, and draws dashed spline lines through every knot row and
 * column with SplinePath. A touch is clamped to the view, mapped back into bitmap space and moves
 * the first knot found within the touch radius.
 */
package prilaren.com.pack.activity.mesh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;

public class MeshView2 extends View {

    private static final float STROKE_WIDTH = ScreenUtils.dpToPxFloat(1);
    private static final float TOUCH_RADIUS = ScreenUtils.dpToPxFloat(20);

    /**
     * Knots per side. With gridSize 4 and a bitmap 300 px wide, cellWidth is 300/3 = 100, so the
     * knots sit at x = 0, 100, 200 and 300.
     */
    private int gridSize = 4;
    /**
     * The first index steps along x and the second along y (see initPoints), even though the loops
     * call them row and col.
     */
    private PointF[][] knots;
    private float cellWidth;
    private float cellHeight;

    private SplinePath outline;
    private final Paint gridPaint = new Paint();
    private final Path outlinePath = new Path();

    private Bitmap bitmap;
    /**
     * These are vertex counts; drawBitmapMesh receives one less each, which is the number of
     * cells.
     */
    private int meshCols = 100;
    private int meshRows = 100;
    /**
     * Interleaved x,y pairs in row-major order, meshCols*meshRows*2 floats, refilled on every
     * draw.
     */
    private float[] meshVertices;
    private PointF[][] meshPoints;
    private final Paint meshPaint = new Paint();

    /**
     * matrix maps bitmap coordinates to view coordinates; inverseMatrix maps touches back and must
     * be recomputed whenever matrix changes.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    /**
     * The knot held by the current gesture. It is mutated in place, so onDraw sees the move
     * directly.
     */
    private PointF dragPoint;
    private boolean showPoints;

    public MeshView2(Context context) {
        super(context);
    }

    private void initPoints() {
        for (int row = 0; row < knots.length; row++) {
            PointF[] points = knots[row];
            for (int col = 0; col < points.length; col++) {
                points[col] = new PointF(row * cellWidth, col * cellHeight);
            }
        }
    }

    /**
     * Uses a square hit box of ±TOUCH_RADIUS and returns the first match in scan order, not the
     * closest one. Returns null until the posted setup has built the knots.
     */
    private PointF findPointNear(float x, float y) {
        if (knots == null) {
            return null;
        }
        for (PointF[] points : knots) {
            for (PointF p : points) {
                if (p == null) {
                    continue;
                }
                if (Math.abs(x - p.x) < TOUCH_RADIUS && Math.abs(y - p.y) < TOUCH_RADIUS) {
                    return p;
                }
            }
        }
        return null;
    }

    public MeshData getMeshData() {
        // Requires a decoded bitmap. It passes cell counts and the vertex array as filled by the
        // most recent onDraw.
        return new MeshData(bitmap.getWidth(), bitmap.getHeight(), meshCols - 1, meshRows - 1, meshVertices);
    }

    public void setImage(String path, int sampleMode, float x, float y, float w, float h, float rotation) {
        // Reallocates the vertex buffers for the current mesh size before any draw can use them.
        setMeshSize(meshCols, meshRows);

        meshPaint.setAntiAlias(true);
        meshPaint.setStrokeWidth(STROKE_WIDTH);

        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.BLACK);
        gridPaint.setStrokeWidth(STROKE_WIDTH);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));

        post(() -> {
            bitmap = BitmapUtil.decodeSampledWithMode(path, sampleMode, (int)w, (int)h);
            // 控制点
            setGridSize(gridSize);
            // 矩阵
            matrix.reset();
            // The matrix has no scale, so the bitmap is drawn at its decoded pixel size. The
            // rotation centre comes from the target rectangle: x=50, y=80, w=200, h=100 rotates
            // about (150, 130).
            matrix.postTranslate(x, y);
            matrix.postRotate(rotation, x + w / 2f, y + h / 2f);
            // Done after both post operations so touch mapping matches what is drawn.
            matrix.invert(inverseMatrix);
            invalidate();
        });
    }

    public boolean isShowPoints() {
        return showPoints;
    }

    public void setMeshSize(int meshCols, int meshRows) {
        // Sizes of 1 or less are ignored, because onDraw divides by meshCols-1 and meshRows-1.
        if (meshCols > 1 && meshRows > 1) {
            this.meshCols = meshCols;
            this.meshRows = meshRows;
            this.meshVertices = new float[meshCols * meshRows * 2];
            meshPoints = new PointF[meshRows][meshCols];
        }
    }

    public void setGridSize(int gridSize) {
        // Values of 1 or less are ignored: cellWidth divides by gridSize-1 and SplinePath needs
        // two knots.
        if (gridSize <= 1) {
            return;
        }

        this.gridSize = gridSize;
        // Without a bitmap only the size is stored; the posted runnable in setImage rebuilds the
        // knots later. Rebuilding discards any dragged positions.
        if (bitmap != null) {
            cellWidth = bitmap.getWidth() / (float) (gridSize - 1);
            cellHeight = bitmap.getHeight() / (float) (gridSize - 1);
            knots = new PointF[gridSize][gridSize];
            initPoints();
            outline = new SplinePath(gridSize);
        }
    }

    public void setShowPoints(boolean showPoints) {
        this.showPoints = showPoints;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After recycling, the field is cleared so onDraw returns early instead of drawing a
        // recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }

        canvas.save();
        canvas.concat(matrix);
        // 插值
        for (int i = 0; i < meshRows; i++) {
            // Normalised from 0 to 1 inclusive; with 100 rows the step is 1/99.
            float y = i / (float)(meshRows - 1);
            for (int j = 0; j < meshCols; j++) {
                float x = j / (float)(meshCols - 1);
                // Repeated interpolation over the knots evaluates a Bézier surface, so only the
                // corner knots lie on the warped image. This costs meshRows*meshCols evaluations
                // on every frame.
                meshPoints[i][j] = PointInterpolator.interpolateGrid(knots, x, y);
            }
        }

        // 网格顶点
        int vertexIndex = 0;
        for (int i = 0; i < meshRows; i++) {
            for (int j = 0; j < meshCols; j++) {
                PointF mp = meshPoints[i][j];
                meshVertices[vertexIndex++] = mp.x;
                meshVertices[vertexIndex++] = mp.y;
            }
        }
        // Vertices are in bitmap space because the canvas already has matrix concatenated; null
        // means no per-vertex colours.
        canvas.drawBitmapMesh(bitmap, meshCols - 1, meshRows - 1, meshVertices, 0, null, 0, meshPaint);

        if (showPoints) {
            meshPaint.setColor(Color.BLUE);
            //画网格点
            for (int j = 0; j < meshCols; j++) {
                for (int i = 0; i < meshRows; i++) {
                    PointF mp = meshPoints[i][j];
                    canvas.drawPoint(mp.x, mp.y, meshPaint);
                }
            }
        }

        // Each pass loads one line of knots along the second index into the shared spline.
        // appendToPath resets outlinePath, so a single Path is reused for every line.
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                PointF p = knots[i][j];
                outline.setKnot(j, p.x, p.y);
            }
            outline.appendToPath(outlinePath);
            canvas.drawPath(outlinePath, gridPaint);
        }
        // The same drawing transposed, giving lines along the first index.
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                PointF p = knots[j][i];
                outline.setKnot(j, p.x, p.y);
            }
            outline.appendToPath(outlinePath);
            canvas.drawPath(outlinePath, gridPaint);
        }

        meshPaint.setColor(Color.RED);
        for (PointF[] points : knots) {
            for (PointF p : points) {
                if (p == null) {
                    continue;
                }
                canvas.drawCircle(p.x, p.y, TOUCH_RADIUS / 4, meshPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping to the view bounds happens before the inverse mapping, so a knot cannot be
        // dragged to a point outside the view.
        float x = Math.min(Math.max(0, event.getX()), getWidth());
        float y = Math.min(Math.max(0, event.getY()), getHeight());
        float[] point = new float[]{x, y};
        inverseMatrix.mapPoints(point);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here, so a grabbed knot jumps to the finger on the down event
                // itself.
                dragPoint = findPointNear(point[0], point[1]);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragPoint != null) {
                    dragPoint.x = point[0];
                    dragPoint.y = point[1];
                    invalidate();
                }
            default:
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

}
