/*
 * Lets the user paint over a bitmap to erase or inpaint areas, with two-finger pinch and pan.
 * setBitmap must run first: it starts a background HandlerThread and sets up the source, an
 * editable copy, a stroke mask and an inpaint input, all the same size. Single-finger events build
 * a path; onDraw redraws the current stroke into the mask. On lift, applyInpaint posts work to the
 * thread, which composites into the edit bitmap and reports through Callback. The callback and
 * touch listener must be set before the first touch.
 */
package prilaren.com.pack.activity.retouch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.prilaren.hdl.inpaint.Inpaint;
import com.prilaren.jni.retouch.PMRetouchUtil;
import com.prilaren.jni.retouch.RetouchJniUtil;
import com.prilaren.utils.LogUtil;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.helper.RetouchConfigHelper;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ToastUtil;

public class RetouchView extends View {

    /**
     * 1: pm
     * 2: Inpaint c++库
     * 3: jni
     */
    private static final int inpaintMode = RetouchConfigHelper.usePmRetouch() ? 1 : 2;

    /**
     * The inpaint input is fillColor everywhere with the stroke drawn in maskColor, so the two
     * colors swap with the mode: mode 1 gives a white stroke on black, and any other mode a black
     * stroke on white.
     */
    private static final int maskColor = inpaintMode == 1 ? Color.WHITE : Color.BLACK;
    private static final int fillColor = inpaintMode == 1 ? Color.BLACK : Color.WHITE;

    /**
     * Copied into every BrushPoint; applyInpaint reads only the first point's mode, and 1 selects
     * erase.
     */
    private int brushMode;

    /**
     * Set on any two-pointer event and cleared only by the next ACTION_DOWN. While set, onDraw
     * leaves the mask untouched and ACTION_UP does not inpaint.
     */
    private boolean multiTouch;
    // 去除污点的补丁绘制在源图上
    private Canvas editCanvas;
    // 绘制的mask
    private Canvas maskCanvas;
    // 填充底色后叠加mask，作为inpaint的输入
    private Canvas inpaintCanvas;

    // 最后输出的bitmap
    private Bitmap editBitmap;
    // 源图
    private Bitmap sourceBitmap;
    // 笔刷mask
    private Bitmap maskBitmap;
    // 修复bitmap
    private Bitmap inpaintBitmap;

    /**
     * Bound to the looper of the thread started in setBitmap; all compositing into editBitmap
     * during a stroke runs here.
     */
    private Handler inpaintHandler;

    /**
     * Kept in view-local units, already divided by the current scale, so the brush stays the same
     * size on screen. It is used as the stroke width, and the cursor circle uses half of it.
     */
    private float brushRadius;
    private boolean drawing;
    private boolean showPath;
    /**
     * Only the size and the first element are read; the stroke geometry itself comes from path.
     */
    private final List<BrushPoint> points = new ArrayList<>(100);
    private final Path path = new Path();
    private final Paint circlePaint;
    private final Paint strokePaint;

    private TouchListener touchListener;
    /**
     * Centered by setBitmap, then replaced with a new object on every single-finger event.
     */
    private PointF touchPoint = new PointF();

    private Callback callback;

    private final Xfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private final Xfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private final Xfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private final Xfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    /**
     * lastDistance and midPoint hold the pinch state from the previous two-finger event.
     */
    private double lastDistance = 0;
    private PointF midPoint;
    private final Matrix matrix = new Matrix();

    public RetouchView(Context context) {
        super(context);
        this.brushRadius = 160f;
        this.circlePaint = new Paint();
        this.strokePaint = new Paint();
        initPaints();
    }

    private double distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public Bitmap getResultBitmap() {
        return editBitmap;
    }

    /**
     * The given bitmap is kept, not copied, as sourceBitmap, and recycleBitmaps later recycles it.
     * The copy is made mutable so editCanvas can draw into it.
     */
    public void setBitmap(Bitmap bitmap) {

        // quitSafely lets messages already due finish, then stops the previous thread; the new
        // bitmaps get a new thread.
        if (inpaintHandler != null) inpaintHandler.getLooper().quitSafely();
        HandlerThread thread = new HandlerThread("inpaintThread");
        thread.start();
        this.inpaintHandler = new Handler(thread.getLooper());

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        sourceBitmap = bitmap;
        // edit
        editBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        editCanvas = new Canvas(editBitmap);
        // mask
        maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // inpaint
        inpaintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        inpaintCanvas = new Canvas(inpaintBitmap);
        touchPoint.set(bitmapWidth / 2f, bitmapHeight / 2f);

    }

    public boolean isDrawing() {
        return drawing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isEnabled()) return;
        // 多指触控时，不更新图像
        if (multiTouch) {
            super.onDraw(canvas);
            return;
        }

        /*-------画笔--------*/
        // 设置笔刷的粗细
        if (!points.isEmpty()) {
            // The whole stroke uses the first point's width, even if the radius changes during the
            // stroke.
            strokePaint.setStrokeWidth(points.get(0).radius);
        }
        strokePaint.setXfermode(srcOverMode);
        if (path != null) {
            if (maskCanvas != null) {
                strokePaint.setColor(maskColor);
                // 先擦除笔刷
                maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // A tap leaves a path with just a moveTo, which draws nothing, so a round-capped
                // point is drawn at touchPoint instead.
                if (points.size() == 1) {
                    maskCanvas.drawPoint(touchPoint.x, touchPoint.y, strokePaint);
                } else {
                    // 画完笔触
                    maskCanvas.drawPath(path, strokePaint);
                }
            }
            // showPath is reset on every event and set again only by ACTION_MOVE, so the preview
            // shows only while moving.
            if (showPath) {
                strokePaint.setColor(0xA05ECAB2);
                canvas.drawPath(path, strokePaint);
            }
        }
        if (drawing) {
            // The view's scale also scales its canvas, so dividing keeps the outline at 3 screen
            // pixels; at scale 2 it is 1.5 local pixels.
            circlePaint.setStrokeWidth(3.0f / getScaleX());
            canvas.drawCircle(touchPoint.x, touchPoint.y, brushRadius / 2, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        // Three or more pointers are ignored entirely.
        if (event.getPointerCount() > 2) {
            return false;
        }
        if (event.getPointerCount() == 2) {
            multiTouch = true;
            return onMultiTouch(event);
        }

        touchPoint = new PointF(event.getX(), event.getY());
        showPath = false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP: {
                drawing = false;

                // A pinch clears points through clearPath, so after zooming the lift only redraws.
                // Otherwise the stroke is inpainted.
                if (multiTouch || points.size() <= 0) {
                    invalidate();
                } else {
                    applyInpaint();
                }

                // touchListener is dereferenced without a check, so it must be set before any
                // touch.
                touchListener.onUp(touchPoint, event);
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                multiTouch = false;

                drawing = true;
                startStroke(touchPoint);

                touchListener.onDown(touchPoint, event);
                invalidate();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                addPoint(touchPoint);
                showPath = true;

                touchListener.onMove(touchPoint, event);
                invalidate();
                break;
            }

            default:
                break;
        }

        return true;
    }

    private void startStroke(PointF touchPoint) {
        points.clear();
        points.add(new BrushPoint(touchPoint, brushRadius, brushMode));
        path.reset();
        path.moveTo(touchPoint.x, touchPoint.y);
    }

    private void addPoint(PointF touchPoint) {
        points.add(new BrushPoint(touchPoint, brushRadius, brushMode));
        path.lineTo(touchPoint.x, touchPoint.y);
    }

    /**
     * Disables the view until updateMaskCallback posts setEnabled(true). Every branch below calls
     * that callback exactly once, so no new stroke or second inpaint can start meanwhile. Radius
     * and mode are read from the first point before posting.
     */
    private void applyInpaint() {

        if (!isEnabled() || inpaintHandler == null) return;
        if (editBitmap == null || editBitmap.isRecycled()) return;

        setEnabled(false);

        // points is non-empty here because onTouchEvent only calls this when it holds at least one
        // point.
        final float maskRadius = points.get(0).radius;
        strokePaint.setStrokeWidth(maskRadius);

        final boolean erase = points.get(0).mode == 1;

        // Runs on the inpaint thread, or on the UI thread when the dialog is cancelled. It
        // re-enables the view on the UI thread and forwards only non-null results.
        ResultCallback<Bitmap> updateMaskCallback = (inpaintedBitmap) -> {
            post(() -> setEnabled(true));
            if (inpaintedBitmap != null) callback.onResult(inpaintedBitmap, erase);
            postInvalidate();
        };

        // setCallback must have been called. onProcessStart and onProcessFinished run on the inpaint
        // thread.
        inpaintHandler.post(() -> {
            callback.onProcessStart();
            if (erase) {
                // 先剪切效果图
                strokePaint.setColor(maskColor);
                strokePaint.setXfermode(dstOutMode);
                editCanvas.drawBitmap(maskBitmap, 0, 0, strokePaint);
                // 填充原图
                strokePaint.setXfermode(dstOverMode);
                editCanvas.drawBitmap(sourceBitmap, 0, 0, strokePaint);
                // 传结果
                updateMaskCallback.onResult(editBitmap);
            } else {

                // 这里判断全透明和纯色
                if (BitmapUtil.isFullyTransparent(maskBitmap, 50)) {
                    ToastUtil.showRes(R.string.Retouch_area_too_small);
                    updateMaskCallback.onResult(null);
                    callback.onProcessFinished();
                    return;
                }

                if (BitmapUtil.isPureColor(maskBitmap, maskColor, 50)) {
                    ToastUtil.showRes(R.string.Retouch_area_too_big);
                    updateMaskCallback.onResult(null);
                    callback.onProcessFinished();
                    return;
                }

                // The flag is shared with the UI-thread timer and the cancel action. Whichever
                // sets it first delivers the single result. After a cancel, a late inpaint returns
                // here without calling onProcessFinished.
                boolean[] finished = new boolean[]{false};
                // The timer runs on the UI thread. If the inpaint has not set the flag within 2000
                // ms, the dialog appears, and its cancel listener claims the flag and delivers
                // null.
                postDelayed(() -> {
                    synchronized (finished) {
                        if (!finished[0])
                            // 如果超过2s后没有修复成功，弹出对话框
                            callback.showDialog(() -> {
                                synchronized (finished) {
                                    if (!finished[0]) {
                                        finished[0] = true;
                                        // 被cancel，传null取消合并资源
                                        updateMaskCallback.onResult(null);
                                    }
                                }
                            });
                    }
                }, 2000);

                // The fill must come first so that pixels outside the stroke are fillColor and
                // stroked pixels are maskColor.
                inpaintCanvas.drawColor(fillColor);
                inpaintCanvas.drawBitmap(maskBitmap, 0, 0, null);
                // The inpaint result is written into a copy and only drawn into editBitmap on success.
                Bitmap inpaintTarget = editBitmap.copy(Bitmap.Config.ARGB_8888, true);
                boolean inpaintSuccess = inpaint(inpaintTarget, inpaintBitmap);
                synchronized (finished) {
                    if (finished[0]) return;
                    else {
                        finished[0] = true;
                    }
                }

                // SRC replaces editBitmap with the inpainted copy. DST_IN then scales each pixel
                // by the source's alpha, so areas transparent in the source stay transparent.
                if (inpaintSuccess) {

                    // 保留源图的透明区域
                    strokePaint.setColor(maskColor);
                    strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    editCanvas.drawBitmap(inpaintTarget, 0, 0, strokePaint);
                    strokePaint.setXfermode(dstInMode);
                    editCanvas.drawBitmap(sourceBitmap, 0, 0, strokePaint);

                    updateMaskCallback.onResult(editBitmap);
                } else {
                    updateMaskCallback.onResult(null);
                }

            }
            // Reached after the erase branch and after a delivered inpaint result; the rejected
            // and cancelled cases return before it.
            callback.onProcessFinished();
        });
    }

    /**
     * Dispatches on inpaintMode. dstBitmap is the same object as srcBitmap, so the caller reads
     * the result back from the bitmap it passed in. It returns false only when the library call
     * throws, after logging the error, and logs the elapsed milliseconds otherwise.
     */
    private boolean inpaint(Bitmap srcBitmap, Bitmap maskBitmap) {

        long start = System.currentTimeMillis();

        Bitmap dstBitmap = srcBitmap;
        LogUtil.log("RetouchView", "inpaintPixMixAlexScaleJ: start");
        try {
            if (inpaintMode == 1) {
                PMRetouchUtil.inpaint(srcBitmap, maskBitmap);
            } else if (inpaintMode == 2) {
                Inpaint.inpaintPixMixAlex(dstBitmap, maskBitmap);
            } else {
                RetouchJniUtil.init(srcBitmap.getWidth(), srcBitmap.getHeight());
                RetouchJniUtil.inpaintJFA(srcBitmap, maskBitmap, maskBitmap, dstBitmap);
                RetouchJniUtil.dispose();
            }
        } catch (Exception e) {
            LogUtil.error("RetouchView", "onUpdateMask: ", e);
            return false;
        }
        long elapsed = System.currentTimeMillis() - start;
        LogUtil.log("RetouchView", "inpaintPixMixAlexScaleJ: " + elapsed);

        return true;
    }

    /**
     * Stops the inpaint thread and recycles all four bitmaps, including the one handed to
     * setBitmap.
     */
    public void recycleBitmaps() {
        if (inpaintHandler != null) inpaintHandler.getLooper().quitSafely();
        BitmapUtil.recycleSafely(sourceBitmap);
        BitmapUtil.recycleSafely(editBitmap);
        BitmapUtil.recycleSafely(maskBitmap);
        BitmapUtil.recycleSafely(inpaintBitmap);
    }

    /**
     * 将补丁图缩放绘制到编辑bitmap上
     */
    public void applyPatch(Bitmap patchBitmap) {
        // Stretches the patch to exactly fill editBitmap, whatever its own size. It draws on the
        // calling thread and needs setBitmap to have run.
        int w = editBitmap.getWidth();
        int h = editBitmap.getHeight();
        editCanvas.drawBitmap(patchBitmap, null, new Rect(0, 0, w, h), null);
    }

    /**
     * Runs after any inpaint work already queued on the thread; it is dropped if setBitmap was
     * never called.
     */
    public void postToInpaint(Runnable runnable) {
        if (inpaintHandler != null)
            inpaintHandler.post(runnable);
    }

    private boolean onMultiTouch(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Records the baseline distance and midpoint. Clearing the stroke keeps the later lift
            // from inpainting a partial stroke.
            case MotionEvent.ACTION_POINTER_DOWN: {
                PointF p1 = new PointF(event.getX(0), event.getY(0));
                PointF p2 = new PointF(event.getX(1), event.getY(1));
                lastDistance = distance(p1, p2);
                midPoint = new PointF((p1.x + p2.x) / 2f, (p1.y + p2.y) / 2f);
                clearPath();
                touchListener.onZoomStart(null, event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When a finger lifts, scale is raised to at least 1 and the pan is pulled back so
                // the view covers its own bounds.
                clampTranslation();
                touchListener.onZoomEnd(null, event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                PointF p1 = new PointF(event.getX(0), event.getY(0));
                PointF p2 = new PointF(event.getX(1), event.getY(1));
                // lastDistance and midPoint are updated on every move, so each move adds only the
                // change since the previous event. With width 1000 and fingers 100 px further apart
                // than at the last event, that move adds 0.1 to the scale.
                float scaleDelta = (float) ((distance(p1, p2) - lastDistance) / getWidth());
                setScale(getScaleX() + scaleDelta);
                PointF curMidPoint = new PointF((p1.x + p2.x) / 2f, (p1.y + p2.y) / 2f);
                float dx = curMidPoint.x - midPoint.x;
                float dy = curMidPoint.y - midPoint.y;
                // The pan follows the midpoint's movement since the last event.
                setTranslation(getTranslationX() + dx, getTranslationY() + dy);
                lastDistance = distance(p1, p2);
                midPoint = curMidPoint;
                touchListener.onZoom(null, event);
                break;
            }
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void initPaints() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        circlePaint.setColor(0xFF5ECAB2);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setBrushRadius(float brushRadius) {
        // Divides by the scale so the on-screen size matches the argument: 160 at scale 2 stores
        // 80. Values at or below 1 become 1.
        this.brushRadius = brushRadius / getScaleX();
        if (this.brushRadius <= 1) {
            this.brushRadius = 1;
        }
    }

    /**
     * 限制在0.7~7.0倍大小之间
     *
     * @param scale
     */
    public void setScale(float scale) {
        // For example, 8 becomes 7.0 and 0.5 becomes 0.7.
        scale = Math.min(Math.max(0.7f, scale), 7.0f);
        // 防止setScaleX导致笔刷大小改变
        float radius = brushRadius * getScaleX();
        setScaleX(scale);
        setScaleY(scale);
        setBrushRadius(radius);
    }

    public void setTranslation(float tx, float ty) {
        setTranslationX(tx);
        setTranslationY(ty);
    }

    private void clearPath() {
        points.clear();
        path.reset();
    }

    /**
     * Maps the view's corners through a scale about its center plus the current translation, then
     * shifts back any edge that has moved inside the bounds. With width 1000, scale 2 and tx 600,
     * the left edge maps to -500 + 600 = 100, so tx becomes 500.
     */
    private void clampTranslation() {
        float scale = getScaleX();
        if (scale < 1.0f) setScale(scale = 1.0f);
        int w = getWidth();
        int h = getHeight();
        float tx = getTranslationX();
        float ty = getTranslationY();
        matrix.reset();
        matrix.postScale(scale, scale, w / 2f, h / 2f);
        matrix.postTranslate(tx, ty);
        float[] mapPoints = new float[]{0, 0, w, h};
        matrix.mapPoints(mapPoints);
        if (mapPoints[0] > 0) setTranslationX(tx - mapPoints[0]);
        if (mapPoints[1] > 0) setTranslationY(ty - mapPoints[1]);
        if (mapPoints[2] < w) setTranslationX(tx + w - mapPoints[2]);
        if (mapPoints[3] < h) setTranslationY(ty + h - mapPoints[3]);
    }

    /**
     * -----------------------------------------------------------------------------------------
     * SETTER
     * -----------------------------------------------------------------------------------------
     */

    public void setBrushMode(int brushMode) {
        // Affects only strokes started afterward, because each stroke's first point carries the
        // mode.
        this.brushMode = brushMode;
    }

    /**
     * Must be set before the first stroke ends; applyInpaint uses it without a check.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Controls only whether onDraw shows the brush circle at touchPoint.
     */
    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    /**
     * onProcessStart, onResult and onProcessFinished are called on the inpaint thread, and
     * showDialog on the UI thread. A non-null result is always the editBitmap itself.
     */
    public interface Callback {
        void onProcessStart();

        /**
         * erase is true when the stroke reverted pixels to the source rather than inpainting.
         */
        void onResult(Bitmap bitmap, boolean erase);

        void onProcessFinished();

        /**
         * Cancelling through the listener delivers a null result, and the inpaint that finishes
         * later is dropped without onProcessFinished.
         */
        void showDialog(@Nullable ProgressDialog2.CancelListener listener);
    }

}
