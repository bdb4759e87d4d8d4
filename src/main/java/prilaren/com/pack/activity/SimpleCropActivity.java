/*
 * Lets the user pan and zoom the image from the "fileItem" extra inside a frame shaped by the
 * "ratio" extra, then returns the framed region to the caller. readIntentExtras finishes at once
 * when the file is absent; otherwise setupCropView waits for layout, sizes the frame and shadow,
 * decodes a sampled bitmap and shows a guide the first time. On Done, cropAndReturn maps the frame
 * corners into bitmap pixels through the inverted display matrix. It then returns either a
 * fractional rectangle or a newly saved cropped file. sourceBitmap belongs to this activity and is
 * recycled in onDestroy.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.io.File;

import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.mmkv.MmkvManager;
import prilaren.com.pack.view.RoundOutlineProvider;
import prilaren.com.pack.view.ShadowView;
import prilaren.com.pack.view.TouchImageView;

public class SimpleCropActivity extends BaseActivity {
    @BindView(R.id.ivCrop)
    TouchImageView ivCrop;
    @BindView(R.id.mainContainer)
    FrameLayout mainContainer;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.guideView)
    RelativeLayout guideView;
    @BindView(R.id.shadowView)
    ShadowView shadowView;

    /**
     * When true the result is a fractional "cropRect"; when false a cropped image file is written
     * and returned as "fileItem".
     */
    private boolean cropForRect;
    /**
     * Only the values 3 and 5 matter; they pick which analytics events are logged.
     */
    private int fromType;
    private FileItem fileItem;
    private float ratio;

    private Bitmap sourceBitmap;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_simple);
        ButterKnife.bind(this);
        readIntentExtras();
    }

    private void readIntentExtras() {
        this.cropForRect = getIntent().getBooleanExtra("cropForRect", false);
        this.fromType = getIntent().getIntExtra("fromType", -1);
        this.fileItem = getIntent().getParcelableExtra("fileItem");
        this.ratio = getIntent().getFloatExtra("ratio", 1f);

        if (fromType == 3) {
            EventTracker.track("编辑页面", "背景_图片_换图_裁剪");
        } else if (fromType == 5) {
            EventTracker.track("编辑页面", "编二_背景_图片_换图_裁剪");
        }

        // A null item or a missing file closes the screen before any view is set up.
        if (fileItem != null && new File(fileItem.getRealImagePath()).exists()) {
            setupCropView();
        } else {
            finish();
        }
    }

    private void setupCropView() {
        // title font
        tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());

        // listen to touch event to hide guideLayout
        ivCrop.setOnTouchStartListener(() -> {
            if (guideView.getVisibility() == View.VISIBLE){
                guideView.setVisibility(View.GONE);
            }
        });

        // Posted so the container has its measured size before the frame is fitted to the ratio.
        mainContainer.post(() -> {
            GeometryUtils.FloatRect drawBounds = GeometryUtils.fitRatio(mainContainer.getWidth(), mainContainer.getHeight(), ratio);

            ViewGroup.LayoutParams cropContainerLayoutParams = mainContainer.getLayoutParams();
            // The crop frame is 10 dp smaller than drawBounds in each dimension, while the shadow
            // takes the full drawBounds size.
            cropContainerLayoutParams.height = drawBounds.hInt() - ScreenUtils.dpToPx(10.0F);
            cropContainerLayoutParams.width = drawBounds.wInt() - ScreenUtils.dpToPx(10.0F);
            mainContainer.requestFocus();

            ViewGroup.LayoutParams shadowViewLayoutParams = shadowView.getLayoutParams();
            shadowViewLayoutParams.height = drawBounds.hInt();
            shadowViewLayoutParams.width = drawBounds.wInt();
            shadowView.requestFocus();

            mainContainer.setClipToOutline(true);
            mainContainer.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(5.0F)));

            // Decoded at roughly the draw size, so every crop coordinate below refers to this
            // sampled bitmap and not to the file's original pixels.
            sourceBitmap = BitmapUtil.decodeSampled(fileItem.getRealImagePath(), drawBounds.wInt(), drawBounds.hInt());
            ivCrop.setMinScale(10.0F);
            ivCrop.setImageBitmap(sourceBitmap);

            shadowView.setVisibility(View.VISIBLE);


            showGuideOnce();
        });
    }

    private void showGuideOnce() {
        // The flag defaults to true and is stored as false right after the first showing, so the
        // guide appears only once for this cache.
        if (MmkvManager.getInstance().getDefaultCache().getBoolean("isFirstUseCrop", true)) {
            guideView.setVisibility(View.VISIBLE);

            MmkvManager.getInstance().getDefaultCache().putBoolean("isFirstUseCrop", false);
        }
    }

    @OnClick({R.id.ivBack, R.id.ivDone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                if (fromType == 3){
                    EventTracker.track("编辑页面","背景_图片_换图_裁剪_取消");
                }
                else if (fromType == 5){
                    EventTracker.track("编辑页面","编二_背景_图片_换图_裁剪_取消");
                }
                break;

            case R.id.ivDone:
                cropAndReturn();
                if (fromType == 3){
                    EventTracker.track("编辑页面","背景_图片_换图_裁剪_确定");
                }
                else if (fromType == 5){
                    EventTracker.track("编辑页面","编二_背景_图片_换图_裁剪_确定");
                }
                break;

            default:
                break;
        }
    }

    /*
     * please call this method in UI thread
     * */
    private void cropAndReturn() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // The display matrix maps bitmap pixels to view pixels, and its inverse maps the frame
        // corners back. For example, with scale 2 and translation (-100,-50), a 600x400 frame
        // gives (0,0)→(50,25) and (600,400)→(350,225).
        Matrix matrix = ivCrop.getDisplayMatrix();

        Matrix inverseMatrix = new Matrix();
        matrix.invert(inverseMatrix);

        float[] cropLt = new float[]{0f, 0f};
        float[] cropRb = new float[]{mainContainer.getWidth(), mainContainer.getHeight()};
        inverseMatrix.mapPoints(cropLt); // 裁剪框_左上_基于原图的坐标
        inverseMatrix.mapPoints(cropRb); // 裁剪框_右下_基于原图的坐标

        // The rectangle holds x, y, width and height as fractions of the bitmap. With a 1000x500
        // bitmap and the corners above, that is 0.05, 0.05, 0.3 and 0.4. The dialog is not
        // dismissed on this path; onDestroy does that.
        if (cropForRect) {
            Intent intent = new Intent();
            int imgWidth = sourceBitmap.getWidth(), imgHeight = sourceBitmap.getHeight();
            intent.putExtra("cropRect", new GeometryUtils.FloatRect(
                    cropLt[0] / imgWidth,
                    cropLt[1] / imgHeight,
                    (cropRb[0] - cropLt[0]) / imgWidth,
                    (cropRb[1] - cropLt[1]) / imgHeight
            ));
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // Cropping and saving run in the background, and the coordinates are truncated to int. The
        // saved file keeps the source file name with a new path from SourcePathManager, and the
        // cropped bitmap is recycled once it is written.
        ThreadUtil.runInBackground(() -> {
            Bitmap resultBmp = BitmapUtil.cropBitmap(
                    sourceBitmap,
                    (int) cropLt[0], (int) cropLt[1],
                    (int) (cropRb[0] - cropLt[0]), (int) (cropRb[1] - cropLt[1]),
                    false
            );

            String filePath = SourcePathManager.getImageSourcesFilePath();
            BitmapUtil.saveToPath(resultBmp, filePath);
            BitmapUtil.recycleSafely(resultBmp);

            FileItem result = new FileItem(fileItem.getFileName(), filePath);
            ThreadUtil.runOnMainThread(() -> {
                loadingDialog.dismiss();

                Intent intent = new Intent();
                intent.putExtra("fileItem", result);
                setResult(RESULT_OK, intent);
                finish();
            });
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Recycled only at destroy time, because a background crop may still be reading
        // sourceBitmap until its result is delivered.
        BitmapUtil.recycleSafely(sourceBitmap);
        super.onDestroy();
    }
}
