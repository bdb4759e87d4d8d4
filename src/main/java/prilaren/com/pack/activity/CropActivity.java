/*
 * Lets the user rotate an image with a ruler and pick a crop frame, either free or at a fixed
 * aspect ratio, then returns the crop as a ClipPos under the result extra "resPos". onCreate reads
 * the intent extras. When a bitmap path is present, setupImage decodes the bitmap after the
 * container is laid out and restores the rotation and crop frame of any ClipPos passed in. The
 * ruler drives rotation through onValueChanged, which rebuilds the image matrix scaled by
 * computeFitScale. On done, buildClipPos turns the crop rect into fractions of that scaled image
 * area on a background thread.
 */
package prilaren.com.pack.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.ClipPos;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.databinding.ActivityCropBinding;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.RulerView;

public class CropActivity extends BaseActivity implements RulerView.RulerListener {

    /**
     * Parallel to ratioViews and ratioLabels by index. Index 0 is the free mode, so its 1:1 entry
     * never reaches the crop view; index 3, for example, gives 3:2.
     */
    private static final int[] ratioWidths = {1, 1, 2, 3, 3, 4, 4, 5, 9, 16};
    private static final int[] ratioHeights = {1, 1, 3, 2, 4, 3, 5, 4, 16, 9};

    private ActivityCropBinding binding;

    private String bitmapPath;
    private List<ImageView> ratioViews;
    private List<TextView> ratioLabels;

    /**
     * Index of the current ratio choice, with 0 meaning free; it is also reported in the done
     * analytics event.
     */
    private int selectedRatio;

    private Bitmap bitmap;
    private Matrix imageMatrix;
    private int imageWidth;
    private int imageHeight;
    /**
     * Image rotation in degrees. The ruler shows it offset by 45, so a ruler value of 45 means no
     * rotation.
     */
    private float rotation;

    /**
     * Scratch points reused by computeFitScale for its angle measurements; startPoint is set to
     * the reference direction (-1, 0).
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    private PointF cornerPoint = new PointF();
    /**
     * Formats with two decimals and at least one integer digit, so -3.5 becomes "-3.50".
     */
    private DecimalFormat angleFormat = new DecimalFormat("#0.00");

    private LoadingDialog loadingDialog;

    //区分从哪进入该活动
    private int activityType;
    private String clipName;
    /**
     * Crop passed in to be restored. setupImage converts it with switchToPos once the bitmap size
     * is known, and takes its r, negated, as the starting rotation.
     */
    private ClipPos clipPos;

    /**
     * Sets rotation from code rather than from the ruler, and pushes the value back to the ruler
     * with the same +45 offset that onValueChanged removes.
     */
    private void applyRotation(float rotation) {
        this.rotation = rotation;
        binding.rulerView.setValue(rotation + 45f);
        binding.tvAngle.setText(angleFormat.format(rotation) + "°");
    }

    /**
     * Marks only the chosen icon and label as selected and switches the crop view between free and
     * fixed ratio. It expects initRatioViews to have filled both lists and index to lie in 0..9.
     */
    private void selectRatio(int index) {
        for (int i = 0; i < ratioLabels.size(); i++) {
            if (i != index){
                ratioLabels.get(i).setSelected(false);
                ratioViews.get(i).setSelected(false);
            } else {
                ratioLabels.get(i).setSelected(true);
                ratioViews.get(i).setSelected(true);
            }
        }

        if (index == 0){
            binding.cropView.setFixedRatio(false);
        } else {
            binding.cropView.setFixedRatio(true);
            binding.cropView.setRatio(ratioWidths[index], ratioHeights[index]);
        }

        selectedRatio = index;
    }

    /**
     * Expresses the crop rect as fractions of the image area after it is scaled by computeFitScale
     * about the crop view centre. For a 1000-wide crop view and fitScale 1.2, scaleWidth is 1200
     * and offsetX is -100. A crop left of 0 then gives an x of 100/1200 ≈ 0.083, and a full-width
     * crop gives a width of 1000/1200 ≈ 0.833.
     */
    private ClipPos buildClipPos() {
        // 计算等比放大的比例
        float fitScale = computeFitScale();
        float scaleWidth = binding.cropView.getWidth() * fitScale;
        float scaleHeight = binding.cropView.getHeight() * fitScale;
        // The scaled area overflows the view equally on both sides, so its left edge sits half the
        // overflow to the left of the view.
        float offsetX = -(scaleWidth - binding.cropView.getWidth()) / 2f;
        float offsetY = -(scaleHeight - binding.cropView.getHeight()) / 2f;


        RectF cropRect = binding.cropView.getCropRect();
        ClipPos cp = new ClipPos();
        cp.setSSize(
                cropRect.width() / scaleWidth,
                cropRect.height() / scaleHeight
        );
        cp.setSPos(
                (cropRect.left - offsetX) / scaleWidth,
                (cropRect.top - offsetY) / scaleHeight
        );
        // Stored negated; setupImage negates r again when restoring.
        cp.r(-rotation);
        cp.setSPivot(.5f, .5f);

        return cp;
    }

    /**
     * Finds how far the image must be enlarged so that, rotated by rotation, it still spans the
     * crop view's diagonals. Each of the two crop-diagonal directions is measured relative to
     * startPoint and shifted by the rotation. computeCropEdge turns each direction into a chord
     * length through the image. The crop diagonal is then divided by the shorter chord, so the
     * tighter direction decides the scale.
     */
    private float computeFitScale() {
        startPoint.set(-1, 0);
        endPoint.set(-imageWidth, -imageHeight);
        // 裁剪框对角线长度
        final double cropDiagonal = Math.sqrt(binding.cropView.getWidth() * binding.cropView.getWidth() + binding.cropView.getHeight() * binding.cropView.getHeight());
        // 图片对角线与水平方向的夹角
        final double topDegree = GeometryUtils.angleDegrees(endPoint) - GeometryUtils.angleDegrees(startPoint);
        endPoint.set(-binding.cropView.getWidth(), binding.cropView.getHeight());
        cornerPoint.set(-binding.cropView.getWidth(), -binding.cropView.getHeight());
        // One angle per crop diagonal; subtracting rotation expresses each as a direction in the
        // image's own frame.
        final double rightUpDegree = GeometryUtils.angleDegrees(endPoint) - GeometryUtils.angleDegrees(startPoint);
        final double bottomRightDegree = GeometryUtils.angleDegrees(cornerPoint) - GeometryUtils.angleDegrees(startPoint);
        final float width = imageWidth;
        final float height = imageHeight;
        final float rotation = this.rotation;
        double rightUpEdge = computeCropEdge(topDegree, (float) (rightUpDegree - rotation), width, height);
        double bottomRightEdge = computeCropEdge(topDegree, (float) (bottomRightDegree - rotation), width, height);
        return (float) (cropDiagonal / Math.min(rightUpEdge, bottomRightEdge));
    }

    /**
     * Both lists must follow the order of ratioWidths and ratioHeights, because selectRatio and
     * onClick index all four with the same number.
     */
    private void initRatioViews() {
        ratioViews = new ArrayList<>();
        ratioLabels = new ArrayList<>();

        ratioViews.add(binding.ivRatioFree);
        ratioViews.add(binding.ivRatio1_1);
        ratioViews.add(binding.ivRatio2_3);
        ratioViews.add(binding.ivRatio3_2);
        ratioViews.add(binding.ivRatio3_4);
        ratioViews.add(binding.ivRatio4_3);
        ratioViews.add(binding.ivRatio4_5);
        ratioViews.add(binding.ivRatio5_4);
        ratioViews.add(binding.ivRatio9_16);
        ratioViews.add(binding.ivRatio16_9);

        ratioLabels.add(binding.tvRatioFree);
        ratioLabels.add(binding.tvRatio1_1);
        ratioLabels.add(binding.tvRatio2_3);
        ratioLabels.add(binding.tvRatio3_2);
        ratioLabels.add(binding.tvRatio3_4);
        ratioLabels.add(binding.tvRatio4_3);
        ratioLabels.add(binding.tvRatio4_5);
        ratioLabels.add(binding.tvRatio5_4);
        ratioLabels.add(binding.tvRatio9_16);
        ratioLabels.add(binding.tvRatio16_9);

        // Sizes every ratio icon to one 6.5th of the screen width; for example, 1080 px gives 166
        // after truncation.
        float wUnit = 1f * ScreenUtils.getScreenWidth() / 6.5f;
        for (ImageView ratioView : ratioViews) {
            ViewGroup.LayoutParams lp = ratioView.getLayoutParams();
            lp.width = (int) wUnit;
            ratioView.setLayoutParams(lp);
        }
    }

    /**
     * Reports through the callback, synchronously, whether a bitmap path was given. The other
     * extras may be absent, which leaves clipName and clipPos null and activityType 0.
     */
    private void readIntentExtras(ResultCallback<Boolean> callback) {
        bitmapPath =  getIntent().getStringExtra("bitmapPath");
        activityType = getIntent().getIntExtra("activityType", 0);
        clipName = getIntent().getStringExtra("clipName");
        clipPos = getIntent().getParcelableExtra("pos");
        callback.onResult(bitmapPath != null);
    }

    private void initRuler() {
        binding.rulerView.setListener(this);
    }

    private void setupImage() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
        // Posted so the container has been measured; its size bounds the decoded bitmap and the
        // fitted layout.
        binding.imageContainer.post(() -> {
            bitmap = BitmapUtil.decodeSampled(bitmapPath, binding.imageContainer.getWidth(), binding.imageContainer.getHeight());
            if (bitmap != null) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                if (clipPos != null) {
                    clipPos.switchToPos(imageWidth, imageHeight);
                }
                // Sizes imageLayout to the rect with the bitmap's aspect ratio that fitRatio
                // returns for the container.
                GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(binding.imageContainer.getWidth(), binding.imageContainer.getHeight(), imageWidth * 1f / imageHeight);
                ViewGroup.LayoutParams lp = binding.imageLayout.getLayoutParams();
                lp.width = rect.wInt();
                lp.height = rect.hInt();
                binding.imageLayout.setLayoutParams(lp);

                imageMatrix = new Matrix();
                binding.ivImage.setImageBitmap(bitmap);
                binding.ivImage.setImageMatrix(imageMatrix);
                // With a ClipPos, both views stay hidden until the crop view is laid out, because
                // the scale and the restored rect depend on its size.
                if (clipPos != null) {
                    rotation = -clipPos.r;
                    binding.cropView.post(() -> {
                        // 计算等比放大的比例
                        float fitScale = computeFitScale();
                        float scaleWidth = binding.cropView.getWidth() * fitScale;
                        float scaleHeight = binding.cropView.getHeight() * fitScale;
                        float offsetX = -(scaleWidth - binding.cropView.getWidth()) / 2f;
                        float offsetY = -(scaleHeight - binding.cropView.getHeight()) / 2f;

                        RectF cropRect = new RectF();
                        // Reverses buildClipPos: each fraction times the scaled size, plus the
                        // same offset, gives view coordinates.
                        cropRect.left = clipPos.sx * scaleWidth + offsetX;
                        cropRect.top = clipPos.sy * scaleHeight + offsetY;
                        cropRect.right = cropRect.left + clipPos.sw * scaleWidth;
                        cropRect.bottom = cropRect.top + clipPos.sh * scaleHeight;
                        binding.cropView.setCropRect(cropRect);
                        binding.cropView.setVisibility(View.VISIBLE);

                        Matrix matrix = new Matrix();
                        // Rotates first and then scales, both about the centre of the fitted image
                        // rect, in the same order as updateImageMatrix.
                        matrix.postRotate(rotation, rect.width / 2f, rect.height / 2f);
                        matrix.postScale(fitScale, fitScale, rect.width / 2f, rect.height / 2f);
                        binding.ivImage.setImageMatrix(matrix);
                        binding.ivImage.setVisibility(View.VISIBLE);
                        applyRotation(rotation);
                    });
                } else {
                    binding.ivImage.setVisibility(View.VISIBLE);
                    binding.cropView.setVisibility(View.VISIBLE);
                }

                // Gives the crop view a transparent bitmap the size of imageLayout, so it has the
                // same bounds as the image.
                Bitmap blankBitmap = Bitmap.createBitmap(lp.width, lp.height, bitmap.getConfig());
                new Canvas(blankBitmap).drawColor(Color.TRANSPARENT);
                binding.cropView.setImageBitmap(blankBitmap);
            } else {
                ToastUtil.showRes(R.string.Project_error);
                finish();
            }
        });

        // These run immediately, before the posted block, so the ratio controls are ready while
        // the bitmap loads.
        initRuler();
        initRatioViews();
        selectRatio(0);
    }

    /**
     * Returns the length of the chord through the centre of a width-by-height rectangle at
     * rotateDegree. Angles below topDegree from horizontal hit a side, giving width divided by the
     * cosine of that angle; angles up to 90 hit top or bottom, giving height divided by the cosine
     * of the angle from vertical. The other quadrants mirror these. With topDegree 40 and
     * rotateDegree 30, the first branch gives width / cos 30°, about 1.155 × width.
     */
    private double computeCropEdge(double topDegree, float rotateDegree, float width, float height) {
        rotateDegree = normalizeAngle(rotateDegree);
        if (rotateDegree < topDegree) {
            return width / Math.cos(Math.toRadians(rotateDegree));
        } else if (rotateDegree < 90) {
            return height / Math.cos(Math.toRadians(90 - rotateDegree));
        } else if (rotateDegree < 180 - topDegree) {
            return height / Math.cos(Math.toRadians(rotateDegree - 90));
        } else if (rotateDegree < 180) {
            return width / Math.cos(Math.toRadians(180 - rotateDegree));
        } else if (rotateDegree < 180 + topDegree) {
            return width / Math.cos(Math.toRadians(rotateDegree - 180));
        } else if (rotateDegree < 270) {
            return height / Math.cos(Math.toRadians(270 - rotateDegree));
        } else if (rotateDegree < 360 - topDegree) {
            return height / Math.cos(Math.toRadians(rotateDegree - 270));
        } else {
            return width / Math.cos(Math.toRadians(360 - rotateDegree));
        }
    }

    /**
     * Shows a loading dialog, reused across calls, while buildClipPos runs in the background.
     * Then, on the main thread, it returns the ClipPos as "resPos" with RESULT_OK and closes.
     */
    private void finishWithResult() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }

        loadingDialog.show();

        ThreadUtil.runInBackground(() -> {
            ClipPos cp = buildClipPos();
            ThreadUtil.runOnMainThread(() -> {
                Intent intent = new Intent();
                intent.putExtra("resPos", cp);
                setResult(RESULT_OK, intent);
                loadingDialog.dismiss();
                finish();
            });
        });
    }

    /**
     * Rebuilds the displayed matrix from imageMatrix on every ruler change, so rotations never
     * accumulate. It needs setupImage's posted block to have created imageMatrix.
     */
    private void updateImageMatrix() {
        float fitScale = computeFitScale();
        Matrix matrix = new Matrix(imageMatrix);
        matrix.postRotate(rotation, binding.cropView.getWidth() / 2f, binding.cropView.getHeight() / 2f);
        matrix.postScale(fitScale, fitScale, binding.cropView.getWidth() / 2f, binding.cropView.getHeight() / 2f);
        binding.ivImage.setImageMatrix(matrix);
    }

    @Override
    public boolean canDrag() {
        return true;
    }
    @Override
    public void onValueChanged(float value) {
        // Removes the ruler's +45 offset; for example, a ruler value of 50 is a 5° rotation.
        rotation = value - 45f;
        updateImageMatrix();
        binding.tvAngle.setText(angleFormat.format(rotation) + "°");
    }

    @Override
    public void onScrollEnd() {

    }

    /**
     * Close and done send analytics only when activityType is 2. Each ratio button passes the
     * index that matches ratioWidths and ratioHeights.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ivClose: {
                if (activityType == 2) {
                    EventTracker.sendEvent("编辑页面", String.format("编二_%s_裁剪_取消", clipName));
                }
                finish();
                break;
            }

            case R.id.ivDone: {
                if (activityType == 2) {
                    EventTracker.sendEvent("编辑页面", String.format("编二_%s_裁剪_确定", clipName));
                    // For index 3 the event name ends in 3_2; index 0 gives Free.
                    EventTracker.sendEvent("编辑页面", String.format("编二_%s_裁剪_确定_" + (selectedRatio == 0 ? "Free" : ratioWidths[selectedRatio] + "_" + ratioHeights[selectedRatio]), clipName));
                }
                finishWithResult();
                break;
            }

            case R.id.btnFree: {
                selectRatio(0);
                break;
            }
            case R.id.btn1_1: {
                selectRatio(1);
                break;
            }
            case R.id.btn2_3: {
                selectRatio(2);
                break;
            }
            case R.id.btn3_2: {
                selectRatio(3);
                break;
            }
            case R.id.btn3_4: {
                selectRatio(4);
                break;
            }
            case R.id.btn4_3: {
                selectRatio(5);
                break;
            }
            case R.id.btn4_5: {
                selectRatio(6);
                break;
            }
            case R.id.btn5_4: {
                selectRatio(7);
                break;
            }
            case R.id.btn9_16: {
                selectRatio(8);
                break;
            }
            case R.id.btn16_9: {
                selectRatio(9);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        readIntentExtras(success -> {
            if (success) {
                setupImage();
            } else {
                ToastUtil.showRes(R.string.Project_error);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the decoded bitmap. The posted setup block assigns it, so it may still be null
        // here.
        BitmapUtil.recycleSafely(bitmap);
    }

    /**
     * Shifts the angle by whole turns into [0, 360); for example, -30 becomes 330 and 725 becomes
     * 5.
     */
    private float normalizeAngle(float rotateDegree) {
        while (true) {
            if (rotateDegree >= 0 && rotateDegree < 360) {
                break;
            } else if (rotateDegree >= 360) {
                rotateDegree -= 360;
            } else if (rotateDegree < 0) {
                rotateDegree += 360;
            }
        }
        return rotateDegree;
    }
}
