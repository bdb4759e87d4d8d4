/*
 * Runs the structure_tensor_fs shader on one input texture; each draw first lets the base class
 * prepare, then uploads the width and height set by setSize as the size uniform.
 */
package prilaren.com.pack.smoothing;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.AntiAliasBlackMaskFilter;

public class StructureTensorFilter extends AntiAliasBlackMaskFilter {
    private int width;
    private int height;

    public StructureTensorFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.structure_tensor_fs));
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
