/*
 * Lets the user erase or restore pixels of the selected sticker layer with a finger brush, and
 * keeps an undo history of those edits. The panel adds a touch overlay and circle previews onto
 * the canvas. It turns each touch into normalized sticker coordinates and sends cloned
 * EraserParams to the EraserCallback on down, move and up, then asks the host to start a path file
 * when a stroke ends. The host answers through saveEraseResult, which records a history step and
 * writes the bitmap on a background thread; the ready flag blocks new strokes until that write
 * finishes. A session counter lets hide, show and autoErase discard late face-detection and cutout
 * results, so setCallback and setSticker are expected before show.
 */
package prilaren.com.pack.activity.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Pos;
import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.databinding.PanelEditEraserBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.GuideEraserDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.helper.CutoutHelper;
import prilaren.com.pack.helper.FaceDetector;
import prilaren.com.pack.helper.history.eraser.EraserStep;
import prilaren.com.pack.helper.history.eraser.EraserUndoManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.CircleBlurView;
import prilaren.com.pack.view.ColorCircleView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.sticker.StickerView;
import app.render.effect2.SceneNode;
import gl.render.GlBuffer;

/*
 * 编辑页面-橡皮擦面板
 */
public class EditEraserPanel {

    /**
     * Small marker that follows the finger exactly; updatePreview moves it by translation from the
     * canvas center.
     */
    private ColorCircleView centerPreview;
    /**
     * Brush-size circle; updatePreview shifts it up by the offset setting, so it shows where paint
     * actually lands.
     */
    private ColorCircleView sizePreview;
    /**
     * Soft-edged brush sample shown centered on the canvas while the size, opacity or hardness
     * seek bars are dragged.
     */
    private CircleBlurView brushPreview;
    /**
     * Supplies both undo/redo and the current step, which the code reads as the base state when a
     * gesture is cancelled or an undo fails.
     */
    private EraserUndoManager history;
    private EraserParams params;  //扣图参数
    /**
     * The eraser state stored on the clip when the sticker was set; used as the fallback whenever
     * history has no current step, and as the exit result when nothing was modified.
     */
    private EraserParams defaultParams;
    private Context context;

    private EraserCallback callback;
    private ViewGroup parent;
    private View root;
    /**
     * True between show and hide; showSettings only opens the popup while it holds.
     */
    private boolean shown;
    private PanelEditEraserBinding binding;
    @Nullable
    private StickerView sticker;
    /**
     * Host view the overlay and previews are added to; its width and height are the basis for
     * every preview size and coordinate conversion.
     */
    private ViewGroup canvas;
    private TouchPointView touchView;
    private RepeatToastDialog toastDialog;
    private PointF touchOffset;  //橡皮擦捕获到的点偏差
    private float radiusScale; //橡皮擦尺寸，跟模板有关
    private int faceState; //人脸检测状态，0：未检测 1：未检测到人脸或概率不足 2：检测到人脸并且概率大于0.8
    private boolean modified; //界面被修改，需要确认退出
    /**
     * Builds params from the sticker's visible area: ratio is width over height, and
     * initRadiusScale is that width as a fraction of the canvas width. For example, a 400 by 200
     * crop on a 1000px-wide canvas gives ratio 2 and initRadiusScale 0.4.
     */
    private EraserParams createDefaultParams() {
        EraserParams params = new EraserParams();
        //设置默认橡皮擦
        if (sticker != null) {
            Sticker s = sticker.getSticker();
            AreaF area = s.params.area;
            // A crop rect on a media or symbol clip takes priority over the layout area; in those
            // two branches the method returns early, before glMatrix and the StatusManager values
            // are applied.
            if (s.clip instanceof MediaClip && ((MediaClip) s.clip).getCropRect() != null) {
                Pos rect = ((MediaClip) s.clip).getCropRect();
                params.ratio = rect.w / rect.h;
                params.initRadiusScale = rect.w / canvas.getWidth();
                return params;
            } else if (s.clip instanceof SymbolClip && ((SymbolClip) s.clip).getCropRect() != null) {
                Pos rect = ((SymbolClip) s.clip).getCropRect();
                params.ratio = rect.w / rect.h;
                params.initRadiusScale = rect.w / canvas.getWidth();
                return params;
            } else {
                params.ratio = area.w / area.h;
                params.initRadiusScale = area.w / canvas.getWidth();
            }

        }
        // Without a sticker, only the stored matrix and the StatusManager settings go into the
        // result.
        if (matrix != null) {
            params.glMatrix = matrix.clone();
        }
        // Brings in the brush settings that the seek bars saved into StatusManager.
        params.copyPro(StatusManager.getInstance().eraserParams);
        return params;
    }
    //橡皮原始坐标，转换到叠加层为准的位置，用于GPU操作
    private PointF toStickerPoint(PointF point) {
        PointF pointF = new PointF(point.x, point.y);
        // Without a canvas or sticker, the raw point is returned unchanged.
        if (canvas == null || sticker == null) {
            return pointF;
        }
        //减去偏移量
        if (params != null) {
            // Same upward shift that updatePreview applies to the size circle. For example, offset
            // 50 on a 1000px-tall canvas moves the point up by 200px.
            pointF.y -= canvas.getHeight() * params.getOffsetPro() / 100f * 0.4f;
        }
        // Moves the origin to the canvas center and removes the snap offset that snapPoint stored.
        pointF.x -= canvas.getWidth() / 2f + touchOffset.x;
        pointF.y -= canvas.getHeight() / 2f + touchOffset.y;
        // Together with the divisions below, this undoes a zoom of radiusScale about the canvas
        // center. With zoom 2, x 750 becomes 250, then 1250, then 625.
        pointF.x += canvas.getWidth() * radiusScale / 2.0;
        pointF.y += canvas.getHeight() * radiusScale / 2.0;
        pointF.x /= radiusScale;
        pointF.y /= radiusScale;

        //计算相对叠加层位置偏移
        AreaF area = sticker.getSticker().params.area;
        pointF.x -= area.x + area.w / 2f;
        pointF.y -= area.y + area.h / 2f;
        //还原旋转角度
        double r = (-1) * area.r * (Math.PI / 180);
        float x = (float) (pointF.x * Math.cos(r) - pointF.y * Math.sin(r));
        float y = (float) (pointF.x * Math.sin(r) + pointF.y * Math.cos(r));
        // Moves the origin back from the center to the area's top-left corner before dividing by
        // its size.
        pointF.x = x + area.w / 2;
        pointF.y = y + area.h / 2;
        //还原归一化坐标
        pointF.x /= area.w;
        pointF.y /= area.h;

        return pointF;
    }

    // 编辑页面名称
    private String editTag;
    private PopupWindow settingPopup;
    /**
     * Cloned from the layer's render target in setSticker and copied into params as glMatrix.
     */
    private float[] matrix; //叠加层矩阵，与params中的glMatrix含义相同
    /**
     * Horizontal flip read from the stored params; params itself is always set to unflipped in
     * setSticker.
     */
    private boolean flipped;
    /**
     * Set false when a stroke is lifted and true once saveEraseResult has written the file on a
     * background thread, which is why it is volatile. onDown ignores a whole gesture while it is
     * false.
     */
    private volatile boolean ready = true;  //擦除结果已保存
    /**
     * Set by onMove, so the gesture callbacks only commit a path when the finger actually moved.
     */
    private boolean erasing;
    /**
     * 丢弃过时逻辑结果，递增，在bumpSession方法中增加
     */
    private int session = 0;
    /**
     * Inflates the panel into parent and adds the overlay views to canvas right away, so canvas
     * should already be laid out for the preview sizes to be non-zero.
     */
    public EditEraserPanel(Context context, ViewGroup parent, RelativeLayout canvas, EraserUndoManager history){
        this.context = context;
        this.parent = parent;
        this.canvas = canvas;
        this.history = history;
        binding = PanelEditEraserBinding.inflate(LayoutInflater.from(context), parent, false);
        root = binding.getRoot();
        parent.addView(root);
        // Consumes clicks on the panel background so they do not reach views underneath.
        root.setOnClickListener(v -> {
            //防止外部穿透
        });
        setup();
    }
    /**
     * addViews must run first, because bindListeners attaches listeners to the touchView it
     * creates.
     */
    private void setup(){
        addViews();
        bindListeners();
    }

    private void bindListeners() {
        if (history != null) {
            history.setListener(new Callback<EraserStep>() {
                @Override
                public void onStatus(boolean canUndo, boolean canRedo) {
                    // History may report from a worker thread; the UI callback is always delivered
                    // on the main thread.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        ThreadUtil.runOnMainThread(() -> {
                            if (callback != null)
                                callback.onStateChanged(canUndo, canRedo);
                        });
                    } else {
                        if (callback != null)
                            callback.onStateChanged(canUndo, canRedo);
                    }
                }

                @Override
                public void onResult(EraserStep value) {
                    //步骤可能不带参数
                    if (value.params != null) {
                        EraserParams p = value.params.clone();
                        if (p != null) {
                            p.copyPro(params);
                            p.radiusScale = radiusScale;
                        }
                        params = p;
                    } else {
                        params = null;
                    }

                    //应用到ui
                    if (params != null) {
                        params.setSafe();
                        // Puts the mode of the selected button into the restored params, so undo
                        // never switches between erase and restore on its own.
                        applyMode(params);
                    }
                    //应用到画布
                    if (callback != null)
                        callback.onParamsChanged(params != null ? params.clone() : null, true, false);
                }

                @Override
                public void onError(EraserStep current) {
                    EraserStep curStep = history.current();
                    boolean restoreDefault = false;
                    EraserParams p;
                    if (curStep == null) {
                        //历史记录为空，直接返回默认
                        if (defaultParams != null)
                            p = defaultParams.clone();
                        else {
                            p = createDefaultParams();
                        }
                        restoreDefault = true;
                    } else {
                        p = curStep.params != null ? curStep.params.clone() : null;
                    }
                    if (p != null) {
                        p.copyPro(params);
                        p.radiusScale = radiusScale;
                        applyMode(p);
                    }
                    params = p;

                    if (params != null)
                        params.setSafe();
                    if (callback != null)
                        callback.onParamsChanged(params != null ? params.clone() : null, true, restoreDefault);
                }
            });
        }

        if (touchView != null) {
            touchView.gestureListener = new TouchPointView.GestureListener() {
                //检测是否全程无移动
                boolean handled;

                @Override
                public void onGestureStart() {
                    handled = false;
                    if (downPoint != null && lastPoint != null) {
                        double distance = Math.pow(
                                Math.pow(downPoint.x - lastPoint.x, 2) + Math.pow(downPoint.y - lastPoint.y, 2)
                        , 0.5);
                        if (distance < ScreenUtils.dpToPx(10)) {
                            EraserParams p = null;
                            boolean restoreDefault = false;
                            EraserStep step = history.current();
                            //还原到当前笔触
                            if (step != null) {
                                // This branch uses the step's own params object, not a clone,
                                // before passing a clone to the callback.
                                p = step.params;
                                p.setSafe();
                            } else {
                                restoreDefault = true;
                            }
                            if (p == null) {
                                p = defaultParams;
                            }
                            if (p == null) {
                                p = createDefaultParams();
                            }

                            applyMode(p);
                            if (callback != null)
                                callback.onParamsChanged(p.clone(), true, restoreDefault);
                            handled = true;
                        }
                    }
                    centerPreview.setVisibility(View.INVISIBLE);
                    sizePreview.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onGestureEnd() {
                    if (!erasing || handled)
                        return;
                    modified = true;
                    if (callback != null) {
                        // The file name is the current time in milliseconds plus a suffix, so each
                        // stroke gets its own output file.
                        String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
                        params.erasePath = path;
                        // onPathStart gets a clone that carries the target file path, while the
                        // onParamsChanged clone carries a null path. Afterwards the path is put
                        // back on the live params, so later clones still carry it.
                        callback.onPathStart(params.clone());
                        params.setSafe();
                        params.erasePath = null;
                        callback.onParamsChanged(params.clone(), false, false);
                        params.erasePath = path;
                    }
                    erasing = false;
                }

                @Override
                public void onExtraPointers() {
                    if (!erasing || handled)
                        return;
                    modified = true;
                    if (callback != null) {
                        String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
                        params.erasePath = path;
                        callback.onPathStart(params.clone());
                        params.setSafe();
                        params.erasePath = null;
                        callback.onParamsChanged(params.clone(), false, false);
                        params.erasePath = path;
                    }
                    erasing = false;
                }

                @Override
                public void onScale(float scale) {
                    if (callback != null) {
                        float radius = callback.adjustRadius(scale);
                        if (radius > 0) {
                            radiusScale = radius;
                            params.radiusScale = radiusScale;
                        }
                    }
                }

                @Override
                public boolean onRotate(float angle) {
                    return false;
                }

                @Override
                public int snapPoint(float x, float y) {
                    if (callback != null)  {
                        Pair<PointF, Integer> target = callback.findTouchTarget(x, y);
                        if (target != null) {
                            if (target.first != null)
                                touchOffset = target.first;
                            return target.second;
                        }
                    }
                    return 0;
                }
            };

            touchView.listener = new TouchPointView.PointTouchListener() {
                //文件忙
                boolean skipGesture = false;
                @Override
                public void onDown(PointF point) {
                    if (!ready) {
                        skipGesture = true;
                        return;
                    }
                    skipGesture = false;
                    params.currP = toStickerPoint(point);
                    // actionEvent 0 marks a down and 2 a move; switchToErase, switchToRestore and
                    // invertErase use 1, which saveEraseResult treats as a non-stroke update.
                    params.actionEvent = 0;
                    downPoint = point;
                    lastPoint = point;
                    updatePreview(point);
                    if (callback != null) {
                        callback.onParamsChanged(params.clone(), false, false);
                    }
                }

                @Override
                public void onMove(PointF point) {
                    if (skipGesture)
                        return;
                    erasing = true;
                    lastPoint = point;
                    updatePreview(point);
                    params.currP = toStickerPoint(point);
                    params.actionEvent = 2;
                    if (callback != null) {
                        callback.onParamsChanged(params.clone(), false, false);
                    }
                }

                @Override
                public void onUp(PointF point) {
                    if (skipGesture) {
                        skipGesture = false;
                        return;
                    }
                    downPoint = null;
                    lastPoint = null;
                    erasing = false;
                    modified = true;
                    ready = false;
                    centerPreview.setVisibility(View.INVISIBLE);
                    sizePreview.setVisibility(View.INVISIBLE);
                    if (callback != null) {
                        String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
                        params.erasePath = path;
                        callback.onPathStart(params.clone());
                        params.setSafe();
                        params.erasePath = null;
                        callback.onParamsChanged(params.clone(), false, false);
                        params.erasePath = path;
                    }
                }
            };

        }

        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        binding.ivHelp.setOnClickListener(this::onClick);
        binding.btnEditEraser.setOnClickListener(this::onClick);
        binding.btnEditRestore.setOnClickListener(this::onClick);
        binding.btnEditAuto.setOnClickListener(this::onClick);
        binding.btnEditInvert.setOnClickListener(this::onClick);
        binding.btnEditSetting.setOnClickListener(this::onClick);
    }

    /**
     * All overlay views are centered in the canvas. The previews are later moved by translation
     * offsets from that center, which is why updatePreview subtracts half the canvas size.
     */
    private void addViews() {
        touchView = new TouchPointView(context);
        // MATCH_PARENT both ways, so touches are caught across the whole canvas.
        ViewGroup.LayoutParams touchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvas.addView(touchView, touchParams);

        brushPreview = new CircleBlurView(context,
                ScreenUtils.dpToPx(100), ScreenUtils.dpToPx(100));
        RelativeLayout.LayoutParams brushParams = new RelativeLayout.LayoutParams(brushPreview.getBoxWidth(), brushPreview.getBoxHeight());
        brushParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        brushPreview.hide();
        canvas.addView(brushPreview, brushParams);

        sizePreview = new ColorCircleView(context);
        sizePreview.color = 0xDD5CD3B6;
        // The size circle's box is made at the maximum preview size once, so later setRadius calls
        // only change what is drawn inside it.
        int w = (int) (canvas.getWidth() * EraserParams.getMaxSizePreview());
        RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(w, w);
        sizeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sizePreview.setVisibility(View.GONE);
        canvas.addView(sizePreview, sizeParams);

        centerPreview = new ColorCircleView(context);
        centerPreview.color = 0xDD5CD3B6;
        // The center marker is sized once at the minimum preview size, giving a box of twice that
        // radius.
        float radius = canvas.getWidth() * EraserParams.getMinSizePreview();
        centerPreview.setRadius((int) radius);
        w = (int) (radius * 2);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(w, w);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerPreview.setVisibility(View.GONE);
        canvas.addView(centerPreview,centerParams);

        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
        binding.btnEditEraser.setSelected(true);
    }

    /**
     * Bumps the session first, so any face-detection or cutout result from an earlier request is
     * dropped. The new session number goes to the host, and only calls to detectFace or
     * loadImageAsync carrying that number will be handled.
     */
    private void autoErase() {
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_Auto", editTag));
        bumpSession();
        if (callback != null) {
            callback.onAutoFinish(null, session);
        }
    }

    private void switchToErase() {
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_擦除", editTag));
        binding.btnEditEraser.setSelected(true);
        binding.btnEditRestore.setSelected(false);
        // Mode 0 is erase and 1 is restore. With actionEvent 1 this update only changes the brush
        // state, and saveEraseResult adds no history step for it.
        params.mode = 0;
        params.actionEvent = 1;
        if (callback != null) {
            callback.onParamsChanged(params.clone(), false, false);
        }
    }

    /**
     * Sends a one-off invert request: isReversing is true only in the two clones sent here, so
     * saveEraseResult records it with addInvert, and the live params are reset afterwards.
     */
    private void invertErase() {
        modified = true;
        params.isReversing = true;
        params.actionEvent = 1;
        if (callback != null) {
            String savePath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "eraserPath");
            params.erasePath = savePath;
            callback.onPathStart(params.clone());
            params.erasePath = null;
            callback.onParamsChanged(params.clone(), false, false);
            params.erasePath = savePath;
        }
        params.isReversing = false;
    }

    private void switchToRestore() {
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_恢复", editTag));
        binding.btnEditRestore.setSelected(true);
        binding.btnEditEraser.setSelected(false);
        params.mode = 1;
        params.actionEvent = 1;
        if (callback != null) {
            callback.onParamsChanged(params.clone(), false, false);
        }
    }

    /**
     * Called from show, so each visit starts with no snap offset, zoom 1, face state 0 and nothing
     * to confirm on exit.
     */
    private void resetState() {
        touchOffset = new PointF(0, 0);
        radiusScale = 1;
        faceState = 0;
        modified = false;
    }

    /**
     * If neither button is selected, the mode already in p is left as it is.
     */
    private void applyMode(EraserParams p) {
        if (binding.btnEditEraser.isSelected()) {
            p.mode = 0;
        } else if (binding.btnEditRestore.isSelected()) {
            p.mode = 1;
        }
    }

    private void showSettings(View clickView) {
        // The popup is built once and reused; a tap anywhere on its full-screen content closes it
        // and clears the setting button's selection.
        if (settingPopup == null) {
            settingPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_setting_eraser, parent, false);
            settingPopup.setContentView(view);
            TextView text = settingPopup.getContentView().findViewById(R.id.tvSettingSw);
            text.setTypeface(FontCache.getInstance().getDefaultFont());
            View corn = settingPopup.getContentView().findViewById(R.id.ivCorn);
            settingPopup.getContentView().setOnClickListener(v -> {
                if (corn != null)
                        corn.setVisibility(View.INVISIBLE);

                settingPopup.dismiss();
                binding.btnEditSetting.setSelected(false);
            });
        }
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_设置_打开面板", editTag));
        View container = settingPopup.getContentView().findViewById(R.id.container);
        SeekBar seekbarSize = settingPopup.getContentView().findViewById(R.id.seekbarSize);
        SeekBar seekbarOpacity = settingPopup.getContentView().findViewById(R.id.seekbarOpacity);
        SeekBar seekbarHard = settingPopup.getContentView().findViewById(R.id.seekbarHard);
        SeekBar seekbarOffset = settingPopup.getContentView().findViewById(R.id.seekbarOffset);
        View corn = settingPopup.getContentView().findViewById(R.id.ivCorn);
        TextView swOff = settingPopup.getContentView().findViewById(R.id.swOff);
        TextView swOn = settingPopup.getContentView().findViewById(R.id.swOn);
        swOn.setTypeface(FontCache.getInstance().getDefaultFont());
        swOff.setTypeface(FontCache.getInstance().getDefaultFont());
        if (params.isSmart) {
            swOff.setVisibility(View.INVISIBLE);
            swOn.setVisibility(View.VISIBLE);
        } else {
            swOff.setVisibility(View.VISIBLE);
            swOn.setVisibility(View.INVISIBLE);
        }

        //同步进度条
        if (params != null) {
            // Seek bar positions come from the live params, so the popup reflects values changed
            // by undo or by a new sticker.
            seekbarSize.setProgress(params.getSizePro());
            seekbarOpacity.setProgress(params.getAlphaPro());
            seekbarHard.setProgress(params.getHardnessPro());
            seekbarOffset.setProgress(params.getOffsetPro());
        }

        // Taps inside the panel area are consumed here, so only taps outside it reach the content
        // listener that dismisses the popup.
        container.setOnClickListener(v -> {
            //防止点击穿透区域关闭
        });
        // The toggle is also stored in StatusManager's params, which the next session copies.
        swOn.setOnClickListener(v -> {
                    swOff.setVisibility(View.VISIBLE);
                    swOn.setVisibility(View.INVISIBLE);
                    params.isSmart = false;
                    StatusManager.getInstance().eraserParams.isSmart = false;

                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_点击边缘按钮", editTag));
                });
        swOff.setOnClickListener(v -> {
                    swOn.setVisibility(View.VISIBLE);
                    swOff.setVisibility(View.INVISIBLE);
                    params.isSmart = true;
                    StatusManager.getInstance().eraserParams.isSmart = true;

                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_点击边缘按钮", editTag));
                });
        seekbarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size changes only update the live params and the previews while dragging; the
                // value is saved into StatusManager in onStopTrackingTouch.
                if (params != null) {
                    params.setSizePro(progress);
                    int radius = (int) (params.getSizePreview() * canvas.getWidth());
                    brushPreview.setRadius(radius);
                    brushPreview.setBlur(params.getHardnessPro());
                    brushPreview.setOpacity((int) (params.getAlpha() * 255));
                    brushPreview.invalidate();
                    sizePreview.setRadius(radius);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //显示preview
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //隐藏preview
                StatusManager.getInstance().eraserParams.setSizePro(seekbarSize.getProgress());
                brushPreview.fadeOut();
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调尺寸", editTag));
            }
        });
        seekbarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (params == null)
                    params = createDefaultParams();

                params.setAlphaPro(progress);
                brushPreview.setRadius((int) (params.getSizePreview() * canvas.getWidth()));
                brushPreview.setBlur(params.getHardnessPro());
                brushPreview.setOpacity((int) (params.getAlpha() * 255));
                brushPreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开启preview
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatusManager.getInstance().eraserParams.setAlphaPro(seekbarOpacity.getProgress());
                brushPreview.fadeOut();
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调透明度", editTag));
            }
        });
        seekbarHard.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (params == null)
                    params = createDefaultParams();

                params.setHardnessPro(progress);
                brushPreview.setRadius((int) (params.getSizePreview() * canvas.getWidth()));
                brushPreview.setBlur(params.getHardnessPro());
                brushPreview.setOpacity((int) (params.getAlpha() * 255));
                brushPreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开启preview
                brushPreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatusManager.getInstance().eraserParams.setHardnessPro(seekbarHard.getProgress());
                brushPreview.fadeOut();
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调硬度", editTag));
            }
        });
        seekbarOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (params == null)
                    params = createDefaultParams();

                params.setOffsetPro(progress);
                // Previews the shift from the canvas center: the center marker stays at the center
                // and the size circle moves up by the new offset.
                updatePreview(new PointF(canvas.getWidth() / 2f, canvas.getHeight() / 2f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开启preview
                updatePreview(new PointF(canvas.getWidth() / 2f, canvas.getHeight() / 2f));
                centerPreview.setVisibility(View.VISIBLE);
                sizePreview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StatusManager.getInstance().eraserParams.setOffsetPro(seekbarOffset.getProgress());
                centerPreview.setVisibility(View.GONE);
                sizePreview.setVisibility(View.GONE);
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_调偏移", editTag));
            }
        });
        //显示popup
        if (shown) {
            // Positioning is posted so container already has its measured width. The panel is
            // centered on screen, its top is 173dp above the clicked view, and the arrow sits 10dp
            // above the view, centered on it. The shown check is repeated because hide may run
            // before the post.
            container.post(() -> {
                if (!shown)
                    return;
                int[] pos = new int[2];
                clickView.getLocationInWindow(pos);
                container.setX(ScreenUtils.getScreenWidth() / 2f - container.getWidth() / 2f);
                container.setY(pos[1] - ScreenUtils.dpToPx(173));
                container.setVisibility(View.VISIBLE);
                corn.setX(pos[0] + clickView.getWidth() / 2f - corn.getWidth() / 2f);
                corn.setY(pos[1] - ScreenUtils.dpToPx(10));
                corn.setVisibility(View.VISIBLE);
            });
            settingPopup.showAtLocation(clickView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private void showToast(String message) {
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(message);
    }

    private PointF downPoint;
    private PointF lastPoint;
    /**
     * The size circle's radius is the preview fraction times the canvas width; for example, 0.05
     * on a 1000px canvas gives 50px.
     */
    private void updatePreview(PointF point) {
        float x = canvas.getWidth() / 2f;
        float y = canvas.getHeight() / 2f;
        int size = (int) (params.getSizePreview() * canvas.getWidth());
        sizePreview.setRadius(size);
        sizePreview.setTranslationX(point.x - x);
        sizePreview.setTranslationY(point.y - y - (canvas.getHeight() * params.getOffsetPro() / 100f) * 0.4f);

        centerPreview.setTranslationX(point.x - x);
        centerPreview.setTranslationY(point.y - y);
        centerPreview.setVisibility(View.VISIBLE);
        sizePreview.setVisibility(View.VISIBLE);
    }

    public void bumpSession() {
        session++;
    }

    public void detectFace(Bitmap image, int requestSession){
        // The session is checked before and after detection, so a result for an old session leaves
        // faceState alone. The bitmap is recycled on every path.
        long start = System.currentTimeMillis();
        if (requestSession != getSession()) {
            BitmapUtil.recycleSafely(image);
            return;
        }
        FaceDetector.instance.detectFaces(image, (isFaceExist, maxFaceNum, resultImages, probability) -> {
            BitmapUtil.recycleSafely(image);
            if (requestSession != getSession()) {
                return;
            }
            //更新人脸状态
            if (isFaceExist && probability > 0.8 && faceState == 0) {
                faceState = 2;
            } else {
                faceState = 1;
            }
            Log.e("EditEraserPanel", "onFaceDetectListener: " + (System.currentTimeMillis() - start) + " / probability =" + probability);
        });
    }

    public int getPanelHeight() {
        // Matches the height used by the expand and collapse animations in show and hide.
        return ScreenUtils.dpToPx(135);
    }

    public int getSession() {
        return session;
    }
    public void hide() {
        // Bumping the session here drops any pending async result. Clearing history means undo is
        // not kept from one visit to the next.
        bumpSession();
        if (settingPopup != null && settingPopup.isShowing()) {
            settingPopup.dismiss();
        }
        shown = false;
        if (callback != null)
            callback.onVisibilityChanged(false);

        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (touchView != null)
            touchView.setVisibility(View.GONE);
        if (brushPreview != null)
            brushPreview.hide();
        if (history != null) {
            history.clear();
        }
        ViewAnimHelper.collapseView(root, ScreenUtils.dpToPx(135), 0);
    }
    public boolean isFlipped() {
        return flipped;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * The session is checked again at every stage, so a result that arrives after hide, show or
     * autoErase is dropped.
     */
    public void loadImageAsync(String imagePath, ResultCallback<Boolean> callback, int requestSession) {
        if (requestSession != getSession()) {
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            if (callback != null)
                callback.onResult(false);
            return;
        }
        Bitmap originBmp = BitmapUtil.decodeFileLimit(imagePath, 1000 * 1000, true);
        FileItem item = new FileItem();
        item.setUri(imagePath);
        CutoutHelper.cutoutSingle(item, -1L, prilaren.com.pack.image.FaceDetector.containsFace(originBmp, true), pair -> {
            if (context == null) return;
            // The cutout callback may arrive after the screen is gone; context is cast to Activity
            // to check that, so it must be an Activity.
            if (((Activity)context).isFinishing() || ((Activity)context).isDestroyed()) {
                return;
            }
            if (requestSession != getSession()) return;
            if (pair != null && pair.second != null && pair.second.get(0) != null) {
                MediaInfo info = pair.second.get(0);
                // UI and params are touched only on the main thread, and the session is checked
                // again there because it may change while the post is waiting.
                ThreadUtil.runOnMainThread(()-> {
                    if (requestSession != getSession()) return;
                    if (params == null) {
                        if (callback != null)
                            callback.onResult(false);
                        return;
                    }
                    modified = true;
                    params.setSafe();
                    // textureMode 1 and the cutout path tell the host to apply the automatic
                    // cutout. The mask is the current step's erase result, or the default one, and
                    // both are cleared again after the clone is sent. erasePath stays pointing at
                    // the cutout, however.
                    params.textureMode = 1;
                    params.erasePath = info.cutoutPath;
                    if (callback != null)
                        callback.onResult(true);
                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_Auto_成功", editTag));
                    if (EditEraserPanel.this.callback != null) {
                        EditEraserPanel.this.callback.onPathStart(params.clone());
                        //以当前步骤的擦除结果作为遮罩
                        EraserStep step = history.current();
                        if (step != null) {
                            params.maskPath = step.params.erasePath;
                        } else if (defaultParams != null) {
                            params.maskPath = defaultParams.erasePath;
                        }
                        EditEraserPanel.this.callback.onParamsChanged(params.clone(), true, false);
                        params.textureMode = 0;
                        params.maskPath = null;
                    }
                });
            }
        });
    }
    public void close() {
        // Exiting without saving hands defaultParams back with modified set to false.
        Runnable exitAction = ()-> {
            if (callback != null) {
                callback.onExit(false, defaultParams);
            }
            hide();
        };

        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出", editTag));
        if (modified && context != null) {
            EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出_弹窗", editTag));
            // The dialog's buttons are relabeled: the confirm button reads Cancel and keeps the
            // user in the panel, and the cancel button reads Leave and runs exitAction.
            AskDialog leaveAskDialog = new AskDialog(context);
            leaveAskDialog.setTips(context.getString(R.string.Sure_to_leave_without_saving));
            leaveAskDialog.setListener(new AskDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出_弹窗_取消", editTag));
                    leaveAskDialog.dismiss();
                }

                @Override
                public void onCancel() {
                    EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_退出_弹窗_离开", editTag));
                    leaveAskDialog.dismiss();
                    exitAction.run();
                }
            });
            leaveAskDialog.setSureText(context.getString(R.string.Cancel));
            leaveAskDialog.setCancelText(context.getString(R.string.Leave));
            leaveAskDialog.show();
        } else {
            exitAction.run();
        }
    }

    public void redo() {
        // undo and redo report through the history listener above; a false return only shows a
        // toast.
        if (!history.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    public void undo() {
        if (!history.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }
    public void release(){
    }

    /**
     * Records the step the host rendered for p, then writes bmp to p.erasePath off the main
     * thread. Strokes (actionEvent not 1) go in by mode; actionEvent 1 is recorded only for invert
     * or auto results, and a plain mode switch adds nothing. Setting ready at the end lets the
     * next stroke start.
     */
    public void saveEraseResult(Bitmap bmp, EraserParams p) {
        if (p == null) {
            BitmapUtil.recycleSafely(bmp);
            return;
        }
        if (p.actionEvent != 1) {
            p.setSafe();
            if (p.mode == 0)
                history.addEraser(p.clone());
            else
                history.addRestore(p.clone());
        } else {
            if (p.isReversing) {
                p.setSafe();
                history.addInvert(p.clone());
            } else if (p.textureMode != 0){
                p.setSafe();
                history.addAuto(p.clone());
            }
        }
        ThreadUtil.runInBackground(()-> {
            // p is read here after the method returns, while history keeps its own clone.
            BitmapUtil.saveToPath(bmp, p.erasePath);
            BitmapUtil.recycleSafely(bmp);
            ready = true;
        });

    }
    public void setEditTag(String editTag) {
        this.editTag = editTag;
    }
    public void setCallback(EraserCallback callback) {
        this.callback = callback;
    }

    /**
     * Resets all per-sticker state, then rebuilds it. Stored params from a media or symbol clip
     * win; otherwise defaults are built. Both params and defaultParams come from clone() calls,
     * not from the clip's object. ratio, initRadiusScale and glMatrix are refreshed from the
     * current layout either way.
     */
    public void setSticker(StickerView sticker) {
        this.sticker = sticker;
        params = null;
        defaultParams = null;
        matrix = null;
        if (sticker != null) {
            Sticker s = sticker.getSticker();
            AreaF area = s.params.area;
            SceneNode layer = s.layer;
            if (layer != null) {
                // The layer's render-target matrix is kept only when both the layer and its target
                // exist.
                GlBuffer rt = layer.getRenderTarget();
                if (rt != null)
                    this.matrix = rt.getMatrix().clone();
            }
            ClipBase clip = s.clip;
            if (clip instanceof MediaClip) {
                defaultParams = ((MediaClip) clip).getEraserParams();
            } else if (clip instanceof SymbolClip) {
                defaultParams = ((SymbolClip) clip).getEraserParams();
            }
            if (defaultParams != null) {
                params = defaultParams.clone();
                defaultParams = defaultParams.clone();
            }
            if (defaultParams != null) {
                flipped = defaultParams.HFlip;
            } else {
                flipped = false;
            }
            if (params == null) {
                params = createDefaultParams();
            } else {
                params.copyPro(StatusManager.getInstance().eraserParams);
                params.ratio = area.w / area.h;
                params.initRadiusScale = area.w / canvas.getWidth();
                if (matrix != null) {
                    params.glMatrix = matrix.clone();
                }
            }
            // flipped keeps the stored flip for the host to read, while the working params always
            // start unflipped.
            params.HFlip = false;
            if (defaultParams != null) {
                defaultParams.ratio = area.w / area.h;
                defaultParams.initRadiusScale = area.w / canvas.getWidth();
            }
        } else {
            flipped = false;
        }

    }
    public void show() {
        // A new session makes any result requested before this visit ignored. ready is set to true
        // so a save that never finished cannot block drawing.
        bumpSession();
        shown = true;
        ready = true;
        if (callback != null) {
            callback.onVisibilityChanged(true);
            callback.onStateChanged(true, true);
        }
        if (touchView != null) {
            touchView.setVisibility(View.VISIBLE);
        }
        resetState();
        binding.btnEditEraser.setSelected(true);
        binding.btnEditRestore.setSelected(false);
        EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_擦除", editTag));
        if (params != null) {
            params.mode = 0;
            params.actionEvent = 1;
        }
        // After the expand animation, the settings popup opens by itself on the first two visits,
        // counted in StatusManager.
        ViewAnimHelper.expandWithCallback(root, 0, ScreenUtils.dpToPx(135), ()-> {
            int count = StatusManager.getInstance().getEnterEraserSettingNum();
            if (count < 2) {
                StatusManager.getInstance().setEnterEraserSettingNum(count + 1);
                binding.btnEditSetting.setSelected(true);
                showSettings(binding.btnEditSetting);
            }
        });
    }
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.ivClose:
                close();
                break;
            case R.id.btnEditAuto:
                autoErase();
                break;
            case R.id.ivDone:
                if (callback != null) {
                    // If nothing was modified, Done behaves like a plain exit: it hands back
                    // defaultParams with the modified flag false.
                    EraserParams done = params;
                    boolean discard = !modified;
                    if (discard) {
                        done = defaultParams;
                    }
                    callback.onExit(!discard, done);
                }
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_确定", editTag));
                hide();
                break;
            case R.id.ivHelp:
                EventTracker.track("编辑页面", String.format("编二_%s_橡皮擦_打开教程", editTag));
                GuideEraserDialog dialog = new GuideEraserDialog(context);
                dialog.show();
                break;
            case R.id.btnEditEraser:
                switchToErase();
                break;
            case R.id.btnEditInvert:
                invertErase();
                break;
            case R.id.btnEditRestore:
                switchToRestore();
                break;
            case R.id.btnEditSetting:
                // The setting button toggles; the popup's own dismiss listener clears the
                // selection again.
                view.setSelected(!view.isSelected());
                if (view.isSelected())
                    showSettings(view);
                break;
        }
    }
    /**
     * Implemented by the host screen that renders the eraser. The panel sends cloned params to it,
     * asks it for brush zoom and touch targets, and reports visibility, undo state and exit.
     */
    public interface EraserCallback {
        void onVisibilityChanged(boolean show);
        void onStateChanged(boolean undoable, boolean redoable);
        float adjustRadius(float scale);
        void onPathStart(EraserParams p);
        /**
         * restore is true when the canvas should reload a saved state (undo, rollback, auto
         * cutout) rather than draw live input; the third argument is true only when falling back
         * to defaults with no history step.
         */
        void onParamsChanged(EraserParams params, boolean restore, boolean exit);
        Pair<PointF, Integer> findTouchTarget(float x, float y);
        /**
         * Called only from autoErase, with null params and the freshly bumped session.
         */
        void onAutoFinish(EraserParams p, int session);
        /**
         * fallback is null when the sticker had no stored params and nothing was modified.
         */
        void onExit(boolean modified, @Nullable EraserParams fallback);
    }

}
