/*
 * Lets the user pick a photo from the device albums or take one with the camera, then routes it by
 * the fromType extra. Values 3 and 5 crop and return a result, 8 opens MockupCustomActivity, 9
 * runs a cutout and opens the eraser editor, 10 opens CutoutActivity, and any other value returns
 * the file item directly. initViews loads the album kinds on a background thread, puts an "All"
 * kind first, and restores the last kind and scroll offset from StateHolder.photoKindState and
 * photoScrollState; onKindClick and saveScrollPosition write those back. Gallery picks are copied
 * into app storage and recorded as recently used before handleSelectedItem checks and routes them.
 * Camera shots come back through onActivityResult with request code 1000.
 */
package prilaren.com.pack.activity.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.prilaren.ad.admob.banner.AdBannerActivity;
import com.prilaren.utils.FileUtils;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.App;
import prilaren.com.pack.activity.CutoutActivity;
import prilaren.com.pack.activity.SimpleCropActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.edit.DesignActivity;
import prilaren.com.pack.adapter.gallery.GalleryAdapter;
import prilaren.com.pack.adapter.gallery.GalleryKindAdapter;
import prilaren.com.pack.adapter.itemdecoration.GridDecoration;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.file.FileKind;
import prilaren.com.pack.bean.share.ShareInfo;
import prilaren.com.pack.bean.share.ShareTemplate;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.ShareManager;
import prilaren.com.pack.databinding.ActivityGalleryPhotoBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.share.ShareMessageDialog;
import prilaren.com.pack.enums.FileItemType;
import prilaren.com.pack.helper.CutoutHelper;
import prilaren.com.pack.helper.CutoutIntents;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.image.FaceDetector;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;

public class GalleryPhotoActivity extends AdBannerActivity implements GalleryAdapter.OnItemClickListener, GalleryKindAdapter.OnKindClickListener {

    private ActivityGalleryPhotoBinding binding;
    private GalleryAdapter galleryAdapter;
    private GalleryKindAdapter kindAdapter;
    private PermissionHelper permissionRequester;
    /**
     * Capture target shared between openCamera and onActivityResult. Being static, it is still
     * readable if this activity instance is re-created within the same process.
     */
    private static File cameraFile;
    /**
     * Crop aspect passed on to SimpleCropActivity; defaults to 1 when the caller gives none.
     */
    private float ratio;
    private int fromType;
    private LoadingDialog progressDialog;
    /**
     * Set on the background thread when a retouch starts, and read in its callback to bucket the
     * load time.
     */
    private long startTime;
    private boolean isHumanTemplate;
    /**
     * Mirrors the visibility of rvFileKinds; only setKindListVisible changes it.
     */
    private boolean kindListVisible;


    /**
     * Builds a temporary design from the source image, attaches the mask path as eraser parameters
     * on the design's first GraphicClip, and opens DesignActivity with the design's info path.
     */
    private void openEraser(String srcPath, String maskPath) {
        Design design = TempDesign.createByMedia(new MediaMetadata(MediaType.STATIC_IMAGE, srcPath));
        List<GraphicClip> graphicClips = design.getAllClipsByClass(GraphicClip.class);
        if (graphicClips.size() != 0) {
            // 橡皮擦参数
            EraserParams eraserParams = new EraserParams();
            eraserParams.erasePath = maskPath;
            // Width over height of the design, for example prw 1080 and prh 1440 give 0.75.
            eraserParams.ratio = design.prw * 1.0f / design.prh;
            graphicClips.get(0).setEraserParams(eraserParams);
            // Saved before launching, because DesignActivity receives only the info path and not
            // the design object.
            design.saveDesignInfo();
        }
        Intent intent = new Intent(this, DesignActivity.class);
        intent.putExtra("designFromType", 5);
        intent.putExtra("designJsonPath", design.getInfoPath());
        intent.putExtra("activityType",3);
        startActivity(intent);


    }

    private void updateAdBanner() {
        // The banner is emptied rather than hidden. This runs from both initViews and onResume, so
        // VIP status gained elsewhere takes effect on return.
        if (BillingManager.hasAnyVip() || fromType == 8) {
            FrameLayout adBanner = findViewById(R.id.adBanner);
            if (adBanner != null) {
                adBanner.removeAllViews();
            }
        }
    }

    /**
     * Decodes only the image bounds. Any exception, or a width or height that is not positive,
     * counts as invalid; BitmapFactory reports -1 for a file it cannot read.
     */
    private boolean isValidImage(FileItem item) {
        try {
            BitmapFactory.Options options = BitmapUtil.decodeBounds(item.getRealImagePath());
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openCamera() {
        // The helper and its result callback are created once and reused on later camera taps; a
        // result of 0 means the permissions were granted.
        if (permissionRequester == null) {
            permissionRequester = new PermissionHelper(this, result -> {
                if (result != 0) {
                    ToastUtil.showText(getString(R.string.no_permission_to_take_photo));
                } else {
                    Intent captureImageIntent = new Intent();
                    captureImageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureImageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    try {
                        // System.nanoTime gives each capture its own file name.
                        cameraFile = FileUtils.createFile(SourcePathManager.getImageSourcesFilePath(System.nanoTime()));
                        cameraFile.setWritable(true);
                        captureImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The FileProvider authority is the package name plus ".fileprovider", and
                        // it has to match the provider declared for the app.
                        captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                App.appContext,
                                App.appContext.getApplicationInfo().packageName + ".fileprovider",
                                cameraFile
                        ));
                        // Request code 1000 is the one onActivityResult checks for camera results.
                        startActivityForResult(captureImageIntent, 1000);
                    } catch (SecurityException throwable) {
                        ToastUtil.showRes(R.string.something_wrong);
                        throwable.printStackTrace();
                    } catch (Throwable throwable) {
                        ToastUtil.showRes(R.string.something_wrong);
                        throwable.printStackTrace();
                    }
                }
            });
        }
        String[] permissions = PermissionHelper.REQUIRED_PERMISSIONS;
        // CAMERA is appended to the required permissions; for example two required permissions
        // become an array of three.
        int size = permissions.length + 1;
        String[] cameraPermissions = new String[size];
        System.arraycopy(permissions, 0, cameraPermissions, 0, permissions.length);
        cameraPermissions[size - 1] = Manifest.permission.CAMERA;
        permissionRequester.requestPermissions(cameraPermissions);
    }

    /**
     * Finishes this picker, so pressing back from the cutout screen does not return here.
     */
    private void openCutout(FileItem item) {
        Intent intent = new Intent(this, CutoutActivity.class);
        CutoutIntents.putCutoutFileItem(intent, item);
        intent.putExtra("IS_HUMAN_TEMPLATE", isHumanTemplate);
        startActivity(intent);
        finish();
    }

    private void handleSelectedItem(FileItem item) {
        // Also called from async copy and camera callbacks, so it stops when the activity is
        // already going away.
        if (isDestroyed() || isFinishing()) return;
        if (!isValidImage(item)) {
            ToastUtil.showRes(R.string.unsopported_image_file_format);
            return;
        }
        // The crop result is relayed only on RESULT_OK; a cancelled crop leaves the picker open.
        if (fromType == 3 || fromType == 5) {
            Intent intent = new Intent(this, SimpleCropActivity.class);
            intent.putExtra("fileItem", item);
            intent.putExtra("ratio", ratio);
            intent.putExtra("fromType", fromType);
            ActivityLauncher.forActivity(this)
                    .launch(intent, (resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK) {
                            finishWithResult(data);
                        }
                    });
        } else if (fromType == 8) {
            // mockup自定义功能跳转到自定义编辑页面
            Intent intent = new Intent(this, MockupCustomActivity.class);
            // This branch does not finish, so the user can come back and pick again.
            intent.putExtra("imagePath", item.getRealImagePath());
            startActivity(intent);
        } else if (fromType == 9) {
            processMagicRetouch(item);
        } else if (fromType == 10) {
            openCutout(item);
        } else {
            // Default branch, which also covers a missing fromType (-1): the item itself is the
            // result.
            Intent intent = new Intent();
            intent.putExtra("fileItem", item);
            finishWithResult(intent);
        }
    }

    /**
     * Adds imageType 2 and fromType to whatever extras the caller already set on the intent.
     */
    private void finishWithResult(Intent intent) {
        intent.putExtra("imageType", 2);
        intent.putExtra("fromType", fromType);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initViews() {
        // A missing fromType becomes -1, which takes the default branch in handleSelectedItem.
        fromType = getIntent().getIntExtra("fromType", -1);
        ratio = getIntent().getFloatExtra("ratio", 1);
        isHumanTemplate = getIntent().getBooleanExtra("IS_HUMAN_TEMPLATE",false);

        setKindListVisible(false);

        int padding = ScreenUtils.dpToPx(3f);
        // Three columns minus the outer padding; for example a 1080 px screen with 9 px padding
        // gives (1080 - 18) / 3 = 354 px per item.
        int itemSize = (int) ((ScreenUtils.getScreenWidth() - padding * 2) * 1f / 3f);
        galleryAdapter = new GalleryAdapter(this);
        galleryAdapter.setOnItemClickListener(this);
        galleryAdapter.setItemSize(itemSize);
        galleryAdapter.setShowCamera(true);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        binding.rvFileItem.setAdapter(galleryAdapter);
        binding.rvFileItem.setLayoutManager(manager);
        binding.rvFileItem.addItemDecoration(new GridDecoration(itemSize, padding, 3));

        kindAdapter = new GalleryKindAdapter(this);
        kindAdapter.setOnKindClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        binding.rvFileKinds.setAdapter(kindAdapter);
        binding.rvFileKinds.setLayoutManager(linearLayoutManager);

        binding.tabTitle.setOnClickListener(v -> {
            setKindListVisible(!kindListVisible);
        });

        if (fromType == 8) {
            binding.tipsView.setVisibility(View.VISIBLE);
            binding.tipsView.setActionTarget("第一步_自定义教程_点击");
            binding.tipsView.setTitle(R.string.mockup_custom_tips_title1);
            binding.tipsView.setSubtitle(R.string.mockup_custom_tips_content1);
        }

        updateAdBanner();
        // File kinds are loaded off the main thread; only the adapter and view updates are posted
        // back.
        ThreadUtil.runInBackground(() -> {
            List<FileKind> fileKinds = DataManager.getInstance().loadFileKinds(true);
            List<FileKind> records = new ArrayList<>();
            // "All" sits at index 0, so each saved kind index is one higher than its place in
            // fileKinds.
            records.add(new FileKind(getString(R.string.All), DataManager.getInstance().loadFiles(false)));
            records.addAll(fileKinds);
            ThreadUtil.runOnMainThread(() -> {
                kindAdapter.setKinds(records);
                StateHolder.IntPair pair = StateHolder.photoKindState;
                int index = pair.first;
                // If the saved index is out of range, for example after an album disappears, the
                // grid stays unfilled and the title unchanged.
                if (records.size() > index && records.get(index) != null) {
                    FileKind kind = records.get(index);
                    galleryAdapter.setItems(kind.getFileItems());
                    binding.tvTitle.setText(kind.getKindName());
                }
                StateHolder.IntPair scrollPosPair = StateHolder.photoScrollState;
                // The scroll offset is applied even when the saved kind could not be restored.
                manager.scrollToPositionWithOffset(scrollPosPair.first, scrollPosPair.second);
            });
        });

    }

    /**
     * Reuses one LoadingDialog; cancelling it calls CutoutHelper.cancelPending.
     */
    private void processMagicRetouch(FileItem item) {
        EventTracker.sendEvent("首页橡皮擦_选图");
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(GalleryPhotoActivity.this);
        }
        progressDialog.setCancelListener(new LoadingDialog.CancelListener() {
            @Override
            public void cancel() {
                CutoutHelper.cancelPending();
                // 取消loading
                EventTracker.sendEvent("首页橡皮擦_loading_取消");
            }
        });
        progressDialog.show();

        ThreadUtil.runInBackground(() -> {
            startTime = System.currentTimeMillis();

            // The decoded bitmap is only used for the face check passed into cutoutSingle.
            Bitmap bitmap = BitmapUtil.decodeFileLimit(item.getUri(), 1000000, true);
            if (bitmap == null) {
                ToastUtil.showRes(R.string.something_wrong);
                ThreadUtil.runOnMainThread(this::dismissProgress);
                return;
            }
            CutoutHelper.cutoutSingle(item, -1L,
                    FaceDetector.containsFace(bitmap, true),
                    mediaInfoPair -> ThreadUtil.runOnMainThread(() -> {
                        // The cutout result can arrive after the user has left, so the callback
                        // stops here.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        dismissProgress();

                        // A missing result only dismisses the dialog, with no message to the user.
                        if (mediaInfoPair == null
                                || mediaInfoPair.second == null
                                || mediaInfoPair.second.get(0) == null) {
                            return;
                        }
                        // Elapsed seconds are truncated; for example 5900 ms gives 5, which falls
                        // in the 3 to 5 second bucket.
                        int time = ((int) (((System.currentTimeMillis() - startTime) * 1.0f / 1000.0f)));
                        if (time <= 3) {
                            EventTracker.sendEvent("首页橡皮擦_loading_0_3秒");
                        } else if (time <= 5) {
                            EventTracker.sendEvent("首页橡皮擦_loading_3_5秒");
                        } else if (time <= 7) {
                            EventTracker.sendEvent("首页橡皮擦_loading_5_7秒");
                        } else if (time <= 10) {
                            EventTracker.sendEvent("首页橡皮擦_loading_7_10秒");
                        } else if (time <= 15) {
                            EventTracker.sendEvent("首页橡皮擦_loading_10_15秒");
                        } else {
                            EventTracker.sendEvent("首页橡皮擦_loading_15秒以上");
                        }
                        // The first media info's cutoutPath becomes the eraser mask.
                        MediaInfo mediaInfo = mediaInfoPair.second.get(0);
                        openEraser(item.getRealImagePath(), mediaInfo.cutoutPath);
                    }));
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public void setKindListVisible(boolean visible) {
        // ivUpDown is selected while the list is hidden and unselected while it is shown.
        if (visible) {
            binding.rvFileKinds.setVisibility(View.VISIBLE);
            binding.ivUpDown.setSelected(false);
        } else {
            binding.rvFileKinds.setVisibility(View.GONE);
            binding.ivUpDown.setSelected(true);
        }

        kindListVisible = visible;
    }

    /**
     * Runs on every onResume. Only onReady acts, showing the success dialog on the UI thread.
     */
    protected void checkShareImport() {
        ShareManager.getInstance().importShared(this, getWindow().getDecorView(), new ShareManager.ShareCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onInfo(ShareInfo shareInfo) {
            }

            @Override
            public void onReady(ShareTemplate shareTemplate) {
                shareTemplate.getProject();

                runOnUiThread(() -> new ShareMessageDialog(GalleryPhotoActivity.this)
                        .setMessage(GalleryPhotoActivity.this.getString(R.string.import_share_project_success_hint)).show());
            }

            @Override
            public void onProgress(int level, float progress) {

            }

            @Override
            public void onCancel() {

            }
        }, null);
    }

    @Override
    public void onItemClick(GalleryAdapter adapter, FileItem item) {
        if (item == null) return;
        // The camera tile opens the camera instead of being selected.
        if (item.getType() == FileItemType.ICON_CAMERA) {
            openCamera();
            return;
        }
        // The photo is copied first; selection continues on the main thread with the copy's path,
        // not the original item.
        SourcePathManager.copyPhotoToImageSourceFile(this, item, copiedPath -> {
            FileItem fileItem = new FileItem(item.getFileName(), copiedPath);
            DataManager.getInstance().recordRecentlyUsed(fileItem);
            ThreadUtil.runOnMainThread(() -> handleSelectedItem(fileItem));
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // cameraFile is null if openCamera failed to create the target file.
            if (requestCode == 1000 && cameraFile != null) {
                FileItem fileItem = new FileItem(cameraFile.getName(), cameraFile.getAbsolutePath());
                DataManager.getInstance().recordRecentlyUsed(fileItem);
                // fromType 9 and 10 are routed here directly; other values go through
                // handleSelectedItem, which checks the image first.
                if (fromType == 9) {
                    processMagicRetouch(fileItem);
                } else if (fromType == 10) {
                    openCutout(fileItem);
                } else {
                    handleSelectedItem(fileItem);
                }
            }
        }
    }

    public void onBack(View view) {
        if (fromType == 8) {
            EventTracker.sendEvent("自定义_首页大按钮_在第一步确定退出");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // onBack sends the fromType 8 exit event.
        onBack(null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityGalleryPhotoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // initViews uses binding, so it must run after setContentView.
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy, while binding and the grid are still in place.
        saveScrollPosition();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionRequester != null) {
            // Forwarding lets PermissionHelper run the callback set up in openCamera.
            permissionRequester.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromType == 8) {
            EventTracker.sendEvent("自定义_首页大按钮_第一步");
        }
        updateAdBanner();
        checkShareImport();
    }

    @Override
    public void onKindClick(FileKind kind, int position) {
        // The new kind index is saved with offset 0; the toggle then closes the open list.
        StateHolder.IntPair pair = StateHolder.photoKindState;
        pair.set(position, 0);
        setKindListVisible(!kindListVisible);
        binding.tvTitle.setText(kind.getKindName());
        galleryAdapter.setItems(kind.getFileItems());
        binding.rvFileItem.scrollToPosition(0);
    }

    /**
     * Same rule as the logo fragment, stored in StateHolder.photoScrollState like GalleryPhotoFragment.
     */
    public void saveScrollPosition() {
        LinearLayoutManager manager = (GridLayoutManager) binding.rvFileItem.getLayoutManager();
        if (manager != null) {
            // When no item is fully visible this is NO_POSITION, findViewByPosition returns null,
            // and the saved state is reset.
            int position = manager.findFirstCompletelyVisibleItemPosition();
            View itemView = manager.findViewByPosition(position);
            StateHolder.IntPair pair = StateHolder.photoScrollState;
            if (itemView != null) {
                pair.set(position, itemView.getTop());
            } else {
                pair.reset();
            }
        }
    }
}
