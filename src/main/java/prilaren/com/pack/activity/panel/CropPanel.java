/*
 * Inflates a crop panel into the given parent and turns gestures on its TransformView into a crop
 * matrix that it reports to a CropListener. restore sets both the base and crop matrices and the
 * crop size. setRotation sets the rotation used to map one-finger drags, so both calls belong
 * before gestures arrive. Every transform update sends the nine matrix values with end false, and
 * the end of a gesture sends them again with end true. Close and done hide the panel and report
 * onConfirm false or true.
 */
package prilaren.com.pack.activity.panel;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.PanelEditCropMatrixBinding;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.TransformView;

public class CropPanel {

    /**
     * Size that finger drags are scaled against. While it is null, drags fall through to the plain
     * translate, scale and rotate branch.
     */
    private SizeF cropSize;

    /**
     * Matrix given to restore, left unchanged while cropMatrix moves, so callers can read the
     * starting state back through getBaseMatrixValues.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix cropMatrix = new Matrix();
    /**
     * Replaced only by setRotation. It turns drag deltas into the rotated frame before they are
     * applied.
     */
    private Matrix rotateMatrix = new Matrix();
    /**
     * Scratch pair reused by every finger update, so mapPoints needs no new array per event.
     */
    float[] tmpPoint = new float[2];

    private boolean shown;

    private ViewGroup parent;
    private View root;

    private PanelEditCropMatrixBinding binding;
    private CropListener listener;

    public CropPanel(Context context, ViewGroup parent) {
        this.parent = parent;

        this.binding = PanelEditCropMatrixBinding.inflate(LayoutInflater.from(context), parent, false);
        this.root = binding.getRoot();
        parent.addView(root);

        root.setOnClickListener(v -> {
            // 不要透传事件了.
        });

        initialize();
    }

    private void initialize() {
        applyTypeface();
        bindListeners();
    }

    private void bindListeners() {
        binding.transformView.setRotatable(true);
        binding.transformView.setTransformListener(new TransformView.TransformListener() {
            @Override
            public void onTransform(float dx, float dy, float dScale, float dRotate, PointF pivot, boolean finger) {
                // For a finger drag with a known crop size, only the translation is applied;
                // dScale and dRotate are not used here. The delta is rotated by rotateMatrix, then
                // each axis is scaled by view size over crop size. Example: a view width of 1000
                // and a crop width of 500 give xRatio 2, so a rotated dx of 10 moves the matrix by
                // 20.
                if (finger && cropSize != null) {
                    tmpPoint[0] = dx;
                    tmpPoint[1] = dy;
                    rotateMatrix.mapPoints(tmpPoint);
                    float x = tmpPoint[0];
                    float y = tmpPoint[1];
                    float xRatio = binding.transformView.getWidth() / cropSize.getWidth();
                    float yRatio = binding.transformView.getHeight() / cropSize.getHeight();
                    float mappedX = x * xRatio;
                    float mappedY = y * yRatio;
                    cropMatrix.postTranslate(mappedX, mappedY);
                } else {
                    // Each step is posted after the previous one: translate first, then scale and
                    // rotate about the same pivot.
                    cropMatrix.postTranslate(dx, dy);
                    cropMatrix.postScale(dScale, dScale, pivot.x, pivot.y);
                    cropMatrix.postRotate(dRotate, pivot.x, pivot.y);
                }
                if (listener != null) {
                    // A new array on each call holds the row-major 3x3 values from
                    // Matrix.getValues, so the listener can keep it.
                    float[] m = new float[9];
                    cropMatrix.getValues(m);
                    listener.onMatrixChanged(m, false);
                }
            }

            @Override
            public void onTransformEnd() {
                super.onTransformEnd();

                if (listener != null) {
                    float[] m = new float[9];
                    cropMatrix.getValues(m);
                    listener.onMatrixChanged(m, true);
                }
            }
        });

        binding.ivClose.setOnClickListener(this::onClick);
        binding.ivDone.setOnClickListener(this::onClick);
    }

    private void applyTypeface() {
        binding.tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    public void setRotation(float rotation) {
        this.rotateMatrix.setRotate(rotation);
    }

    public float[] getCropMatrixValues() {
        float[] m = new float[9];
        cropMatrix.getValues(m);
        return m;
    }

    public float[] getBaseMatrixValues() {
        float[] m = new float[9];
        baseMatrix.getValues(m);
        return m;
    }

    public boolean isShown() {
        return shown;
    }

    public void hide() {
        shown = false;
        if (listener != null) listener.onVisibilityChanged(false);
        ViewAnimHelper.collapseView(root, parent.getHeight(), 0);
    }

    /**
     * A null matrix resets both matrices to identity. Otherwise both start from the same values,
     * so the crop begins where the base is. baseSize replaces cropSize even when it is null.
     */
    public void restore(@Nullable float[] baseMatrix, SizeF baseSize) {
        if (baseMatrix == null) {
            this.baseMatrix.reset();
            this.cropMatrix.reset();
        } else {
            this.baseMatrix.setValues(baseMatrix);
            this.cropMatrix.setValues(baseMatrix);
        }
        this.cropSize = baseSize;
    }

    /**
     * The panel hides first. The analytics event and onConfirm are sent only when a listener is
     * set.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivClose) {
            hide();
            if (listener != null) {
                EventTracker.sendEvent("编辑页面", "弯曲模板_裁剪_取消");
                listener.onConfirm(false);
            }
        } else if (id == R.id.ivDone) {
            hide();
            if (listener != null) {
                EventTracker.sendEvent("编辑页面", "弯曲模板_裁剪_确定");
                listener.onConfirm(true);
            }
        }
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Expands from 0 to the parent's current height, which is 0 until the parent has been laid
     * out.
     */
    public void show() {
        shown = true;
        if (listener != null) listener.onVisibilityChanged(true);
        ViewAnimHelper.expand(root, 0, parent.getHeight());
    }

    public interface CropListener {

        void onVisibilityChanged(boolean visible);

        void onMatrixChanged(float[] values, boolean end);

        void onConfirm(boolean ok);

    }

}
