package com.weltetec.blend;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * Layer effect that composites the layer over what lies below it with a blend mode.
 */
public class BlendEffect extends RenderEffect {
    private final BlendMode blendMode;
    private Blender blender;

    /**
     * @param blendMode null blends as NORMAL
     */
    public BlendEffect(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * background is what lies below the layer, over the layer itself.
     */
    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 target,
                       @NonNull Texture background, @NonNull Texture over) {
        if (blender == null) {
            blender = BlendFactory.getInstance().createBlender(blendMode == null ? BlendMode.NORMAL : blendMode);
        }
        blender.blend(target, target.getWidth(), target.getHeight(), background, over, 1f);
    }

    @Override
    public boolean isReady() {
        return ignored;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (blender != null) {
            blender.destroy();
            blender = null;
        }
    }
}
