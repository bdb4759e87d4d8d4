/*
 * Runs the box_filter_fs shader as a single-input filter; prepareDraw first lets the base class
 * prepare, then sends the width and height given to setSize as the size uniform.
 */
package prilaren.com.pack.smoothing;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.AntiAliasBlackMaskFilter;

public class BoxFilter extends AntiAliasBlackMaskFilter {
    private int width;
    private int height;

    public BoxFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.box_filter_fs));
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
