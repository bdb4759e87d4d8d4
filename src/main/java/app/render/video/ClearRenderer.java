package app.render.video;

import androidx.annotation.NonNull;

import gl.GlHelper;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;

/**
 * Fills dst with one colour and ignores level, flips and opacity. It holds no GL resources, so
 * release has nothing to free.
 */
public class ClearRenderer extends EffectRenderer {
    private int color;

    public ClearRenderer(int color) {
        this.color = color;
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, boolean flipX, boolean flipY, float opacity) {
        dst.bind();
        GlHelper.clear(color);
        dst.unbind();
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {

    }
}
