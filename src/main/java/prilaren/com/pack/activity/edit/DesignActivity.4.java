package prilaren.com.pack.activity.edit;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.TextureView;
import android.view.View;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.Action;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.preview.OutlineFilter;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.view.sticker.StickerView;

public class DesignActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {

    static float scaleStep = 0.1f;

    ActivityDesignBinding binding;

    private int activityType;
    private @Nullable Project project;
    Design design;
    private int currentMode;

    private DesignPresenter editor;
    private TextureView textureView;

    private PermissionHelper fileHelper;

    private ClipBase pendingClip;
    @Nullable
    private StickerView selectedSticker;

    private Intent launchIntent;
    private Intent pendingIntent;
    private boolean isDirty;
    private ClipOperator historyManager;
    private boolean isExiting = false;

    private Bitmap cachedBitmap;

    private final Map<Integer, View> viewCache = new HashMap<>();
    private LoadingDialog loadingDialog;
    PurchaseCreditsDialog creditsDialog;
    /**
     * saveOrDuplicateDesign returns at once while this is false.
     */
    private boolean canRedo;
    private boolean vipResult;
    @Nullable
    private ClipBase selectedClip;
    private BrushPanel stickerPanel2;
    private EditEraserPanel cutoutPanel2;
    private FilterPanel filterPanel;
    private EditAdjustPanel cutoutPanel;

    private OpacityPanel opacityPanel;
    private OutlinePanel outlinePanel;

    /**
     * Saves the design, either as a duplicate or by turning a temp design into a normal one. It
     * then returns the saved id as "designId" with RESULT_OK and leaves. It does nothing while
     * canRedo is false or design is null, and it stops at the unlock flow when the design is not
     * all free.
     */
    private void saveOrDuplicateDesign() {
        if (!canRedo || design == null) {
            return;
        }
        design.resetSourceProState();
        if (!design.isAllFree()) {
            // Credits are tried only when the balance is nonzero and the design allows credit
            // unlocking; otherwise the VIP screen opens. Either way the method returns here
            // without saving.
            if (UserManager.getInstance().getCreditsManager().getCreditCount() != 0 && design.canUnlockByCredits(false)) {
                UserManager.getInstance().getCreditsManager().unlockWithCredits("logo", true, integer -> ThreadUtil.runOnMainThread(() -> {
                    // Results 2 and 3 fall back to the VIP screen; any other result shows the logo
                    // save dialog.
                    if (integer != 2 && integer != 3) {
                        showLogoSaveDialog();
                    } else {
                        VipActivity.launch(this, true, isVip -> vipResult = isVip);
                    }
                }));
            } else {
                VipActivity.launch(this, true, isVip -> vipResult = isVip);
            }
            return;
        }

        resetEditPanels();
        saveDesign(() -> {
            // Posted to the main thread because the result arrives from the background lookup and
            // this touches the dialog, the activity result and finish.
            ResultCallback<Design> onSaveFinished = saved -> ThreadUtil.runOnMainThread(() -> {
                dismissLoading();

                Intent data = new Intent();
                data.putExtra("designId", saved.id);
                setResult(RESULT_OK, data);

                exitEditor();
            });

            Action create = () -> {
                Design newDesign = design.duplicateDesign();
                if (newDesign != null) {
                    newDesign.saveDesignInfo();
                }
                onSaveFinished.onResult(newDesign);
            };

            Action copy = () -> {
                if (design instanceof TempDesign) {
                    Design normalDesign = ((TempDesign) design).copyToNormalDesign();
                    if (normalDesign != null) {
                        normalDesign.saveDesignInfo();
                        DataManager.getInstance().updateDesign(normalDesign);
                        onSaveFinished.onResult(normalDesign);
                    } else {
                        create.run();
                    }
                }
            };

            // Inside this callback the parameter design hides the field; create and copy still
            // read the field. If no stored design has this id, a fresh duplicate is made; if one
            // exists, the temp-to-normal copy runs.
            ThreadUtil.runInBackground(() -> DataManager.getInstance().findDesign(design.id, design -> {
                if (design == null) {
                    create.run();
                } else {
                    copy.run();
                }
            }));
        });
    }

    private void bindFilterPanel() {
        if (filterPanel != null) {
            filterPanel.setListener(new FilterPanel.FilterListener() {
                ClipBase savedClip;

                @Override
                public void onShowChanged(boolean open) {
                    setPanelBottomMargin(open, filterPanel.getPanelHeight());
                    setLayerButtonVisible(!open);
                    if (open) {
                        toggleLayerList(false, false);
                        binding.layerToolBar.setEditable(false);

                        binding.bottomMenu.setVisibility(View.GONE);
                        binding.filterBar.setVisibility(View.VISIBLE);
                        Filter originalFilter = filterPanel.getOriginalFilter();
                        if (originalFilter != null && !originalFilter.isNoneFilter()) {
                            binding.filterSeekBar.setVisibility(View.VISIBLE);
                            // Progress maps the LUT percentage onto the bar range: with max 100
                            // and currLutPercent 0.35 the bar shows 35. The bar is hidden for no
                            // filter or the none filter.
                            binding.filterSeekBar.setProgress((int) (binding.filterSeekBar.getMax() * originalFilter.currLutPercent));
                        } else {
                            binding.filterSeekBar.setVisibility(View.INVISIBLE);
                        }

                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(false);
                            Sticker sticker = selectedSticker.getSticker();
                            // This snapshot, taken on open, becomes the before state of the
                            // history entry recorded on confirm.
                            savedClip = sticker.clip.clone();
                        }

                    } else {
                        binding.bottomMenu.setVisibility(View.VISIBLE);
                        binding.filterBar.setVisibility(View.INVISIBLE);
                        binding.filterSeekBar.setVisibility(View.INVISIBLE);
                        binding.layerToolBar.setEditable(true);
                        updateUndoRedoState();
                        updateSourcePro();
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(true);
                        }
                        restoreCutoutViews();
                    }
                }

                @Override
                public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
                    // A button is marked selected when its action is not available.
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void onClose(boolean b) {
                    // Confirm records history only when a snapshot exists. Cancel applies the
                    // filter the panel opened with again and closes all panels once that finishes.
                    if (b) {
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            ClipBase newClip = sticker.clip.clone();
                            if (savedClip != null && newClip != null) {
                                historyManager.recordFilterChange(savedClip, newClip);
                            }
                        }
                    } else {
                        if (selectedSticker == null) {
                            return;
                        }
                        editor.applyFilter(selectedSticker, filterPanel.getOriginalFilter(), true, result -> {
                            runOnUiThread(() -> closeAllPanels());
                        });
                    }
                }

                @Override
                public void onFilterSelected(Filter filter) {
                    if (selectedSticker == null) {
                        return;
                    }
                    if (filter != null && !filter.isNoneFilter()) {
                        binding.filterSeekBar.setProgress((int) (binding.filterSeekBar.getMax() * filter.currLutPercent));
                        binding.filterSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        binding.filterSeekBar.setVisibility(View.INVISIBLE);
                    }
                    // The preview gets a clone, not the panel's own filter object.
                    editor.previewFilter(selectedSticker, filter == null ? null : filter.clone(), true);
                }
            });
        }
    }

    /**
     * Copies every edit setting from ori onto clip as clones or copy-constructed values rather
     * than sharing ori's objects. With a null ori each setting is cleared. Returns the image path
     * only when both clips are MediaClip or both are SymbolClip; otherwise it returns null.
     */
    private String copyClipProperties(ClipBase clip, ClipBase ori) {
        if (ori != null && ori.getEraserParams() != null) {
            clip.eraserParams = ori.getEraserParams().clone();
        } else {
            clip.eraserParams = null;
        }
        String filePath = null;
        // The new metadata is always typed STATIC_IMAGE, whatever the type of the source metadata.
        if (ori instanceof MediaClip && clip instanceof MediaClip) {
            ((MediaClip) clip).mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, ((MediaClip) ori).mediaMetadata.filePath);
            filePath = ((MediaClip) clip).mediaMetadata.filePath;
        } else if (ori instanceof SymbolClip && clip instanceof SymbolClip) {
            ((SymbolClip) clip).replaceMediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, ((SymbolClip) ori).replaceMediaMetadata.filePath);
            ((SymbolClip) clip).canColor = ((SymbolClip) ori).canColor;
            filePath = ((SymbolClip) clip).replaceMediaMetadata.filePath;
        }

        if (ori != null && ori.getFilter() != null) {
            clip.setFilter(ori.getFilter().clone());
        } else {
            clip.setFilter(null);
        }
        if (ori != null && ori.getAdjust() != null) {
            clip.setAdjust(ori.getAdjust().clone());
        } else {
            clip.setAdjust(null);
        }
        if (ori != null && ori.getShadowParams() != null) {
            clip.setShadowParams(new ShadowParams(ori.getShadowParams()));
        } else {
            clip.setShadowParams(null);
        }
        if (ori != null && ori.getFeatherParams() != null) {
            clip.setFeatherParams(new FeatherParams(ori.getFeatherParams()));
        } else {
            clip.setFeatherParams(null);
        }
        if (ori != null && ori.getOutlineParams() != null) {
            clip.setOutlineParams(new OutlineParams(ori.getOutlineParams()));
        } else {
            clip.setOutlineParams(null);
        }

        if (ori != null) {
            clip.setOverlayImageColor(ori.overlayMetadata, ori.overlayColor);
        } else {
            clip.setOverlayImageColor(null, 0);
        }

        if (ori != null && ori.oriContentRect != null) {
            PosTransform t = new PosTransform();
            t.copyValue(ori.oriContentRect);
            clip.setOriContentRect(t);
        } else {
            clip.setOriContentRect(null);
        }
        return filePath;
    }

    private void bindOpacityPanel() {
        if (opacityPanel != null) {
            opacityPanel.setListener(new OpacityPanel.OpacityListener() {
                private ClipBase savedClip;

                @Override
                public void onShowChanged(boolean open) {
                    setPanelBottomMargin(open, opacityPanel.getPanelHeight());
                    setLayerButtonVisible(!open);
                    if (open) {
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            savedClip = sticker.clip.clone();
                        }
                        toggleLayerList(false, false);
                        binding.bottomMenu.setVisibility(View.GONE);
                        binding.layerToolBar.setEditable(false);
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(false);
                        }
                    } else {
                        updateUndoRedoState();
                        binding.bottomMenu.setVisibility(View.VISIBLE);
                        binding.layerToolBar.setEditable(true);
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(true);
                        }
                        restoreCutoutViews();
                    }
                }

                @Override
                public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void onClose(boolean b) {
                    if (selectedSticker == null) {
                        return;
                    }
                    Sticker sticker = selectedSticker.getSticker();
                    if (b) {
                        // Pairs the snapshot taken on open with the current clip as one history
                        // step.
                        historyManager.recordOpacityChange(savedClip, sticker.clip.clone());
                        if (savedClip instanceof SymbolClip) {
                            EventTracker.logEvent("编辑页面", "编二_图形_不透明度_确定");
                        } else if (savedClip instanceof GraphicClip) {
                            EventTracker.logEvent("编辑页面", "编二_图片_不透明度_确定");
                        }
                    } else {
                        // Cancel writes the panel's opacity value back onto the sticker.
                        editor.setOpacity(selectedSticker, opacityPanel.getOpacity(), true);

                        if (savedClip instanceof SymbolClip) {
                            EventTracker.logEvent("编辑页面", "编二_图形_不透明度_取消");
                        } else if (savedClip instanceof GraphicClip) {
                            EventTracker.logEvent("编辑页面", "编二_图片_不透明度_取消");
                        }
                    }
                }

                @Override
                public void onOpacityChanged(float f) {
                    if (selectedSticker != null) {
                        editor.setOpacity(selectedSticker, f, true);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no loading dialog was created.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void bindOutlinePanel() {
        if (outlinePanel != null) {
            outlinePanel.setListener(new OutlinePanel.OutlineListener() {
                private ClipBase savedClip;

                @Override
                public void onShowChanged(boolean open) {
                    setPanelBottomMargin(open, outlinePanel.getPanelHeight());
                    setLayerButtonVisible(!open);
                    if (open) {
                        // Cleared first so a clone left from an earlier opening is never compared
                        // or restored when nothing is selected now.
                        savedClip = null;
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            savedClip = sticker.clip.clone();

                            editor.getLayerFilter(sticker.layer, OutlineFilter.class, result -> {
                                if (result == null) {
                                    // With no outline filter on the layer yet, the sticker has not
                                    // been enlarged. It grows by 1.24 here, and the removal
                                    // runnable in onClose shrinks it back.
                                    editor.scaleSticker(sticker, sticker.clip, 1.24f);
                                    selectedSticker.setSticker(sticker);
                                }
                            });
                        }
                        toggleLayerList(false, false);
                        binding.bottomMenu.setVisibility(View.GONE);
                        binding.layerToolBar.setEditable(false);
                    } else {
                        binding.bottomMenu.setVisibility(View.VISIBLE);
                        updateUndoRedoState();
                        binding.layerToolBar.setEditable(true);
                        restoreCutoutViews();
                    }

                    if (selectedSticker != null) {
                        // The sticker cannot be selected while the outline panel is open.
                        selectedSticker.setSelectable(!open);
                    }
                }

                @Override
                public void onUndoRedoChanged(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void onClose(boolean b) {
                    if (selectedSticker == null) {
                        return;
                    }
                    final Sticker sticker = selectedSticker.getSticker();

                    // Undo the outline scaling and drop the outline filter from the layer
                    Runnable runnable = () -> {
                        // 0.8064516 is the reciprocal of the 1.24 applied when the panel opened on
                        // a layer without an outline filter: 1.24 × 0.8064516 ≈ 1.0 brings the
                        // sticker back to its earlier size. Change both numbers together.
                        editor.scaleSticker(sticker, sticker.clip, 0.8064516f);
                        editor.setLayerFilter(sticker.layer, OutlineFilter.class, null);
                        editor.setLayerOutlineState(sticker.layer, true, true);
                        selectedSticker.setSticker(sticker);
                    };

                    ClipBase clip = sticker.clip;

                    // Cancel restores the outline captured on open. If there was none, or it was
                    // default, the outline is removed and the scale undone. Otherwise the saved
                    // outline is applied again.
                    if (!b) {
                        if (savedClip == null) {
                            return;
                        }
                        if (savedClip.outlineParams == null) {
                            clip.outlineParams = null;
                        } else {
                            clip.outlineParams = new OutlineParams(savedClip.outlineParams);
                        }
                        if (savedClip.outlineParams == null || savedClip.outlineParams.isDefault()) {
                            runnable.run();
                        } else {
                            editor.applyOutline(selectedSticker, sticker.clip.outlineParams, false, result ->
                                    editor.refreshLayer(sticker.layer, true, true));
                        }
                    } else {
                        // On confirm, a missing or default outline counts as no outline, so the
                        // enlargement is undone and the filter is dropped.
                        if (clip.outlineParams == null || clip.outlineParams.isDefault()) {
                            runnable.run();
                        } else {
                            editor.setLayerOutlineState(sticker.layer, false, false);
                        }

                        // Objects.equals treats two nulls as equal, so history is recorded and the
                        // design saved only when the outline params differ.
                        boolean changed = !Objects.equals(savedClip.outlineParams, clip.outlineParams);
                        if (changed) {
                            historyManager.recordOutlineChange(savedClip, clip.clone());
                            saveDesign2();
                        }
                    }
                }

                @Override
                public void onColorPickerToggled(boolean isMosaic) {
                    // A new snapshot of the texture view replaces the cached one, and the old
                    // bitmap is recycled first. The picker starts at the canvas centre: a 1080 ×
                    // 1440 container puts it at (540, 720). Its colour is sampled at the
                    // normalised point (0.5, 0.5).
                    if (isMosaic) {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        cachedBitmap = textureView.getBitmap();

                        PointF pos = new PointF(0.5f, 0.5f);
                        int color = getPixelColorAt(pos);
                        binding.colorPicker.setVisibility(View.VISIBLE);
                        binding.colorPicker.center = new Point((int) (binding.canvasContainer.getWidth() / 2f), (int) (binding.canvasContainer.getHeight() / 2f));
                        binding.colorPicker.setColor(color);
                    } else {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPicker.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onOutlineChanged(OutlineParams params) {
                    if (selectedSticker == null) {
                        return;
                    }

                    // The params are copied so the editor does not hold the panel's instance.
                    editor.applyOutline(selectedSticker, new OutlineParams(params), false, result -> {
                        Sticker sticker = selectedSticker.getSticker();
                        if (selectedSticker != null) {
                            editor.refreshLayer(sticker.layer, true, false);
                        }

                        ClipBase clip = sticker.clip;
                        if (clip != null) {
                            // Replace availability is refreshed from the clip after each outline
                            // change.
                            editor.setCanReplace(clip.canReplace);
                        }
                    });
                }
            });
        }
    }

    private void exitEditor() {
        isExiting = true;
        clearCaches();
        finish();
    }

}
