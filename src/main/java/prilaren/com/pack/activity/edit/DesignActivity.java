package prilaren.com.pack.activity.edit;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import androidx.annotation.Nullable;

import app.render.effect2.SceneNode;
import base.frame.render.util.AspectUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.panel.ShadowEditPanel;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipThumbCache;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.data.FilterTextureCache;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.DesignPreviewDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.helper.background.SourceTransformHistory;
import prilaren.com.pack.helper.history.filter.FilterHistory;
import prilaren.com.pack.helper.history.floats.FloatHistory;
import prilaren.com.pack.helper.history.image.ImageEditHistory;
import prilaren.com.pack.helper.history.outline.OutlineHistory;
import prilaren.com.pack.helper.history.shadow.ShadowHistory;
import prilaren.com.pack.helper.history.text.TextDocumentHistory;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.utils.AlignmentUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.TextInputLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Editing screen for a design. Sticker views are drawn over a TextureView, and both layers are
 * zoomed and moved together. Tool panels are created on first use, and edits are written to the
 * undo history when a panel closes.
 */
public class DesignActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {
    static float minScale = 0.1F;
    static float maxScale = 8.0F;

    PurchaseCreditsDialog creditsDialog;

    private EditAdjustPanel cutoutPanel;
    private EditEraserPanel eraserPanel;
    private boolean vipResult;

    @Nullable
    private StickerView selectedSticker;

    private boolean cutoutMode;
    private boolean cutoutToolsShown;

    private boolean finishing = false;
    private DesignPresenter editor;
    private TextureView textureView;

    Design design;
    ActivityDesignBinding binding;

    private int currentAspect;
    private LayerListAdapter layerAdapter;

    private Bitmap cachedBitmap;//用于取色

    private int currentMode;

    private boolean canRedo;

    private DesignPreviewDialog confirmDialog;
    private PermissionHelper fileHelper;
    private RepeatToastDialog repeatToastDialog;

    @Nullable private Project project;
    private int activityType;
    private boolean hasChanges;

    // 从其它地方返回, 处理 intent
    @Nullable private Handler handler;
    private Intent pendingIntent;
    private Intent launchIntent;
    private CutoutImageEvent cutoutEvent;

    @Nullable private ClipBase selectedClip;

    private ClipBase replaceClip;
    private ClipOperator historyManager;
    private final Map<Integer, View> viewCache = new HashMap<>();
    private List<Animator> animators = new ArrayList<>();

    // 基础的效果面板
    private EditColorPanel colorPanel;
    private OpacityPanel opacityPanel;

    private FilterPanel filterPanel;
    private OutlinePanel outlinePanel;

    private ShadowEditPanel stickerPanel;
    private EditTextPanel textPanel;
    private FeatherPanel featherPanel;
    private EditDoodlePanel doodlePanel;

    private BrushPanel brushPanel;
    private DesignBackgroundPanel backgroundPanel;
    private LoadingDialog loadingDialog;
    private ProgressDialog2 loadingDialog2;
    private boolean eraserMode;

    private void openFilterPanel() {
        if (selectedSticker == null) return;
        ClipBase clip = selectedSticker.getSticker().clip;
        Filter filter = clip.getFilter();
        // The panel is built and bound only once and reused after that. Its source tag is set
        // again on every open, based on the clip type.
        if (filterPanel == null) {
            filterPanel = new FilterPanel(this, binding.panelContainer, new FilterHistory(), 2);
            bindFilterPanel();
        }
        if (clip instanceof SymbolClip) {
            filterPanel.setSourceTag("symbol");
        }else {
            filterPanel.setSourceTag("图片");
        }
        filterPanel.setFilter(filter);
        filterPanel.show();
    }


    private void flipSelectedSticker() {
        // With no sticker selected, the selection is cleared and nothing is flipped.
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        Sticker sticker = selectedSticker.getSticker();
        ClipBase clip = sticker.clip;
        if (clip != null) {
            EventTracker.track("编辑页面", "编二_翻转");
            // A snapshot is taken before the flip so the undo entry holds the clip's state from
            // before and after.
            ClipBase before = clip.clone();
            VisibilityParams params = clip.visibilityParams;
            // Only the horizontal flip is toggled. The vertical flip is passed through unchanged.
            editor.flipSticker(!params.hFlip, params.vFlip, sticker,
                    result -> runOnUiThread(() -> {
                        // The "after" clone is taken when the editor reports back, so it includes
                        // the applied flip.
                        historyManager.recordFlip(before, clip.clone());
                    }));
        }
    }

    private void openOpacityPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (opacityPanel == null) {
            opacityPanel = new OpacityPanel(this, binding.contentLayout, new FloatHistory());
            bindOpacityPanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            opacityPanel.setOpacity(clip.visibilityParams.opacity);
            opacityPanel.show();
        }
    }

    private void openOutlinePanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (outlinePanel == null) {
            outlinePanel = new OutlinePanel(this, binding.panelContainer, new OutlineHistory());
            bindOutlinePanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            if (clip instanceof SymbolClip) {
                outlinePanel.setPageTag("symbol");
            }else {
                outlinePanel.setPageTag("图片");
            }
            outlinePanel.show();
            outlinePanel.setParams(clip.outlineParams);
        }
    }

    private void openShadowPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (stickerPanel == null) {
            stickerPanel = new ShadowEditPanel(this, binding.panelContainer, new ShadowHistory());
            setupStickerPanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            if (clip instanceof SymbolClip) {
                stickerPanel.setPageName("symbol");
            }else {
                stickerPanel.setPageName("图片");
            }
            stickerPanel.show();
            stickerPanel.setParams(clip.shadowParams);
        }
    }

    private void openTextPanel(@Nullable StickerView st) {
        if (st != null) {
            if (textPanel == null) {
                textPanel = new EditTextPanel(this, binding.panelContainer, TextDocumentHistory.getInstance(), 2);
                setupTextPanel();
            }
            // This assumes the sticker holds a TextClip, or the cast throws. A clone is handed to
            // the panel so that panel edits don't go straight into the clip's own text data.
            TextExtra extra = ((TextClip) st.getSticker().clip).textExtra.clone();
            textPanel.setTextExtra(extra);
            textPanel.setEditing(false);
            textPanel.setStickerView(st);
            textPanel.show();
            return;
        }
        TextExtra newText = new TextExtra();
        TextInputLayout input = TextInputLayout.create(this);
        input.setCallback(new TextInputLayout.TextInputCallback() {
            @Override
            public void onBack() {
                EventTracker.track("编辑页面", "编二_文字_输入页返回");
                input.close();
            }

            @Override
            public void onDone(String text) {
                EventTracker.track("编辑页面", "编二_文字_输入页确定");
                KeyboardUtils.hideKeyboard(input.textView);
                input.close();
                // The text panel may not exist yet when new text is first added, so it is created
                // here just as in the edit path.
                if (textPanel == null) {
                    textPanel = new EditTextPanel(DesignActivity.this, binding.panelContainer,
                            TextDocumentHistory.getInstance(), 2);
                    setupTextPanel();
                }
                newText.text = text;
                newText.alignment = AlignmentUtil.fromGravity(input.gravity);
                // The callback has to reach the sticker view that addTextSticker returns, but a
                // lambda can only capture an effectively final variable. A one-slot array is used
                // instead. If the callback runs before the slot is filled, it does nothing.
                StickerView[] holder = new StickerView[1];
                ResultCallback<SceneNode> callback = node -> {
                    if (holder[0] != null) {
                        runOnUiThread(() -> {
                            textPanel.setStickerView(holder[0]);
                            editor.updateTextSticker(new TextExtra(newText), holder[0], true);
                        });
                    }
                };
                holder[0] = editor.addTextSticker(new TextExtra(newText), callback);
                textPanel.setTextExtra(newText);
                textPanel.setEditing(true);
                textPanel.setStickerView(holder[0]);
                textPanel.show();
                // The layer list is hidden while the new text is being edited.
                toggleLayerList(false, false);
            }
        });
        // The input view takes the text alignment with the 0x10 bit cleared from the gravity that
        // AlignmentUtil gives back.
        int gravity = AlignmentUtil.toGravity(newText.alignment) & ~0x10;
        input.applyGravity(gravity);
        input.textView.setText(newText.text);
        input.textView.selectAll();
        input.show();
    }

    private float zoomCanvasBy(float delta) {
        // A NaN delta leaves the transform alone and returns -1. No valid scale is negative, so
        // callers can tell this case apart.
        if (Float.isNaN(delta)) {
            return -1;
        }
        // The sticker layer's scale is read as the current scale. Every write below keeps it equal
        // to the texture's scale.
        float oldScale = binding.stickerLayer.getScaleX(); // scale should be same
        float newScale = oldScale + delta;
        // The result is clamped to [minScale, maxScale]. For example, 7.5 + 1 gives 8.0.
        float clamp = Math.min(Math.max(minScale, newScale), maxScale);
        // Children are clipped while the canvas is zoomed or moved. resetCanvasTransform turns
        // clipping off again at identity.
        binding.canvasContainer.setClipChildren(true);
        textureView.setScaleX(clamp);
        textureView.setScaleY(clamp);
        binding.stickerLayer.setScaleX(clamp);
        binding.stickerLayer.setScaleY(clamp);
        return clamp;
    }

    private Pair<PointF, Integer> moveCanvasWithSnap(float dx, float dy) {
        float newX = textureView.getTranslationX() + dx;
        float newY = textureView.getTranslationY() + dy;
        float centerX = textureView.getWidth() / 2F;
        float centerY = textureView.getHeight() / 2F;
        // Snap distance is 10dp, which is 30px at density 3. A center within that distance of the
        // target is pulled onto it.
        float distance = ScreenUtils.dpToPx(10F);// 对齐的时候, 10dp 就吸附
        // 0 means no snap, 1 means X snapped, 2 means Y snapped. The Y check runs last, so when
        // both axes snap the result is 2.
        int align = 0;
        float textureCenterX = textureView.getLeft() + textureView.getWidth() / 2F + newX;
        float textureCenterY = textureView.getTop() + textureView.getHeight() / 2F + newY;
        if (Math.abs(textureCenterX - centerX) < distance) {
            newX = centerX - textureView.getWidth() / 2F - textureView.getLeft();
            align = 1;
        }
        if (Math.abs(textureCenterY - centerY) < distance) {
            newY = centerY - textureView.getHeight() / 2F - textureView.getTop();
            align = 2;
        }

        binding.canvasContainer.setClipChildren(true);
        textureView.setTranslationX(newX);
        textureView.setTranslationY(newY);
        binding.stickerLayer.setTranslationX(newX);
        binding.stickerLayer.setTranslationY(newY);
        return Pair.create(new PointF(newX, newY), align);
    }

    private int getPixelColorAt(PointF pos) {
        // The frame is captured once and reused for every later pick. setStrawPicking refreshes it
        // when picking starts.
        if (cachedBitmap == null) {
            cachedBitmap = textureView.getBitmap();
        }
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            // With no readable bitmap this returns a fully transparent color, 0x00FFFFFF.
            // Out-of-range points below return opaque black instead.
            return 0x00FFFFFF;
        }
        // pos is normalized to 0..1. For a 1080px wide bitmap, x=0.5 maps to 540, and x=1.0 maps
        // to 1080, which is out of range.
        int x = (int) (pos.x * cachedBitmap.getWidth());
        int y = (int) (pos.y * cachedBitmap.getHeight());

        if (x < 0 || x >= cachedBitmap.getWidth()) {
            return 0xFF000000;
        }
        if (y < 0 || y >= cachedBitmap.getHeight()) {
            return 0xFF000000;
        }
        return cachedBitmap.getPixel(x, y);
    }

    private void clearCaches() {
        // The histories and caches below are process-wide singletons. They are cleared here so
        // that state from this design can't carry over into another editing session.
        if (historyManager != null) {
            historyManager.clear();
        }
        ClipThumbCache.getIns().clearCache();
        SourceTransformHistory.getInstance().clear();
        TextDocumentHistory.getInstance().clear();
        ImageEditHistory.getInstance().clear();
        FilterTextureCache.getInstance().releaseAll();
    }

    /**
     * Puts both layers back to scale 1 and no offset. The texture and the sticker layer must stay
     * in step, or stickers drift off the image.
     */
    private void resetCanvasTransform() {
        binding.canvasContainer.setClipChildren(false);
        textureView.setScaleX(1);
        textureView.setScaleY(1);
        binding.stickerLayer.setScaleX(1);
        binding.stickerLayer.setScaleY(1);
        textureView.setTranslationX(0);
        textureView.setTranslationY(0);
        binding.stickerLayer.setTranslationX(0);
        binding.stickerLayer.setTranslationY(0);
    }

    private void handlePendingIntents() {
        // Each stored intent or event is cleared right after it is handled, so it runs only once.
        // Import runs first, then the image result, then the cutout event.
        if (pendingIntent != null) {
            handleIntentImport(pendingIntent);
            pendingIntent = null;
        }
        if (launchIntent != null) {
            handleImageResult(launchIntent);
            launchIntent = null;
        }
        if (cutoutEvent != null) {
            onCutoutImage(cutoutEvent);
            cutoutEvent = null;
        }
    }

    private void saveDesign(Runnable complete) {
        hasChanges = true;
        // Queued handler work is dropped before saving so it can't run in the middle of the save.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (design == null
                || editor == null) {
            runOnUiThread(complete);
            return;
        }

        // 计算导出尺寸
        CanvasSize useSize = CanvasSize.useSize;
        // The export size follows the design's prw:prh ratio, based on oriW/oriH. When the area is
        // above the canvas limit, the rect is shrunk to that area.
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(design.oriW, design.oriH,
                design.prw * 1f / design.prh);
        if (rect.width * rect.height > useSize.maxArea()) {
            rect = GeometryUtils.scaleToArea(rect.width, rect.height, useSize.maxArea());
        }
        // Rounding can give 0 for a tiny side, for example 0.4 rounds to 0. Clamping to 1 keeps
        // the export size valid.
        float width = Math.max(Math.round(rect.width), 1);
        float height = Math.max(Math.round(rect.height), 1);

        // Rendering is paused during the export so the frame doesn't change while it is read. It
        // is turned back on in the callback, which then runs complete on the UI thread.
        editor.setRenderEnabled(false);
        editor.exportBitmap(width, height, bitmap -> {
            // The preview is half the view size and never smaller than 1px. For example, a
            // 1080x1920 view gives a 540x960 preview, and a 1px wide view still gives 1 and not 0.
            Bitmap thumb = textureView.getBitmap(
                    Math.max(textureView.getWidth() / 2, 1),
                    Math.max(1, textureView.getHeight() / 2));
            design.savePreviewBitmap(thumb);
            design.saveDesignInfo();
            design.saveDesignBitmap(bitmap);
            design.saveDesignInfo();
            editor.setRenderEnabled(true);
            runOnUiThread(complete);
        });
    }

    private void selectStickerAt(int position) {
        StickerView sticker = editor.getStickerAt(position);
        setCurrentSticker(sticker);
    }

    /**
     * The sticker is made selectable before the tools are updated for it. A null sticker clears
     * the selection.
     */
    private void setCurrentSticker(@Nullable StickerView sticker) {
        editor.setSelectedSticker(sticker);
        if (sticker != null) {
            sticker.setSelectable(true);
        }
        updateToolsForSticker(sticker);
    }

    private void setupCutoutPanel() {
        if (cutoutPanel != null) {
            cutoutPanel.setListener(new EditAdjustPanel.AdjustPanelListener() {
                ClipBase backup;

                @Override
                public void onVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, cutoutPanel.getPanelHeight());
                    setLayerButtonVisible(!visible);
                    if (visible) {
                        toggleLayerList(false, false);
                        binding.stickerLayer.setInteractive(false);
                        binding.topBar.setVisibility(View.GONE);
                        binding.btnContrast.setVisibility(View.VISIBLE);
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(false);
                            // The clip is copied as the panel opens, so the whole adjust session
                            // becomes a single undo step.
                            backup = selectedSticker.getSticker().clip.clone();
                        }
                    } else {
                        binding.topBar.setVisibility(View.VISIBLE);
                        binding.btnContrast.setVisibility(View.INVISIBLE);
                        binding.stickerLayer.setInteractive(true);
                        updateUndoRedoState();
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(true);
                        }
                        restoreCutoutViews();
                    }
                }

                @Override
                public void onHistoryChanged(boolean hasUndo, boolean hasRedo) {
                    binding.btnUndo.setSelected(!hasUndo);
                    binding.btnRedo.setSelected(!hasRedo);
                }

                @Override
                public void onFinish(boolean accepted) {
                    if (accepted) {
                        if (selectedSticker != null) {
                            ClipBase after = selectedSticker.getSticker().clip.clone();
                            if (backup != null && after != null) {
                                // 记录历史
                                historyManager.recordAdjust(backup, after);
                            }
                        }
                    } else {
                        editor.applyAdjust(selectedSticker, cutoutPanel.getInitialAdjust(), true);
                    }
                }

                @Override
                public void onAdjustChanged(Adjust adjust) {
                    // Adjust changes are ignored while no sticker is selected.
                    if (selectedSticker == null) return;
                    editor.applyAdjust(selectedSticker, adjust, true);
                }
            });
        }
    }

    private void setupBackgroundPanel() {
        if (backgroundPanel != null) {
            backgroundPanel.setCallback(new DesignBackgroundPanel.BackgroundCallback() {
                private ImageColorClip backup; // 面板打开时的副本

                @Override
                public void setPanelVisible(boolean visible) {
                    ImageColorClip clip = editor.getBackgroundClip();
                    if (clip == null) clip = null;

                    setPanelBottomMargin(visible, backgroundPanel.getPanelHeight());
                    setLayerButtonVisible(!visible);
                    if (visible) {
                        // 打开
                        if (clip != null) {
                            // This copy is taken when the panel opens and is compared with the
                            // clip when it closes.
                            backup = clip.clone();
                        }
                        binding.topBar.setVisibility(View.GONE);
                        toggleLayerList(false, false);
                        binding.stickerLayer.setInteractive(false);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(false);
                        }
                    } else {
                        updateUndoRedoState();
                        binding.stickerLayer.setInteractive(true);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(true);
                        }
                        binding.topBar.setVisibility(View.VISIBLE);

                        // 关闭时记录历史
                        if (clip != null) {
                            ImageColorClip after = clip.clone();
                            // History is recorded only when the background data actually changed,
                            // so opening and closing the panel leaves no empty undo step.
                            if (backup != null && after != null && !backup.isDataSame(clip)) {
                                // A change of background ratio is also tracked as its own event.
                                if (!AspectUtil.FloatUtils.isSame(backup.bgRatio, clip.bgRatio)) {
                                    EventTracker.track("编辑页面", "编二_背景_比例_退出有更改");
                                }
                                historyManager.recordBackground(backup, after);
                            }
                        }
                    }
                }

                @Override
                public void setUndoRedoState(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void setStrawPicking(boolean picking) {
                    if (picking) {
                        // 取色开启
                        BitmapUtil.recycleSafely(cachedBitmap);
                        cachedBitmap = textureView.getBitmap();
                        PointF center = new PointF(0.5f, 0.5f);
                        int pixelColorAt = getPixelColorAt(center);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        binding.colorPickerView.center = new Point(
                                (int) (binding.tabContent.getWidth() / 2f),
                                (int) (binding.tabContent.getHeight() / 2f));
                        binding.colorPickerView.setColor(pixelColorAt);
                    } else {
                        // 取色关闭
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void setColor(int color) {
                    editor.setBackgroundColor(color, true);
                }

                @Override
                public void setOriginal() {
                    editor.setOriginalBackground(true, true);
                }

                @Override
                public void setInteractive(boolean interactive) {
                }

                @Override
                public void setImageSource(int position, ImageSource source) {
                    editor.setBackgroundImagePath(source.getImagePath(), true);
                }

                @Override
                public void requestImageReplace() {
                    openGallery(5);
                }

                @Override
                public void setImagePath(String path) {
                    editor.setBackgroundImagePath(path, true);
                }

                @Override
                public void setRatio(float ratio) {
                    // The background ratio also sets the canvas aspect, so the two change
                    // together.
                    setCanvasAspect(ratio); // 设置背景比例有作用到画布
                }
            });
        }
    }

}
