/*
 * Implements a two-layer drawing surface that stamps brush images along a touch path, erases with
 * a DST_IN path, and keeps undo/redo history. layerBitmap holds committed content: the transformed
 * source image plus finished strokes. displayBitmap is what onDraw shows. A gesture runs
 * startStroke, then continueStroke for each move, then endStroke, which records the stroke on
 * undoStack and copies the display layer into the image layer. undo, redo and collapseBrushStrokes
 * change the history lists and call redraw, which rebuilds both layers from the source image and
 * replays every recorded stroke in order.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;

/**
 * 绘制
 */
public class BrushView extends View {

    //绘制监听器
    public interface DrawListener {
        /**
         * Called with false when a stroke starts, and with true when a stroke ends or is
         * abandoned.
         */
        void onDrawingChanged(boolean isDrawing);

        /**
         * Called after a commit, undo, redo, clear or collapse changes the history lists.
         */
        void onHistoryChanged();
    }

    //模式：画笔，橡皮擦
    public enum Mode {
        /**
         * ERASER draws the path with a DST_IN paint, which lowers the alpha of existing pixels
         * instead of painting colour.
         */
        BRUSH, ERASER
    }

    /**
     * Set by startStroke and cleared when the stroke ends; it is only reported back through
     * isDrawingNow.
     */
    private boolean isDrawing;
    //刷子
    @Nullable
    private Brush brush;
    //画图回调
    private BrushView.DrawListener listener;

    //原图片 和 原矩阵
    private Bitmap sourceBitmap;
    /**
     * Kept with sourceBitmap so that redraw can paint the image again after history changes.
     */
    private Matrix sourceMatrix;
    //图片图层，显示图层
    private Bitmap layerBitmap;
    /**
     * Committed layer: the source image and finished strokes. It is replaced wholesale by a copy
     * of the display layer whenever a stroke ends or redraw runs.
     */
    private Canvas layerCanvas;
    /**
     * Working layer shown by onDraw. Brush stamps go straight onto it, and each eraser move
     * rebuilds it from the committed layer.
     */
    private Bitmap displayBitmap;
    private Canvas displayCanvas;

    //铅笔
    private Paint paint;
    /**
     * Smoothed path of the current gesture, created on the first touch and reset when the stroke
     * ends or is cancelled.
     */
    private Path path;
    //路径采样
    private PathMeasure pathMeasure;
    /**
     * Previous touch position. continueStroke uses it as the control point of the next quadratic
     * segment.
     */
    private float lastX, lastY;
    /**
     * Arc length along the path at which the last stamp was placed; the sampling loop in
     * continueStroke advances it.
     */
    private float distance;
    //brush笔触尺寸
    private int stampSize;
    //当前笔迹 stroke
    private BrushStroke currentStroke;
    //撤销和重做
    private List<Stroke> undoStack, redoStack;
    //画布是否有内容（图片或笔迹）
    private boolean hasContent;

    //画笔起点位置
    private PointF touchPoint = new PointF();
    //画笔间距
    private float stampSpacing;
    //采样结果（用于复用对象引用，而不是new一个新的）
    private float[] samplePosition = new float[2];
    private float[] sampleTangent = new float[2];
    //当前笔刷图像索引 默认笔触是一个个图片的情况
    private int imageIndex;

    //画笔尺寸
    private int brushProgress = 20;
    /**
     * Widths start as literals; after that, setBrushSize and setEraserSize derive them from a
     * progress value through widthFor.
     */
    private int brushWidth = 25;
    //橡皮擦尺寸
    private int eraserProgress = 20;
    private int eraserWidth = 25;
    //画笔不透明度，默认不透明 255
    private int brushAlpha = 255;
    //橡皮擦不透明度，默认透明
    private int eraserAlpha = 0;
    //默认是画笔模式
    private Mode mode = Mode.BRUSH;
    //默认缩放比例，当画布缩放的时候，影响画笔和橡皮擦大小
    private float scale = 1f;
    //画笔与橡皮擦的xfermode
    private Xfermode normalXfermode;
    /**
     * DST_IN keeps the destination multiplied by the source alpha. With the paint alpha at 0 the
     * path clears fully, and with 200 about 78% of the alpha is kept.
     */
    private Xfermode dstInXfermode;

    /**
     * No layers exist after construction; they come from setImage, setLayerSize, or the first
     * eraser move or redraw.
     */
    public BrushView(Context context) {
        super(context);
        initPaint();
    }

    //初始化画笔
    private void initPaint() {
        // Only the paint's alpha and stroke settings affect the output: stamps are bitmaps drawn
        // with this paint, and DST_IN ignores colour.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        //线宽
        paint.setStrokeWidth(brushWidth);
        //画笔颜色
        paint.setColor(Color.WHITE);
        // A null xfermode means the default source-over compositing for the brush.
        normalXfermode = null;
        dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(normalXfermode);
        //绘制笔触大小及点间隔距离（与画笔大小正相关）
        stampSize = getStampSize();
        // Both values come from the default brushProgress of 20 until setBrushSize changes it.
        stampSpacing = getStampSpacing();
    }

    //按视图尺寸创建图片图层和显示图层
    private void createLayers() {
        // Uses the view's current size, so it must only run after layout, because
        // Bitmap.createBitmap rejects a zero width or height.
        layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        displayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        displayCanvas = new Canvas(displayBitmap);
    }

    /**
     * Resets the cycle. addImageStamp increments before reading, so with several images the first
     * stamp uses index 1.
     */
    public void setBrush(Brush brush) {
        this.brush = brush;
        this.imageIndex = 0;
    }

    public void setListener(BrushView.DrawListener listener) {
        this.listener = listener;
    }

    /**
     * Read each time a stamp or eraser segment is produced; strokes already recorded keep the
     * scale they were made with.
     */
    public void setScale(float scale) {
        //画布变换
        this.scale = scale;
    }

    public void setDrawing(boolean drawing) {
        isDrawing = drawing;
    }

    /**
     * The paint width only changes while erasing; setMode applies eraserWidth when the mode
     * switches.
     */
    public void setEraserSize(int progress) {
        eraserProgress = progress;
        //设置橡皮擦尺寸
        this.eraserWidth = widthFor(progress);
        //当前为橡皮擦模式则设置，否则不必设置
        if (mode == Mode.ERASER) {
            paint.setStrokeWidth(eraserWidth);
        }
    }

    /**
     * 设置图片并将图片绘制到画布
     *
     * @param x      图片平移x
     * @param y      图片平移y
     * @param width  图片显示宽度
     * @param height 图片显示高度
     * @param angle  图片绕自身中心的旋转角度
     */
    public void setImage(Bitmap bitmap, float x, float y,
                         float width, float height,
                         float angle,
                         int canvasWidth, int canvasHeight) {
        // Nothing changes for a null image or a non-positive canvas size, so earlier layers and
        // history stay as they were.
        if (bitmap == null || canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        //绘制背景图片的 matrix变换
        sourceMatrix = new Matrix();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        //绕图片中心旋转，然后缩放、平移
        sourceMatrix.postRotate(angle, bitmapWidth / 2f, bitmapHeight / 2f);
        // The scale maps bitmap pixels to display size, after the rotation about the bitmap's own
        // centre. Example: a 200x100 bitmap shown at 400x200 is scaled by 2 on both axes.
        sourceMatrix.postScale(width / bitmapWidth, height / bitmapHeight);
        // The translation is applied last, so x and y place the scaled, rotated image in canvas
        // coordinates.
        sourceMatrix.postTranslate(x, y);
        //绘制到画布
        setImageWithMatrix(bitmap, sourceMatrix, canvasWidth, canvasHeight);
    }

    //使用给定的 matrix 设置图片
    public void setImageWithMatrix(Bitmap bitmap, Matrix matrix, int canvasWidth, int canvasHeight) {
        // Replaces both layers with new bitmaps of the canvas size and draws the image into them.
        // Strokes already on the layers are not replayed here; redraw does that afterwards.
        if (bitmap == null || canvasWidth <= 0 || canvasHeight <= 0) {
            return;
        }
        // Stored so that redraw can call this method again with the same image and transform.
        this.sourceBitmap = bitmap;
        this.sourceMatrix = matrix;
        //图片图层：原图（变换后）以及画笔绘制的结果
        layerBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        //将背景图片绘制到图层
        layerCanvas.drawBitmap(bitmap, matrix, null);
        //显示图层
        displayBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        displayCanvas = new Canvas(displayBitmap);
        //将图片图层绘制到显示图层
        displayCanvas.drawBitmap(layerBitmap, 0, 0, null);
        //算是一项笔迹
        hasContent = true;
    }

    //画笔模式
    public void setMode(Mode newMode) {
        // Reapplies paint settings only on a real change, so calling it again with the same mode
        // keeps any direct paint edits.
        if (newMode == mode) {
            return;
        }
        //画笔模式
        mode = newMode;
        //画笔与橡皮擦参数调整
        if (mode == Mode.BRUSH) {
            // Restores the brush's width and alpha, because the eraser branch overwrote them on
            // the shared paint.
            paint.setXfermode(normalXfermode);
            paint.setStrokeWidth(brushWidth);
            paint.setAlpha(brushAlpha);
        } else {
            // From here on the shared paint erases, and eraser strokes are recorded with a copy of
            // it.
            paint.setXfermode(dstInXfermode);
            paint.setStrokeWidth(eraserWidth);
            paint.setAlpha(eraserAlpha);
        }
    }

    //重新设置画布的宽高
    public void setLayerSize(int canvasWidth, int canvasHeight) {
        // Replaces both layers with blank bitmaps of the given size; whatever was drawn before is
        // gone until redraw replays history.
        layerBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        displayBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        displayCanvas = new Canvas(displayBitmap);
        // Marks content as present, so that later eraser strokes are drawn and committed.
        hasContent = true;
    }

    //设置透明度进度条值
    public void setBrushOpacity(int v) {
        //进度-透明度
        brushAlpha = brushAlphaFor(v);
        // The same slider sets both alphas in opposite directions. Only the one for the current
        // mode is pushed to the paint now.
        eraserAlpha = eraserAlphaFor(v);
        //根据绘图模式，设置不同的透明效果
        if (mode == Mode.BRUSH) {
            paint.setAlpha(brushAlpha);
        } else if (mode == Mode.ERASER) {
            paint.setAlpha(eraserAlpha);
        }
    }

    //画笔尺寸进度
    public void setBrushSize(int v) {
        // brushProgress must be updated before the two getters below, because both read it.
        this.brushProgress = v;
        //画笔在画布上的实际尺寸
        this.brushWidth = widthFor(v);
        //画笔元素尺寸：为原素材缩放
        this.stampSize = getStampSize();
        //画笔间距：与画笔尺寸正相关
        stampSpacing = getStampSpacing();
        //线宽
        if (mode == Mode.BRUSH) {
            paint.setStrokeWidth(brushWidth);
        }
    }

    //撤销操作
    public boolean undo() {
        // Pops the newest entry onto redoStack. Popping a HistoryGroup restores the full
        // pre-collapse list, so strokes removed by collapseBrushStrokes reappear.
        int historyCount = undoStack == null ? 0 : undoStack.size();
        if (historyCount > 0) {
            Stroke stroke = undoStack.remove(historyCount - 1);
            if (redoStack == null) {
                redoStack = new ArrayList<>();
            }
            //没有笔迹和原图时画布无内容
            if (historyCount == 1 && sourceBitmap == null
                    && !(stroke instanceof HistoryGroup && !((HistoryGroup) stroke).fullSnapshot.isEmpty())) {
                // The canvas counts as empty only when the last entry was removed, there is no
                // source image, and the entry was not a group that restores earlier strokes.
                hasContent = false;
            }
            //将被撤销的放入
            redoStack.add(stroke);
            if (stroke instanceof HistoryGroup) {
                // A copy is used, so later edits to undoStack leave the group's snapshot intact
                // for redo.
                this.undoStack = new ArrayList<>(((HistoryGroup) stroke).fullSnapshot);
            }
            // Rebuilds both layers from the source image and the remaining history, then notifies
            // the listener.
            redraw();
            if (listener != null) {
                listener.onHistoryChanged();
            }
            return true;
        }
        return false;
    }

    //是否可重做
    public boolean canRedo() {
        int redoCount = redoStack == null ? 0 : redoStack.size();
        return redoCount > 0;
    }

    //是否可撤销
    public boolean canUndo() {
        int historyCount = undoStack == null ? 0 : undoStack.size();
        return historyCount > 0;
    }

    //清理所有触笔，橡皮擦
    public void clear() {
        // Both history lists are emptied, so undo and redo return false until new strokes are
        // committed.
        if (undoStack != null) {
            undoStack.clear();
        }
        if (redoStack != null) {
            redoStack.clear();
        }
        hasContent = false;
        // sourceBitmap is kept, and only the committed and display layers are cleared.
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            // Both layers become fully transparent, including the drawn source image.
            displayBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (layerBitmap != null && !layerBitmap.isRecycled()) {
            //透明色 一次性清除所有画笔操作
            layerBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }


    //获取使用过的画笔列表（去重）
    public List<Brush> getBrushes() {
        // Lists the brushes of BrushStroke entries in history order. List.contains removes
        // duplicates, so Brush.equals decides which entries count as duplicates.
        List<Brush> brushList = new ArrayList<>();
        if (undoStack == null) {
            return brushList;
        }
        for (Stroke stroke : undoStack) {
            if (stroke instanceof BrushStroke) {
                BrushStroke brushStroke = (BrushStroke) stroke;
                if (brushStroke.brush != null && !brushList.contains(brushStroke.brush)) {
                    brushList.add(brushStroke.brush);
                }
            }
        }
        return brushList;
    }

    //获取使用过的非免费画笔（去重）
    public List<Brush> getNonFreeBrushes() {
        // Same walk as getBrushes, keeping only brushes whose isFree() is false.
        List<Brush> brushList = new ArrayList<>();
        if (undoStack == null) {
            return brushList;
        }
        //根据每次的笔刷 stroke
        for (Stroke stroke : undoStack) {
            if (stroke instanceof BrushStroke) {
                BrushStroke brushStroke = (BrushStroke) stroke;
                if (brushStroke.brush != null
                        && !brushStroke.brush.isFree()
                        && !brushList.contains(brushStroke.brush)) {
                    brushList.add(brushStroke.brush);
                }
            }
        }
        return brushList;
    }

    //获取下一张笔刷图片的缩放比例
    public float getImageScale() {
        // Predicts the scale the next stamp will get by using the same index step as
        // addImageStamp, without advancing imageIndex.
        if (brush == null) {
            return 1;
        }
        //获取下个图片的缩放尺寸
        int nextIndex = imageIndex + 1;
        // Wraps to 0 past the end of the list, as addImageStamp does.
        if (nextIndex >= this.brush.getImageBitmaps().size()) {
            nextIndex = 0;
        }
        //素材图片尺寸
        List<Bitmap> bitmapList = brush.getImageBitmaps();
        if (bitmapList != null && bitmapList.size() > nextIndex) {
            Bitmap comingSoonImage = bitmapList.get(nextIndex);
            // Example: a stamp size of 100 and a 200-px-wide next image give 0.5. Unlike the
            // stamps themselves, this value does not include the view scale.
            return 1f * getStampSize() / comingSoonImage.getWidth();
        }
        return 1;
    }


    //画笔透明度
    public int brushAlphaFor(int value) {
        // Maps 0..100 to 55..255. Example: 0 gives 55, 50 gives 155, 100 gives 255.
        return (int) (55 + 1f * value / 100 * 200);
    }

    public int getBrushAlpha() {
        return this.brushAlpha;
    }

    //橡皮擦透明度
    public int eraserAlphaFor(int value) {
        // Maps 0..100 to 200..0, so a higher value erases harder. Example: 0 gives 200 (mostly
        // kept), 50 gives 100, 100 gives 0 (fully cleared).
        return (int) ((100 - value) * 200 * 1f / 100);
    }

    //画笔在画布上的实际尺寸，值越大笔触越大
    public int widthFor(int vValue) {
        // Integer arithmetic: the product is divided by 100 with truncation. Example: if 50 dp is
        // 150 px, a value of 20 gives 5 + 3000 / 100 = 35.
        return 5 + (vValue * ScreenUtils.dpToPx(50) / 100);
    }

    //绘制的笔触元素尺寸 要元素图片缩放尺寸
    private int getStampSize() {
        // Depends only on brushProgress, not on brushWidth or scale; scale is applied per stamp in
        // addImageStamp.
        return (int) GeometryUtils.fromPercent(brushProgress, 50, 150);
    }

    //每个点之间的间隔（画笔越大，点间隔越大）
    private float getStampSpacing() {
        // Depends only on brushProgress; continueStroke multiplies it by scale when sampling.
        return GeometryUtils.fromPercent(brushProgress, 80, 180);
    }

    //表面视图
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing before any layer exists or after release has recycled the display layer.
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            // 绘制当前图层
            canvas.drawBitmap(displayBitmap, 0, 0, null);
        }
    }

    //事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Masking drops the pointer index bits, so pointer-down and pointer-up events for other
        // fingers match no case and are ignored.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX(), y = event.getY();
        //根据不同的事件
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // touchPoint is reused, so no PointF is allocated for each gesture.
                touchPoint.set(x, y);
                endStroke(touchPoint);
                //抬起后同样结束绘制
                endDrawing();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without being recorded, unlike ACTION_UP.
                cancelStroke();
                endDrawing();
                break;
        }
        return true;
    }

    public boolean isDrawingNow() {
        return isDrawing;
    }

    /**
     * Tells the listener that drawing stopped. The ACTION_UP path calls it after endStroke.
     */
    public void endDrawing() {
        isDrawing = false;
        if (listener != null) {
            listener.onDrawingChanged(true);
        }
    }

    /**
     * Must run before continueStroke or endStroke, because it creates the path and, in brush mode,
     * the stroke the stamps are added to.
     */
    public void startStroke(float x, float y) {
        //上次画笔位置 初始化当前画笔位置（采样点）
        lastX = x;
        lastY = y;
        // The starting distance places the first sampled stamp 15 px along the path. Example: with
        // spacing 100 at scale 1, distance starts at -85, and the first loop step lands on 15.
        isDrawing = true;
        //笔触采样起始距离
        distance = 15 - stampSpacing * scale;
        //画笔位置
        if (path == null) {
            path = new Path();
        }
        // Each gesture starts a new contour on the reused path; endStroke and cancelStroke reset
        // it.
        path.moveTo(x, y);
        if (listener != null) {
            listener.onDrawingChanged(false);
        }
        // The eraser works on a fresh copy of the committed layer, so each redraw of the growing
        // path starts from unerased content.
        if (mode == Mode.ERASER) {
            //橡皮擦绘图模式直接在显示图层基础上画
            if (displayBitmap == null || displayBitmap.isRecycled()) {
                return;
            }
            //清理显示图层
            displayBitmap.eraseColor(Color.TRANSPARENT);
            //将图片图层绘制到显示图层（然后橡皮擦直接作用显示图层）
            displayCanvas.drawBitmap(layerBitmap, 0, 0, null);
        } else {
            //画笔绘图模式
            //初始化当前一条笔迹
            currentStroke = new BrushStroke();
            // The brush may be null here; continueStroke then places no stamps, and endStroke
            // records nothing.
            currentStroke.brush = brush;
        }
    }

    /**
     * Ends each segment at the midpoint between the previous and current touch, so the curve stays
     * smooth and trails the finger by half a segment.
     */
    public void continueStroke(float x, float y) {
        //以上次位置为控制点，两点中点为终点画二次贝塞尔曲线
        path.quadTo(lastX, lastY,
                (x + lastX) / 2,
                (y + lastY) / 2 //终点
        );
        //画笔模式
        if (mode == Mode.ERASER) {
            //图层未创建时先创建
            if (layerBitmap == null) {
                // Lazily creates view-sized layers when erasing starts with no image set.
                createLayers();
            }
            //画布无内容时橡皮擦无需绘制
            if (mode == Mode.ERASER && !hasContent) {
                // Erasing an empty canvas draws nothing. endStroke then skips the commit unless a
                // layer was set earlier.
                return;
            }
            if (displayBitmap == null || displayBitmap.isRecycled()) {
                return;
            }
            //跟开始匹配，橡皮擦模式，直接在显示图层基础上绘图
            //清理显示图层
            displayBitmap.eraseColor(Color.TRANSPARENT);
            //绘制图片图层
            displayCanvas.drawBitmap(layerBitmap, 0, 0, null);
            //绘制画笔痕迹（显示当前的橡皮擦路径结果）
            float oldStrokeWidth = paint.getStrokeWidth();
            // The paint's width is scaled only for this draw and restored right after, so the
            // stored width stays in unscaled units.
            paint.setStrokeWidth(oldStrokeWidth * scale);
            displayCanvas.drawPath(path, paint);
            paint.setStrokeWidth(oldStrokeWidth);
        } else {
            //画笔绘图模式以一个个画笔ImageStamp绘图
            if (brush == null) {
                // Without a brush the path still grows, but no stamps are produced.
                return;
            }
            //路径采样生成笔触
            if (pathMeasure == null) {
                // The whole path is measured again on each move, and distance carries over, so
                // stamps already placed are not repeated.
                pathMeasure = new PathMeasure();
            }
            //重新设置path
            pathMeasure.setPath(path, false);
            //当前路径长度
            float length = pathMeasure.getLength();
            //画笔间隔
            float spacing = stampSpacing * scale;
            //间隔采样用于生成软笔刷小图片
            while (length >= distance + spacing) {
                // Places stamps every spacing along the arc until the path length is reached.
                // Example: with length 230, distance 15 and spacing 100, one stamp lands at 115;
                // 215 waits until the length reaches 215.
                distance += spacing;
                // Fills the reused arrays with the point and the unit tangent at that arc length;
                // the tangent sets the stamp's rotation.
                pathMeasure.getPosTan(distance, samplePosition, sampleTangent);
                //小图片旋转角度（根据切线方向确定角度）
                float angle = (float) GeometryUtils.angleDegrees(sampleTangent);
                //加入一个图片
                ImageStamp brushStamp = addImageStampAt(samplePosition, angle);
                if (brushStamp != null) {
                    // New stamps go onto the display layer only; the committed layer is updated
                    // once, in endStroke.
                    brushStamp.draw(displayCanvas);//直接绘制到显示图层上
                }
            }
        }
        //显示刷新
        invalidate();
        // Updated after drawing, because the quadratic segment above needed the previous point.
        lastX = x;
        lastY = y;
    }

    public void finishStroke() {
        // Passes no tap point, so a stroke with no stamps gets no stamp at the touch location.
        endStroke(null);
    }

    /**
     * Drops the stroke in progress without recording it: the display layer is restored from the
     * committed image layer.
     */
    public void cancelStroke() {
        // Unlike endStroke, this does not notify the listener or touch the history lists.
        if (path != null) {
            path.reset();
        }
        currentStroke = null;
        if (displayBitmap == null || displayBitmap.isRecycled() || layerBitmap == null) {
            return;
        }
        displayBitmap.eraseColor(Color.TRANSPARENT);
        displayCanvas.drawBitmap(layerBitmap, 0, 0, null);
        invalidate();
    }

    //点击终点
    public void endStroke(PointF clickPoint) {
        // Brush mode may add a single stamp for a tap first. After that, both modes share the
        // commit and the copy of the display layer into the image layer.
        if (mode == Mode.BRUSH) {
            //当前画笔未选择特定素材的情况下
            if (brush == null) {
                // With no brush selected, the stroke is thrown away: nothing is committed, and the
                // layers are not synchronised.
                path.reset();
                isDrawing = false;
                if (listener != null) {
                    listener.onDrawingChanged(true);
                }
                return;
            }
            //单击后没有滑动时笔迹没有图片，在点击位置画一个图片
            if (currentStroke != null && currentStroke.stamps.size() == 0 && clickPoint != null) {
                //生成笔触
                ImageStamp brushStamp = addImageStamp(clickPoint.x, clickPoint.y, 0);
                if (brushStamp != null) {
                    //只绘制于显示图层
                    brushStamp.draw(displayCanvas);
                }
                //刷新所有视图
                invalidate();
            }
        }
        // Brush strokes are always offered to commitStroke. Eraser strokes are recorded only when
        // there is content to erase.
        if (mode == Mode.BRUSH || hasContent) {
            //提交笔迹
            commitStroke();
        }
        //将显示图层绘制到图片图层
        if (layerBitmap == null || layerBitmap.isRecycled() || displayBitmap == null || displayBitmap.isRecycled()) {
            if (listener != null) {
                listener.onDrawingChanged(true);
            }
            isDrawing = false;
            return;
        }
        // The committed layer becomes an exact copy of what is shown, including the new stamps or
        // erased pixels.
        layerBitmap.eraseColor(Color.TRANSPARENT);
        layerCanvas.drawBitmap(displayBitmap, 0, 0, null);
        // Clears the path so the next gesture starts empty.
        path.reset();
        isDrawing = false;
        if (listener != null) {
            listener.onDrawingChanged(true);
        }
    }

    // 重绘 针对所有笔迹
    public void redraw() {
        // Does nothing until the first commit or collapse creates the history list.
        if (undoStack == null) {
            return;
        }
        //包含原图情况
        if (sourceBitmap != null && sourceMatrix != null) {
            // Keeps the current layer size; the view size is used only when no layer exists yet.
            int canvasWidth = layerBitmap != null ? layerBitmap.getWidth() : getWidth();
            int canvasHeight = layerBitmap != null ? layerBitmap.getHeight() : getHeight();
            if (layerBitmap != null) {
                // The old layers are recycled before setImageWithMatrix allocates new ones of the
                // same size.
                layerBitmap.recycle();
            }
            if (displayBitmap != null) {
                displayBitmap.recycle();
            }
            // Rebuilt at the current layer size, or at the view's size when there is no layer.
            setImageWithMatrix(sourceBitmap, sourceMatrix, canvasWidth, canvasHeight);
        } else {
            //未包含原图情况
            if (layerBitmap == null || displayBitmap == null) {
                // Without a source image the layers start transparent and only the replayed
                // strokes fill them.
                createLayers();
            }
            //清理图片与显示图层
            if (layerBitmap != null) {
                layerBitmap.eraseColor(Color.TRANSPARENT);
            }
            if (displayBitmap != null) {
                displayBitmap.eraseColor(Color.TRANSPARENT);
            }
        }
        //将撤销栈中的笔迹绘制到显示图层
        for (Stroke stroke : undoStack) {
            // Replays strokes oldest first. Eraser paths therefore only fade what was drawn before
            // them, and HistoryGroup entries draw nothing.
            stroke.draw(displayCanvas);
        }
        //保存到layerBitmap
        layerBitmap.eraseColor(Color.TRANSPARENT);
        // Copies the rebuilt display into the committed layer so both layers match.
        layerCanvas.drawBitmap(displayBitmap, 0, 0, null);
        //刷新
        invalidate();
    }

    //重做
    public boolean redo() {
        // Takes the newest undone entry back. A HistoryGroup first swaps undoStack for its
        // collapsed snapshot, so the non-free strokes disappear again.
        int redoCount = redoStack == null ? 0 : redoStack.size();
        if (redoCount > 0) {
            Stroke stroke = redoStack.remove(redoCount - 1);
            if (stroke instanceof HistoryGroup) {
                undoStack = new ArrayList<>(((HistoryGroup) stroke).collapsedSnapshot);
            }
            // The group itself goes back on top, so a later undo can restore the full snapshot.
            undoStack.add(stroke);
            // Any redone entry is treated as content, so the eraser works afterwards.
            hasContent = true;
            redraw();
            if (listener != null) {
                listener.onHistoryChanged();
            }
            return true;
        }
        return false;
    }

    //释放图片并清空历史
    public void release() {
        // Only the source field is set to null. The layer fields keep their recycled bitmaps, and
        // onDraw skips those through its isRecycled check.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (layerBitmap != null && !layerBitmap.isRecycled()) {
            layerBitmap.recycle();
        }
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
        }
        if (undoStack != null) {
            undoStack.clear();
        }
        if (redoStack != null) {
            redoStack.clear();
        }
    }

    //提交当前笔迹
    private void commitStroke() {
        // Records the finished gesture. A new entry clears redoStack, so the redo branch is
        // dropped after any new stroke.
        if (undoStack == null) {
            undoStack = new ArrayList<>();
        }
        //橡皮擦模式，直接提交橡皮操作
        if (mode == Mode.ERASER) {
            //记录橡皮擦的操作
            PathStroke stroke = new PathStroke();
            //笔迹路径
            stroke.path = new Path(path);
            //笔刷
            stroke.paint = new Paint(paint);
            // The copied paint gets the width as it was drawn on screen, width times scale, so
            // replays in redraw match what the user saw.
            stroke.paint.setStrokeWidth(stroke.paint.getStrokeWidth() * scale);
            undoStack.add(stroke);
            if (redoStack != null) {
                redoStack.clear();
            }
        } else if (currentStroke != null && currentStroke.stamps != null) {
            // The stroke object is stored as is; its stamps carry their own paint copies and
            // scales.
            undoStack.add(currentStroke);
            if (redoStack != null) {
                redoStack.clear();
            }
        }
        // Set in both branches, so later eraser strokes are accepted.
        hasContent = true;
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    //添加图片元素到当前笔迹
    @Nullable
    private ImageStamp addImageStamp(float x, float y, float angle) {
        //没有可用的笔刷图片时不生成
        if (brush == null || brush.getImageBitmaps().isEmpty()) {
            // Nothing is added when there is no brush or it has no images; callers then skip
            // drawing.
            return null;
        }
        ImageStamp imageStamp = new ImageStamp();
        imageStamp.center = new PointF(x, y);
        imageStamp.rotation = angle;
        // Steps through the brush images in a cycle, one per stamp, wrapping to 0. Example: with 3
        // images, stamps use 1, 2, 0, 1, and so on.
        imageIndex++;
        if (imageIndex >= this.brush.getImageBitmaps().size()) {
            imageIndex = 0;
        }
        // The stamp scale computed next is stampSize divided by the image width, times scale.
        // Example: a 100 stamp size, a 200-px-wide image and scale 1 give 0.5.
        imageStamp.image = this.brush.getImageBitmaps().get(imageIndex);
        //缩放比例
        imageStamp.stampScale = (float) stampSize * 1.0f / imageStamp.image.getWidth() * scale;
        // A paint copy freezes the current alpha for this stamp, so later opacity changes do not
        // alter recorded stamps.
        imageStamp.paint = new Paint(paint);
        imageStamp.brush = brush;
        // currentStroke must exist, which holds only after startStroke ran in brush mode.
        currentStroke.stamps.add(imageStamp);
        return imageStamp;
    }

    @Nullable
    private ImageStamp addImageStampAt(float[] samplePosition, float angle) {
        // Unpacks the reused sample array into x and y.
        return addImageStamp(samplePosition[0], samplePosition[1], angle);
    }

    /**
     * Removes strokes made with non-free brushes from the active history, but keeps a HistoryGroup
     * entry so undo can bring them back.
     */
    public void collapseBrushStrokes() {
        if (undoStack == null) {
            undoStack = new ArrayList<>();
        }
        //历史组
        HistoryGroup group = new HistoryGroup();
        // The full snapshot holds references to the entries before removal, including any earlier
        // groups.
        group.fullSnapshot.addAll(undoStack);
        // Walks backwards so removing an element does not shift entries that are still to be
        // checked.
        for (int i = undoStack.size() - 1; i >= 0; i--) {
            if (undoStack.get(i) instanceof BrushStroke) {  //操作历史中为笔迹情况
                BrushStroke bs = (BrushStroke) undoStack.get(i);
                //移除非免费画笔的笔迹
                if (bs.brush != null && !bs.brush.isFree()) {
                    undoStack.remove(bs);
                }
            }
        }
        group.collapsedSnapshot.addAll(undoStack);
        // The group is appended after the collapsed snapshot is taken, so neither snapshot
        // contains the group itself.
        undoStack.add(group);
        // Replays the reduced history so the removed strokes vanish from both layers.
        redraw();
        if (redoStack != null) {
            redoStack.clear();
        }
        if (listener != null) {
            listener.onHistoryChanged();
        }
    }

    /**
     * Base for history entries. paint is the copy used when the entry is drawn again.
     */
    private static abstract class Stroke {
        Paint paint;

        /**
         * Draws the entry onto the canvas given by redraw, or by the stroke in progress.
         */
        abstract void draw(Canvas canvas);
    }

    /**
     * 软笔刷-小图片样品
     */
    private static class ImageStamp extends Stroke {
        /**
         * rotation is in degrees, and stampScale already includes the view scale from when the
         * stamp was made.
         */
        private float rotation;
        private float stampScale;
        private PointF center;
        private Bitmap image;
        private Brush brush;

        @Override
        void draw(Canvas canvas) {
            if (image != null && !image.isRecycled() && center != null) {
                canvas.save();
                // Rotates and scales about the stamp centre, so the image stays centred on that
                // point.
                canvas.rotate(rotation, center.x, center.y);
                canvas.scale(stampScale, stampScale, center.x, center.y);
                // Draws the image with its own centre at center, in unscaled image pixels; the
                // canvas transform above does the scaling.
                canvas.drawBitmap(image, center.x - image.getWidth() / 2f, center.y - image.getHeight() / 2f, paint);
                canvas.restore();
            }
        }
    }

    /**
     * 软笔刷-一次笔迹，由多个小图片组成
     */
    private static class BrushStroke extends Stroke {
        /**
         * Stamps in placement order; draw replays them in the same order, so overlaps match the
         * original stroke.
         */
        private List<ImageStamp> stamps = new ArrayList<>();
        //画笔
        Brush brush;

        @Override
        void draw(Canvas canvas) {
            if (stamps != null) {
                for (ImageStamp stamp : stamps) {
                    stamp.draw(canvas);
                }
            }
        }
    }

    /**
     * 路径笔刷（一次性橡皮擦）
     */
    private static class PathStroke extends Stroke {
        Path path;

        @Override
        void draw(Canvas canvas) {
            // Uses the copied paint with DST_IN and the scaled width, so replaying erases as the
            // live stroke did.
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 历史操作组：完整笔迹快照 + 移除非免费笔迹后的快照
     */
    private static class HistoryGroup extends Stroke {
        /**
         * fullSnapshot is the history before collapsing; collapsedSnapshot is the same list
         * without strokes from non-free brushes.
         */
        List<Stroke> fullSnapshot = new ArrayList<>();
        List<Stroke> collapsedSnapshot = new ArrayList<>();

        /**
         * Draws nothing; the group only marks a point in history that undo and redo use to swap
         * snapshots.
         */
        @Override
        void draw(Canvas canvas) {

        }
    }


}
