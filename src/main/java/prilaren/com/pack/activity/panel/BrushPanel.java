/*
 * Lets the user paint brush strokes over a background image or over a sticker's image, then
 * exports the strokes as an image file for the host screen. The constructor inflates the control
 * panel into the parent view and stacks three overlays in the canvas container: the stroke canvas,
 * a touch layer and a size preview. Touches on the touch layer are mapped into canvas coordinates
 * by toCanvasPoint and drive startStroke, continueStroke and endStroke, while zoom and pan are
 * delegated to the listener. Brush groups load asynchronously, so show() stores the first-brush
 * selection in pendingAction and runs it either at once or when loading finishes. Confirming
 * checks for paid brushes before exportBrush and hide(), and hide() resets the panel and releases
 * the cached bitmap.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.adapter.brush.BrushGroupAdapter;
import prilaren.com.pack.adapter.brush.BrushListAdapter;
import prilaren.com.pack.adapter.itemdecoration.HorizontalDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.brush.Brush;
import prilaren.com.pack.bean.brush.BrushGroup;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.databinding.PanelEditBrushBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.dialog.VipBrushDialog;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.BrushPreviewView;
import prilaren.com.pack.view.BrushView;
import prilaren.com.pack.view.TouchPointView;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * 笔刷绘制控制面板、笔刷绘制画布
 */
public class BrushPanel {

    private Context context;
    // 容器
    private ViewGroup parentView; // 父面板容器
    /**
     * Inflated panel root. It is attached to parentView in the constructor and animated between
     * height 0 and panelHeight() by show() and hide().
     */
    private View root;
    private RelativeLayout container; // 绘制器容器

    private PanelEditBrushBinding binding;
    private BrushView canvas; // 笔刷绘制画布
    private TouchPointView touchPointView; // 触摸点View
    private BrushPreviewView sizePreview; // 笔刷尺寸预览View

    // 笔刷选择
    private BrushGroupAdapter groupAdapter;
    private BrushListAdapter brushAdapter;

    // 触摸按下及最近移动的位置
    private PointF touchDownPoint = new PointF();
    private PointF touchLastPoint = new PointF();
    /**
     * Set true by onMove and false by onUp or by a finished gesture; onDown does not set it, so a
     * tap with no movement never counts as drawing.
     */
    private boolean drawing; // 是否正在绘制

    private boolean visible; // 面板是否可见
    private RepeatToastDialog toastDialog; // 绘制器操作提示弹窗
    /**
     * Set by show() and cleared by itself after running, so it runs once per show, either from
     * show() or from the brush-loading callback, whichever comes last.
     */
    private Runnable pendingAction; // 笔刷数据加载完成后执行的操作

    // 绘制笔刷图层的类型
    // 1:添加笔刷  2:编辑界面二的笔刷
    private int panelType;

    // 作为画布图片源的贴纸，为null时在背景上绘制
    @Nullable
    private StickerView clipSticker;

    // 背景图片
    private String imagePath;
    /**
     * Holds x, y, w, h and r for canvas.setImage. It must be non-null whenever imagePath is
     * non-null, because showCanvas dereferences it without a check.
     */
    private AreaF imageArea;
    /**
     * Decoded lazily in showCanvas, reused while not recycled, and handed to
     * BitmapUtil.recycleSafely by releaseCanvas on every hide().
     */
    private Bitmap cachedBitmap; // 画布图像缓存

    // 笔刷图片的输出路径
    @Nullable
    private String sourcePath;
    // 非Vip用户触发使用Vip资源提示后，随即点击了Vip按钮，退出Vip流程后执行该标记的逻辑
    // 会弹出删除Vip资源的提示弹窗
    private boolean vipPromptPending;

    /**
     * May be null; every call site checks it before use.
     */
    private BrushPanelListener listener;

    public BrushPanel(Context context, ViewGroup parentView, RelativeLayout canvasContainer, int panelType) {
        this.context = context;
        this.container = canvasContainer;
        this.parentView = parentView;
        this.panelType = panelType;
        // Inflates with attachToRoot false and then adds the root explicitly, so the root is added
        // to parentView exactly once.
        binding = PanelEditBrushBinding.inflate(LayoutInflater.from(context), parentView, false);
        root = binding.getRoot();
        parentView.addView(root);
        // The empty click listener makes the root clickable, so taps on the panel are consumed
        // instead of reaching views behind it.
        root.setOnClickListener(v -> {});

        // Runs after binding exists, since createViews reads views from the binding.
        init();
    }

    /**
     * 画布笔刷绘制完成后，导出编辑器为图像（笔刷图像）
     */
    private void exportBrush() {
        // 导出笔刷图像
        Bitmap bitmap = BitmapUtil.captureView(canvas);
        // 裁切area到可视区域
        GeometryUtils.FloatRect area = new GeometryUtils.FloatRect();
        // area is passed into the trim and then forwarded with the saved path. A null result
        // means there is nothing to export.
        bitmap = BitmapUtil.trimBitmap(bitmap, area);

        // 检查是否有笔刷
        if (bitmap == null) {
            // 没有笔刷图层或者为空图层
            if (listener != null) {
                // An empty path tells the listener the canvas had no content, while ivClose sends
                // null to mean the user cancelled.
                listener.onBrushApplied("", null, clipSticker);
            }
            return;
        }

        // 保存到sd卡
        if (sourcePath == null) {
            // Generated only when setSourcePath gave nothing. The generated path stays in the
            // field, so later exports reuse it until setSourcePath replaces it.
            sourcePath = SourcePathManager.getImageSourcesFilePath();
        }
        BitmapUtil.saveToPath(bitmap, sourcePath);

        // 存为背景或其他Clip的蒙版
        if (listener != null) {
            // area now holds the trim bounds written by trimBitmap, so the listener can position
            // the exported image.
            listener.onBrushApplied(sourcePath, area, clipSticker);
        }
    }

    /**
     * 将笔刷列表滚动到分组的起始位置
     * @param group 待滚动到目标位置的分组对象
     */
    private void scrollToGroup(BrushGroup group) {
        // Groups are null until loadBrushGroups finishes; a scroll request before then does
        // nothing.
        if (groupAdapter.getGroups() == null) {
            return;
        }
        // The loop adds the sizes of the groups before the target. For example, with groups of 3
        // and 5 brushes, choosing the second group gives index 1 + 3 = 4. If the group is not
        // found, the index ends one past the total brush count.
        int index = 1; // 从1开始
        for (BrushGroup brushGroup : groupAdapter.getGroups()) {
            if (brushGroup == group) {
                break;
            }
            index += brushGroup.brushes.size();
        }

        // 只滚动到起始位置
        LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.rvBrushes.getLayoutManager());
        // An offset of 0 places the group's first brush at the start edge of the horizontal list.
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * 重置画布大小、移动变换
     */
    private void resetCanvasTransform() {
        canvas.setTranslationX(0);
        canvas.setTranslationY(0);
        canvas.setScaleX(1);
        canvas.setScaleY(1);
        // Resets the canvas's internal scale as well. onScale sets it to the inverse of the view
        // scale, so view scale 1 pairs with internal scale 1.
        canvas.setScale(1);
    }

    /**
     * 询问用户是否删除全部Vip笔刷
     */
    private void showRemoveProDialog() {
        if (panelType == 1) {
            EventTracker.logEvent("编辑页面", "添加_笔刷_触发去除付费资源");
        } else if (panelType == 2) {
            EventTracker.logEvent("编辑页面", "编二_笔刷_触发去除付费资源");
        }
        // The dialog is referenced inside its own listener, so each button dismisses it after
        // acting.
        AskDialog dialog = new AskDialog(context);
        dialog.setListener(new AskDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                if (panelType == 1) {
                    EventTracker.logEvent("编辑页面", "添加_笔刷_确定去除付费资源");
                } else if (panelType == 2) {
                    EventTracker.logEvent("编辑页面", "编二_笔刷_确定去除付费资源");
                }
                // 删除全部Vip笔刷图层
                canvas.collapseBrushStrokes();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                if (panelType == 1) {
                    EventTracker.logEvent("编辑页面", "添加_笔刷_取消去除付费资源");
                } else if (panelType == 2) {
                    EventTracker.logEvent("编辑页面", "编二_笔刷_取消去除付费资源");
                }
                dialog.dismiss();
            }
        });
        dialog.setTips(context.getString(R.string.would_you_like_to_remove_all_pro_brushes));
        dialog.setSureText(context.getString(R.string.confirm_to_remove));
        dialog.setCancelText(context.getString(R.string.cancel));
        dialog.show();
    }

    /**
     * 显示提示消息
     * @param message 待显示的消息内容
     */
    private void showToast(String message) {
        // A single toast dialog is created lazily and reused; hide() dismisses it.
        if (toastDialog == null) {
            toastDialog = new RepeatToastDialog(context);
        }
        toastDialog.showMessage(message);
    }

    /**
     * 显示使用了Vip笔刷的提示弹窗及相关逻辑
     * @param exclusives 使用的Vip笔刷数据列表
     */
    private void showProUpgradeDialog(List<Brush> exclusives) {
        VipBrushDialog dialog = new VipBrushDialog(context);
        dialog.setListener(new VipBrushDialog.VipBrushListener() {
            @Override
            public void onConfirm() {
                if (panelType == 1) {
                    EventTracker.logEvent("编辑页面", "添加_笔刷_付费资源提示_升级");
                } else if (panelType == 2) {
                    EventTracker.logEvent("编辑页面", "编二_笔刷_付费资源提示_升级");
                }
                // The VIP screen's result is stored, and checkVipPrompt reads it later to decide
                // whether to offer removing the paid strokes.
                VipActivity.launchWithCallback(context, true, result -> vipPromptPending = result);
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                if (panelType == 1) {
                    EventTracker.logEvent("编辑页面", "添加_笔刷_付费资源提示_取消");
                } else if (panelType == 2) {
                    EventTracker.logEvent("编辑页面", "编二_笔刷_付费资源提示_取消");
                }
                // Declining the upgrade goes straight to the offer to remove all paid strokes.
                showRemoveProDialog();
                dialog.dismiss();
            }
        });

        // One thumbnail path per paid brush, in the order returned by getNonFreeBrushes.
        List<Object> thumbInputs = new ArrayList<>();
        for (Brush brush : exclusives) {
            String thumbnailPath = brush.getThumbnailPath();
            thumbInputs.add(thumbnailPath);
        }
        dialog.setItems(thumbInputs);
        dialog.show();
    }

    /**
     * 如画布使用了Vip笔刷且用户不是Vip，则弹出提示弹窗，询问是否升级，是则跳转Vip界面，否则询问是否删除全部Vip笔刷图层
     * 在无需Vip或者用户拥有Vip使用权限的情况下直接执行action中的逻辑
     * @param action 无需Vip或用户为Vip时执行的逻辑
     */
    private void runIfBrushesFree(Runnable action) {
        List<Brush> exclusives = canvas.getNonFreeBrushes();
        // The action runs synchronously only when no paid brush is on the canvas or the user has
        // any VIP. Otherwise neither dialog path calls it, so the user has to confirm again after
        // upgrading or removing the strokes.
        if (exclusives.size() == 0 || BillingManager.hasAnyVip()) {
            action.run();
            return;
        }
        if (panelType == 1) {
            EventTracker.logEvent("编辑页面", "添加_笔刷_付费资源提示");
        } else if (panelType == 2) {
            EventTracker.logEvent("编辑页面", "编二_笔刷_付费资源提示");
        }
        showProUpgradeDialog(exclusives);
    }

    /**
     * 将Canvas外部坐标转换为Canvas内部坐标
     *
     * @param srcPoint Canvas外部点
     * @return srcPoint转换为Canvas内部坐标系后得到的对应点
     */
    private PointF toCanvasPoint(PointF srcPoint) {
        // Works on a copy so the caller's point is left unchanged.
        PointF point = new PointF(srcPoint.x, srcPoint.y);
        // Without a container there is no reference frame, so the point is returned as is.
        if (container == null) {
            return point;
        }

        // 以容器的中心点为原点
        point.x -= container.getWidth() / 2f;
        point.y -= container.getHeight() / 2f;

        point.x -= canvas.getTranslationX();
        point.y -= canvas.getTranslationY();

        // 把画布在视觉上缩放的效果考虑进来
        point.x += (container.getWidth() * canvas.getScaleX()) / 2.0;
        point.y += (container.getHeight() * canvas.getScaleY()) / 2.0;

        // 再把缩放比例考虑进来
        point.x /= canvas.getScaleX();
        point.y /= canvas.getScaleY();

        return point;
    }

    /************************************************************/
    // 初始化相关

    private void init() {
        // createViews must come first, because bindListeners attaches to the canvas, touch view
        // and adapters it creates.
        createViews();
        bindListeners();
    }

    private void showCanvas() {
        // Returns early only if createViews has not created the canvas.
        if (canvas == null) {
            return;
        }

        canvas.setVisibility(View.VISIBLE);

        // 通过post，确保在canvas视图布局完成后继续执行后续的初始化
        canvas.post(() -> {
            // With no source image, the drawing layer simply matches the laid-out canvas size.
            if (imagePath == null) {
                // 没有背景图片，则按画布大小设置图层
                canvas.setLayerSize(canvas.getWidth(), canvas.getHeight());
            } else {
                // 加载背景图片并设置到画布
                if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                    // Decodes again after hide() has released the previous bitmap, or on first
                    // use.
                    cachedBitmap = BitmapUtil.decodeFile(imagePath);
                }
                // Fits the source image into the canvas using the stored area and the canvas size
                // measured after layout.
                canvas.setImage(cachedBitmap, imageArea.x, imageArea.y, imageArea.w, imageArea.h, imageArea.r, canvas.getWidth(), canvas.getHeight());
            }

            // 全局绘制模式设为笔刷画笔模式
            canvas.setMode(BrushView.Mode.BRUSH);
            canvas.invalidate();
        });
    }

    private void bindListeners() {
        binding.ivEraser.setOnClickListener(this::onClick);
        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
        // Tapping a group chip scrolls the flat brush list to that group's first brush.
        groupAdapter.setListener(group -> scrollToGroup(group));

        canvas.setListener(new BrushView.DrawListener() {
            @Override
            public void onDrawingChanged(boolean empty) {
                if (listener != null) {
                    // Forwards the canvas's empty flag unchanged to the listener.
                    listener.onDrawingStateChanged(empty);
                }
            }

            @Override
            public void onHistoryChanged() {
                if (listener != null) {
                    // Negated, because the listener takes "disabled" flags while the canvas
                    // reports whether undo and redo are possible.
                    listener.onUndoRedoStateChanged(
                            !canvas.canUndo(),
                            !canvas.canRedo());
                }
            }
        });

        // Handles multi-finger gestures. When one begins, a stroke that barely moved is treated as
        // an accidental start of the gesture.
        touchPointView.gestureListener = new TouchPointView.GestureListener() {
            // 本次手势中笔画是否已被撤销（由onGestureStart()修改）
            boolean consumed;

            @Override
            public void onGestureStart() {
                consumed = false;

                // 移动距离过小时撤销本次笔画
                if (drawing && Math.pow(
                        Math.pow(touchDownPoint.x - touchLastPoint.x, 2)
                                + Math.pow(touchDownPoint.y - touchLastPoint.y, 2), 0.5) < ScreenUtils.dpToPx(10)) {
                    canvas.cancelStroke();
                    consumed = true;
                }
                // Stops drawing for the rest of the gesture whether or not the stroke was
                // cancelled.
                canvas.setDrawing(false);
            }

            @Override
            public void onGestureEnd() {
                if (drawing && !consumed) {
                    // 笔画未被撤销时结束笔画
                    canvas.finishStroke();
                    drawing = false;
                }

                // 通知父面板绘制状态
                if (listener != null) {
                    // Always reports true here, whatever the canvas state.
                    listener.onDrawingStateChanged(true);
                }
            }

            @Override
            public void onScale(float scale) {
                if (listener != null) {
                    // The listener may clamp the gesture scale, and a result of 0 or less leaves
                    // the canvas untouched.
                    float newScale = listener.onScaleChanged(scale);
                    if (newScale > 0) {
                        canvas.setScaleX(newScale);
                        canvas.setScaleY(newScale);
                        // The inverse is passed to the canvas, e.g. view scale 2 gives internal
                        // scale 0.5, so stroke handling can compensate for the visual zoom.
                        canvas.setScale(1 / newScale);
                    }
                }
            }

            @Override
            public boolean onRotate(float newDeg) {
                // Returning false means rotation gestures are never applied to the canvas.
                return false;
            }

            @Override
            public int snapPoint(float x, float y) {
                if (listener != null) {
                    // 从父面板查询触摸偏移结果
                    Pair<PointF, Integer> query = listener.queryTouchOffset(x, y);
                    if (query != null) {
                        if (query.first != null) {
                            canvas.setTranslationX(query.first.x);
                            canvas.setTranslationY(query.first.y);
                        }
                        return query.second;
                    }
                }
                return 0;
            }

            // Extra fingers end the current stroke the same way a finished gesture does.
            @Override
            public void onExtraPointers() {
                // 与手势结束同样处理
                this.onGestureEnd();
            }
        };

        // 响应笔刷绘制流程
        touchPointView.listener = new TouchPointView.PointTouchListener() {
            @Override
            public void onDown(PointF point) {
                // 记录初始按下位置：TouchPointView上的位置
                touchDownPoint.set(point.x, point.y);
                touchLastPoint.set(point.x, point.y);

                // 触摸点转换位置（与当前缩放状态有关）
                PointF p = toCanvasPoint(point);
                canvas.startStroke(p.x, p.y);
            }

            @Override
            public void onUp(PointF point) {
                // Clearing drawing here means a later onGestureEnd will not finish this stroke
                // again.
                drawing = false;

                PointF p = toCanvasPoint(point);
                canvas.endStroke(p);
            }

            @Override
            public void onMove(PointF point) {
                drawing = true;
                touchLastPoint.set(point.x, point.y);

                PointF p = toCanvasPoint(point);
                canvas.continueStroke(p.x, p.y);
            }
        };

        binding.sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One slider drives both brush and eraser size so they stay equal. The preview is
                // scaled by the canvas image scale, so it shows the size relative to the image.
                canvas.setBrushSize(progress);
                canvas.setEraserSize(progress);
                sizePreview.setScale(canvas.getImageScale());
                sizePreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview is visible only while the slider is being dragged.
                sizePreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.hide();
            }
        });

        binding.sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                canvas.setBrushOpacity(progress);
                // The preview takes its alpha from the canvas rather than from the raw progress,
                // so it matches what strokes will use.
                sizePreview.setOpacity(canvas.getBrushAlpha());
                sizePreview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sizePreview.show();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sizePreview.hide();
            }
        });

        brushAdapter.setListener(new BrushListAdapter.OnBrushSelectListener() {
            @Override
            public boolean shouldSelectBrush(Brush brush) {
                // 画布处于绘制状态中时，不能切换笔刷
                return !canvas.isDrawingNow();
            }

            @Override
            public void onBrushSelected(Brush brush, int position) {
                // Ignores selections while the panel is hidden, so no event is logged and the
                // canvas is left unchanged.
                if (!isShowing()) {
                    return;
                }

                if (panelType == 1) {
                    EventTracker.logEvent("编辑页面", "添加_笔刷_选择" + brush.getLocalizedName());
                } else if (panelType == 2) {
                    EventTracker.logEvent("编辑页面", "编二_笔刷_选择" + brush.getLocalizedName());
                }

                canvas.setBrush(brush);
                sizePreview.setBrush(brush);
                // Centres the chosen brush in the list by scrolling to its position.
                ViewAnimHelper.scrollRecyclerToPosition(binding.rvBrushes, position, true);
            }
        });

        binding.rvBrushes.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    // Whenever scrolling changes state, the group of the last fully visible brush
                    // becomes the selected group, and the group list scrolls to keep that chip in
                    // view.
                    int lastCompletelyVisiblePosition = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
                    groupAdapter.selectGroupForPosition(lastCompletelyVisiblePosition);

                    int position = groupAdapter.getSelectedIndex();
                    binding.rvGroups.scrollToPosition(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only calls the superclass; group syncing is done on state changes, not on every
                // scroll step.
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void createViews() {
        // 添加笔刷绘制器
        canvas = new BrushView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(canvas, params);
        // The container may not be laid out yet, so these sizes can be 0; showCanvas sets the
        // layer size again after layout.
        canvas.setLayerSize(container.getWidth(), container.getHeight());

        // 添加触摸点预览
        touchPointView = new TouchPointView(context);
        RelativeLayout.LayoutParams touchParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(touchPointView, touchParams);

        // 添加笔刷尺寸预览
        int length = 150 + ScreenUtils.dpToPx(20);
        sizePreview = new BrushPreviewView(context, length, length);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Starts hidden; only the size and opacity sliders show it.
        sizePreview.hide();
        container.addView(sizePreview, previewParams);

        // 初始化字体
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());

        // 设置笔刷组列表适配器（顶部分组列表）
        groupAdapter = new BrushGroupAdapter();
        LinearLayoutManager groupLayoutManager = new LinearLayoutManager(context);
        groupLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvGroups.setAdapter(groupAdapter);
        binding.rvGroups.setLayoutManager(groupLayoutManager);
        binding.rvGroups.addItemDecoration(new HorizontalDecoration(ScreenUtils.dpToPx(25), true));
        // 禁用动画
        ((DefaultItemAnimator) binding.rvGroups.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvGroups.getItemAnimator().setMoveDuration(0);

        // 设置笔刷列表适配器（底部笔刷单体列表）
        brushAdapter = new BrushListAdapter(context);
        LinearLayoutManager brushLayoutManager = new LinearLayoutManager(context);
        brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvBrushes.setAdapter(brushAdapter);
        binding.rvBrushes.setLayoutManager(brushLayoutManager);
        // 禁用动画
        ((DefaultItemAnimator) binding.rvBrushes.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.rvBrushes.getItemAnimator().setMoveDuration(0);

        // 异步加载笔刷选项
        ConfigManager.getInstance().loadBrushGroups(brushGroups -> {
            ThreadUtil.runOnMainThread(() -> {
                // 配置顶层列表适配器数据，底部列表同理，之后执行等待中的操作
                groupAdapter.setGroups(brushGroups);
                List<Brush> brushes = new ArrayList<>();
                for (BrushGroup brushGroup : brushGroups) {
                    brushes.addAll(brushGroup.brushes);
                }
                brushAdapter.setBrushes(brushes);
                // Runs the first-brush selection queued by a show() that happened before loading
                // finished.
                if (pendingAction != null) {
                    pendingAction.run();
                }
            });
        });
    }

    /************************************************************/

    /**
     * 刷新笔刷列表
     */
    public void refreshBrushList() {
        // Redraws every brush item, for example after VIP status changes.
        brushAdapter.notifyDataSetChanged();
    }

    /**
     * 确认按下按钮的处理逻辑：
     * 如画布使用了Vip笔刷且用户不是Vip，则弹出提示弹窗，询问是否升级，是则跳转Vip界面，否则询问是否删除全部Vip笔刷图层
     * 如无需Vip或者用户拥有Vip使用权限，则导出画布笔刷图片并关闭面板
     */
    public void confirmBrush() {
        if (panelType == 1) {
            EventTracker.logEvent("编辑页面", "添加_笔刷_确定");
        } else if (panelType == 2) {
            EventTracker.logEvent("编辑页面", "编二_笔刷_确定");
        }

        // Logs one event per non-null brush used on the canvas; null entries are skipped.
        List<Brush> brushes = canvas.getBrushes();
        for (Brush brush : brushes) {
            if (brush == null) {
                continue;
            }

            if (panelType == 1) {
                EventTracker.logEvent("编辑页面", "添加_笔刷_确定" + brush.getLocalizedName());
            } else if (panelType == 2) {
                EventTracker.logEvent("编辑页面", "编二_笔刷_确定" + brush.getLocalizedName());
            }
        }

        // Export runs before hide() because hide clears the canvas and releases its bitmap.
        runIfBrushesFree(() -> {
            exportBrush();
            hide();
        });
    }

    /**
     * 画布重做
     * 如遇不可重做时提示用户
     */
    public void redo() {
        // redo returns false when there is nothing to redo, and the toast reports it.
        if (!canvas.redo()) {
            showToast(context.getString(R.string.No_more_redos));
        }
    }

    /**
     * 画布撤销
     * 如遇不可撤销时提示用户
     */
    public void undo() {
        if (!canvas.undo()) {
            showToast(context.getString(R.string.No_more_undos));
        }
    }

    /**
     * 释放笔刷画布及缓存图片
     */
    public void releaseCanvas() {
        // Safe to call before createViews has run; the cached bitmap is handed to recycleSafely
        // either way.
        if (canvas != null) {
            canvas.release();
        }
        // 回收缓存的背景图片
        BitmapUtil.recycleSafely(cachedBitmap);
    }

    /**
     * 设置{@link BrushPanel}状态监听器
     * @param listener 状态监听器
     */
    public void setListener(BrushPanelListener listener) {
        this.listener = listener;
    }

    /**
     * 设置作为画布图片源的贴纸，为null时在背景上绘制
     */
    public void setClipSticker(@Nullable StickerView stickerView) {
        // Must be called before show(), because showCanvas reads the image source when its posted
        // task runs.
        clipSticker = stickerView;
        if (stickerView != null) {
            // 使用贴纸的图片作为画布图片源
            ImageClip clip = ((ImageClip) stickerView.getSticker().clip);
            // The sticker's clip is cast to ImageClip, and its visibility area is wrapped in a new
            // AreaF for the canvas.
            setImageSource(clip.mediaMetadata.filePath, new AreaF(clip.visibilityParams.area));
        } else {
            // 背景上绘制笔刷画布
            setImageSource(null, null);
        }
    }

    /**
     * 绘制笔刷时画布使用的图片源
     * @param imagePath 待使用的图片源路径
     * @param imageArea 待使用层的区域
     */
    public void setImageSource(@Nullable String imagePath, @Nullable AreaF imageArea) {
        // Set together, since a non-null path requires a non-null area in showCanvas.
        this.imagePath = imagePath;
        this.imageArea = imageArea;
    }

    /**
     * 指定笔刷图片的输出路径
     * @param sourcePath 指定新的图片源输出路径
     */
    public void setSourcePath(String sourcePath) {
        // Null lets exportBrush generate a new path on the next export.
        this.sourcePath = sourcePath;
    }

    /**
     * 显示笔刷面板
     */
    public void show() {
        visible = true;

        if (listener != null) {
            listener.onVisibilityChanged(true);
            // Both undo and redo start disabled because the canvas was cleared by the previous
            // hide().
            listener.onUndoRedoStateChanged(true, true);
        }

        // 触发光标显示
        if (touchPointView != null) {
            touchPointView.setVisibility(View.VISIBLE);
        }

        showCanvas(); // 显示笔刷画布

        // Grows the panel from 0 to panelHeight(); hide() collapses it with the same height.
        ViewAnimHelper.expand(root, 0, panelHeight());

        // On every show, the first brush of the first group is reselected on the adapter, canvas
        // and preview, and both lists scroll back to the start.
        pendingAction = () -> {
            // 每次重置回跳转到第一个组，并选择第一个笔刷选项
            Brush firstBrush = null;
            if (brushAdapter.getBrushes() != null) {
                firstBrush = brushAdapter.getBrushes().get(0);
            }
            brushAdapter.setSelectedBrush(firstBrush);
            groupAdapter.selectGroupForPosition(0);

            if (canvas != null) {
                canvas.setBrush(firstBrush);
            }
            if (sizePreview != null) {
                sizePreview.setBrush(firstBrush);
            }
            LinearLayoutManager manager =
                    ((LinearLayoutManager) binding.rvBrushes.getLayoutManager());
            if (manager != null) {
                manager.scrollToPositionWithOffset(0, 0);
            }
            manager = ((LinearLayoutManager) binding.rvGroups.getLayoutManager());
            if (manager != null) {
                manager.scrollToPositionWithOffset(0, 0);
            }
            // Clears itself so a later brush load does not run it again.
            pendingAction = null;
        };

        // If brushes are loaded, the selection happens now; otherwise the loading callback runs
        // it.
        if (brushAdapter.getBrushes() != null && !brushAdapter.getBrushes().isEmpty()) {
            pendingAction.run();
        }
    }

    /**
     * 检测是否需要弹框提示用户删除付费笔刷内容（用户点击升级后触发的应用流程）
     */
    public void checkVipPrompt() {
        // Offers removal only if the user opened the VIP screen from the upgrade prompt and still
        // has no VIP. The flag is cleared in every case.
        if (!BillingManager.hasAnyVip() && vipPromptPending) {
            showRemoveProDialog();
        }
        vipPromptPending = false;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivClose) {
            // 通知外部不需要更新数据
            if (listener != null) {
                // A null path tells the listener the panel was cancelled and nothing should
                // change.
                listener.onBrushApplied(null, null, clipSticker);
            }

            if (panelType == 1) {
                EventTracker.logEvent("编辑页面", "添加_笔刷_取消");
            } else if (panelType == 2) {
                EventTracker.logEvent("编辑页面", "编二_笔刷_取消");
            }
            hide();

        } else if (id == R.id.ivEraser) {
            // The eraser button's selected state is the mode flag. In eraser mode the brush
            // options become INVISIBLE, which keeps their layout space.
            binding.ivEraser.setSelected(!binding.ivEraser.isSelected());

            // 在笔刷模式与橡皮模式之间切换
            if (binding.ivEraser.isSelected()) {
                canvas.setMode(BrushView.Mode.ERASER);
                binding.brushOptions.setVisibility(View.INVISIBLE);
            } else {
                canvas.setMode(BrushView.Mode.BRUSH);
                binding.brushOptions.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.ivDone) {
            confirmBrush();
        }
    }

    public int panelHeight() {
        // Fixed at 217 dp and shared by the expand and collapse animations.
        return ScreenUtils.dpToPx(217);
    }

    @Nullable
    public StickerView getSticker() {
        return clipSticker;
    }

    public void hide() {
        visible = false;
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        if (toastDialog != null) {
            toastDialog.dismiss();
        }

        // 移除一些画布上下文及操作相关的标志状态
        canvas.clear();

        // 隐藏相关界面，释放画布图片
        canvas.setVisibility(View.GONE);
        touchPointView.setVisibility(View.GONE);
        // Releases the canvas and recycles the cached image; the next show() decodes it again.
        releaseCanvas();

        // 重置为不缩放原大小
        resetCanvasTransform();

        // 重置笔刷大小、透明度
        binding.sbSize.setProgress(20);
        binding.sbOpacity.setProgress(100);

        // 重置为笔刷模式
        binding.ivEraser.setSelected(false);
        binding.brushOptions.setVisibility(View.VISIBLE);

        // Collapses the panel from full height to 0.
        ViewAnimHelper.collapseView(root, panelHeight(), 0);
    }

    public boolean isShowing() {
        // Reflects the show() and hide() calls, not the view's actual visibility.
        return visible;
    }

    /**
     * Implemented by the host screen. Every callback is optional at runtime, because the panel
     * checks for a null listener first.
     */
    public interface BrushPanelListener {
        /**
         * 笔刷面板切换了显示与隐藏状态
         *
         * @param visible 是否显示
         */
        void onVisibilityChanged(boolean visible);

        /**
         * 撤销、重做状态变化
         * @param undoDisabled 是否不可撤销
         * @param redoDisabled 是否不可重做
         */
        void onUndoRedoStateChanged(boolean undoDisabled, boolean redoDisabled);

        /**
         * 缩放画布时查询实际缩放比例
         * @param scale 手势缩放比例
         * @return 实际缩放比例，不大于0时忽略
         */
        float onScaleChanged(float scale);

        /**
         * 在拖拽画布时，让父面板处理拖拽画布的点位置
         * @param x 手指在画面上的实际触摸X坐标
         * @param y 手指在画面上的实际触摸Y坐标
         * @return 画布平移量PointF和对应的辅助线标记Int，可为null
         */
        Pair<PointF, Integer> queryTouchOffset(float x, float y);

        /**
         * 笔刷面板确认或关闭时回调父面板
         * @param path 导出图片的路径，关闭时为null，没有笔刷内容时为空字符串
         * @param area 笔刷画面图片裁切后的区域
         * @param clipSticker 作为画布图片源的贴纸
         */
        void onBrushApplied(@Nullable String path,
                            @Nullable GeometryUtils.FloatRect area,
                            @Nullable StickerView clipSticker);

        /**
         * 笔刷绘制状态变化时回调父面板
         * @param drawing 笔刷绘制的状态
         */
        void onDrawingStateChanged(boolean drawing);
    }
}
