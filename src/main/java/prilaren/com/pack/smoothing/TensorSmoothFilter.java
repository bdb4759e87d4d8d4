/*
 * Runs the tensor_smooth_filter_fs shader on one texture, uploading the radius as kRadius and the
 * width and height as size on each draw.
 */
package prilaren.com.pack.smoothing;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.AntiAliasBlackMaskFilter;

public class TensorSmoothFilter extends AntiAliasBlackMaskFilter {
    private float radius;
    private int width;
    private int height;

    public TensorSmoothFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.tensor_smooth_filter_fs));
    }

    /**
     * Kept as a float; the smoother passes 8, and a radius never set stays 0.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("kRadius", radius);
        setVec2("size", width, height);
    }
}
