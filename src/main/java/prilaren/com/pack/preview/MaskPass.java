/*
 * Two-input pass that draws texA through a CutWidthMaskFilter, with texB bound as its overlay,
 * into the target framebuffer using full-screen quad buffers.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;

import prilaren.com.pack.effects.CutWidthMaskFilter;
import prilaren.com.pack.effects.OverlayTwoInputFilter;
import prilaren.com.pack.opengl.filter.GlUtils;

public class MaskPass extends RenderEffect {

    private OverlayTwoInputFilter renderer;

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Creates and initializes the shader on first use and resizes its output whenever the target
     * size differs from the last one, so the same instance can be reused across targets.
     */
    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 target, @NonNull Texture texA,
        @NonNull Texture texB) {
        if (renderer == null) {
            renderer = new CutWidthMaskFilter();
        }

        if (!renderer.isInitialized()) {
            renderer.init();
        }

        if (renderer.getWidth() != target.getWidth()
            || renderer.getHeight() != target.getHeight()) {
            renderer.onOutputSizeChanged(target.getWidth(), target.getHeight());
        }

        target.bind();
        renderer.setOverlayTexture(texB.id(), false);
        renderer.draw(texA.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        target.unbind();
    }
}
