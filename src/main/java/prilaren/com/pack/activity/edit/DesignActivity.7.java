package prilaren.com.pack.activity.edit;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.ClipPos;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.helper.history.adjust.AdjustUndoManager;
import prilaren.com.pack.helper.background.SourceTransformHistory;
import prilaren.com.pack.helper.history.image.ImageEditHistory;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.sticker.StickerView;

public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {
    static float minScale = 0.1f;
    ActivityDesignBinding binding;
    @Nullable
    private Project project;
    Design design;
    private int activityType;
    private int currentMode;
    private DesignPresenter editor;
    private TextureView textureView;

    //ui components
    private LayerListAdapter layerAdapter;
    private LoadingDialog loadingDialog;
    private RepeatToastDialog repeatToastDialog;
    private EditTextPanel textPanel;
    private FilterPanel filterPanel;
    private BrushPanel stickerPanel2;
    private EditEraserPanel cutoutPanel2;
    private EditAdjustPanel cutoutPanel;
    private DesignBackgroundPanel backgroundPanel;
    private EditColorPanel colorPanel;

    @Nullable
    private StickerView selectedSticker;
    private ClipOperator historyManager;

    private final Map<Integer, View> viewCache = new HashMap<>();
    private boolean cutoutMode;
    private boolean eraserMode;
    private ClipBase originalClip;

    private void showLoading(boolean isFake) {
        // The dialog is created once and reused. isFake sets whether its animation is visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setAnimationVisible(isFake);
        loadingDialog.show();
    }

    private void restoreCutoutViews() {
        for (View view : viewCache.values()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 模板全部免费时, 重新载入logo的字体和符号素材.
     */
    private void loadLogoSources() {
        // Logo sources load only when the design exists, has logo sources and is all free. Any
        // null or a paid item skips the reload.
        if (!(design == null
                || design.logoSources == null
                || !design.isAllFree()
        )) {
            LogoSources sources = design.logoSources;
            StringSetHolder.setFirstSet(sources.getFontSource());
            StringSetHolder.setSecondSet(sources.getSymbolSource());
        }
    }

    private void showRepeatToast(String toast) {
        if (repeatToastDialog == null) {
            repeatToastDialog = new RepeatToastDialog(this);
        }
        repeatToastDialog.showMessage(toast);
    }

    private void resizeLayerItems(int editMode) {
        // Each item is a 6.2th of the screen width. On a 1080px screen that is about 174px, so six
        // items fill about 97% of the width.
        float itemWidth = ScreenUtils.getScreenWidth() / 6.2F;
        LinearLayout container;
        // Only modes 1 and 2 have rows to size. Any other mode leaves the widths unchanged.
        switch (editMode) {
            case 1:
                container = binding.llSymbolEdit;
                break;
            case 2:
                container = binding.llGraphicsEdit;
                break;
            default:
                return;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = (int) itemWidth;
            child.setLayoutParams(layoutParams);
        }
    }

    final void showCreditsUnlockedDialog() {
        AskDialog unlocked = new AskDialog(this);
        unlocked.setTips(getString(R.string.credits_unlocked_logo_success));
        unlocked.setSureText(getString(R.string.Get_it));
        unlocked.show();
    }

    private void setupDesign() {
        design.setOriSize(design.prw, design.prh, true);
        historyManager = ClipOperator.getInstance();
        closeAllPanels();
        loadLogoSources();

        initPreviewTexture();
        doNothing();
        setupTouchListeners();
        setupLayerList();
        cutoutMode = design.isCutoutTemplate;
        // The cutout-template event is sent only for activity type 3.
        if (activityType == 3
                && cutoutMode
        ) {
            EventTracker.trackEvent("抠图模板_总编辑");
        }
        setLayerButtonVisible(true);
        // The preview button waits 1000ms, then animates progress from 0 to 1 over another 1000ms,
        // so it finishes about 2s after setup.
        binding.previewDesignButton.postDelayed(() -> {
            ValueAnimator floatAnimator = ValueAnimator.ofFloat(0f, 1f);
            floatAnimator.setDuration(1000);
            floatAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                binding.previewDesignButton.setAnimProgress(value);
            });
            floatAnimator.addListener(new DesignAnimatorListener(this));
            floatAnimator.start();
        }, 1000L);
        if (currentMode == 3) {
            EventTracker.trackCategoryEvent("编辑页面", "编二_有预览按钮");
        }
    }

    private void updateSourcePro() {
        if (design != null) {
            design.resetSourceProState();
            // An all-free design shows the plain save button. Otherwise the VIP save button
            // replaces it.
            if (design.isAllFree()) {
                loadLogoSources();
                binding.btnSave.setVisibility(View.VISIBLE);
                binding.btnSaveVip.setVisibility(View.GONE);
            } else {
                binding.btnSave.setVisibility(View.GONE);
                binding.btnSaveVip.setVisibility(View.VISIBLE);
            }
        }
    }


    private boolean isEditingText(ClipBase temp, @Nullable ClipBase resource) {
        // This is true only when either clip is text and the text panel is showing.
        if (temp instanceof TextClip
                ||
                resource instanceof TextClip
        ) {
            return textPanel != null && textPanel.isShowing();
        }
        return false;
    }

    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    private void setStickerOrder(List<ClipBase> clips) {
        // The clip's parent is cleared before it is placed at index i, so the list order becomes
        // the child order. The editor, the layer list and the saved design are then updated in
        // that order.
        for (int i = 0, n = clips.size(); i < n; i++) {
            ClipBase clip = clips.get(i);
            clip.setParent(null);
            design.clipStickers.setChildAt(i, clip);
        }
        editor.reorderClips(clips);
        updateLayerList();
        saveDesign2();
    }

    /**
     * GraphicClip的覆盖层变化后, 更新贴纸并刷新图层列表.
     *
     * @param temp clip
     */
    private void refreshLayerOverlay(ClipBase temp) {
        if (!(temp instanceof GraphicClip)) {
            return;
        }
        boolean isOverlayNone = temp.isOverlayNone();
        StickerView sticker = editor.findStickerView(temp.id);
        if (isOverlayNone) {
            editor.removeOverlay(sticker);
            // The adapter is refreshed only while the layer list is visible. The refresh is posted
            // to run after the current layout pass.
            if (binding.rvListLayers.getVisibility() == View.VISIBLE) {
                binding.rvListLayers.post(() -> layerAdapter.notifyDataSetChanged());
            }
        } else {
            editor.applyOverlay(
                    sticker,
                    mediaPath -> ThreadUtil.runOnMainThread(() -> {
                        if (binding.rvListLayers.getVisibility() == View.VISIBLE) {
                            binding.rvListLayers.post(() -> layerAdapter.notifyDataSetChanged());
                        }
                    })
            );
        }
    }

    private void updateLayerList() {
        if (design == null) {
            return;
        }
        // Each layer row takes 70dp plus 10dp in total, capped by tabShowLayer's height. For
        // example, 3 layers give 220dp unless the tab is shorter.
        int desiredHeight = ScreenUtils.dpToPx(70) * design.clipStickers.getChildCount() + ScreenUtils.dpToPx(10);
        int maxHeight = binding.tabShowLayer.getHeight();
        ViewGroup.LayoutParams params = binding.rvListLayers.getLayoutParams();
        params.height = Math.min(desiredHeight, maxHeight);
        binding.rvListLayers.setLayoutParams(params);

        final List<ClipBase> reverseList = reverseClipList(design.clipStickers.getChildren());
        // With no layers the list is closed and the layer button disabled, so it cannot be opened
        // empty.
        if (reverseList.isEmpty()) {
            toggleLayerList(false, false);
            binding.btnLayer.setEnabled(false);
        } else {
            binding.btnLayer.setEnabled(true);
        }

        // Flip and copy are only enabled while a sticker is selected.
        if (selectedSticker == null) {
            layerAdapter.setClipsWithSelection(reverseList, null);
            binding.btnHFlip.setEnabled(false);
            binding.btnCopy.setEnabled(false);
        } else {
            layerAdapter.setClipsWithSelection(reverseList, selectedSticker.getSticker().clip);
            binding.btnHFlip.setEnabled(true);
            binding.btnCopy.setEnabled(true);
        }

        // 如果选中的选项不可见,直接定位到选中的选项, 否则不需要滚动
        LinearLayoutManager manager = ((LinearLayoutManager) binding.rvListLayers.getLayoutManager());
        if (manager == null) {
            return;
        }
        int minVisibleIndex = manager.findFirstVisibleItemPosition();
        int maxVisibleIndex = manager.findLastVisibleItemPosition();
        int selectedIndex = layerAdapter.getSelectedIndex();
        // The list scrolls only when the selected row lies outside the visible range.
        if (selectedIndex < minVisibleIndex || selectedIndex > maxVisibleIndex) {
            binding.rvListLayers.scrollToPosition(selectedIndex);
        }
    }

    private void handleImageResult(Intent data) {
        ClipPos resPos = data.getParcelableExtra("resPos");
        String croppedImagePath = data.getStringExtra("imagePath");
        int clipId = data.getIntExtra("clipId", -1);
        // A missing resPos shows an error and changes nothing. An unknown clipId, which defaults
        // to -1, returns silently.
        if (resPos == null) {
            ToastUtil.showRes(R.string.Project_error);
            return;
        }
        final StickerView stickerView = editor.findStickerView(clipId);
        if (stickerView == null) {
            return;
        }
        selectSticker(stickerView, true);
        ClipBase clip = stickerView.getSticker().clip;
        // This clone is taken before the preview metadata is swapped in, so the undo record keeps
        // the clip as it was before the replace.
        final ClipBase originClip = clip.clone();

        // 先回显图片
        if (clip instanceof GraphicClip) {
            ((GraphicClip) clip).setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, croppedImagePath, 0));
        } else if (clip instanceof SymbolClip) {
            ((SymbolClip) clip).setReplaceMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, croppedImagePath, 0));
        }
        resetEditPanels();

        // Clipping and saving run off the main thread. The bitmap is recycled once written.
        ThreadUtil.runInBackground(() -> {
            Bitmap resultBitmap = BitmapUtil.clipBitmapFromPath(croppedImagePath, resPos);
            // The file name comes from the current millis, so repeated replacements do not
            // overwrite each other.
            final String resultPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "layerImage");
            BitmapUtil.saveToPath(resultBitmap, resultPath);
            BitmapUtil.recycleSafely(resultBitmap);

            // 变更贴图
            ThreadUtil.runOnMainThread(() -> {
                dismissLoading();
                // The history entry stores a clone of the result clip on the main thread, so later
                // edits to the live clip do not change the recorded state.
                editor.replaceImage(resultPath, false, true, stickerView, true, clip1 -> ThreadUtil.runOnMainThread(() -> historyManager.recordReplace(originClip, clip1.clone())));
            });
        });
    }

    private void positionViewOnArea(@Nullable View view, @Nullable VisibilityParams params) {
        if (view == null || params == null || params.area == null) {
            return;
        }
        float centerX = 0f;
        centerX += binding.container.getX();
        centerX += binding.tabContent.getX();
        // This centres the view on the area's centre, offset by the container and tab positions.
        // With area x=100, w=200 and a 50px-wide view, x is 175 plus the offsets.
        centerX += params.area.x + params.area.w / 2f - view.getWidth() / 2f;
        view.setX(centerX);

        float centerY = 0f;
        centerY += binding.container.getY();
        centerY += binding.tabContent.getY();
        centerY += params.area.y + params.area.h / 2f - view.getHeight() / 2f;
        view.setY(centerY);
    }

    /**
     * 抠图完成后, 把结果应用到对应的贴纸上.
     */
    private void onCutoutImage(CutoutImageEvent event) {
        if (editor == null) {
            return;
        }
        this.selectedSticker = editor.findStickerView(event.clipId);
        if (selectedSticker == null) {
            return;
        }

        cutoutMode = true;
        eraserMode = event.enterEraser;
        StickerView stickerView = this.selectedSticker;
        Sticker sticker = stickerView.getSticker();
        // The clone and cutoutMode are set before the ImageClip check. A non-image clip still
        // overwrites originalClip and turns cutout mode on, then returns.
        ClipBase tempClip = sticker.clip.clone();
        originalClip = tempClip;
        if (!(tempClip instanceof ImageClip)) {
            return;
        }
        ImageClip clip = (ImageClip) sticker.clip;
        clip.canReplace = false;
        // Any cached view for this clip is removed from the root and from the cache, so one clip
        // never has two views.
        if (viewCache.get(clip.id) != null) {
            binding.getRoot().removeView(viewCache.get(clip.id));
            viewCache.remove(clip.id);
        }
        MediaInfo mediaInfo = event.mediaInfo;
        // A null mediaInfo takes the path-based cutout and otherwise the media-based one. Both
        // callbacks do the same follow-up.
        if (mediaInfo == null) {
            String originImagePath = event.originImagePath;
            editor.replaceWithCutoutPath(originImagePath, selectedSticker, true, true, outputClip -> runOnUiThread(() -> {
                // A cutout history entry is recorded only outside eraser mode.
                if (!eraserMode) {
                    historyManager.recordCutout(originalClip, sticker.clip.clone());
                }
                switchPanel(2);
                if (event.enterEraser) {
                    // Posting to the sticker runs the face panel after the current switchPanel(2)
                    // work.
                    selectedSticker.post(DesignActivity.this::showFacePanel);
                }
            }));
        } else {
            editor.replaceWithCutoutMedia(mediaInfo, selectedSticker, true, true, outputClip -> runOnUiThread(() -> {
                if (!eraserMode) {
                    historyManager.recordCutout(originalClip, sticker.clip.clone());
                }
                switchPanel(2);
                if (event.enterEraser) {
                    selectedSticker.post(DesignActivity.this::showFacePanel);
                }
            }));
        }
    }

    private void updateColorButton() {
        if (selectedSticker == null) {
            return;
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        // Only symbol clips change the colour button. For other clips its visibility stays as it
        // was.
        if (clip instanceof SymbolClip) {
            boolean b = ((SymbolClip) clip).canColor;
            if (b) {
                binding.btnEditColor.setVisibility(View.VISIBLE);
            } else {
                binding.btnEditColor.setVisibility(View.GONE);
            }
        }
    }

    private void showAdjustPanel() {
        if (selectedSticker == null) {
            return;
        }
        StickerView stickerView = this.selectedSticker;
        ClipBase clip = stickerView.getSticker().clip;
        Adjust adjust = clip.getAdjust();
        if (cutoutPanel == null) {
            // The panel is created once and reused, while the page name and adjust values are set
            // on every show.
            cutoutPanel = new EditAdjustPanel(this, binding.rootContainer, new AdjustUndoManager(), 2);
            setupCutoutPanel();
        }
        if (clip instanceof SymbolClip) {
            cutoutPanel.setPageName("symbol");
        } else {
            cutoutPanel.setPageName("图片");
        }
        cutoutPanel.setAdjust(adjust);
        cutoutPanel.show();
    }

    private void setPanelBottomMargin(boolean visible, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.containerUndo.getLayoutParams();
        if (visible) {
            // While a panel is visible, the undo bar sits 15dp above it. Otherwise it sits at a
            // fixed 107dp.
            params.bottomMargin = height + ScreenUtils.dpToPx(15F);
        } else {
            params.bottomMargin = ScreenUtils.dpToPx(107F);
        }
        binding.containerUndo.setLayoutParams(params);
    }

    private void showBackgroundPanel() {
        if (backgroundPanel == null) {
            backgroundPanel = new DesignBackgroundPanel(this, binding.bottomBar, SourceTransformHistory.getInstance(), 2);
            setupBackgroundPanel();
        }
        ImageColorClip clip = editor.getBackgroundClip();
        if (clip != null) {
            backgroundPanel.applyMediaMetadata(clip.mediaMetadata, clip.color, clip.isNoColor(), true);
            backgroundPanel.previewRatio(clip.bgRatio);
        }
        backgroundPanel.showPanel();
    }

    private void updateUndoRedoState() {
        // Each button is selected only while its stack holds entries.
        binding.btnUndo.setSelected(!this.historyManager.undoStack.empty());
        binding.btnRedo.setSelected(!this.historyManager.redoStack.empty());
    }

    private void showImageSourcePanel(@Nullable StickerView stickerView) {
        if (stickerPanel2 == null) {
            stickerPanel2 = new BrushPanel(this, binding.rootContainer, binding.tabEditContent, 2);
            bindStickerPanelListener();
        }
        if (editor != null && editor.getTouchHelper() != null) {
            // Sticker touch handling is turned off while this panel is open.
            editor.getTouchHelper().setActive(false);
        }
        // A nanoTime-based path gives each opening its own image file.
        stickerPanel2.setImagePath(SourcePathManager.getImageSourcesFilePath(System.nanoTime()));
        stickerPanel2.setStickerView(stickerView);
        stickerPanel2.show();
    }

    final void closeAllPanels() {
        // Panels are not hidden here. Showing panels refresh their lists, the eraser panel is
        // released, and the save buttons are updated first.
        updateSourcePro();
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.refreshFontList();
        }
        if (filterPanel != null && filterPanel.isShowing()) {
            filterPanel.refreshList();
        }
        if (cutoutPanel2 != null && cutoutPanel2.isShown()) {
            cutoutPanel2.release();
        }
        if (stickerPanel2 != null && stickerPanel2.isShowing()) {
            stickerPanel2.refreshBrushList();
        }
    }

    private void showColorPanel() {
        // With nothing selected, selection is reset and no panel opens.
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (colorPanel == null) {
            colorPanel = new EditColorPanel(this, binding.bottomBar, ImageEditHistory.getInstance(), 2);
            bindColorPanelListener();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            colorPanel.applyMedia(clip.getOverlayColor(), clip.getOverlayMetadata(), true);
            if (clip instanceof SymbolClip) {
                colorPanel.setPageId("图形");
            } else {
                colorPanel.setPageId("图片");
            }
        }
        colorPanel.enterPanel();
    }

    private void copySticker() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        StickerView stickerView = selectedSticker;
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = design.copyClip(sticker.clip);
        // If the design refuses the copy, nothing is added or recorded.
        if (clip == null) {
            return;
        }
        EventTracker.trackCategoryEvent("编辑页面", "编二_复制");
        AreaF area = clip.getVisibilityParams().area;
        // The copy is shifted 50dp right and down, which is 150px at 3x density, so it does not
        // sit exactly on the original.
        area.setPos(area.x + ScreenUtils.dpToPx(50), area.y + ScreenUtils.dpToPx(50));
        showReplaceButton(clip);
        selectSticker(editor.addClip(clip, sv -> {
            saveDesign2();
            refreshLayerOverlay(clip);
        }), true);
        if (binding.btnLayer.isSelected()) {
            updateLayerList();
        }
        // An add is recorded with no prior state and a clone of the new clip.
        historyManager.recordAdd(null, clip.clone());
    }
}
