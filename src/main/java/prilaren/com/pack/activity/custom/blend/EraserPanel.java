/*
 * Runs an eraser/restore brush over the edit container. Touch down, move and up from the shared
 * touch view become container-local, normalized points, each sent to the template editor as a
 * cloned EraserParams, while a cursor circle and a magnifier follow the finger. Pan and pinch
 * gestures go to the background panel, and scale and offset are mirrored here so the point math
 * and brush radius stay in step. After each stroke, new strokes are blocked until the eraser
 * filter's mask callback fires; the mask becomes an undoable EraserChangeAction and is written to
 * a temp file in the background.
 */
package prilaren.com.pack.activity.custom.blend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.activity.custom.s.EraserChangeAction;
import prilaren.com.pack.activity.custom.s.TransformCommand;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.template.CustomTemplateProject;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.databinding.PanelCustomEraserBinding;
import prilaren.com.pack.preview.EraserFilter;
import prilaren.com.pack.preview.Previewer;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.CircleBlurView;
import prilaren.com.pack.view.ColorCircleView;
import prilaren.com.pack.view.MagnifyView;
import prilaren.com.pack.view.TouchPointView;

public class EraserPanel extends BasePanel {
    private PanelCustomEraserBinding eraserBinding;
    private EraserParams params;
    private final TextureView textureView;
    private ColorCircleView brushCursor;
    private CircleBlurView brushView;
    // 保存开始时的位置点
    private PointF startPoint = new PointF();
    // 保存最后操作的点
    private PointF lastPoint = new PointF();
    // 放大倍数
    private float scale = 1f;
    // 偏移
    private final PointF offset = new PointF();
    // 备份参数
    private EraserParams backupParams;

    /**
     * Written by the background save in onEraseSaved and read by onDown on the touch thread, which
     * is why it is volatile; while false, whole strokes are ignored.
     */
    private volatile boolean canErase = true;
    /**
     * Template mask file set by loadTemplateMask; onDestroy copies the latest stroke mask onto it
     * and keeps it out of temp cleanup.
     */
    private String maskPath;
    /**
     * Set on touch down and move and cleared on up, so a gesture that starts in the middle of a
     * stroke knows it must roll params back to backupParams.
     */
    private boolean restorePending;

    public EraserPanel(MockupCustomActivity activity, ActivityCustomMockupBinding binding, Previewer previewer, TextureView textureView, BasePanelListener listener) {
        super(activity, binding, previewer, listener);
        this.textureView = textureView;
    }

    /**
     * 位于本地坐标系下的点
     */
    private PointF toLocalPoint(PointF touchPoint) {
        // Inverts the container's pivot zoom plus pan: local = (p - pivot - offset) / scale +
        // pivot. Example: pivot (500,500), offset (0,0), scale 2, touch (700,500): 700-500=200,
        // +500*2=1200, /2=600, and zooming 600 about 500 by 2 gives back 700.
        PointF localPoint = new PointF(touchPoint.x, touchPoint.y);
        // 旋转中心点
        localPoint.x -= binding.editContainer.getPivotX();
        localPoint.y -= binding.editContainer.getPivotY();
        // offset点
        localPoint.x = localPoint.x - offset.x;
        localPoint.y = localPoint.y - offset.y;
        // 缩放
        localPoint.x += binding.editContainer.getPivotX() * scale;
        localPoint.y += binding.editContainer.getPivotY() * scale;
        localPoint.x /= scale;
        localPoint.y /= scale;
        return localPoint;
    }

    private PointF normalizePoint(PointF localPoint) {
        // Turns local pixels into fractions of the container size, e.g. x 600 in a width of 1000
        // gives 0.6; points that passed the bounds check in onDown land in 0..1.
        PointF p = new PointF();
        p.set(
                localPoint.x / binding.editContainer.getWidth(),
                localPoint.y / binding.editContainer.getHeight()
        );
        return p;
    }

    /**
     * Reads sbSize, so eraserBinding must be inflated and the size progress set before this runs.
     */
    private EraserParams createDefaultParams() {
        EraserParams params = new EraserParams(0);
        params.setHardnessPro(100);
        // Width over height, multiplied by 1f so integer division doesn't truncate; a 1000x500
        // container gives 2.0.
        params.ratio = binding.editContainer.getWidth() * 1f / binding.editContainer.getHeight();
        // Brush radius follows the current zoom so a stroke covers the same screen size at any
        // scale.
        params.radiusScale = scale;
        params.setSizePro(eraserBinding.sbSize.getProgress());
        return params;
    }

    private void bindListeners() {
        eraserBinding.btnSmart.setOnClickListener(v -> onSmartToggled(v));
        eraserBinding.btnRestore.setOnClickListener(v -> onRestoreToggled(v));
        setupSizeSeekBar();
    }

    private void setupSizeSeekBar() {
        eraserBinding.sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change params; programmatic setProgress calls, and any change
                // made before params exists, are skipped.
                if (params == null || !fromUser) {
                    return;
                }
                params.setSizePro(progress);
                // 操作半径
                int radius = (int) (params.getSizePreview() * binding.editContainer.getWidth());
                brushView.setRadius(radius);
                brushView.setBlur(params.getHardnessPro());
                brushView.setOpacity((int) (255 * params.getAlpha()));
                brushView.invalidate();
                brushCursor.setRadius(radius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The centered preview circle is visible only while the bar is being dragged and
                // fades out when the drag ends.
                brushView.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                brushView.fadeOut();
            }
        });
    }


    private void initViews() {
        // Size preview circle in a 100dp box, centered in the container and hidden until the size
        // bar is touched.
        brushView = new CircleBlurView(activity,
                ScreenUtils.dpToPx(100f), ScreenUtils.dpToPx(100f));
        RelativeLayout.LayoutParams brushViewLayoutParams =
                new RelativeLayout.LayoutParams(brushView.getBoxWidth(), brushView.getBoxHeight());
        brushViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushView.hide();
        brushView.setColor(0xFF5ECAB2);
        binding.editContainer.addView(brushView, brushViewLayoutParams);

        // 橡皮擦大小
        brushCursor = new ColorCircleView(activity);
        brushCursor.color = 0xDD5ECAB2;
        // The cursor's layout box uses the same fraction-of-width scale as the radius in
        // updatePreview, taken at the largest preview size, so any chosen radius fits inside it.
        int maxCircleWidth = (int) (EraserParams.getMaxSizePreview() * binding.editContainer.getWidth());
        RelativeLayout.LayoutParams brushCursorLayoutParams =
                new RelativeLayout.LayoutParams(maxCircleWidth, maxCircleWidth);
        brushCursorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushCursor.setVisibility(View.GONE);
        binding.editContainer.addView(brushCursor, brushCursorLayoutParams);

        // Progress is set before the seek bar listener exists, so no callback fires;
        // createDefaultParams then reads 40 as the starting size.
        eraserBinding.sbSize.setProgress(40);
        params = createDefaultParams();

        // Both mode setters write into params, so they have to run after params is created.
        setSmartMode(true);
        setRestoreMode(false);
    }

    private void onSmartToggled(View view) {
        // The new state is the inverse of the button's current selection, and the analytics event
        // sent depends on that new state.
        final boolean selected = !view.isSelected();
        setSmartMode(selected);
        EventTracker.sendEvent(
                selected ? "新自定义_编辑_开边缘"
                        : "新自定义_编辑_关边缘");
    }

    private void onRestoreToggled(View view) {
        final boolean selected = !view.isSelected();
        setRestoreMode(selected);
        EventTracker.sendEvent(
                selected ? "新自定义_编辑_恢复模式"
                        : "新自定义_编辑_擦除模式");
    }

    /**
     * With show false only the hide branch runs, so callers may pass null for p and mask. When
     * showing, the screen is captured on every call, and p is shifted by the container position
     * back into the magnifier's coordinate space.
     */
    private void showMagnifier(float radius, float mx, float my, PointF p, Bitmap mask, boolean show) {
        if (show) {
            Bitmap bmp = activity.captureBitmap();
            binding.magnifyView.setScale(textureView.getScaleX());
            MagnifyView.MagnifyItem imgItem = new MagnifyView.MagnifyItem(bmp);
            MagnifyView.MagnifyItem maskItem = new MagnifyView.MagnifyItem(mask, 1.0f, new PointF(binding.magnifyView.getWidth() / 2f, binding.magnifyView.getHeight() / 2f));
            binding.magnifyView.showAtPoint(radius, mx, my, p.x + binding.editContainer.getX(), p.y + binding.editContainer.getY(), false, imgItem,maskItem);
        } else {
            binding.magnifyView.hide();
        }
    }

    private void applyParams(EraserParams p, boolean showPlaceHolder) {
        // The update callback is ignored; showPlaceHolder is passed through unchanged.
        templateEditor.updateEraser(p, showPlaceHolder, ignored->{});
    }

    private void setSmartMode(boolean isSmart) {
        eraserBinding.btnSmart.setSelected(isSmart);
        params.isSmart = isSmart;
    }

    private void setRestoreMode(boolean isRestore) {
        eraserBinding.btnRestore.setSelected(isRestore);
        // Restore maps to mode 1 and erase to mode 0, the same mapping syncModeToParams uses.
        params.mode = isRestore ? 1 : 0;
    }

    private final TouchPointView.GestureListener touchCallback = new TouchPointView.GestureListener() {
        // Transform captured in onGestureStart, so onGestureEnd can push a TransformCommand
        // holding before and after values.
        private float savedX;
        private float savedY;
        private float savedScale;

        @Override
        public int snapPoint(float x, float y) {
            // The pan offset is adopted only when the background panel returns one; the integer
            // goes back to the touch view unchanged.
            Pair<PointF, Integer> pair = activity.bgPanel.panBy(x, y);
            if (pair.first != null)
                offset.set(pair.first.x, pair.first.y);
            return pair.second;
        }

        @Override
        public void onGestureEnd() {
            Pair<PointF, Float> pair = activity.bgPanel.clampTransform();
            if (pair.first != null) offset.set(pair.first.x, pair.first.y);
            Float scale = pair.second;
            // Only a positive clamped scale replaces the local scale and brush radius scale; other
            // values leave them as they are.
            if (scale > 0) {
                EraserPanel.this.scale = scale;
                params.radiusScale = EraserPanel.this.scale;
            }

            // 创建变换动作
            float newX = activity.bgPanel.currentTranslationX();
            float newY = activity.bgPanel.currentTranslationY();
            float newScale = activity.bgPanel.currentScale();
            // A transform command is pushed at the end of every gesture, even when the transform
            // did not change.
            activity.pushAction(new TransformCommand(savedX, savedY, savedScale, newX, newY, newScale));

            binding.btnUndo.setVisibility(View.VISIBLE);
            binding.btnRedo.setVisibility(View.VISIBLE);
        }

        @Override
        public void onExtraPointers() {

        }

        @Override
        public void onScale(float factor) {
            // A non-positive return from zoomBy leaves scale and radiusScale untouched.
            float s = activity.bgPanel.zoomBy(factor);
            if (s > 0) {
                scale = s;
                params.radiusScale = scale;
            }
        }

        @Override
        public boolean onRotate(float angle) {
            // Returns false without rotating anything.
            return false;
        }

        @Override
        public void onGestureStart() {
            savedX = activity.bgPanel.currentTranslationX();
            savedY = activity.bgPanel.currentTranslationY();
            savedScale = activity.bgPanel.currentScale();

            brushCursor.setVisibility(View.INVISIBLE);
            // A stroke that began with one finger and turned into a gesture has already sent
            // points, so params revert to the snapshot taken in onDown.
            if (restorePending) {
                restorePending = false;
                restoreParams(backupParams);
            }
            // Only hides the magnifier; the null arguments are never read on that path.
            showMagnifier(brushCursor.width / 2f, 0, 0, null, null, false);
        }
    };

    private final TouchPointView.PointTouchListener drawCallback = new TouchPointView.PointTouchListener() {
        private Bitmap buffer;
        private Canvas canvas;
        private boolean ignoreTouch = false;

        @Override
        public void onDown(PointF p) {
            // Snapshot taken before every down, including ignored ones; it is the before state for
            // the undo action and for gesture rollback.
            backupParams = params == null ? null : params.clone();
            // 转到本地坐标
            p.set(
                    p.x - binding.editContainer.getX(),
                    p.y - binding.editContainer.getY()
            );

            if (!canErase) {
                ignoreTouch = true;
                return;
            }
            ignoreTouch = false;

            PointF localPoint = EraserPanel.this.toLocalPoint(p);
            // Start and last points keep container-relative coordinates, not the zoom-inverted
            // local ones.
            EraserPanel.this.startPoint = p;
            EraserPanel.this.lastPoint = p;
            restorePending = true;

            // The check uses unzoomed local coordinates, so a touch on the visible area that maps
            // outside the image after pan or zoom is rejected; exactly width or height still
            // passes.
            if (localPoint.x < 0 || localPoint.y < 0
                    || localPoint.x > binding.editContainer.getWidth()
                    || localPoint.y > binding.editContainer.getHeight()) {
                // 触摸超出了编辑区域
                ignoreTouch = true;
                return;
            }

            params.currP = EraserPanel.this.normalizePoint(localPoint);
            // Down sends actionEvent 0 and move sends 2, both with the normalized point.
            params.actionEvent = 0;
            EraserPanel.this.updatePreview(p);
            // A clone is handed over because params keeps being rewritten on every move.
            applyParams(params.clone(), false);

            // Undo and redo stay hidden for the whole stroke and come back on up or gesture end.
            binding.btnUndo.setVisibility(View.INVISIBLE);
            binding.btnRedo.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onUp(PointF p) {
            // 转到本地坐标
            p.set(
                    p.x - binding.editContainer.getX(),
                    p.y - binding.editContainer.getY()
            );

            // An ignored stroke ends here without setting canErase, so the next touch is not
            // blocked.
            if (ignoreTouch) {
                ignoreTouch = false;
                return;
            }
            // Blocks new strokes until onEraseSaved has written this stroke's mask file in the
            // background.
            canErase = false;
            restorePending = false;
            brushCursor.setVisibility(View.INVISIBLE);
            binding.btnUndo.setVisibility(View.VISIBLE);
            binding.btnRedo.setVisibility(View.VISIBLE);

            // Each stroke gets its own timestamped file, registered under this panel's key so
            // onDestroy can clear every file it does not keep.
            String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
            SourcePathManager.addTempPath("EraserPanel", path);
            params.erasePath = path;

            // Only registers the mask callback on the eraser filter; the undo action and the file
            // write happen when that callback fires.
            saveEraseAsync(backupParams, params.clone());
            params.setSafe();

            // 提交不带路径的参数后再恢复路径
            params.erasePath = null;
            applyParams(params.clone(), false);
            // The path stays on params, so the next stroke's backup and onDestroy refer to this
            // stroke's mask file.
            params.erasePath = path;

            showMagnifier(brushCursor.width / 2f, p.x, p.y, p, null, false);
        }

        @Override
        public void onMove(PointF p) {
            // 转到本地坐标
            p.set(
                    p.x - binding.editContainer.getX(),
                    p.y - binding.editContainer.getY()
            );

            // Unlike onUp, this does not clear ignoreTouch, so every move of an ignored stroke is
            // dropped until up.
            if (ignoreTouch) {
                return;
            }

            restorePending = true;
            PointF localPoint = EraserPanel.this.toLocalPoint(p);
            EraserPanel.this.lastPoint = p;

            EraserPanel.this.updatePreview(p);
            params.currP = EraserPanel.this.normalizePoint(localPoint);
            params.actionEvent = 2;
            applyParams(params.clone(), false);

            // The magnifier overlay is drawn from the cursor view at its laid-out size; nothing is
            // drawn before layout gives it a size.
            final int maskWidth = brushCursor.getWidth();
            final int maskHeight = brushCursor.getHeight();
            if (maskWidth > 0 && maskHeight > 0) {
                if (buffer != null && maskWidth != buffer.getWidth() && maskHeight != buffer.getHeight()) {
                    buffer.recycle();
                    buffer = null;
                }
                if (buffer == null || buffer.isRecycled()) {
                    buffer = Bitmap.createBitmap(
                            maskWidth,
                            maskHeight,
                            Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(buffer);
                }
                canvas.save();
                // Draws the cursor scaled by 1/scale about the buffer center, e.g. half size at
                // zoom 2.
                canvas.scale(1f / scale, 1f / scale, buffer.getWidth() / 2f, buffer.getHeight() / 2f);
                // The buffer is reused across moves, so the previous frame is cleared first.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                brushCursor.draw(canvas);
                canvas.restore();
                showMagnifier(brushCursor.width / 2f, localPoint.x, localPoint.y, p, buffer, true);
            }
        }
    };

    private void updatePreview(PointF p) {
        // cursor半径
        int radius = (int) (params.getSizePreview() * binding.editContainer.getWidth());

        // cursor
        float halfOverlayWidth = binding.editContainer.getWidth() / 2f;
        float halfOverlayHeight = binding.editContainer.getHeight() / 2f;
        brushCursor.setRadius(radius);
        // The cursor is centered by its layout rule, so translation is the point minus half the
        // container: for a 1000x800 container and p (300,600), that is (-200,200).
        brushCursor.setTranslationX(p.x - halfOverlayWidth);
        brushCursor.setTranslationY(p.y - halfOverlayHeight);
        brushCursor.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the live params object, which is null after restoreParams(null).
     */
    public EraserParams getParams() {
        return params;
    }

    @Override
    public void apply(EditAction a, boolean undo) {
        if (a instanceof TransformCommand) {
            TransformCommand cmd = (TransformCommand) a;
            float x = undo ? cmd.oldX : cmd.newX;
            float y = undo ? cmd.oldY : cmd.newY;
            float scale = undo ? cmd.oldScale : cmd.newScale;
            activity.bgPanel.setZoom(scale);
            activity.bgPanel.setPan(x, y);
            this.scale = scale;
            offset.set(x, y);
            if (params != null) {
                params.radiusScale = scale;
            }
        } else if (a instanceof EraserChangeAction) {
            EraserChangeAction cmd = (EraserChangeAction) a;
            // Eraser changes restore the before or after snapshot through restoreParams.
            restoreParams(undo ? cmd.before : cmd.after);
        }
    }

    public void loadTemplateMask(CustomTemplateProject ctp, Template.Element e) {
        this.maskPath = ctp.template.getImagePath(e.maskImageName);
        // A missing mask file is replaced by a 1x1 opaque black bitmap written to the same path,
        // so the first update always points at an existing file.
        if (!new File(maskPath).exists()) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF000000);
            maskPath = ctp.template.getImagePath(e.maskImageName);
            BitmapUtil.writeToFile(bitmap, maskPath);
            bitmap.recycle();
        }

        // Params are reset and the template mask is sent with the placeholder flag, then the ratio
        // is taken again from the container size.
        params = createDefaultParams();
        params.erasePath = this.maskPath;
        if (params.erasePath != null) {
            EraserParams pp = params.clone();
            if (pp != null) {
                pp.erasePath = maskPath;
                applyParams(pp, true);
            }
        }
        params.ratio = binding.editContainer.getWidth() * 1f / binding.editContainer.getHeight();

        // Notifies the panel listener once the mask has been applied.
        panelListener.onApply();
    }

    /**
     * Touches reach this panel only after this call, and it replaces whatever listeners the shared
     * touch view had.
     */
    public void bindTouchView() {
        binding.touchPointView.gestureListener = touchCallback;
        binding.touchPointView.listener = drawCallback;
    }

    private void saveEraseAsync(EraserParams before, EraserParams current) {
        EraserFilter ef = templateEditor.findEffect(templateEditor.getEraserLayer(), EraserFilter.class);
        if (ef != null) {
            // The mask callback may arrive off the main thread, so handling is posted to the main
            // thread.
            ef.setMaskCallback(bmp -> ThreadUtil.runOnMainThread(() ->
                    onEraseSaved(bmp, before, current))
            );
        }
    }

    private void onEraseSaved(Bitmap bmp, EraserParams before, EraserParams current) {
        // With no current params, the bitmap is only recycled and no action is recorded.
        if (current == null) {
            BitmapUtil.recycleSafely(bmp);
            return;
        }

        current.setSafe();
        // The undo action is pushed on the main thread; the file write and unlocking happen in the
        // background.
        activity.pushAction(new EraserChangeAction(before, current));

        ThreadUtil.runInBackground(() -> {
            // When the activity is finishing, nothing is written and canErase stays false.
            if (activity.isFinishing()) return;
            BitmapUtil.saveToPath(bmp, current.erasePath);
            BitmapUtil.recycleSafely(bmp);
            canErase = true;
        });
    }

    // 当橡皮擦无操作时，恢复模式、大小、羽化使用之前选择的模式，不需要变回初始状态
    private void restoreParams(EraserParams target) {
        // The snapshot is cloned, then copyPro takes values from the current params and
        // radiusScale is reset to the current zoom, because the snapshot may come from another
        // zoom level; a null target leaves params null and sends null to the editor.
        if (target != null) {
            EraserParams restored = target.clone();
            if (restored != null) {
                restored.copyPro(this.params);
                restored.radiusScale = scale;
            }
            this.params = restored;
        } else {
            this.params = null;
        }
        if (params != null) {
            params.setSafe();
            // Mode is read back from the restore button, so the toggle state survives undo and
            // rollback.
            syncModeToParams(params);
        }
        applyParams(params != null ? params.clone() : null, true);
    }

    private void syncModeToParams(EraserParams params) {
        params.mode = eraserBinding.btnRestore.isSelected() ? 1 : 0;
    }

    @Override
    protected void onInitView() {
        // Inflated into the panel container and hidden until shown; the touch callbacks use the
        // views and params created by initViews, so this must run first.
        eraserBinding = PanelCustomEraserBinding.inflate(activity.getLayoutInflater(), binding.panelContainer, true);
        panelView = eraserBinding.getRoot();
        panelView.setVisibility(View.INVISIBLE);

        initViews();
        // Listeners are bound after initViews, so its setProgress(40) runs with no listener
        // attached.
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When the template was saved, the latest stroke mask is copied over the template mask
        // unless it already is that file. The template mask is then the only path passed to
        // clearTempPath as the one to keep.
        List<String> safePath = new ArrayList<>();
        if (activity.isTemplateSaved()
                && params != null
                && maskPath != null) {
            if (!maskPath.equals(params.erasePath)) {
                // 如果erasePath不是源， 则覆盖发生修改
                FileUtils.copyFile(params.erasePath, maskPath);
            }
            safePath.add(maskPath);
        }
        SourcePathManager.clearTempPath("EraserPanel", safePath);
    }
}
