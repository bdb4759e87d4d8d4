package prilaren.com.pack.activity.edit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.TextureView;
import android.view.View;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;
import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.panel.ShadowEditPanel;
import prilaren.com.pack.analytics.AnalyticsHelper;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.editor.DesignEditor;
import prilaren.com.pack.event.DesignChooseImageDataEvent;
import prilaren.com.pack.helper.history.HistoryManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.ClickUtil;
import prilaren.com.pack.utils.SizeUtil;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.sticker.StickerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignEditor.Callback {
    /**
     * Matched in onActivityResult to refresh the selected sticker after a replace.
     */
    private static final int REPLACE_REQUEST_CODE = 3001;
    /**
     * Views in this map are hidden whenever an edit panel is showing after a click.
     */
    private final Map<Integer, View> viewCache = new HashMap<>();
    ActivityDesignBinding binding;
    Design design;
    private DesignEditor editor;
    private Intent pendingIntent;
    private int currentMode;
    private ShadowEditPanel stickerPanel;
    private OutlinePanel outlinePanel;
    private OpacityPanel opacityPanel;
    private EditEraserPanel cutoutPanel2;
    private EditColorPanel colorPanel;
    private EditAdjustPanel cutoutPanel;
    private DesignBackgroundPanel backgroundPanel;
    private FilterPanel filterPanel;
    private LayerListAdapter layerAdapter;
    private FeatherPanel featherPanel;
    private HistoryManager historyManager;
    /**
     * Null when no sticker is selected. handleIntentImport overwrites it with the added or found
     * sticker.
     */
    @Nullable
    private StickerView selectedSticker;

    /**
     * Applies a result from the image chooser. fromType 4 adds a new sticker, 7 and 6 replace the
     * content of the sticker whose id is in "clipId", and 5 sets the background image. Any other
     * fromType only refreshes the layer list.
     */
    public void handleIntentImport(Intent data) {
        int fromType = data.getIntExtra("fromType", -1);
        int imageType = data.getIntExtra("imageType", -1);
        int stickerId = data.getIntExtra("clipId", -1);
        FileItem fileItem = null;
        Symbol symbol = null;
        String imagePath;
        // Only one extra is read. For imageType 5 fileItem stays null, otherwise symbol stays
        // null, so each branch checks the one it needs.
        if (imageType == 5) {
            symbol = data.getParcelableExtra("symbol");
        } else {
            fileItem = data.getParcelableExtra("fileItem");
        }
        if (fromType == 4) {
            if (imageType == 5) {
                AnalyticsHelper.sendEvent("编辑页面", "编二_选图_成功导入_图形素材");

                if (symbol != null) {
                    selectedSticker = editor.addSymbolSticker(symbol, done -> saveDesign2());
                    switchPanel(1);
                    if (selectedSticker != null) {
                        SymbolClip symbolClip = (SymbolClip) selectedSticker.getSticker().clip;
                        // A null old state records this as an addition. A clone is stored rather
                        // than the live clip.
                        historyManager.recordClipUpdate(null, symbolClip.clone());
                    }
                }
            } else {
                AnalyticsHelper.sendEvent("编辑页面", "编二_选图_成功导入_相册选图");

                if (fileItem != null) {
                    imagePath = fileItem.getRealImagePath();

                    if (currentMode == 2) {
                        BitmapFactory.Options options = BitmapUtil.decodeBoundsOptions(imagePath);
                        // Fits the photo into the design preview size while keeping its aspect
                        // ratio. For example, 1000x500 bounds give a ratio of 2.0.
                        SizeUtil.Size photoSize = SizeUtil.fitSize(design.prw, design.prh, options.outWidth / (float) options.outHeight);
                        selectedSticker = editor.addImageStickerWithSize(imagePath, photoSize, done -> saveDesign2());
                    } else {
                        selectedSticker = editor.addImageSticker(imagePath, done -> saveDesign2());
                    }
                    //选择图片后自动打开编辑面板
                    switchPanel(2);

                    if (selectedSticker != null) {
                        GraphicClip graphicClip = (GraphicClip) selectedSticker.getSticker().clip;
                        historyManager.recordClipUpdate(null, graphicClip.clone());
                    }
                }
            }
        } else if (fromType == 7) {

            // An unknown id returns early, which also skips the layer list refresh at the end.
            selectedSticker = editor.findStickerById(stickerId);
            if (selectedSticker == null) {
                return;
            } else {
                selectSticker(selectedSticker, true);
            }
            // Taken before any change, so the history entry keeps the state from before the
            // replacement.
            ClipBase oldClip = selectedSticker.getSticker().clip.clone();

            if (imageType == 2) {
                if (fileItem != null) {
                    AnalyticsHelper.sendEvent("编辑页面", "编二_选图_成功导入_相册选图");

                    String path = fileItem.getRealImagePath();
                    selectedSticker.getSticker().clip.canReplace = false;
                    // History recording is posted to the UI thread, while the overlay refresh runs
                    // directly in the callback.
                    editor.replaceStickerImage(path, selectedSticker, true, done -> {
                        runOnUiThread(() -> historyManager.recordClipUpdate(oldClip, selectedSticker.getSticker().clip.clone()));
                        refreshLayerOverlay(selectedSticker.getSticker().clip);
                    });
                }
            } else {
                if (symbol != null && oldClip != null) {
                    AnalyticsHelper.sendEvent("编辑页面", "编二_选图_成功导入_图形素材");

                    // Reusing oldClip.id keeps the replacement under the same identity, so lookups
                    // by id still find it.
                    SymbolClip symbolClip = new SymbolClip(oldClip.id, new MediaMetadata(MediaType.STATIC_IMAGE, symbol.getImagePath()),
                            symbol.canColor, !symbol.isFree());
                    // Center of the old area. With x=100 and w=200, cx is 200. A new width of 80
                    // then gives a left edge of 160, so the new content stays centered on the old
                    // one.
                    float cx = oldClip.visibilityParams.area.x + oldClip.visibilityParams.area.w / 2;
                    float cy = oldClip.visibilityParams.area.y + oldClip.visibilityParams.area.h / 2;

                    SizeUtil.Size size = editor.getMetadataSize(symbolClip.replaceMediaMetadata);
                    symbolClip.updateClipParams(cx - size.width / 2.0f, cy - size.height / 2.0f, size.width, size.height);
                    // The clip object itself is swapped here, so this is recorded as a replace
                    // rather than an update.
                    editor.replaceStickerClip(selectedSticker, symbolClip, true, done -> {
                        switchPanel(1);
                        historyManager.recordClipReplace(oldClip, symbolClip.clone());
                    });
                }
            }

            // Runs right after the replacement is started, without waiting for its callback.
            removeReplaceButton(oldClip);
        } else if (fromType == 6) {

            selectedSticker = editor.findStickerById(stickerId);
            if (selectedSticker == null) {
                return;
            } else {
                selectSticker(selectedSticker, true);
            }
            ClipBase oldClip = selectedSticker.getSticker().clip.clone();

            if (imageType == 5) {
                if (symbol != null) {
                    AnalyticsHelper.sendEvent("编辑页面", "编二_选图_成功导入_图形素材");

                    // The existing clip is kept and only its symbol changes, so an update is
                    // recorded against the clone taken above.
                    editor.replaceStickerSymbol(symbol, selectedSticker, true, () -> {
                        runOnUiThread(() -> {
                            historyManager.recordClipUpdate(oldClip, selectedSticker.getSticker().clip.clone());
                            refreshMenuState();
                        });
                        refreshLayerOverlay(selectedSticker.getSticker().clip);
                    });
                }
            } else {
                AnalyticsHelper.sendEvent("编辑页面", "编二_选图_成功导入_相册选图");

                if (fileItem != null) {
                    String path = fileItem.getRealImagePath();
                    GraphicClip graphicClip = new GraphicClip(oldClip.id, new MediaMetadata(MediaType.STATIC_IMAGE, path));
                    float cx = oldClip.visibilityParams.area.x + oldClip.visibilityParams.area.w / 2;
                    float cy = oldClip.visibilityParams.area.y + oldClip.visibilityParams.area.h / 2;

                    // Size comes from the new clip's image and is then placed around the old
                    // center, as in the symbol case.
                    SizeUtil.Size size = editor.getClipSize(graphicClip);
                    graphicClip.updateClipParams(cx - size.width / 2.0f, cy - size.height / 2.0f, size.width, size.height);
                    editor.replaceStickerClip(selectedSticker, graphicClip, true, done -> {
                        historyManager.recordClipReplace(oldClip, graphicClip.clone());
                        switchPanel(2);
                    });
                }
            }
        } else if (fromType == 5) {
            if (fileItem != null) {
                String path = fileItem.getRealImagePath();
                // The panel exists only after it has been opened. The editor background is set
                // either way.
                if (backgroundPanel != null) {
                    backgroundPanel.setImageAddPath(path, true);
                }
                editor.setBackgroundImage(path, true);
            }
        }

        // The list is rebuilt only while it is showing. Clips are passed in reverse of the
        // design's child order.
        if (binding.btnLayer.isSelected()) {
            layerAdapter.setClips(reverseClipList(design.clipStickers.getChildren()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REPLACE_REQUEST_CODE) {
            // The result can arrive while the activity is closing or before the design and editor
            // exist.
            if (isDestroyed() || isFinishing() || design == null || editor == null) {
                return;
            }
            if (selectedSticker != null) {
                Sticker sticker = selectedSticker.getSticker();
                // The clip is read back from the design by id instead of from the sticker. The
                // lookup result is cast to ImageClip.
                ImageClip clip = (ImageClip) design.getClipFromStickersById(sticker.clip.id);
                if (clip != null) {
                    editor.refreshStickerClip(clip, selectedSticker, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only closes the eraser panel. The default back handling is never invoked, so back never
        // leaves the activity from here.
        if (cutoutPanel2 != null && cutoutPanel2.isShown()) {
            cutoutPanel2.close();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseImageDataEvent(DesignChooseImageDataEvent chooseImageDataEvent) {
        // The event only stores the intent. Nothing is imported at this point.
        pendingIntent = chooseImageDataEvent.chooseImageData;
    }

    public void onClick(View v) {
        // Returns early unless ClickUtil reports that 250 ms have elapsed, so rapid repeat taps
        // are dropped.
        if (!ClickUtil.isIntervalElapsed(250L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnBack:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_退出");

                handleExit();
                break;
            case R.id.SpareLayout:
                //有menu和panel存在时点空白处无效
                if (hasNoOpenPanel()) {
                    selectSticker(null, false);
                    switchPanel(0);
                }
                break;
            case R.id.btnEditDoodle:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_添加涂鸦");
                showDoodlePanel(null);
                break;
            case R.id.btnEditText:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_添加文字");
                openTextPanel(null);
                break;
            case R.id.btnCopy:
                copySticker();
                break;
            case R.id.btnHFlip:
                flipSelectedSticker();
                break;
            case R.id.btnLayer:
                if (v.isSelected()) {
                    AnalyticsHelper.sendEvent("编辑页面", "编二_收起图层");
                    toggleLayerList(false, true);
                } else {
                    AnalyticsHelper.sendEvent("编辑页面", "编二_展开图层");
                    toggleLayerList(true, true);
                }
                break;

            case R.id.btnEditBrush:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_笔刷");
                showImageSourcePanel(null);
                if (binding.ivBrushNew.getVisibility() == View.VISIBLE) {
                    binding.ivBrushNew.setVisibility(View.GONE);
                    // The new-feature badge is cleared once, and the flag is persisted so it stays
                    // hidden.
                    StatusManager.getInstance().setFirstUseDesignWithBrush(false);
                }
                break;
            case R.id.graphicsMenuBack:
            case R.id.symbolMenuBack:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_退出二级");
                exitStickerMenu(null);
                break;
            case R.id.btnEditGraphic:
                // The gallery mode is returned as fromType to handleIntentImport: 4 adds, 7
                // replaces an image and 6 replaces a graphic.
                openGallery(4);
                break;
            case R.id.btnEditReplaceGraphics:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_替换");
                openGallery(7);
                break;
            case R.id.btnEditReplace:
                AnalyticsHelper.sendEvent("编辑页面", "编二_图形_替换");
                openGallery(6);
                break;
            case R.id.btnEditEraser:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_橡皮擦");
                showFacePanel();
                break;
            case R.id.btnEditFeatherGraphics:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_羽化");
                showFeatherPanel();
                break;
            case R.id.btnEditAdjust:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_调节");
                showAdjustPanel();
                break;
            case R.id.btnEditCrop:
                // The button is disabled for 50 ms so a quick second tap cannot start another
                // crop.
                binding.btnEditCrop.setEnabled(false);
                ThreadUtil.runOnMainThreadDelayed(() -> binding.btnEditCrop.setEnabled(true), 50L);
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_裁剪");
                cropSelectedLayer();
                break;
            case R.id.btnEditCropSymbol:
                binding.btnEditCrop.setEnabled(false);
                ThreadUtil.runOnMainThreadDelayed(() -> binding.btnEditCrop.setEnabled(true), 50L);
                cropSelectedLayer();
                break;
            case R.id.btnEditColor:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图形_颜色");
                showColorPanel();
                break;
            case R.id.btnEditColorGraphics:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_颜色");
                showColorPanel();
                break;
            case R.id.btnEditOpacityGraphics:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_不透明度");
                openOpacityPanel();
                break;
            case R.id.btnEditOpacity:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图形_不透明度");
                openOpacityPanel();
                break;
            case R.id.btnEditFilters:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_滤镜");
                openFilterPanel();
                break;
            case R.id.btnEditOutlineGraphics:
            case R.id.btnEditOutlineSymbol:
                openOutlinePanel();
                break;
            case R.id.btnEditShadowGraphics:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_图片_阴影");
                openShadowPanel();
                break;
            case R.id.btnEditFiltersSymbol:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_symbol_滤镜");
                openFilterPanel();
                break;
            case R.id.btnEditEraserSymbol:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_symbol_橡皮擦");
                showFacePanel();
                break;
            case R.id.btnEditFeatherSymbol:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_symbol_羽化");
                showFeatherPanel();
                break;
            case R.id.btnEditAdjustSymbol:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_symbol_调节");
                showAdjustPanel();
                break;
            case R.id.btnEditShadowSymbol:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_symbol_阴影");
                openShadowPanel();
                break;
            case R.id.btnSave:
            case R.id.btnSaveVip:
                saveDesign();
                break;
            case R.id.btnEditBg:
                //统计
                AnalyticsHelper.sendEvent("编辑页面", "编二_背景");
                showBackgroundPanel();
                break;
        }

        // Hide the cached overlay views while any edit panel is showing
        if ((filterPanel != null && filterPanel.isShowing())
                || (cutoutPanel != null && cutoutPanel.isShown())
                || (cutoutPanel2 != null && cutoutPanel2.isShown())
                || (stickerPanel != null && stickerPanel.isActive())
                || (outlinePanel != null && outlinePanel.isShown())
                || (featherPanel != null && featherPanel.isShowing())
                || (opacityPanel != null && opacityPanel.isShown())
                || (colorPanel != null && colorPanel.isPanelShowing())
        ) {
            // Overlays are only hidden here. Nothing in this method makes them visible again.
            for (View value : viewCache.values()) {
                value.setVisibility(View.INVISIBLE);
            }
        }
    }
}
