/*
 * Runs the edge_smooth_filter_fs shader over two textures, an image and a tangent field, and sends
 * the stored width and height as its size uniform.
 */
package prilaren.com.pack.smoothing;

import gl.render.Framebuffer2;
import gl.render.Texture;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.DualTextureFilter;

public class EdgeSmoothFilter extends DualTextureFilter {
    private int width;
    private int height;

    public EdgeSmoothFilter() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.edge_smooth_filter_fs));
    }

    /**
     * Binds texture to inputImageTexture and tangentTex to inputImageTexture2, then draws into
     * output at once, so setSize must already have been called.
     */
    public void bindInputs(Framebuffer2 output, Texture texture, Texture tangentTex) {
        bindTexture("inputImageTexture", texture);
        bindTexture("inputImageTexture2", tangentTex);
        runWithState(output);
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
