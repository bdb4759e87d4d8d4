/*
 * Composites the output of a wrapped EffectRenderer over an incoming texture. The effect first
 * renders into a temporary pooled framebuffer. A ReplaceSymbolFilter then draws that result as the
 * base, with the incoming texture as overlay, into the cache buffer. The effect is supplied
 * through setEffect() and released together with the filter; without an effect, render() leaves
 * the cache buffer untouched.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import render.ignorable.IgnorableRenderer;
import app.render.pool.FramebufferPool;
import app.render.video.EffectRenderer;
import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;

import prilaren.com.pack.effects.ReplaceSymbolFilter;
import prilaren.com.pack.opengl.filter.GlUtils;

public class EffectFilter extends IgnorableRenderer {
    private ReplaceSymbolFilter pipeline = new ReplaceSymbolFilter();
    private EffectRenderer effect;

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (pipeline != null) {
            pipeline.destroy();
            pipeline = null;
        }
        if (effect != null) {
            effect.release(pool);
            effect = null;
        }
    }

    @Override
    public boolean isIgnored() {
        return ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 cacheBuffer, @NonNull Texture texture) {
        int w = cacheBuffer.getWidth();
        int h = cacheBuffer.getHeight();
        // Without an effect, nothing is drawn and no pooled framebuffer is taken.
        if (effect == null) {
            return;
        }
        // release() sets the pipeline to null, so a render after release builds a fresh one.
        if (pipeline == null) {
            pipeline = new ReplaceSymbolFilter();
        }
        if (!pipeline.isInitialized()) {
            pipeline.init();
        }
        if (pipeline.getWidth() != cacheBuffer.getWidth() || pipeline.getHeight() != cacheBuffer.getHeight()) {
            pipeline.onOutputSizeChanged(cacheBuffer.getWidth(), cacheBuffer.getHeight());
        }
        // Temporary buffer the size of the cache buffer; it is returned to the pool at the end of
        // this method.
        Framebuffer cfb = pool.obtainFramebuffer(1, w, h);
        cfb.bind();
        GlHelper.activateTexture(0);
        cfb.unbind();
        effect.render(pool, cfb, false, false, 1f);

        // draw into
        cacheBuffer.bind();
        pipeline.setOverlayTexture(texture.id(), false);
        pipeline.draw(cfb.getTexture().id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        cacheBuffer.unbind();
        pool.recycleFramebuffer(cfb);
    }

    /**
     * The filter owns its effect: the previous one is released through release(pool) before the new
     * one is stored.
     */
    public void setEffect(EffectRenderer effect, @NonNull FramebufferPool pool) {
        if (this.effect != null) {
            this.effect.release(pool);
            this.effect = null;
        }
        this.effect = effect;
    }
}
