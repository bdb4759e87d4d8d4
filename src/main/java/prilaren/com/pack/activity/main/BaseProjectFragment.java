/*
 * Base fragment for lists of saved items of type T, driving the per-item "more" menu and the save,
 * share and credit-unlock flows. showMoreDialog stores the chosen item and maps menu codes to
 * actions. Save and share split on the item: animated Projects go through exportVideo, which
 * renders an mp4 off the project, and everything else is drawn by the subclass's
 * createPreviewBitmap on a background thread. Shared state ties the steps together: item is read
 * by the menu listener and onResume, exportPath is written by exportVideo and read by shareVideo,
 * and context is captured in onViewCreated for the media scan.
 */
package prilaren.com.pack.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.share.intent.ShareHelper;

import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.export.ExportListener;
import com.prilaren.vavcomposition.export.EndCause;
import com.prilaren.vavcomposition.export.ExportConfig;
import com.prilaren.vavcomposition.export.ExportController;
import com.mockupfor.everything.R;

import java.io.File;
import java.io.IOException;

import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.ConfigManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.dialog.AskDeleteDialog;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.MoreDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.preview.ProjectRenderer;
import prilaren.com.pack.settings.UnlockManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.ProgressDialog2;

abstract public class BaseProjectFragment<T> extends BaseMainFragment {
    /**
     * Consumed by the next onResume, which may offer a credit unlock for item; it is cleared there
     * unless an eligibility check returns early.
     */
    protected boolean pendingUnlockCheck;
    /**
     * Last item handed to showMoreDialog; the menu listener and onResume read this field rather
     * than a parameter, so clearItem changes what they act on.
     */
    protected T item;
    protected MoreDialog moreDialog;
    protected AskDeleteDialog askDeleteDialog;

    protected PurchaseCreditsDialog unlockDialog;
    protected PermissionHelper permissionRequester;
    /**
     * Path of the most recent video export, set before the export starts and set to null when it
     * fails; shareVideo shares whatever path is here once the export reports success.
     */
    private String exportPath;
    /**
     * Captured in onViewCreated and used by scanMediaFile, which can run from export callbacks.
     */
    private Context context;

    /**
     * Renders the item on a background thread and writes it to the gallery folder as "<current
     * millis>.png". The loading dialog is closed on every path, but the success toast appears only
     * when the gallery write returned true.
     */
    private void saveImage(final T item) {
        final LoadingDialog loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();

        ThreadUtil.runInBackground(() -> {
            String sdcardMockupDir = StorageDirs.getInstance().getSdcardMockupDir();
            // Without a gallery folder nothing is rendered or saved and no message is shown.
            if (sdcardMockupDir == null) {
                ThreadUtil.runOnMainThread(loadingDialog::dismiss);
                return;
            }

            Bitmap bitmap = createPreviewBitmap(item);

            // 发送事件收集自定义模板保存到手机的情况
            if (item instanceof Project) {
                Project project = (Project) item;
                if (project.template != null) {
                    // Analytics only: for a Project whose template is found and marked custom, an
                    // event is recorded; the save goes ahead whatever the lookup returns.
                    ConfigManager.getInstance().findTemplateInAllGroups(project.template.templateId, templateProject -> {
                        if (templateProject != null && templateProject.isCustom) {
                            EventTracker.track("自定义模板_历史项目快捷保存");
                        }
                    });
                }
            }

            boolean saved = BitmapUtil.saveToGallery(getContext(), bitmap, sdcardMockupDir, System.currentTimeMillis() + ".png");
            // The bitmap is released right after writing, before the main-thread callback, so
            // nothing after this point may use it.
            BitmapUtil.recycleSafely(bitmap);

            ThreadUtil.runOnMainThread(() -> {
                if (saved) {
                    showToast(R.drawable.toast_icon_done, getString(R.string.Saved_successfully));
                }
                loadingDialog.dismiss();
            });
        });
    }

    /**
     * Renders a Project to an mp4. An empty outputDir means "save for the user": the gallery
     * folder is used, and success brings a toast, a media scan and an analytics event. A non-empty
     * dir, such as the temp dir from shareVideo, only produces the file. resultCallback may be
     * null; every failure path reports false to it.
     */
    private void exportVideo(Project project, String outputDir, ResultCallback<Boolean> resultCallback) {
        boolean toSave = TextUtils.isEmpty(outputDir);
        if (toSave) {
            outputDir = StorageDirs.getInstance().getSdcardMockupDir();
            if (outputDir == null) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                return;
            }
        }
        String outputName = System.currentTimeMillis() + ".mp4";
        // The directory is joined with no separator added, so outputDir must already end with one.
        String outputPath = outputDir + outputName;
        exportPath = outputPath;
        try {
            FileUtils.createFile(outputPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
        // For example, prw 1080 and prh 1920 give 0.5625. The template duration is multiplied by
        // 1,000,000, so 15 becomes 15,000,000.
        float aspectRatio = project.prw * 1.0f / project.prh;
        ExportConfig exportConfig = ExportConfig.ExportConfigFactory.create(
                8,
                aspectRatio,
                outputPath,
                project.template.duration * 1000000L,
                project.template.fps,
                false
        );
        ProgressDialog2 progressDialog = new ProgressDialog2(getContext());
        // A one-element array lets the cancel lambda change a value that the export listener later
        // reads. Cancel only closes the dialog here; the export is stopped at the next onProgress.
        boolean[] cancelledFlag = new boolean[1];
        progressDialog.setCancelListener(() -> {
            cancelledFlag[0] = true;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        progressDialog.show();

        ExportController exportController = new ExportController();
        ProjectRenderer renderer = new ProjectRenderer(project.clone());
        if (UnlockManager.shouldShowWatermark(!project.isPro(), project.inUnlockTime())) {
            renderer.setBitmapSource(null);
        } else {
            // Builds the overlay for a frame of width x height. The watermark box puts 277dp on
            // the frame's longer side and keeps the frame's ratio. For 1920x1080 (ratio about
            // 1.78) at a dpToPx of 831, the box is 831 x 467. The bitmap is scaled by frame size
            // times (bitmap size / box size), and the 5dp margins are passed as fractions of the
            // box. Every intermediate bitmap is recycled and only the composed result is returned.
            renderer.setBitmapSource((width, height) -> {
                // 计算水印尺寸
                Bitmap unlockWatermark = BitmapFactory.decodeResource(getResources(), R.drawable.export_watermark);
                float wmAspectRatio = width * 1.0f / height;
                int wmScaleWidth, wmScaleHeight;
                if (wmAspectRatio > 1) {
                    wmScaleWidth = ScreenUtils.dpToPx(277);
                    wmScaleHeight = (int) (wmScaleWidth / wmAspectRatio);
                } else {
                    wmScaleHeight = ScreenUtils.dpToPx(277);
                    wmScaleWidth = (int) (wmScaleHeight * wmAspectRatio);
                }
                float scaleX = unlockWatermark.getWidth() * 1.0f / wmScaleWidth;
                float scaleY = unlockWatermark.getHeight() * 1.0f / wmScaleHeight;
                Bitmap scaledWatermark = Bitmap.createScaledBitmap(unlockWatermark, (int) (width * scaleX), (int) (height * scaleY), true);

                Bitmap freeBitmap = null;
                if (UnlockManager.isWatermarkFree()) {
                    freeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                }
                Bitmap result = BitmapUtil.composeOverlay(width, height, scaledWatermark, freeBitmap,
                        (ScreenUtils.dpToPx(5) * 1.0f) / wmScaleWidth,
                        (ScreenUtils.dpToPx(5) * 1.0f) / wmScaleHeight);
                BitmapUtil.recycleSafely(unlockWatermark);
                BitmapUtil.recycleSafely(scaledWatermark);
                BitmapUtil.recycleSafely(freeBitmap);
                return result;
            });
        }
        // The renderer must be set as the source before startExport.
        exportController.setSources(renderer, null);
        exportController.startExport(exportConfig, new ExportListener() {
            @Override
            public void onProgress(long prepareFrames, long totalFrames) {
                // Progress arrives off the main thread and is re-posted. Cancellation is noticed
                // here, which stops the export and reports false. Otherwise the percent is
                // computed: for example, 30 of 120 frames gives 25.
                ThreadUtil.runOnMainThread(() -> {
                    if (cancelledFlag[0]) {
                        exportController.cancel();
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                        return;
                    }
                    int progress = (int) (prepareFrames * 100f / totalFrames);
                    progressDialog.setProgressValue(progress);
                });
            }

            @Override
            public void onFinished(ExportConfig config, EndCause endCause) {
                ThreadUtil.runOnMainThread(() -> {
                    // If the activity is finishing or gone, the dialog, file handling and callback
                    // are all skipped.
                    if (isActivityUnavailable()) {
                        return;
                    }
                    progressDialog.dismiss();
                    // Only errCode 1000 is treated as success, and only that branch releases the
                    // controller.
                    if (endCause.errCode == 1000) {
                        exportController.release();
                        if (toSave) {
                            showToast(R.drawable.toast_icon_done, getString(R.string.Saved_successfully));
                            scanMediaFile(exportPath);
                            EventTracker.track("视频模板_总导出成功");
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }
                    } else {
                        // On failure the partial file is deleted and exportPath is cleared, so no
                        // stale path is shared.
                        FileUtils.deleteFile(outputPath);
                        exportPath = null;
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Draws the item, writes it to the temp dir as "<millis>-temp.png" and starts the share from
     * the background thread; if the fragment has no activity, only the dialog is closed.
     */
    private void shareImage(T item) {
        final LoadingDialog shareDialog = new LoadingDialog(getContext());
        shareDialog.show();

        ThreadUtil.runInBackground(() -> {
            if (getActivity() == null) {
                ThreadUtil.runOnMainThread(shareDialog::dismiss);
                return;
            }
            Bitmap bitmap = createPreviewBitmap(item);
            String outPath = StorageDirs.getInstance().getTempDir() + System.currentTimeMillis() + "-temp.png";
            BitmapUtil.saveToPath(bitmap, outPath);
            BitmapUtil.recycleSafely(bitmap);

            ShareHelper shareHelper = new ShareHelper(getActivity());
            shareHelper.shareImage(outPath);
            ThreadUtil.runOnMainThread(shareDialog::dismiss);
        });
    }

    /**
     * Exports into the temp dir, then shares exportPath once the callback reports true; a missing
     * activity or an empty temp dir stops it before any export.
     */
    private void shareVideo(Project project) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        String outputDir = StorageDirs.getInstance().getTempDir();
        if (TextUtils.isEmpty(outputDir)) {
            return;
        }

        exportVideo(project, outputDir, result -> {
            if (result) {
                ShareHelper shareHelper = new ShareHelper(activity);
                shareHelper.shareVideo(exportPath);
            }
        });
    }

    /**
     * Broadcasts a media-scanner request so the gallery lists the new file; a null or empty path
     * is ignored.
     */
    private void scanMediaFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * A fresh helper is created on each request and kept in permissionRequester, so
     * onRequestPermissionsResult can forward the system result to it. A result of 0 counts as
     * granted and goes on to quickSave.
     */
    private void checkPermissionThenSave(final T item) {
        permissionRequester = new PermissionHelper(this, result -> {
            boolean success = (result == 0);
            if (!success) {
                ToastUtil.showLongText(getString(R.string.no_permission_to_write));
            } else {
                quickSave(item);
            }
        });
        permissionRequester.requestPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
    }

    /**
     * Share actions and the link state come only from Projects; other item types show neither.
     * Action codes: 0 save, 1 edit, 2 duplicate, 3 share, 4 copy link, 5 delete.
     */
    protected void showMoreDialog(T item) {
        boolean showActions = false;
        boolean mockitupLinkEmpty = true;
        if (item instanceof Project) {
            Project project = (Project) item;
            showActions = ShareManager.isShareable(project);
            mockitupLinkEmpty = TextUtils.isEmpty(project.shareKey);
        }

        // The dialog is built once and reused, while its share and link flags are reset on every
        // call.
        if (moreDialog == null && getContext() != null) {
            moreDialog = new MoreDialog(getContext(), showActions);
        }
        moreDialog.setShowActions(showActions);
        moreDialog.setMockitupLink(mockitupLinkEmpty);
        // The item is stored before the listener is installed, because each case reads this.item
        // when the user taps.
        this.item = item;
        moreDialog.actionListener = type -> {
            moreDialog.dismiss();
            switch (type) {
                case 0:
                    // Saving passes two gates: the subclass's runWithStoragePermission and then
                    // checkPermissionThenSave's own request. Sharing passes only the first.
                    runWithStoragePermission(() -> {
                        checkPermissionThenSave(this.item);
                    });
                    break;
                case 1:
                    editItem(this.item);
                    break;
                case 2:
                    duplicateItem(this.item);
                    break;
                case 3:
                    runWithStoragePermission(() -> {
                        quickShare(this.item);
                    });
                    break;
                case 4:
                    copyShareLink(this.item);
                    break;
                case 5:
                    deleteItem();
                    break;
            }
        };
        moreDialog.show();
    }

    /**
     * Animated Projects go to exportVideo with an empty dir, which selects the gallery-save path
     * and no callback; all other items are saved as an image.
     */
    protected void quickSave(T item) {
        if (item instanceof Project && ((Project) item).isAnimated) {
            exportVideo((Project) item, "", null);
        } else {
            saveImage(item);
        }
    }

    protected void quickShare(T item) {
        if (item instanceof Project && ((Project) item).isAnimated) {
            shareVideo((Project) item);
        } else {
            // 分享单张图
            shareImage(item);
        }
    }

    /**
     * Only a parent of type ProjectFragment is told; the header is shown when the list is empty.
     */
    protected void notifyParentChanged(boolean isEmpty) {
        if (getParentFragment() instanceof ProjectFragment) {
            ((ProjectFragment) getParentFragment()).setHeaderVisible(isEmpty);
        }
    }

    /**
     * Picks the message by getTypeKey. "logo" and the two mockup keys show a dialog, and any other
     * key shows an error toast instead.
     */
    protected void showUnlockSuccess() {
        if (isActivityUnavailable() || getContext() == null) {
            return;
        }
        int descriptionResId;
        switch (getTypeKey()) {
            case "logo":
                descriptionResId = R.string.credits_unlocked_logo_success;
                break;
            case "multiMockup":
            case "singleMockup":
                descriptionResId = R.string.credits_unlocked_mockup_success;
                break;
            default:
                ToastUtil.showRes(R.string.something_wrong);
                return;
        }
        String description = getString(descriptionResId);
        AskDialog askDialog = new AskDialog(getContext());
        askDialog.setTips(description);
        askDialog.setSureText(getString(R.string.Get_it));
        askDialog.show();
    }

    /**
     * Acts only while the unlock dialog is on screen: it is switched to mode 2 and told the
     * purchase succeeded.
     */
    public void resetUnlockDialog() {
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.setMode(2);
            unlockDialog.reportPurchaseSuccess();
        }
    }


    /**
     * Results go to the most recent PermissionHelper; with none created, they are dropped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionRequester != null) {
            permissionRequester.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingUnlockCheck && !BillingManager.hasAnyVip()) {
            if (item instanceof Design) {
                Design design = (Design) item;
                if (!design.canUnlockByCredits(false)) {
                    return;
                }
            } else if (item instanceof Project) {
                Project project = (Project) item;
                if (!project.canUnlockByCredits(false)) {
                    return;
                }
            }
            int credits = UserManager.getInstance().getCreditsManager().getCredits();
            if (credits != 0) {
                showUnlockByCredits();
            }
        }
        pendingUnlockCheck = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is captured here, and initViews runs only when one exists.
        context = getContext();
        if (context == null) {
            return;
        }
        initViews();
    }

    @Override
    public boolean isActivityUnavailable() {
        Activity activity = getActivity();
        return activity == null || (activity.isFinishing() || activity.isDestroyed());
    }

    protected void clearItem() {
        this.item = null;
    }

    protected abstract void initViews();

    protected abstract void deleteItem();

    protected abstract void duplicateItem(T item);

    protected abstract void copyShareLink(T item);

    protected abstract void showUnlockByCredits();

    protected abstract void showToast(int iconId, String text);

    protected abstract void editItem(T item);

    protected abstract void runWithStoragePermission(Runnable runnable);

    /**
     * Called on a background thread by both image paths, whose bitmap helpers receive the result
     * directly.
     */
    @Nullable
    protected abstract Bitmap createPreviewBitmap(T item);

    /**
     * Must return "logo", "multiMockup" or "singleMockup" for showUnlockSuccess to show its
     * dialog.
     */
    protected abstract String getTypeKey();
}
