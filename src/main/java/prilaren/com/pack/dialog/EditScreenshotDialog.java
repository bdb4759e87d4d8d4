/*
 * Shows a screenshot bitmap with save and share actions. Saving writes a JPEG to the mockup
 * directory, adding a scaled watermark when one is enabled. When locked, save calls the unlock
 * callback instead. Setters may run before or after onCreate: updateLayout returns early while the
 * binding is null, and both onCreate and show call it again.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogEditScreenshotBinding;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ToastUtil;

public class EditScreenshotDialog extends BaseDialog {

    private DialogEditScreenshotBinding binding;

    /**
     * The dialog owns this bitmap: setImage recycles the previous one before replacing it.
     */
    private Bitmap image;
    private Runnable onShareListener;

    private float watermarkMarginX;
    private float watermarkMarginY;

    private boolean locked = false;
    private boolean watermarkEnabled = false;
    /**
     * A value of -1 means no scale has been set yet, and saving skips the watermark until
     * setWatermarkScale supplies positive values.
     */
    private float scaleX = -1f;
    private float scaleY = -1f;

    private Runnable onUnlockListener;

    public EditScreenshotDialog(Context context) {
        super(context, R.style.Dialog);
        watermarkMarginX = ScreenUtils.dpToPx(5.0f);
        watermarkMarginY = ScreenUtils.dpToPx(5.0f);
    }

    private Bitmap createWatermark(int imageWidth, int imageHeight) {
        Bitmap res = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.export_watermark);
        // The watermark size is the image size divided by the scale. For example, a 1200 x 800
        // image with scales 4 and 8 gives a 300 x 100 watermark.
        int width = (int) (imageWidth / scaleX);
        int height = (int) (imageHeight / scaleY);
        Bitmap temp = Bitmap.createScaledBitmap(res, width, height, true);
        // The decoded resource is recycled once the scaled copy exists.
        BitmapUtil.recycleSafely(res);
        return temp;
    }

    private void setupButtons() {
        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.bgView.setOnClickListener(v -> dismiss());
        binding.ivScreenshot.setImageBitmap(image);

        binding.btnSave.setOnClickListener(v -> {
            if (locked) {
                if (onUnlockListener != null) {
                    onUnlockListener.run();
                }
            } else {
                // If there is no directory or no usable image, a tap does nothing and the dialog
                // stays open.
                String dir = StorageDirs.getInstance().getSdcardMockupDir();
                if (dir != null) {
                    if (BitmapUtil.isUsable(image)) {
                        Bitmap toSave = image;
                        if (watermarkEnabled && scaleX > 0 && scaleY > 0) {
                            Bitmap watermark = createWatermark(toSave.getWidth(), toSave.getHeight());
                            if (watermark != null) {
                                toSave = BitmapUtil.overlayWatermark(image, watermark, null, watermarkMarginX, watermarkMarginY);
                            }
                            // The watermark is recycled whether or not an overlay was produced.
                            BitmapUtil.recycleSafely(watermark);
                        }

                        // The current time in milliseconds is used as the file name.
                        String filename = System.currentTimeMillis() + ".jpg";
                        boolean success = BitmapUtil.saveToGallery(getContext(), toSave, dir, filename);
                        // A composited copy is recycled after saving; the original image stays,
                        // because the dialog still displays it.
                        if (toSave != image) {
                            BitmapUtil.recycleSafely(toSave);
                        }

                        // A failed save leaves the dialog open and shows no message.
                        if (success) {
                            dismiss();
                            ToastUtil.showText(getContext().getString(R.string.Saved_successfully));
                        }
                    }
                }
            }
        });

        // Tapping watermarkButton calls the share callback.
        binding.watermarkButton.setOnClickListener(v -> {
            if (onShareListener != null) {
                onShareListener.run();
            }
        });

        updateLayout();
    }

    private void updateLayout() {
        if (binding == null) {
            return;
        }

        binding.ivLock.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        binding.watermarkButton.setVisibility(watermarkEnabled ? View.VISIBLE : View.GONE);

        if (watermarkEnabled && BitmapUtil.isUsable(image)) {
            // This relies on the container's layout params holding pixel sizes rather than
            // MATCH_PARENT or WRAP_CONTENT.
            int width = binding.imageContainer.getLayoutParams().width;
            int height = binding.imageContainer.getLayoutParams().height;
            GeometryUtils.FloatRect res = GeometryUtils.fitRatio(width, height, (float) image.getWidth() / image.getHeight());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.watermarkButton.getLayoutParams();
            // These margins place the button 5 dp inside the bottom-right corner of the fitted
            // image. For example, a 600 px container with a fitted right edge at 550 and density 2
            // gives 50 + 10 = 60 px.
            lp.rightMargin = (int) (width - res.getRight() + ScreenUtils.dpToPx(5.0f));
            lp.bottomMargin = (int) (height - res.getBottom() + ScreenUtils.dpToPx(5.0f));
            binding.watermarkButton.setLayoutParams(lp);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        updateLayout();
    }

    public void setWatermarkEnabled(boolean enabled) {
        this.watermarkEnabled = enabled;
        updateLayout();
    }

    public void setImage(Bitmap image) {
        BitmapUtil.recycleSafely(this.image);
        this.image = image;

        if (binding != null) {
            binding.ivScreenshot.setImageBitmap(image);
            updateLayout();
        }
    }

    public void setUnlockListener(Runnable unlockListener) {
        onUnlockListener = unlockListener;
    }

    public void setShareListener(Runnable listener) {
        onShareListener = listener;
    }

    public void setWatermarkMargin(float x, float y) {
        watermarkMarginX = x;
        watermarkMarginY = y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogEditScreenshotBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupButtons();

        setCanceledOnTouchOutside(true);
    }

    public void setWatermarkScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    @Override
    public void show() {
        // The layout is refreshed after showing so that setter changes made while hidden are
        // applied.
        super.show();
        updateLayout();
    }

}
