package prilaren.com.pack.activity.edit;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;
import core.utils.math.ratio.AspectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.panel.ShadowEditPanel;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.helper.history.ClipAction;
import prilaren.com.pack.helper.history.ClipListAction;
import prilaren.com.pack.helper.history.ClipListener;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.FeatherFilter;
import prilaren.com.pack.preview.OutlineFilter;
import prilaren.com.pack.preview.ShadowFilter;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.view.TextColorPickerView;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Design editing screen. It hosts the tool panels over a TextureView, routes colour-picker results
 * to whichever panel is open, and replays history actions from historyManager onto live sticker
 * views.
 */
public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {

    /**
     * These are the scale bounds, from 0.1 to 8 times.
     */
    static float minScale = 0.1f, maxScale = 8f;
    ActivityDesignBinding binding;

    private DesignPresenter editor;

    // 当前选中项
    @Nullable
    private StickerView selectedSticker;
    @Nullable
    private ClipBase selectedClip;

    /**
     * Views keyed by clip id. Crop restore checks this map before showing a replace button, so
     * each clip gets at most one.
     */
    private final Map<Integer, View> viewCache = new HashMap<>();

    Design design;
    @Nullable
    private Project project;

    private TextureView textureView;
    private LoadingDialog loadingDialog;

    @Nullable
    private Handler handler;
    private boolean hasChanges;

    private int currentMode;
    private boolean isFirstLayout;
    private int designType;

    private ShadowEditPanel stickerPanel;
    private OutlinePanel outlinePanel;
    private FilterPanel filterPanel;
    private EditAdjustPanel adjustPanel;
    private EditTextPanel textPanel;
    private DesignBackgroundPanel backgroundPanel;
    private EditDoodlePanel doodlePanel;
    private EditColorPanel colorPanel;

    private ClipOperator historyManager;
    private PermissionHelper permissionHelper;
    private Intent resultIntent;
    private CutoutImageEvent cutoutImageEvent;
    private boolean isSaving;
    private boolean isExiting;
    /**
     * Clip waiting to be applied once pending work finishes.
     */
    private ClipBase pendingClip;

    /**
     * Animators started on this screen.
     */
    private List<Animator> animators = new ArrayList<>();

    private void setupTouchListeners() {
        binding.sbFunction.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are previewed. Programmatic setProgress calls do not touch the
                // filter. The value is committed once, in onStopTrackingTouch.
                if (fromUser && filterPanel != null && filterPanel.isShowing()) {
                    // The 1f factor forces float division. In int math, any progress below max
                    // would give 0. For example, 37 / 100 gives 0.37 here.
                    filterPanel.previewLutPercent(1f * progress / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (filterPanel != null && filterPanel.isShowing()) {
                    // Commits the final strength when the drag ends. The same progress / max ratio
                    // is used, so 100 of 100 gives 1.0.
                    filterPanel.setLutPercent(1f * seekBar.getProgress() / seekBar.getMax());
                }
            }
        });

        binding.colorPickerView.listener = new TextColorPickerView.ColorPickListener() {
            @Override
            public void onMove(Point screenPos, PointF normalizedPos) {
                int c = getPixelColorAt(normalizedPos);
                binding.colorPickerView.setColor(c);
            }

            @Override
            public void onRelease(Point screenPos, PointF normalizedPos) {
                // The picked colour goes to the first panel in this chain that is open. An editing
                // text panel takes precedence over doodle, then background, shadow, outline and
                // colour panels. If none is open, the colour is discarded.
                int c = getPixelColorAt(normalizedPos);
                if (textPanel != null && textPanel.isEditing()) {
                    textPanel.setStrawColor(c);
                    textPanel.onColorPicked(c);
                } else if (doodlePanel != null && doodlePanel.isShowing()) {
                    doodlePanel.setStrawColor(c);
                    doodlePanel.addColor(c);
                } else if (backgroundPanel != null && backgroundPanel.isPanelShowing()) {
                    backgroundPanel.setStrawColor(c);
                    backgroundPanel.addRecentColor(c, true);
                    EventTracker.sendEvent("编辑页面", "编二_背景_纯色_取色器_确定");
                } else if (stickerPanel != null && stickerPanel.isActive()) {
                    stickerPanel.applyColor(c);
                    stickerPanel.updateStrawIcon(c);
                    stickerPanel.setColor(c, true);
                } else if (outlinePanel != null && outlinePanel.isShown()) {
                    outlinePanel.recordColor(c);
                    outlinePanel.updateStrawIcon(c);
                    outlinePanel.selectColor(c, true);
                } else if (colorPanel != null && colorPanel.isPanelShowing()) {
                    // 取色器
                    colorPanel.setStrawColor(c);
                    colorPanel.addRecentColor(c, true);
                    EventTracker.sendEvent("编辑页面", "编二_图形_颜色_纯色_取色器_确定");
                }
                // The picker is hidden after every release, whether or not any panel took the
                // colour.
                binding.colorPickerView.setVisibility(View.GONE);
            }

            @Override
            public void onPress(Point screenPos, PointF normalizedPos) {
                int c = getPixelColorAt(normalizedPos);
                binding.colorPickerView.setColor(c);
            }
        };

        // Returning true consumes the gesture, so the view keeps receiving events after
        // ACTION_DOWN. Press applies the panel value with true and shows the selected icon;
        // release applies it with false and restores the icon.
        binding.btnContrast.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    binding.btnContrast.setImageResource(R.drawable.btn_contrast_selected);
                    applyPanelParamValue(true);
                    break;
                case MotionEvent.ACTION_UP:
                    binding.btnContrast.setImageResource(R.drawable.edit_btn_contrast);
                    applyPanelParamValue(false);
                    break;
            }
            return true;
        });

        // Every callback follows one rule. Undo restores action.before and redo restores
        // action.after, and each looks up the live sticker by clip id.
        historyManager.listener = new ClipListener() {
            @Override
            public void onClipRestore(ClipAction action, boolean undo) {
                if (undo) {
                    if (action.before != null) {
                        StickerView sv = editor.findStickerView(action.before.id);
                        ClipBase clip = action.before.clone();
                        if (sv == null || clip == null) {
                            return;
                        }
                        // oldClip and sv.getSticker().clip are the same object, so the visibility
                        // copied on the next line is already in place when copyClipProperties
                        // reads oldClip.
                        ClipBase oldClip = sv.getSticker().clip;

                        // 保留可见度
                        sv.getSticker().clip.visibilityParams = new VisibilityParams(clip.visibilityParams);
                        String name = copyClipProperties(oldClip, clip);

                        editor.applyCopy(name, false,
                                false, sv, true, null);

                    }
                } else {
                    if (action.after != null) {
                        StickerView sv = editor.findStickerView(action.after.id);
                        ClipBase clip = action.after.clone();
                        if (sv == null || clip == null) {
                            return;
                        }
                        ClipBase oldClip = sv.getSticker().clip;

                        // 保留可见度
                        sv.getSticker().clip.visibilityParams = new VisibilityParams(clip.visibilityParams);
                        String name = copyClipProperties(oldClip, clip);

                        editor.applyCopy(name, false, false,
                                sv, true, null);
                    }
                }
            }

            @Override
            public void onBrushChange(ClipAction action, boolean undo) {
                // With both snapshots present, this is an edit of an existing brush sticker. Only
                // its file path and visibility are swapped, and the sticker view is kept.
                if (action.before != null && action.after != null) {
                    // 执行笔刷撤回
                    StickerView sv = editor.findStickerView(action.after.id);
                    if (sv == null) {
                        return;
                    }
                    BrushClip clip;
                    if (undo) {
                        clip = (BrushClip) action.before;
                    } else {
                        clip = (BrushClip) action.after;
                    }
                    String path = clip.getMediaMetadata().filePath;
                    VisibilityParams visibilityParams = clip.visibilityParams;
                    editor.replaceBrushClip(path, visibilityParams, sv, true);
                    switchPanel(0);
                    return;
                }
                // With one side missing, this is an add or a delete. Undoing an add, or redoing a
                // delete, detaches the sticker. Undoing a delete, or redoing an add, falls through
                // and recreates it.
                if (undo) {
                    if (action.before == null) {
                        if (action.after != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerView(action.after.id);
                            if (sv != null) {
                                editor.detachSticker(sv, false);
                            }
                            switchPanel(0);
                        }
                        return;
                    }
                } else if (action.after == null) {
                    if (action.before != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerView(action.before.id);
                        if (sv != null) {
                            editor.detachSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                    return;
                }
                // 重新添加贴纸
                ClipBase clip;
                // A clone of the snapshot, not the snapshot itself, is placed on the canvas.
                if (undo) {
                    clip = action.before.clone();
                } else {
                    clip = action.after.clone();
                }
                if (clip == null) {
                    return;
                }
                // The parent is cleared so the clone is attached to the design only through
                // design.addSticker.
                clip.setParent(null);
                design.addSticker(clip);
                // The design is saved from the callback once the view is created, not right after
                // addSticker.
                StickerView sv = editor.createStickerView(clip, suc -> saveDesign2());
                selectSticker(sv, true);
                switchPanel(0);
            }

            @Override
            public void onImageColorChange(ClipAction action, boolean undo) {
                ImageColorClip b = (ImageColorClip) action.before;
                ImageColorClip c = (ImageColorClip) action.after;

                if (undo) {
                    if (b == null) {
                        return;
                    }
                    editor.applyBackground(b.mediaMetadata, b.color, b.isNoColor(), true);
                    // 设置画布比例回去
                    if (c != null) {
                        // The canvas aspect changes only when both snapshots exist and their
                        // background ratios differ. The check uses a tolerant float comparison, so
                        // a tiny rounding difference does not reset the canvas.
                        if (!AspectUtil.FloatUtils.isEqual(c.bgRatio, b.bgRatio)) {
                            setCanvasAspect(b.bgRatio);
                        }
                    }
                } else {
                    if (c == null) {
                        return;
                    }
                    editor.applyBackground(c.mediaMetadata, c.color, c.isNoColor(), true);
                    // 设置画布比例
                    if (b != null) {
                        if (!AspectUtil.FloatUtils.isEqual(c.bgRatio, b.bgRatio)) {
                            setCanvasAspect(c.bgRatio);
                        }
                    }
                }
            }

            @Override
            public void onDoodleChange(ClipAction action, boolean undo) {
                // The same add, delete and edit split as onBrushChange, with doodle files in place
                // of brush files.
                if (action.before != null && action.after != null) {
                    // 执行撤回
                    StickerView sv = editor.findStickerView(action.after.id);
                    if (sv == null) {
                        return;
                    }
                    DoodleClip clip;
                    if (undo) {
                        clip = (DoodleClip) action.before;
                    } else {
                        clip = (DoodleClip) action.after;
                    }
                    String path = clip.getMediaMetadata().filePath;
                    VisibilityParams visibilityParams = clip.visibilityParams;
                    editor.replaceDoodleClip(path, visibilityParams, sv, true);
                    switchPanel(0);
                    return;
                }
                if (undo) {
                    if (action.before == null) {
                        if (action.after != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerView(action.after.id);
                            if (sv != null) {
                                editor.detachSticker(sv, false);
                            }
                            switchPanel(0);
                        }
                        return;
                    }
                } else if (action.after == null) {
                    if (action.before != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerView(action.before.id);
                        if (sv != null) {
                            editor.detachSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                    return;
                }
                // 重新添加贴纸
                ClipBase clip;
                if (undo) {
                    clip = action.before.clone();
                } else {
                    clip = action.after.clone();
                }
                if (clip == null) {
                    return;
                }
                clip.setParent(null);
                design.addSticker(clip);
                StickerView sv = editor.createStickerView(clip, suc -> saveDesign2());
                selectSticker(sv, true);
                switchPanel(0);
            }

            @Override
            public void onTextChange(ClipAction action, boolean undo) {
                if (action.before != null && action.after != null) {
                    // 执行文字撤回
                    StickerView sv = editor.findStickerView(action.after.id);
                    if (sv == null) {
                        return;
                    }
                    // In-place edit: only the text extra is reapplied, wrapped in a new TextExtra
                    // instead of passing the snapshot's own object.
                    TextClip clip = undo ? (TextClip) action.before : (TextClip) action.after;

                    editor.applyTextExtra(new TextExtra(clip.textExtra), sv, true);
                    switchPanel(0);
                    return;
                }
                if (undo) {
                    if (action.before == null) {
                        if (action.after != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerView(action.after.id);
                            if (sv != null) {
                                editor.detachSticker(sv, false);
                            }
                            switchPanel(0);
                        }
                        return;
                    }
                } else if (action.after == null) {
                    if (action.before != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerView(action.before.id);
                        if (sv != null) {
                            editor.detachSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                    return;
                }
                // 重新添加文字贴纸
                TextClip clip;
                if (undo) {
                    clip = (TextClip) action.before.clone();
                } else {
                    clip = (TextClip) action.after.clone();
                }
                if (clip == null) {
                    return;
                }
                clip.setParent(null);
                design.addSticker(clip);
                StickerView sv = editor.createStickerView(clip, suc -> saveDesign2());
                selectSticker(sv, true);
                // After re-adding a text sticker, its text extra is applied to the new view
                // explicitly. The null check covers createStickerView returning no view.
                if (sv != null) {
                    editor.applyTextExtra(new TextExtra(clip.textExtra), sv, true);
                }
                switchPanel(0);
            }

            @Override
            public void onVisibilityChange(ClipAction action, boolean undo) {
                VisibilityParams params;
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                    params = editor.getVisibilityParams(action.before);
                } else {
                    clip = action.after;
                    params = editor.getVisibilityParams(action.after);
                }
                StickerView sv = editor.findStickerView(action.after.id);
                if (sv != null) {
                    // A fresh Sticker wraps copied visibility params but keeps the existing clip
                    // and layer, so only visibility changes.
                    Sticker s = new Sticker(new VisibilityParams(params),
                            sv.getSticker().clip, sv.getSticker().layer);
                    sv.setSticker(s);
                    selectSticker(sv, true);
                    editor.updateSticker(s);
                    switchPanelForClip(clip);
                }
            }

            @Override
            public void onShadowChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv == null) {
                    return;
                }
                Sticker s = sv.getSticker();
                // Despite its name, this is true when the live clip currently has no shadow (null
                // or default params). It is read before the params are overwritten below, so it
                // describes the state before the restore.
                boolean hadShadow = s.clip.shadowParams == null || s.clip.shadowParams.isDefault();
                boolean newNotShadow = clip.shadowParams == null || clip.shadowParams.isDefault();
                // The params are written onto the live clip before either runnable runs. The
                // scaling and filter calls then already see the restored shadow state.
                if (clip.shadowParams != null) {
                    s.clip.shadowParams = new ShadowParams(clip.shadowParams);
                } else {
                    s.clip.shadowParams = null;
                }
                if (clip.oriContentRect != null) {
                    s.clip.oriContentRect = clip.oriContentRect.clone();
                } else {
                    s.clip.oriContentRect = null;
                }

                Runnable removeShadow = () -> {
                    // 阴影->无阴影，去掉filter，恢复无阴影时的贴纸缩放大小
                    editor.scaleSticker(s, 0.625f);
                    editor.replaceLayer(s.layer, ShadowFilter.class, null);
                    sv.setSticker(s);
                    saveDesign2();
                };

                Runnable restoreToNoShadowSize = () -> {
                    // 无阴影->阴影，放大贴纸缩放大小
                    editor.scaleSticker(s, 1.6f);
                    sv.setSticker(s);
                };

                // There are four cases. Shadow to none: shrink and drop the filter. None to
                // shadow: enlarge, then apply. Shadow to shadow: only reapply. None to none:
                // nothing happens.
                if (newNotShadow) {
                    if (!hadShadow) {
                        // 阴影->无阴影
                        removeShadow.run();
                    }
                } else {
                    if (hadShadow) {
                        // 无阴影->阴影
                        restoreToNoShadowSize.run();
                    }
                    editor.applyShadow(sv, clip.shadowParams, true, suc -> editor.refreshLayer(s.layer, true, true));
                }
            }

            @Override
            public void onUndoRedoState(boolean canUndo, boolean canRedo) {
                binding.btnUndo.setSelected(canUndo);
                binding.btnRedo.setSelected(canRedo);
            }

            @Override
            public void onFilterChange(ClipAction action, boolean undo) {
                StickerView sv = editor.findStickerView(action.after.id);
                Filter filter = undo ? action.before.getFilter(): action.after.getFilter();
                editor.applyFilter(sv, filter, true);
            }

            @Override
            public void onOutlineChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv == null) {
                    return;
                }
                Sticker s = sv.getSticker();
                // Like the shadow case, this is true when the live clip currently has no outline.
                // It is captured before the params are replaced.
                boolean hadOutline = s.clip.outlineParams == null || s.clip.outlineParams.isDefault();
                boolean newNotOutline = clip.outlineParams == null || clip.outlineParams.isDefault();
                if (clip.outlineParams != null) {
                    s.clip.outlineParams = new OutlineParams(clip.outlineParams);
                } else {
                    s.clip.outlineParams = null;
                }
                if (clip.oriContentRect != null) {
                    s.clip.oriContentRect = clip.oriContentRect.clone();
                } else {
                    s.clip.oriContentRect = null;
                }

                Runnable removeOutline = () -> {
                    // 描边->无描边，去掉filter，恢复无描边时的贴纸缩放大小
                    editor.scaleSticker(s, 0.8064516f);
                    editor.replaceLayer(s.layer, OutlineFilter.class, null);
                    sv.setSticker(s);
                    saveDesign2();
                };

                Runnable restoreToNoOutlineSize = () -> {
                    // 无描边->描边，放大贴纸缩放大小
                    editor.scaleSticker(s, 1.24f);
                    sv.setSticker(s);
                };

                // The cases match the shadow handler. Outline to none shrinks and removes the
                // filter. None to outline enlarges first. Outline to outline only reapplies.
                if (newNotOutline) {
                    if (!hadOutline) {
                        // 描边->无描边
                        removeOutline.run();
                    }
                } else {
                    if (hadOutline) {
                        // 无描边->描边
                        restoreToNoOutlineSize.run();
                    }
                    // The layer is refreshed in the completion callback, after the outline has
                    // been applied.
                    editor.applyOutline(sv, clip.outlineParams, true, suc -> editor.refreshLayer(s.layer, true, true));
                }
            }

            @Override
            public void onFlipChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv == null) {
                    return;
                }
                // Flip is restored only from the snapshot's visibility flags. The rest of the live
                // clip is left as it is.
                editor.applyFlip(clip.visibilityParams.hFlip, clip.visibilityParams.vFlip, sv.getSticker(), null);
            }

            @Override
            public void onReplaceChange(ClipAction action, boolean undo) {
                // Undo acts only when there was no clip before the replace, by removing the added
                // sticker. Any other undo does nothing here.
                if (undo) {
                    // 替换前为空时，删除替换后的贴纸
                    if (action.before == null) {
                        StickerView sv = editor.findStickerView(action.after.id);
                        if (sv != null) {
                            editor.detachSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                } else {
                    // 重新添加替换后的贴纸
                    ClipBase clip = action.after.clone();
                    if (clip == null) {
                        return;
                    }
                    clip.setParent(null);
                    design.addSticker(clip);

                    StickerView sv = editor.createStickerView(clip, suc -> saveDesign2());
                    selectSticker(sv, true);
                    switchPanelForClip(clip);
                }
            }

            @Override
            public void onClipReplace(ClipAction action, boolean undo) {
                StickerView sv = editor.findStickerView(action.after.id);
                if (sv != null) {
                    ClipBase clip;
                    if (undo) {
                        // Unlike the restore path, the whole clip is swapped on the existing view
                        // through replaceClip, so the sticker keeps its place.
                        clip = action.before.clone();
                    } else {
                        clip = action.after.clone();
                    }
                    if (clip == null) {
                        return;
                    }
                    editor.replaceClip(sv, clip, true);
                    selectSticker(sv, true);
                    switchPanelForClip(clip);
                }
            }

            @Override
            public void onFeatherChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv == null) {
                    return;
                }
                Sticker s = sv.getSticker();
                if (clip.featherParams != null) {
                    s.clip.featherParams = new FeatherParams(clip.featherParams);
                } else {
                    s.clip.featherParams = null;
                }
                // Default feather params count the same as having none, so both remove the filter
                // instead of applying a no-op one.
                if (clip.featherParams == null || clip.featherParams.isDefault()) {
                    // 有羽化->无羽化，去掉filter
                    editor.replaceLayer(s.layer, FeatherFilter.class, p -> {
                        editor.refreshLayer(s.layer, true, true);
                    });
                    saveDesign2();
                } else {
                    // 有羽化->有羽化、无羽化->有羽化，应用filter
                    editor.applyFeather(sv, clip.featherParams, true, () -> editor.refreshLayer(s.layer, true, true));
                }
            }

            @Override
            public void onOpacityChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv == null) {
                    return;
                }
                // The opacity is written to the live clip before applyOpacity, so the model and
                // the rendered layer agree.
                sv.getSticker().clip.visibilityParams.opacity = clip.visibilityParams.opacity;
                editor.applyOpacity(sv, clip.visibilityParams.opacity, true);
            }

            @Override
            public void onAdjustChange(ClipAction action, boolean undo) {
                StickerView sv = editor.findStickerView(action.after.id);
                Adjust adjust;
                if (undo) {
                    adjust = action.before.getAdjust();
                } else {
                    adjust = action.after.getAdjust();
                }
                editor.applyAdjust(sv, adjust, true);
            }

            @Override
            public void onOrderChange(ClipAction action, boolean undo) {
                ClipListAction action2 = (ClipListAction) action;

                if (undo) {
                    // The stored order is copied into a new list, so setStickerOrder gets its own
                    // list and the history action's list is not passed directly.
                    setStickerOrder(new ArrayList<>(action2.oldOrder));
                } else {
                    setStickerOrder(new ArrayList<>(action2.newOrder));
                }
            }

            @Override
            public void onEraserChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                if (clip == null) {
                    return;
                }
                // No eraser params on the snapshot means null is passed to applyEraser. Otherwise
                // a clone is passed.
                EraserParams params = null;
                if (clip.getEraserParams() != null) {
                    params = clip.getEraserParams().clone();
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv != null) {
                    editor.applyEraser(sv, params, true, true, newLayer -> {
                        editor.refreshLayer(sv.getSticker().layer, true, true);
                    });
                }
            }

            @Override
            public void onCropChange(ClipAction action, boolean undo) {
                // Both snapshots present means an in-place crop edit. Crop rect, eraser params,
                // replace flag and visibility are restored onto the live clip before
                // copyClipProperties.
                if (action.before != null && action.after != null) {
                    StickerView sv = editor.findStickerView(action.after.id);
                    if (sv == null) {
                        return;
                    }
                    ClipBase before = action.before;
                    ClipBase after = action.after;
                    ClipBase clip = sv.getSticker().clip;
                    String name;
                    if (undo) {
                        if (before == null) {
                            return;
                        }
                        clip.visibilityParams = new VisibilityParams(before.visibilityParams);
                        clip.setCropRect(before.getCropRect());
                        clip.eraserParams = before.eraserParams;
                        clip.canReplace = before.canReplace;
                        name = copyClipProperties(clip, before);
                    } else {
                        if (after == null) {
                            return;
                        }
                        clip.canReplace = after.canReplace;
                        sv.getSticker().clip.visibilityParams = new VisibilityParams(after.visibilityParams);
                        clip.setCropRect(after.getCropRect());
                        clip.eraserParams = after.eraserParams;
                        name = copyClipProperties(clip, after);
                        // On redo, any replace button tied to the cropped-to clip is removed
                        // before the cache check below.
                        removeReplaceButton(after);
                    }

                    // A replace button is shown only for replaceable clips that have no cached
                    // view under their id, so one clip never gets two buttons.
                    if (clip.canReplace && viewCache.get(clip.id) == null) {
                        showReplaceButton(clip);
                    }

                    editor.applyClipEdit(name, false, sv, true, newClip -> {
                        // 图片更新cutout的依赖，不强刷相关依赖无法更新
                        refreshLayerOverlay(newClip);
                    });
                    selectSticker(sv, true);
                    // Symbol clips open panel 1. All other clips open panel 2.
                    if (clip instanceof SymbolClip) {
                        switchPanel(1);
                    } else {
                        switchPanel(2);
                    }
                    return;
                }
                if (undo) {
                    if (action.before == null) {
                        if (action.after != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerView(action.after.id);
                            if (sv != null) {
                                editor.detachSticker(sv, false);
                                // After detaching, the sticker's state is refreshed so nothing
                                // still treats it as present.
                                editor.refreshStickerState(sv);
                            }
                        }
                        return;
                    }
                } else if (action.after == null) {
                    if (action.before != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerView(action.before.id);
                        if (sv != null) {
                            editor.detachSticker(sv, false);
                            editor.refreshStickerState(sv);
                        }
                    }
                    return;
                }
                // 重新添加贴纸
                ClipBase clip;
                if (undo) {
                    clip = action.before.clone();
                } else {
                    clip = action.after.clone();
                }
                if (clip == null) {
                    return;
                }
                clip.setParent(null);
                design.addSticker(clip);
                // This effectively-final copy lets the creation callback refresh the overlay of
                // the clip that was just added.
                ClipBase addedClip = clip;
                StickerView sv = editor.createStickerView(clip, suc -> {
                    saveDesign2();
                    refreshLayerOverlay(addedClip);
                });
                selectSticker(sv, true);
                if (sv == null) {
                    return;
                }
                if (sv.getSticker().clip instanceof SymbolClip) {
                    switchPanel(1);
                } else {
                    switchPanel(2);
                }
            }

            @Override
            public void onOverlayChange(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.before;
                } else {
                    clip = action.after;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerView(clip.id);
                if (sv == null) {
                    return;
                }
                // The overlay is applied to the view first and then refreshed for the layer, in
                // that order.
                editor.applyOverlay(clip.getOverlayMetadata(), clip.getOverlayColor(), sv, true);
                refreshLayerOverlay(clip);
            }
        };
    }

}
