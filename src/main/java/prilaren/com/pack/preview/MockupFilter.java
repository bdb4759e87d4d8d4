/*
 * Draws a two-texture mockup straight into the output. A SizeOffsetFilter, built from the
 * mockupreplace shader and the four stored parameters, takes to as its base input and from as its
 * overlay. The renderer is resized whenever the output size changes, and release() destroys it
 * without touching the pool.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;

import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import prilaren.com.pack.effects.OverlayTwoInputFilter;
import prilaren.com.pack.effects.SizeOffsetFilter;
import prilaren.com.pack.opengl.filter.GlUtils;

public class MockupFilter extends RenderEffect {
    private float shaderParam1;
    private float shaderParam2;
    private float shaderParam3;
    private float shaderParam4;
    private OverlayTwoInputFilter mockupRenderer;

    /**
     * The four values are passed unchanged to SizeOffsetFilter when the renderer is built; this
     * class offers no way to change them afterwards.
     */
    public MockupFilter(float shaderParam1, float shaderParam2, float shaderParam3, float shaderParam4) {
        this.shaderParam1 = shaderParam1;
        this.shaderParam2 = shaderParam2;
        this.shaderParam3 = shaderParam3;
        this.shaderParam4 = shaderParam4;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (mockupRenderer != null) {
            mockupRenderer.destroy();
            mockupRenderer = null;
        }
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 output, @NonNull Texture from, @NonNull Texture to) {
        // Created on first render; release() destroys it and a later render() builds it again.
        if (mockupRenderer == null) {
            String mockupProgram = EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupreplace);
            mockupRenderer = new SizeOffsetFilter(mockupProgram, shaderParam1,shaderParam2, shaderParam3,shaderParam4);
        }
        if (!mockupRenderer.isInitialized()) {
            mockupRenderer.init();
        }
        // Resizing runs only on a size mismatch, so a steady output size costs no resize call per
        // frame.
        if (mockupRenderer.getWidth() != output.getWidth() || mockupRenderer.getHeight() != output.getHeight()) {
            mockupRenderer.onOutputSizeChanged(output.getWidth(), output.getHeight());
        }
        // draw OverlayTwoInputFilter
        output.bind();
        // from goes in as the overlay and to as the base, the reverse of the argument order.
        mockupRenderer.setOverlayTexture(from.id(), false);
        mockupRenderer.draw(to.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        output.unbind();
    }

    @Override
    public boolean isReady() {
        return false;
    }

}
