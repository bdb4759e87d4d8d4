/*
 * Runs the anti_alis_box_filter_fs shader as a single-input filter, and on each draw uploads the
 * stored width and height to its size uniform after the base class has prepared.
 */
package prilaren.com.pack.smoothing;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.AntiAliasBlackMaskFilter;

public class AntiAliasFilter extends AntiAliasBlackMaskFilter {
    private int width;
    private int height;

    public AntiAliasFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.anti_alis_box_filter_fs));
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setVec2("size", width, height);
    }
}
