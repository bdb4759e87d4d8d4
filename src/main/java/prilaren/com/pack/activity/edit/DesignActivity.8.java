package prilaren.com.pack.activity.edit;

import android.content.Intent;
import android.os.Handler;
import android.view.TextureView;
import android.view.ViewGroup;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.mockupfor.everything.R;
import java.util.List;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.CropActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.gallery.GalleryActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.AskCloseDialog;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.TipDialog;
import prilaren.com.pack.event.CropDataEvent;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.event.DesignChooseImageDataEvent;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.utils.AssetPackUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.sticker.StickerView;
import org.greenrobot.eventbus.EventBus;
import gl.render.GlBuffer;
import render.engine.core.layer.RenderLayer;

public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {

    // ========== Panels ==========
    private FeatherPanel featherPanel;
    private OpacityPanel opacityPanel;
    private FilterPanel filterPanel;
    private EditEraserPanel eraserPanel;

    private ClipOperator historyManager;
    private CutoutImageEvent cutoutEvent;
    private ClipBase pendingClip;

    ActivityDesignBinding binding;
    private int activityType;
    private boolean draftSaved;
    private int currentMode;

    Design design;
    @Nullable
    private Project project;
    @Nullable
    private ClipBase selectedClip;

    private DesignPresenter editor;
    private TextureView textureView;
    @Nullable
    private Handler handler;
    private boolean hasChanges;

    PurchaseCreditsDialog creditsDialog;
    @Nullable
    private StickerView selectedSticker;
    private LayerListAdapter layerAdapter;
    private int galleryFromType;

    private EditTextPanel textPanel;
    private DesignBackgroundPanel backgroundPanel;
    private EditDoodlePanel doodlePanel;
    private EditColorPanel colorPanel;
    private EditAdjustPanel adjustPanel;

    /**
     * Hides the clip, renders it into a file and opens CropActivity on it. The clip is shown again
     * in the crop result callback, whatever the result.
     */
    private void cropSelectedLayer() {
        if (null == selectedSticker) {
            selectSticker(null, false);
            return;
        }
        ClipBase originClip = selectedSticker.getSticker().clip;
        int originClipId = originClip.id;
        resetEditPanels();
        editor.setClipVisible(originClip, false);
        AreaF area = originClip.visibilityParams.area;
        // stop when the clip has no media to crop
        if (originClip instanceof ImageClip) {
            if (((ImageClip) originClip).mediaMetadata == null) return;
        } else if (originClip instanceof SymbolClip) {
            if (((SymbolClip) originClip).replaceMediaMetadata == null) return;
        }
        if (area != null) {
            // store render target
            GlBuffer target = selectedSticker.getSticker().layer.getRenderTarget();
            // Aspect ratio of the clip's area. For example, a 400 x 200 area gives 2.0, which
            // fitRatio then fits inside the texture view's size.
            float ratio = area.w * 1.0f / area.h;
            // fit to textureView.size
            GeometryUtils.FloatRect fit = GeometryUtils.fitRatio(textureView.getWidth(), textureView.getHeight(), ratio);
            // The first runnable clears the layer's render target before the render, and the
            // second puts back the target saved above. That is why the target is read before this
            // call.
            editor.renderStickerBitmap(selectedSticker, fit.wInt(), fit.hInt(), bitmap -> {
                ThreadUtil.runInBackground(() -> {
                    // The current time in milliseconds is part of the name, so each crop writes a
                    // new file.
                    String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "layerImage");
                    BitmapUtil.saveToPath(bitmap, path);
                    // The bitmap is recycled here and must not be used after this point.
                    BitmapUtil.recycleSafely(bitmap);
                    ThreadUtil.runOnMainThreadDelayed(() -> {
                        dismissLoading();
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("bitmapPath", path);
                        // CropActivity receives activityType 2.
                        intent.putExtra("activityType", 2);
                        if (originClip instanceof SymbolClip) {
                            intent.putExtra("clipName", "symbol");
                            EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762", "\u7f16\u4e8c_symbol_\u88c1\u526a");
                        } else {
                            intent.putExtra("clipName", "\u56fe\u7247");
                        }
                        ActivityLauncher.with(this).launch(intent, (resultCode, data) -> {
                            editor.setClipVisible(originClip, true);
                            // -1 is Activity.RESULT_OK.
                            if (resultCode == -1) {
                                // The clip id and image path are added so the handler knows which
                                // clip to replace and from what file.
                                data.putExtra("clipId", originClipId);
                                data.putExtra("imagePath", path);
                                if (!isDestroyed() && !isFinishing()) {
                                    // The field is copied to a local so the null and running
                                    // checks and the call all use the same presenter.
                                    DesignPresenter presenter = editor;
                                    if (presenter != null && presenter.isRunning()) {
                                        handleImageResult(data);
                                        return;
                                    }
                                }
                                // the editor cannot take the result now, hand it over by event
                                EventBus.getDefault().k(new CropDataEvent(data));
                                return;
                            }
                            // On cancel, the sticker is looked up again by id. If it no longer
                            // exists, the selection is cleared and panel 0 is shown.
                            if (!isDestroyed() && !isFinishing()) {
                                DesignPresenter presenter = editor;
                                if (presenter != null) {
                                    StickerView sticker = presenter.findStickerById(originClipId);
                                    if (sticker == null) {
                                        selectSticker(null, true);
                                        switchPanel(0);
                                        return;
                                    }
                                    selectSticker(sticker, true);
                                }
                            }
                        });
                    }, 200L);
                });
            }, () -> {
                selectedSticker.getSticker().layer.setRenderTarget(null);
                editor.refreshLayer(selectedSticker.getSticker().layer, true);
            }, () -> {
                selectedSticker.getSticker().layer.setRenderTarget(target);
                editor.refreshLayer(selectedSticker.getSticker().layer, false);
            });
        }
    }

    private void openDoodlePanel(@Nullable StickerView sticker) {
        if (doodlePanel == null) {
            // The panel is built lazily on first use, and its listener is bound only then.
            doodlePanel = new EditDoodlePanel(this, binding.doodleContainer, binding.touchLayer, 2);
            bindDoodlePanelListener();
        }
        DesignPresenter presenter = editor;
        // The frame of the selected sticker is hidden while the doodle panel is open.
        if (presenter != null && presenter.getSelectedSticker() != null) {
            editor.getSelectedSticker().setFrameVisible(false);
        }
        // Using System.nanoTime gives each opening of the panel its own save path.
        doodlePanel.setSavePath(SourcePathManager.getImageSourcesFilePath(System.nanoTime()));
        doodlePanel.setSticker(sticker);
        doodlePanel.show();
    }

    private void openEraserPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (eraserPanel == null) {
            eraserPanel = new EditEraserPanel(this, binding.panelContainer, binding.touchLayer,
                    new prilaren.com.pack.helper.edit.eraser.EraserPanelHelper());
            setupEraserPanel();
        }
        if (selectedSticker.getSticker().clip instanceof SymbolClip) {
            eraserPanel.setClipName("symbol");
        } else {
            eraserPanel.setClipName("\u56fe\u7247");
        }
        eraserPanel.setSticker(selectedSticker);
        eraserPanel.show();
        // The id is taken before the asynchronous capture and handed back with the bitmap, so the
        // panel can match the preview to this request.
        int requestId = eraserPanel.nextRequestId();
        RenderLayer layer = selectedSticker.getSticker().layer;
        // preview at most 200 px wide, keeping the layer's aspect ratio
        int width;
        // The width is the layer width capped at 200, and the height keeps the layer's ratio. For
        // example, an 800 x 600 layer gives 200 x 150, and a 120 x 90 layer stays 120 x 90.
        if (200.0F > layer.getWidth()) {
            width = (int) layer.getWidth();
        } else {
            width = 200;
        }
        int height = (int) (width * (layer.getHeight() / layer.getWidth()));
        editor.captureStickerBitmap(selectedSticker, width, height, bitmap -> eraserPanel.setPreview(bitmap, requestId));
        // The face detector asset is only requested when it is not already present. This happens
        // after the panel is shown.
        if (!AssetPackUtil.hasAsset("asset_face_detector_model")) {
            AssetPackUtil.prepareAsset("asset_face_detector_model");
        }
    }

    private void openFeatherPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (featherPanel == null) {
            featherPanel = new FeatherPanel(this, binding.panelContainer,
                    new prilaren.com.pack.helper.edit.feather.FeatherPanelHelper());
            setupFeatherPanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        // When there is no clip, the panel is not shown at all.
        if (clip != null) {
            if (clip instanceof SymbolClip) {
                featherPanel.setClipName("symbol");
            } else {
                featherPanel.setClipName("\u56fe\u7247");
            }
            featherPanel.show();
            featherPanel.setFeatherParams(clip.featherParams);
        }
    }

    /**
     * Does nothing while there is no editor. Otherwise the field and the presenter always receive
     * the same sticker. The frame is only set for a non-null sticker.
     */
    public void selectSticker(StickerView sticker, boolean showFrame) {
        DesignPresenter presenter = editor;
        if (presenter == null) {
            return;
        }
        selectedSticker = sticker;
        presenter.setSelectedSticker(sticker);
        if (sticker != null) {
            sticker.setFrameVisible(showFrame);
        }
    }

    /**
     * From type 5 opens GalleryPhotoActivity, and every other type opens GalleryActivity. Types 6
     * (symbol) and 7 (graphic) replace the selected clip, so they need a selection.
     */
    public void openGallery(int galleryFromType) {
        this.galleryFromType = galleryFromType;
        checkStoragePermission(granted -> {
            // design is set to null when the project is discarded, so a late permission callback
            // does nothing.
            if (design == null) {
                return;
            }
            if (!granted) {
                ToastUtil.showMessage(getString(R.string.no_permission_to_read));
            } else {
                Intent intent;
                if (this.galleryFromType == 5) {
                    intent = new Intent(this, GalleryPhotoActivity.class);
                } else {
                    intent = new Intent(this, GalleryActivity.class);
                }
                intent.putExtra("fromType", this.galleryFromType);
                Design current = design;
                intent.putExtra("ratio", current.prw * 1.0F / current.prh);
                // id of the clip to replace, read in the result callback
                int[] clipId = {-1};
                int fromType = this.galleryFromType;
                if (fromType == 6 || fromType == 7) {
                    StickerView sticker = selectedSticker;
                    if (sticker == null) {
                        ToastUtil.showResMessage(R.string.something_wrong);
                        return;
                    }
                    clipId[0] = sticker.getSticker().clip.id;
                }
                ActivityLauncher.with(this).launch(intent, (resultCode, data) -> {
                    if (resultCode == -1) {
                        // The id is attached to the result so the import replaces the right clip.
                        data.putExtra("clipId", clipId[0]);
                        if (!isDestroyed() && !isFinishing()) {
                            DesignPresenter presenter = editor;
                            if (presenter != null && presenter.isRunning()) {
                                handleIntentImport(data);
                                return;
                            }
                        }
                        EventBus.getDefault().k(new DesignChooseImageDataEvent(data));
                    }
                });
            }
        });
    }

    /**
     * Type 0 records a transform and type 1 records an update. Returning false means nothing is
     * recorded: this happens for text edits on types 0 and 2, and for type 1 while text is being
     * typed. Any other type returns true without recording.
     */
    @Override
    public boolean onClipChanged(ClipBase oldClip, ClipBase newClip, int type) {
        if (type == 0) {
            if (isEditingText(oldClip, newClip)) {
                return false;
            }
            historyManager.addTransformAction(oldClip, newClip);
        } else if (type == 1) {
            if (isEditingText(oldClip, newClip)) {
                EditTextPanel panel = textPanel;
                if (panel != null && panel.isTyping()) {
                    return false;
                }
            }
            historyManager.addUpdateAction(oldClip, newClip);
        } else if (type == 2 && isEditingText(oldClip, newClip)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canUnselectSticker(StickerView sticker) {
        // While the text panel is open, unselecting is refused and the user is asked whether to
        // leave. Cancel keeps the edit going.
        if (sticker.getSticker().clip instanceof TextClip) {
            EditTextPanel panel = textPanel;
            if (panel != null && panel.isShowing()) {
                AskDialog dialog = new AskDialog(this);
                dialog.setCallback(new AskDialog.Callback() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        // drop the unsaved text changes
                        ((TextClip) sticker.getSticker().clip).textExtra = DesignActivity.this.textPanel.getOriginalTextExtra().clone();
                        DesignActivity.this.editor.updateSticker(sticker, true);
                        dialog.dismiss();
                    }
                });
                dialog.setMessage(getString(R.string.Sure_to_leave_without_saving));
                dialog.setCancelText(getString(R.string.Cancel));
                dialog.setConfirmText(getString(R.string.Leave));
                dialog.show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStickerUnselected(StickerView sticker) {
        // The text panel is closed before the selection is cleared and the other panels are
        // closed.
        if (sticker.getSticker().clip instanceof TextClip) {
            EditTextPanel panel = textPanel;
            if (panel != null && panel.isShowing()) {
                textPanel.close();
            }
        }
        selectedSticker = null;
        switchPanel(0);
        closeAllPanels();
    }

    @Override
    public void onAlignLinesChanged(boolean alignX, boolean alignY, boolean alignRotation, LineAssistView.AssistInfo info) {
        // Lines are shown only when aligned on x or y. Rotation alignment alone hides them.
        if (alignX || alignY) {
            LineAssistView view = binding.lineAssistView;
            view.setHighlight(false);
            view.setShowLines(alignY, alignX);
            view.setAssistInfo(info);
            view.invalidate();
            binding.lineAssistView.show();
        } else {
            binding.lineAssistView.hide();
        }
    }

    @Override
    public void onStickerEdit(StickerView sticker) {
        selectedSticker = sticker;
        Sticker data = sticker.getSticker();
        ClipBase clip = data.clip;
        if (clip instanceof TextClip) {
            EditTextPanel panel = textPanel;
            if (panel != null && panel.isShowing()) {
                textPanel.focusInput();
            } else {
                openTextPanel(sticker);
            }
        } else if (clip instanceof DoodleClip) {
            openDoodlePanel(sticker);
            sticker.setFrameVisible(false);
        } else if (clip instanceof BrushClip) {
            EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762", "\u7f16\u4e8c_\u7b14\u5237_\u4e8c\u6b21\u7f16\u8f91");
            showImageSourcePanel(sticker);
            sticker.setFrameVisible(false);
        } else if (clip instanceof GraphicClip) {
            openGallery(7);
        } else if (!(clip instanceof ImageClip)) {
            if (!(clip instanceof SymbolClip)) {
                throw new RuntimeException("??? " + String.valueOf(data.clip.getClass()));
            }
            openGallery(6);
        }
    }

    @Override
    public void onChooseCutoutImage(ClipBase clip) {
        checkStoragePermission(granted -> {
            if (design == null) {
                return;
            }
            if (!granted) {
                ToastUtil.showMessage(getString(R.string.no_permission_to_read));
            } else {
                Intent intent = new Intent(this, GalleryPhotoActivity.class);
                intent.putExtra("fromType", 10);
                intent.putExtra("IS_HUMAN_TEMPLATE", design.isHumanTemplate);
                startActivity(intent);
            }
            // This event is tracked whether or not permission was granted.
            EventTracker.trackEvent("\u62a0\u56fe\u6a21\u677f_\u9009\u56fe");
        });
    }

    public void handleBack() {
        // While loading is shown, back only dismisses it.
        if (isLoadingShowing()) {
            dismissLoading();
            return;
        }
        if (hasChanges) {
            EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                    "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u89e6\u53d1");
            AskCloseDialog dialog = new AskCloseDialog(this);
            dialog.setMessage(getString(R.string.exit_design_tips_for_save));
            dialog.setCallback(new AskCloseDialog.Callback() {
                @Override
                public void onSave() {
                    dialog.dismiss();
                    EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u4fdd\u5b58");
                    DesignActivity.this.saveOrDuplicateDesign();
                }

                @Override
                public void onDiscard() {
                    dialog.dismiss();
                    EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u4e0d\u4fdd\u5b58");
                    // The design is deleted and the field cleared before leaving, so pending
                    // callbacks see null.
                    DataManager.getInstance().deleteDesign(DesignActivity.this.design);
                    DesignActivity.this.design = null;
                    DesignActivity.this.exitEditor();
                }

                @Override
                public void onClose() {
                    EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u53d6\u6d88");
                    dialog.dismiss();
                }
            });
            dialog.setSaveText(getString(R.string.Save_Project));
            dialog.setDiscardText(getString(R.string.Discard_Project));
            dialog.show();
        } else {
            // Activity type 4 with no draft yet saves the design, stores a duplicate if one is
            // made, and then exits.
            if (activityType == 4 && !draftSaved) {
                EventTracker.trackEvent("\u9996\u9875_logo_\u521b\u5efa_\u4fdd\u5b58\u8349\u7a3f");
                resetEditPanels();
                saveDesign(() -> {
                    Design copy = design.duplicateDesign();
                    if (copy != null) {
                        copy.saveDesignInfo();
                    }
                    dismissLoading();
                    ToastUtil.showMessage(getString(R.string.auto_save_design));
                    exitEditor();
                });
                return;
            }
            exitEditor();
        }
    }

    public void changeCanvasRatio(float ratio) {
        // Rendering is turned off during the resize. It is turned back on in a post after the new
        // layout params are set, so the container's new size is applied first.
        editor.setRenderEnabled(false, result -> {
            Design current = design;
            if (current != null && editor != null) {
                // 0 stands for the design's original ratio
                float targetRatio = ratio == 0.0F ? current.oriW * 1.0F / current.oriH : ratio;
                GeometryUtils.FloatRect fit = GeometryUtils.fitRatio(binding.editContainer.getWidth(),
                        binding.editContainer.getHeight() - ScreenUtils.dpToPx(80.0F), targetRatio);
                editor.resizeCanvas(ratio, fit.wInt(), fit.hInt(), true, done -> ThreadUtil.runOnMainThread(() -> {
                    ViewGroup.LayoutParams layoutParams = binding.surfaceContainer.getLayoutParams();
                    layoutParams.width = (int) fit.width;
                    layoutParams.height = (int) fit.height;
                    binding.surfaceContainer.setLayoutParams(layoutParams);
                    binding.surfaceContainer.post(() -> {
                        DesignPresenter presenter = editor;
                        if (presenter != null) {
                            presenter.setRenderEnabled(true, null);
                        }
                    });
                }));
            }
        });
    }

    /**
     * Copies position, size and rotation from params into the clip's area. When the clip is in a
     * group, the position is stored relative to the group: params at (130, 70) with the group at
     * (100, 50) store (30, 20).
     */
    public VisibilityParams applyVisibilityParams(ClipBase clip, VisibilityParams params) {
        AreaF area = clip.visibilityParams.area;
        area.r(params.area.r());
        // The caller's rotation is zeroed while the area is copied and set back from the clip at
        // the end, so params leave with the rotation they came in with.
        params.area.r(0.0F);
        VisibilityParams groupParams = getGroupVisibilityParams(clip);
        if (groupParams != null) {
            // position is kept relative to the group
            AreaF groupArea = groupParams.area;
            area.setPos(params.area.x() - groupArea.x(), params.area.y() - groupArea.y());
        } else {
            area.setPos(params.area.x(), params.area.y());
        }
        area.setSize(params.area.w(), params.area.h());
        params.area.r(area.r());
        // A new object built from the clip's params is returned rather than the clip's own.
        return new VisibilityParams(clip.getVisibilityParams());
    }

    @Override
    public void onDesignLoaded() {
        if (editor.getBackgroundClip() == null) {
            // 8 is View.GONE. The background button is removed when there is no background clip.
            binding.backgroundButton.setVisibility(8);
        }
        List<ClipBase> clips = layerAdapter.getClips();
        // Activity type 5 records an erase on the first clip. The "before" copy has no eraser
        // params, so undo removes the erasing.
        if (activityType == 5) {
            if (clips != null && clips.size() > 0) {
                ClipBase first = clips.get(0);
                ClipBase before = first.clone();
                ClipBase after = first.clone();
                if (before != null) {
                    before.setEraserParams(null);
                }
                historyManager.addEraseAction(before, after);
            }
            new TipDialog(this).show();
        } else if (clips != null && clips.size() > 0) {
            // Every clip marked canReplace is passed to selectStickerAt, in list order.
            for (ClipBase clip : clips) {
                if (clip != null && clip.canReplace) {
                    selectStickerAt(clip.id);
                }
            }
        }
        updateLayerList();
        // Pending intents are handled only after the layer list is updated.
        handlePendingIntents();
    }

    /**
     * Returns true only when none of the panels checked below is showing. A panel that was never
     * built counts as hidden.
     */
    public boolean areAllPanelsHidden() {
        EditEraserPanel eraser = eraserPanel;
        if (eraser != null && eraser.isShowing()) {
            return false;
        }
        EditTextPanel text = textPanel;
        if (text != null && text.isShowing()) {
            return false;
        }
        EditDoodlePanel doodlePanel = this.doodlePanel;
        if (doodlePanel != null && doodlePanel.isShowing()) {
            return false;
        }
        DesignBackgroundPanel backgroundPanel = this.backgroundPanel;
        if (backgroundPanel != null && backgroundPanel.isShowing()) {
            return false;
        }
        EditAdjustPanel adjustPanel = this.adjustPanel;
        if (adjustPanel != null && adjustPanel.isShowing()) {
            return false;
        }
        OpacityPanel opacity = opacityPanel;
        if (opacity != null && opacity.isShowing()) {
            return false;
        }
        FilterPanel filter = filterPanel;
        if (filter != null && filter.isShowing()) {
            return false;
        }
        EditColorPanel colorPanel = this.colorPanel;
        return colorPanel == null || !colorPanel.isShowing();
    }
}
