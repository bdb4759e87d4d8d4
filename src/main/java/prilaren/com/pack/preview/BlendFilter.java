/*
 * Blends two textures in two passes. First a SizeOffsetFilter, built from the mockupreplace shader
 * and the four constructor parameters, draws from with to as overlay into a pooled blendBuffer.
 * Then a Blender for the chosen mode combines from with that buffer into the output. The renderer,
 * the buffer and the blender are all created on first render and kept until release().
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;

import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;
import com.weltetec.blend.Blender;
import com.prilaren.utils.EncryptShaderUtil;
import com.mockupfor.everything.R;

import prilaren.com.pack.effects.OverlayTwoInputFilter;
import prilaren.com.pack.effects.SizeOffsetFilter;
import prilaren.com.pack.opengl.filter.GlUtils;

public class BlendFilter extends RenderEffect {
    private float param1;
    private float param2;
    private float param3;
    private float param4;
    private BlendMode blendMode;

    private OverlayTwoInputFilter renderer;
    private Blender blendProcessor;

    protected Framebuffer blendBuffer;

    public BlendFilter(float shaderParam1, float shaderParam2, float shaderParam3, float shaderParam4, BlendMode blendMode) {
        this.param1 = shaderParam1;
        this.param2 = shaderParam2;
        this.param3 = shaderParam3;
        this.param4 = shaderParam4;
        this.blendMode = blendMode;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Returns the intermediate buffer to the pool; the renderer and the blender are destroyed and
     * built again on the next render.
     */
    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
        if (blendBuffer != null) {
            pool.recycleFramebuffer(blendBuffer);
            blendBuffer = null;
        }
        if (blendProcessor != null) {
            blendProcessor.destroy();
            blendProcessor = null;
        }
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 output, @NonNull Texture from, @NonNull Texture to) {
        if (renderer == null) {
            String mockupProgram = EncryptShaderUtil.instance.getShaderStringFromRaw(R.raw.mockupreplace);
            renderer = new SizeOffsetFilter(mockupProgram, param1,param2, param3,param4);
        }
        if (!renderer.isInitialized()) {
            renderer.init();
        }
        if (renderer.getWidth() != output.getWidth() || renderer.getHeight() != output.getHeight()) {
            renderer.onOutputSizeChanged(output.getWidth(), output.getHeight());
        }
        // The intermediate buffer must match the output size; a buffer of the wrong size is
        // recycled to the pool before a new one is taken.
        if (blendBuffer == null || blendBuffer.getWidth() != output.getWidth() || blendBuffer.getHeight() != output.getHeight()) {
            if (blendBuffer != null) {
                pool.recycleFramebuffer(blendBuffer);
            }
            blendBuffer = pool.obtainFramebuffer(1, output.getWidth(), output.getHeight());
        }
        if (blendProcessor == null) {
            // A null mode falls back to NORMAL; the blender is built only once, so the mode in use
            // is fixed after the first render.
            blendProcessor = BlendFactory.getInstance().createBlender(blendMode == null ? BlendMode.NORMAL : blendMode);
        }
        // draw OverlayTwoInputFilter
        blendBuffer.bind();
        renderer.setOverlayTexture(to.id(), false);
        renderer.draw(from.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        blendBuffer.unbind();
        // The last pass combines from with the blendBuffer texture, using the fixed value 1f, and
        // writes the result into output.
        blendProcessor.blend(output, output.getWidth(), output.getHeight(), from, blendBuffer.getTexture(), 1f);
    }

}
