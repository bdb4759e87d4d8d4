/*
 * Combines two textures in one draw of a shader loaded from a raw resource, writing the result
 * into a given framebuffer.
 */
package prilaren.com.pack.effects;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import app.render.filter.DualTextureFilter;
import gl.render.Framebuffer2;
import gl.render.Texture;

public class BlurMaskFilter2 extends DualTextureFilter {

    public BlurMaskFilter2() {
        super(EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.blurmask));
    }

    /**
     * Draws into dst with src1 as the first input and src2 as the second, after making sure the
     * program exists. It returns src2's id, not a texture of dst.
     */
    public int applyMask(Framebuffer2 dst, Texture src1, Texture src2) {
        ensureInitialized();
        useProgram();
        setViewport(0, 0, dst.getWidth(), dst.getHeight());
        getTextureMatrix2().setIdentity();
        bindTexture(getInputTextureName(), src1);
        bindTexture(getSecondTextureName(), src2);
        runWithState(dst);
        unbindProgram();
        return src2.id();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public String getInputTextureName() {
        return "inputImageTexture";
    }

    public String getSecondTextureName() {
        return "inputImageTexture2";
    }
}
