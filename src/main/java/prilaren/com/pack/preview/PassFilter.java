/*
 * Uses a ReplaceSymbolFilter to draw to as the base, with from as overlay, straight into the
 * output framebuffer with no intermediate buffer. The filter is resized whenever the output size
 * differs, and it is rebuilt on render if release() cleared it.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;

import prilaren.com.pack.effects.ReplaceSymbolFilter;
import prilaren.com.pack.opengl.filter.GlUtils;

/*
 * 将输入的纹理直接画到缓冲区
 */
public class PassFilter extends RenderEffect {
    /**
     * Created with the filter; release() destroys it and sets it to null.
     */
    private ReplaceSymbolFilter pipeline = new ReplaceSymbolFilter();

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (pipeline != null) {
            pipeline.destroy();
            pipeline = null;
        }
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 output, @NonNull Texture from, @NonNull Texture to) {
        if (pipeline == null) {
            pipeline = new ReplaceSymbolFilter();
        }
        if (!pipeline.isInitialized()) {
            pipeline.init();
        }
        // Resizing runs only on a size mismatch, so a steady output size skips the call on each
        // frame.
        if (pipeline.getWidth() != output.getWidth() || pipeline.getHeight() != output.getHeight()) {
            pipeline.onOutputSizeChanged(output.getWidth(), output.getHeight());
        }
        // draw into
        output.bind();
        pipeline.setOverlayTexture(from.id(), false);
        pipeline.draw(to.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        output.unbind();
    }
}
