package prilaren.com.pack.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.mesh.BezierMeshActivity;
import prilaren.com.pack.activity.panel.CutoutEditPanel;
import prilaren.com.pack.activity.panel.CutoutPanel;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.panel.StickerEditPanel;
import prilaren.com.pack.activity.panel.StickerPanel;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.analytics.Analytics;
import prilaren.com.pack.billing.VipManager;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.PreviewDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.event.CropDataEvent;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.event.DesignCutoutDataEvent;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.helper.history.HistoryManager;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.sticker.StickerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 素材编辑页面
 */
public class DesignActivity extends BaseActivity
        implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {
    private static final String TAG = "DesignActivity";

    @Nullable
    private Handler handler;
    private boolean hasChanges;

    private int activityType;

    Design design;
    private DesignPresenter editor;

    private boolean finishing = false;
    private boolean canRedo;

    private boolean vipResult;

    private LoadingDialog loadingDialog;
    private ProgressDialog2 loadingDialog2;

    private boolean isDirty;

    /**
     * Dialogs
     */
    private PreviewDialog confirmDialog;
    private RepeatToastDialog repeatToastDialog;
    PurchaseCreditsDialog creditsDialog;
    @Nullable
    private Project project;

    ActivityDesignBinding binding;
    private int currentMode;
    @Nullable
    private ClipBase selectedClip;
    private TextureView textureView;
    private PermissionHelper fileHelper;
    private Bitmap cachedBitmap;
    private Intent launchIntent;

    private EditTextPanel textPanel;
    private DesignBackgroundPanel backgroundPanel;
    private EditDoodlePanel doodlePanel;
    private EditColorPanel colorPanel;
    private OpacityPanel opacityPanel;
    private FeatherPanel featherPanel;
    private StickerPanel stickerPanel;
    private OutlinePanel outlinePanel;
    private FilterPanel filterPanel;
    private StickerEditPanel stickerPanel2;
    private CutoutPanel cutoutPanel;
    private CutoutEditPanel cutoutPanel2;
    private HistoryManager historyManager;

    private final Map<Integer, View> viewCache = new HashMap<>();

    @OnClick(R.id.btn_preview)
    void onClickBtnPreview() {
        if (project == null || selectedClip == null) {
            return;
        }

        Analytics.sendEvent("编辑页面", "编二_点击预览按钮");
        resetEditPanels();

        ThreadUtil.runInBackground(() -> {
            // Fitting and metadata changes below go to p, not to project.
            Project p = project.clone();

            if (p == null) {
                // Every exit from the background task dismisses loading on the UI thread.
                runOnUiThread(this::dismissLoading);
                return;
            }

            // Looked up by id in p, because selectedClip belongs to project.
            ClipBase editClip = p.getClipById(selectedClip.id);
            if (!(editClip instanceof MediaClip)) {
                runOnUiThread(this::dismissLoading);
                return;
            }

            ImageClip imageClip = (ImageClip) editClip;
            Bitmap dstBitmap = textureView.getBitmap();
            // Aspect is width / height of the rendered frame, e.g. 1080 x 1920 gives 0.5625.
            fitImageToArea(imageClip, imageClip instanceof ImageBoxClip,
                    (float) dstBitmap.getWidth() / dstBitmap.getHeight());
            imageClip.getMeshData();

            String dstPath = StorageDirs.getInstance().getCacheFile(System.currentTimeMillis() + ".png").getPath();
            BitmapUtil.writeToFile(dstBitmap, dstPath);

            // After writing, the clip refers to the file at dstPath, not to the bitmap, so the
            // bitmap can be recycled.
            BitmapUtil.recycleSafely(dstBitmap);

            MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, dstPath, 0);
            imageClip.setMediaMetadata(metadata);

            runOnUiThread(() -> {
                // Only one preview dialog is kept; an earlier one is dismissed first.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                PreviewDialog dialog = new PreviewDialog(this, p);
                dialog.setPrimaryListener(view -> {
                    view.dismiss();

                    saveOrDuplicateDesign();
                    Analytics.sendEvent("编辑页面", "编二_点击预览按钮_回mockup");
                });
                dialog.setSecondaryListener(view -> {
                    view.dismiss();

                    confirmDialog = null;
                    Analytics.sendEvent("编辑页面", "编二_点击预览按钮_cancel");
                });
                confirmDialog = dialog;
                confirmDialog.show();
                dismissLoading();
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDesignBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // The callback is switched to the main thread. A failed load cancels and leaves the
        // editor.
        loadDesignData(result -> runOnUiThread(() -> {
            // main thread
            if (result) {
                setupDesign();
            } else {
                ToastUtil.showText(getString(R.string.Project_error));
                setResult(Activity.RESULT_CANCELED);
                exitEditor();
            }
        }));
        // Runs at once, without waiting for the design to load.
        setupSizeInput();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCropDataEvent(CropDataEvent event) {
        launchIntent = event.data;
    }

    private CutoutImageEvent cutoutEvent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCutoutDataEvent(DesignCutoutDataEvent event) {
        // The clip id travels with the stored cutout, so it can be applied to the right clip
        // later.
        cutoutEvent = event.cutoutData;
        cutoutEvent.clipId = event.clipId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCutoutImageEvent(CutoutImageEvent event) {
        if (selectedSticker == null) {
            return;
        }
        // The clip id is taken from the selection when the result arrives. If nothing is selected,
        // the result is dropped.
        int clipId = selectedSticker.getSticker().clip.id;
        // the editor can't take the result now, so it is handed on as a pending cutout
        if (isDestroyed() || isFinishing() || editor == null || !editor.isInitialized()) {
            EventBus.getDefault().post(new DesignCutoutDataEvent(event, clipId));
        } else {
            event.setClipId(clipId);
            onCutoutImage(event);
        }
    }

    @Override
    protected void onDestroy() {
        // Caches are cleared only when the activity is destroyed without finishing being set.
        if (!finishing) {
            clearCaches();
        }
        if (repeatToastDialog != null) {
            repeatToastDialog.dismiss();
        }
        BitmapUtil.recycleSafely(cachedBitmap);
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
        }
        dismissLoading();
        // Unregistered before super.onDestroy, so no event handler runs on a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Ends the save thread; saves still queued are discarded.
            handler.getLooper().quit();
        }
        if (activityType == 3 || activityType == 4) {
            StateHolder.reset();
        }
        StringSetHolder.clearAll();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        if (VipManager.hasAnyVip()) {
            closeAllPanels();
        }

        // Credits are added only by the activity on top, so an instance that is not on top does
        // not grant the same purchase.
        if (VipManager.isCreditSku(event.getSku())
                && ActivityTracker.getInstance().getTopActivity() == this) {
            CreditsPurchaseActivity.addCredits(event.getSku(), result -> {
                if (creditsDialog != null && creditsDialog.isShowing()) {
                    creditsDialog.setMode(2);
                    creditsDialog.reportPurchaseSuccess();
                }
            });
        }
    }

    /**
     * The first showing panel in this fixed order takes the redo. The project history is used only
     * when no panel is showing, so historyManager must exist by then. Panels are closed in every
     * case.
     */
    public void onRedo(View view) {
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.redo();
        } else if (doodlePanel != null && doodlePanel.isShowing()) {
            doodlePanel.redo();
        } else if (backgroundPanel != null && backgroundPanel.isShowing()) {
            backgroundPanel.redo();
        } else if (colorPanel != null && colorPanel.isShowing()) {
            colorPanel.redo();
        } else if (opacityPanel != null && opacityPanel.isShowing()) {
            opacityPanel.redo();
        } else if (filterPanel != null && filterPanel.isShowing()) {
            filterPanel.redo();
        } else if (cutoutPanel != null && cutoutPanel.isShowing()) {
            cutoutPanel.redo();
        } else if (cutoutPanel2 != null && cutoutPanel2.isShowing()) {
            cutoutPanel2.redo();
        } else if (stickerPanel2 != null && stickerPanel2.isShowing()) {
            stickerPanel2.redo();
        } else if (stickerPanel != null && stickerPanel.isShowing()) {
            stickerPanel.redo();
        } else if (outlinePanel != null && outlinePanel.isShowing()) {
            outlinePanel.redo();
        } else if (featherPanel != null && featherPanel.isShowing()) {
            featherPanel.redo();
        } else if (!historyManager.redo()) {
            showRepeatToast(getString(R.string.No_more_redos));
        } else {
            Analytics.sendEvent("编辑页面", "编二_重做");
        }

        closeAllPanels();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (fileHelper != null) {
            fileHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An open preview dialog restarts its rendering on return.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.startRendering();
        }

        if (editor != null) {
            editor.onResume();

            // Copied because vipResult is reset to false at the end of onResume, before the
            // listener runs.
            boolean originalResult = vipResult;
            // One-shot: it clears itself after the first rendered frame. The save dialog appears
            // only after a VIP flow that left the user without VIP, with credits left and a design
            // that credits can unlock.
            editor.setOnRenderListener(r -> {
                // Redo stays disabled from onStop until a frame has been rendered again.
                canRedo = true;
                int credits = UserManager.getInstance().getUserInfo().getCredits();
                if (design != null
                        && originalResult && !VipManager.hasAnyVip()
                        && design.canUnlockByCredits(false)
                        && credits != 0) {
                    textureView.post(this::showLogoSaveDialog);
                }
                editor.setOnRenderListener(null);
            });
        } else {
            canRedo = true;
        }

        if (stickerPanel2 != null && stickerPanel2.isShowing()) {
            stickerPanel2.onResume();
        }

        // Panels are closed on every resume.
        closeAllPanels();

        // Reset on every resume, so a later onDestroy runs clearCaches unless finishing is set
        // again.
        finishing = false;
        vipResult = false;
    }

    private void showClipMovePopover() {
    }

    // SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // These callbacks use editor without a null check, so the texture listener must only be
        // attached after editor exists.
        editor.onSurfaceTextureAvailable(surfaceTexture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return editor.onSurfaceTextureDestroyed(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        editor.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        editor.onSurfaceTextureUpdated(surfaceTexture);
    }

    @Override
    protected void onStop() {
        super.onStop();
        canRedo = false;
    }

    /**
     * Same panel order as onRedo. The project history is undone only when no panel is showing.
     */
    public void onUndo(View view) {
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.undo();
        } else if (doodlePanel != null && doodlePanel.isShowing()) {
            doodlePanel.undo();
        } else if (backgroundPanel != null && backgroundPanel.isShowing()) {
            backgroundPanel.undo();
        } else if (colorPanel != null && colorPanel.isShowing()) {
            colorPanel.undo();
        } else if (opacityPanel != null && opacityPanel.isShowing()) {
            opacityPanel.undo();
        } else if (filterPanel != null && filterPanel.isShowing()) {
            filterPanel.undo();
        } else if (cutoutPanel != null && cutoutPanel.isShowing()) {
            cutoutPanel.undo();
        } else if (cutoutPanel2 != null && cutoutPanel2.isShowing()) {
            cutoutPanel2.undo();
        } else if (stickerPanel2 != null && stickerPanel2.isShowing()) {
            stickerPanel2.undo();
        } else if (stickerPanel != null && stickerPanel.isShowing()) {
            stickerPanel.undo();
        } else if (outlinePanel != null && outlinePanel.isShowing()) {
            outlinePanel.undo();
        } else if (featherPanel != null && featherPanel.isShowing()) {
            featherPanel.undo();
        } else if (!historyManager.undo()) {
            showRepeatToast(getString(R.string.No_more_undos));
        } else {
            Analytics.sendEvent("编辑页面", "编二_撤回");
        }

        closeAllPanels();
    }

    @Override
    public void startMeshEdit(StickerView sticker) {
        selectedSticker = sticker;
        resetEditPanels();

        // Clips are collected before saving. Their thumbnails are destroyed only after the save
        // finishes, just before the mesh editor opens.
        List thumbnailDestroyClips = editor.getThumbnailDestroyClips(sticker);
        saveDesign(() -> {
            Sticker sticker1 = sticker.getSticker();
            Intent meshActivity = new Intent(this, BezierMeshActivity.class);
            meshActivity.putExtra("designId", design.id);
            meshActivity.putExtra("clipId", sticker1.clip.id);

            editor.destroyThumbnails(true, thumbnailDestroyClips);

            dismissLoading();

            startActivityForResult(meshActivity, 3001);
        });
    }

    @Override
    public void removeReplaceButton(ClipBase clip) {
        if (clip == null) {
            return;
        }

        ThreadUtil.runOnMainThread(()->{
            // Removed from both the layout and the cache, so showReplaceButton can create a fresh
            // button for this clip.
            if(viewCache.get(clip.id) != null){
                binding.getRoot().removeView(viewCache.get(clip.id));
                viewCache.remove(clip.id);
            }
        });

    }

    @Override
    public void saveDesign2() {
        // saveDesign2之前是否已经有过修改，用于判断是否需要更新封面和缩略图
        boolean originalHasChanges = hasChanges;
        // Only the first change since opening, made in a mode listed in CoverSaveModes.MODES,
        // refreshes the cover. Arrays.binarySearch needs MODES sorted ascending, or it can miss a
        // listed mode.
        boolean isCoverDesign = !originalHasChanges && Arrays.binarySearch(CoverSaveModes.MODES, currentMode) >= 0;
        // Set before anything is posted, so every later call in this session saves info only and
        // never captures a cover.
        hasChanges = true;

        if (handler != null) {
            // Drops saves posted by earlier calls that have not run yet, so a burst of edits ends
            // in one write of the latest state.
            handler.removeCallbacksAndMessages(null);

            // Waits for the next frame, so the captured bitmap already shows the change that
            // triggered this save.
            editor.postAfterRender(() -> {
                if (design == null) {
                    return;
                }

                Bitmap bitmap = null;
                if (isCoverDesign && textureView != null) {
                    // TextureView.getBitmap allocates a full-size bitmap. On OutOfMemoryError
                    // coverBitmap stays null and only the design info is written.
                    try {
                        bitmap = textureView.getBitmap();
                    } catch (OutOfMemoryError err) {
                        Log.e(TAG, "onSaveDesign: ", err);
                    }
                }
                final Bitmap coverBitmap = bitmap;

                // All design writes run on the handler's thread. onDestroy quits its looper, and
                // anything posted after that is never run.
                handler.post(() -> {
                    if (coverBitmap != null) {
                        design.saveDesign(coverBitmap);
                    }else {
                        design.saveDesignInfo();
                    }
                });
            });
        }
    }

    @Override
    public void showReplaceButton(ClipBase clip) {
        if (clip == null) {
            return;
        }

        ThreadUtil.runOnMainThread(()->{
            // At most one replace button per clip id, and only for replaceable clips. Positioning
            // below still runs for an existing button.
            if (clip.canReplace && viewCache.get(clip.id) == null) {
                View replaceBtn = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_replace_btn, null);
                // Hidden until it has been positioned, so it never flashes at the parent's origin.
                replaceBtn.setVisibility(View.INVISIBLE);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                binding.getRoot().addView(replaceBtn, lp);
                viewCache.put(clip.id, replaceBtn);

                // A tap selects and focuses the clip's sticker, clears line assists, then opens
                // the photo picker. A sticker no longer found does nothing.
                replaceBtn.setOnClickListener(v -> {
                    StickerView sticker = editor.findStickerByClipId(clip.id);
                    if (sticker == null) {
                        return;
                    }
                    selectSticker(sticker, true);
                    Sticker sticker1 = sticker.getSticker();
                    updateToolsForSticker(sticker);
                    editor.focusSticker(sticker1);
                    onLineAssistChanged(false, false, false,null);
                    sticker.resetRotationSnap();
                    pickPhotoForClip(clip);
                });
            }

            // Posted so positioning happens after the new view has been added and laid out.
            binding.getRoot().post(()->{
                View btn = viewCache.get(clip.id);
                positionViewOnArea(btn, clip.visibilityParams);
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }
            });


        });
    }

    @Nullable
    private StickerView selectedSticker;

    @Override
    public void updateToolsForSticker(@Nullable StickerView sticker) {
        selectedSticker = sticker;

        // Deselecting hides the text panel and falls back to panel 0.
        if (null == sticker) {
            if (textPanel != null && textPanel.isShowing()) {
                textPanel.hide();
            }

            switchPanel(0);
        } else {
            final ClipBase clip = sticker.getSticker().clip;
            // SymbolClip is tested before GraphicClip, so a clip matching both gets panel 1. Every
            // other clip type gets panel 0.
            if (clip instanceof SymbolClip) {
                switchPanel(1);
            } else if (clip instanceof GraphicClip) {
                switchPanel(2);
            } else {
                switchPanel(0);
            }
        }
    }
}
