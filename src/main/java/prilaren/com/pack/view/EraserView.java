/*
 * Draws freehand strokes over a bitmap, with a normal drawing mode and a soft eraser mode, plus
 * undo and redo. Two bitmaps of the same size do the work. layerBitmap holds the committed result,
 * and eraseBitmap is rebuilt from it on every move with the live path drawn on top; onDraw only
 * shows eraseBitmap. On finger up the stroke is saved as a copied Path and Paint, and eraseBitmap
 * is copied back into layerBitmap. Undo and redo move strokes between two lists. They then rebuild
 * both bitmaps from the source image, or from transparency, and replay every remaining stroke in
 * order. Callers must set layers through setSourceImage or resetLayers, or let the first move
 * create view-sized ones, before strokes show.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * 橡皮擦效果的view
 */
public class EraserView extends View {
    private Canvas layerCanvas; // 上层画布,保存已提交的结果
    private Bitmap layerBitmap; // 上层位图
    private Canvas eraseCanvas; // 下层画布(正在绘制的结果,显示给用户)
    private Bitmap eraseBitmap; // 下层位图
    private Paint paint; // 画笔，通过Xfermode处理绘制时的颜色混合
    private Path path; // 路径，记录当前的手指滑动的轨迹

    private float lastX; // 上一次触摸点的坐标
    private float lastY;

    private EraserCallback callback;

    /**
     * Kept with sourceMatrix so redrawLayers can paint the base image again before replaying
     * strokes.
     */
    private Bitmap sourceBitmap;
    private Matrix sourceMatrix;

    // 撤销和重做
    private List<Stroke> undoStack;
    private List<Stroke> redoStack;

    // 进度值及其对应的画笔宽度
    private int eraserSizeProgress = 20;
    private int eraserWidth = 25;

    private int secondSizeProgress = 20;
    private int secondEraserWidth = 25;

    private int eraserAlpha = 255;
    private int secondEraserAlpha = 0;

    // 画笔的模式
    private int mode = 1;
    public static final int MODE_LAYER = 1;
    public static final int MODE_ERASER = 2;

    private Xfermode normalXfermode;
    private Xfermode maskXfermode;
    /**
     * True once the canvas holds content: a source image, layers from resetLayers, or a stroke.
     * Eraser-mode moves and commits are skipped while it is false, since there is nothing to
     * erase.
     */
    private boolean dirty;
    /**
     * Multiplies the stroke width while drawing and when a stroke is saved. The paint itself keeps
     * the unscaled width.
     */
    private float scale = 1.0f;

    public EraserView(Context context) {
        super(context);

        initPaint();
    }

    /**
     * The null normal Xfermode means plain drawing over the bitmap. DST_IN keeps destination
     * pixels only in proportion to the paint's alpha where the stroke covers them. With alpha 0,
     * covered pixels become fully transparent; outside the path nothing changes.
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        //线条的样式
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        //画笔导圆角
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(eraserWidth);
        paint.setColor(Color.WHITE);

        normalXfermode = null;

        //模式2(绘制柔边橡皮擦的混合模式)
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        paint.setXfermode(normalXfermode);
    }

    /**
     * Sized from the current view size, so it needs the view to be laid out.
     */
    private void initLayers() {
        // 创建一个与该View相同大小的缓存区
        layerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);

        eraseBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        eraseCanvas = new Canvas(eraseBitmap);
    }

    /**
     * The path and paint are copied, so later changes to the live path or paint do not alter
     * history. The width is multiplied by scale so a replay matches what touchMove drew. A new
     * stroke clears the redo list, as in any linear history.
     */
    private void commitStroke() {
        if (undoStack == null) {
            undoStack = new ArrayList<>();
        }

        //保存所有的路径，方便后面撤销
        Path copyPath = new Path(path);
        Paint strokePaint = new Paint(paint);
        strokePaint.setStrokeWidth(strokePaint.getStrokeWidth() * scale);
        PathStroke stroke = new PathStroke();
        stroke.path = copyPath;
        stroke.paint = strokePaint;
        undoStack.add(stroke);

        if (redoStack != null) {
            redoStack.clear();
        }
        dirty = true;

        if (callback != null) {
            callback.onHistoryChanged();
        }
    }

    /**
     * In eraser mode the new width is only stored; setMode applies it when the view switches back
     * to layer mode.
     */
    public void setEraserSize(int eraserSize) {
        eraserSizeProgress = eraserSize;

        eraserWidth = progressToWidth(eraserSize);

        if (mode == MODE_LAYER) {
            paint.setStrokeWidth(eraserWidth);
        }
    }

    /**
     * Undoing the only stroke with no source image marks the canvas clean again, so eraser-mode
     * moves stop drawing until something is drawn.
     */
    public boolean undo() {
        int size = undoStack == null ? 0 : undoStack.size();
        if (size > 0) {
            Stroke remove = undoStack.remove(size - 1);
            if (redoStack == null) {
                redoStack = new ArrayList<>();
            }

            // 撤销最后一步且没有底图时，画布回到未改变状态
            if (size == 1 && sourceBitmap == null) {
                dirty = false;
            }

            redoStack.add(remove);
            redrawLayers();

            if (callback != null) {
                callback.onHistoryChanged();
            }

            return true;
        }

        return false;
    }

    public boolean canRedo() {
        return redoStack != null && redoStack.size() > 0;
    }

    public boolean canUndo() {
        return undoStack != null && undoStack.size() > 0;
    }

    public int getEraserAlpha() {
        return eraserAlpha;
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    /**
     * Integer math with the multiplication first. If dpToPx(50) were 150 px, progress 20 gives 150
     * × 20 / 100 + 5 = 35, and progress 0 gives the 5 px minimum.
     */
    public int progressToWidth(int progress) {
        return (ScreenUtils.dpToPx(50)) * progress / 100 + 5;
    }

    public void notifyStrokeEnd() {
        if (callback != null) {
            callback.onStrokeStateChanged(true);
        }
    }

    /**
     * The path is only reset in touchUp and on cancel, so each stroke starts from moveTo here.
     * eraseBitmap is refreshed from the committed layer to drop any leftover preview.
     */
    public void touchDown(float mx, float my) {
        // 手指down的初始位置存储下来
        lastX = mx;
        lastY = my;

        if (path == null) {
            path = new Path();
        }

        // 起点
        path.moveTo(mx, my);

        if (callback != null) {
            callback.onStrokeStateChanged(false);
        }

        if (eraseBitmap != null && !eraseBitmap.isRecycled()) {
            // 清除画布
            eraseBitmap.eraseColor(Color.TRANSPARENT);
            // 画布绘制上一层的bitmap
            eraseCanvas.drawBitmap(layerBitmap, 0, 0, null);
        }
    }

    /**
     * The previous point is the control point and the midpoint to the new point is the end. This
     * smooths the line between touch samples.
     */
    public void touchMove(float mx, float my) {
        // 以两点的中点作为二阶贝塞尔曲线的终点
        path.quadTo(lastX, lastY, (mx + lastX) / 2, (my + lastY) / 2);

        // Creates view-sized layers lazily when no source image or reset has created them.
        if (layerBitmap == null) {
            initLayers();
        }

        // 橡皮擦模式下，如果画布未改变则不绘制
        if (mode == MODE_ERASER && !dirty) {
            return;
        }

        if (eraseBitmap != null && !eraseBitmap.isRecycled()) {
            // 清除画布为透明
            eraseBitmap.eraseColor(Color.TRANSPARENT);

            // 先绘制上一层的结果，再绘制当前路径
            eraseCanvas.drawBitmap(layerBitmap, 0, 0, null);
            // The width is scaled only for this draw and then restored, so scale is not applied
            // twice on the next move or in commitStroke.
            float originWith = paint.getStrokeWidth();
            paint.setStrokeWidth(originWith * scale);
            eraseCanvas.drawPath(path, paint);
            paint.setStrokeWidth(originWith);

            // 请求重新绘制
            invalidate();

            // 记录上次手指移动的位置
            lastX = mx;
            lastY = my;
        }
    }

    /**
     * Eraser strokes on a clean canvas are not recorded, matching touchMove, which drew nothing
     * for them.
     */
    public void touchUp() {
        if (mode == MODE_LAYER || dirty) {
            commitStroke();
        }

        // 手指抬起时，把eraseBitmap中的结果保存到layerBitmap
        if (layerBitmap == null || layerBitmap.isRecycled() || eraseBitmap == null || eraseBitmap.isRecycled()) {
            notifyStrokeEnd();
            return;
        }

        // The committed layer becomes the preview, including the new stroke, and the next
        // touchDown starts from it.
        layerBitmap.eraseColor(Color.TRANSPARENT);
        layerCanvas.drawBitmap(eraseBitmap, 0, 0, null);

        // 重置
        path.reset();

        if (callback != null) {
            callback.onStrokeStateChanged(true);
        }
    }

    //重绘图层
    // 撤销和恢复的原理：就是重绘图层
    public void redrawLayers() {
        // With no stroke ever committed there is no history to replay.
        if (undoStack == null) {
            return;
        }

        // A source image is drawn first: initLayersFor makes new bitmaps with it, so strokes
        // replay over the original picture.
        if (sourceBitmap != null && sourceMatrix != null) {
            if (layerBitmap != null) {
                layerBitmap.recycle();
            }
            if (eraseBitmap != null) {
                eraseBitmap.recycle();
            }

            initLayersFor(sourceBitmap, sourceMatrix, getWidth(), getHeight());
        } else {
            if (layerBitmap == null || eraseBitmap == null) {
                initLayers();
            }

            if (layerBitmap != null) {
                layerBitmap.eraseColor(Color.TRANSPARENT);
            }
            if (eraseBitmap != null) {
                eraseBitmap.eraseColor(Color.TRANSPARENT);
            }
        }

        // Order matters: eraser strokes use DST_IN, so each one acts only on what earlier strokes
        // and the source left.
        for (Stroke stroke : undoStack) {
            stroke.draw(eraseCanvas);
        }

        layerBitmap.eraseColor(Color.TRANSPARENT);
        layerCanvas.drawBitmap(eraseBitmap, 0, 0, null);

        invalidate();
    }

    /**
     * Redo entries only come from undo, which needs undoStack, so undoStack is non-null here.
     */
    public boolean redo() {
        int size = redoStack == null ? 0 : redoStack.size();
        if (size > 0) {
            Stroke stroke = redoStack.remove(size - 1);
            undoStack.add(stroke);
            dirty = true;
            redrawLayers();
            if (callback != null) {
                callback.onHistoryChanged();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (eraseBitmap != null && !eraseBitmap.isRecycled()) {
            // 绘制当前的结果
            canvas.drawBitmap(eraseBitmap, 0, 0, null);
        }
    }

    /**
     * Returns true for every event while enabled, so the view keeps getting move and up events
     * after a down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // 区分手指的不同操作
        int actionMsg = event.getAction() & MotionEvent.ACTION_MASK;
        float mx = event.getX();
        float my = event.getY();
        switch (actionMsg) {
            case MotionEvent.ACTION_DOWN:
                touchDown(mx, my);
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(mx, my);
                break;
            case MotionEvent.ACTION_UP:
                touchUp();
                break;
            // Cancel drops the current path without committing it or copying it into the layer.
            case MotionEvent.ACTION_CANCEL:
                if (path != null) {
                    path.reset();
                }
                notifyStrokeEnd();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * After this the bitmaps are recycled. onDraw and touch handling check isRecycled before using
     * eraseBitmap.
     */
    public void release() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (layerBitmap != null && !layerBitmap.isRecycled()) {
            layerBitmap.recycle();
        }
        if (eraseBitmap != null && !eraseBitmap.isRecycled()) {
            eraseBitmap.recycle();
        }

        if (undoStack != null) {
            undoStack.clear();
        }
        if (redoStack != null) {
            redoStack.clear();
        }
    }

    public void setCallback(EraserCallback callback) {
        this.callback = callback;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSecondEraserSize(int progress) {
        secondSizeProgress = progress;

        secondEraserWidth = progressToWidth(progress);

        if (mode == MODE_ERASER) {
            paint.setStrokeWidth(secondEraserWidth);
        }
    }

    /**
     * The rotation is about the bitmap's centre. Dividing by the bitmap size turns scaleX and
     * scaleY into target pixel sizes: a 400 × 200 bitmap with scaleX 800 and scaleY 400 is scaled
     * by 2 × 2. Then it is moved by dx, dy.
     */
    public void setSourceImage(Bitmap sourceBitmap, float dx, float dy, float scaleX, float scaleY, float rotate, int width, int height) {
        if (sourceBitmap == null || width <= 0 || height <= 0) {
            return;
        }

        sourceMatrix = new Matrix();
        float w = sourceBitmap.getWidth();
        float h = sourceBitmap.getHeight();
        sourceMatrix.postRotate(rotate, w / 2, h / 2);
        sourceMatrix.postScale(scaleX / w, scaleY / h);
        sourceMatrix.postTranslate(dx, dy);

        initLayersFor(sourceBitmap, sourceMatrix, width, height);
    }

    /**
     * The source is drawn into layerBitmap and then copied into eraseBitmap, so the two start the
     * same. dirty is set, which turns on eraser strokes.
     */
    public void initLayersFor(Bitmap bitmap, Matrix matrix, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }

        sourceBitmap = bitmap;
        sourceMatrix = matrix;

        layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);
        layerCanvas.drawBitmap(bitmap, matrix, null);

        eraseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        eraseCanvas = new Canvas(eraseBitmap);
        eraseCanvas.drawBitmap(layerBitmap, 0, 0, null);

        dirty = true;
    }

    /**
     * Each mode has its own Xfermode, width and alpha, applied together here. Setters store values
     * for the other mode until the switch.
     */
    public void setMode(int mode) {
        if (mode == this.mode) {
            return;
        }

        this.mode = mode;
        if (mode == MODE_LAYER) {
            paint.setXfermode(normalXfermode);
            paint.setStrokeWidth(eraserWidth);
            paint.setAlpha(eraserAlpha);
        } else {
            paint.setXfermode(maskXfermode);
            paint.setStrokeWidth(secondEraserWidth);
            paint.setAlpha(secondEraserAlpha);
        }
    }

    /**
     * Gives fresh transparent bitmaps of the given size and marks the canvas dirty, with no source
     * image drawn.
     */
    public void resetLayers(int width, int height) {
        layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layerBitmap);

        eraseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        eraseCanvas = new Canvas(eraseBitmap);

        dirty = true;
    }

    /**
     * One progress value sets both alphas, in opposite directions. Progress 20 gives a draw alpha
     * of 95 and an eraser alpha of 160.
     */
    public void setEraserAlpha(int progress) {
        this.eraserAlpha = progressToAlpha(progress);
        this.secondEraserAlpha = progressToSecondAlpha(progress);

        if (mode == MODE_LAYER) {
            paint.setAlpha(eraserAlpha);
        } else if (mode == MODE_ERASER) {
            paint.setAlpha(secondEraserAlpha);
        }
    }

    /**
     * setColor also replaces the alpha with the colour's own, so the current mode's alpha is put
     * back after it.
     */
    public void setEraserColor(int color) {
        paint.setColor(color);
        paint.setAlpha(mode == MODE_ERASER ? secondEraserAlpha : eraserAlpha);
    }

    /**
     * Maps progress 0–100 to alpha 55–255, so drawing never becomes fully transparent.
     */
    public int progressToAlpha(int progress) {
        return (int) ((progress / 100.0f) * 200 + 55);
    }

    /**
     * Maps progress 0–100 to 200–0. Higher progress means lower DST_IN alpha, so the eraser
     * removes more of what it covers.
     */
    public int progressToSecondAlpha(int progress) {
        return (int) ((100 - progress) * 200 * 1.0f / 100);
    }

    private abstract static class Stroke {
        Paint paint;

        abstract void draw(Canvas canvas);
    }

    private static class PathStroke extends Stroke {
        Path path;

        @Override
        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * onStrokeStateChanged gets false on finger down, and true on finger up, on cancel, or when
     * the layers are missing at up. onHistoryChanged follows each commit, undo and redo.
     */
    public interface EraserCallback {
        void onStrokeStateChanged(boolean ended);

        void onHistoryChanged();
    }

}
