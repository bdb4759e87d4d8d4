/*
 * Draws one blend pass per call. blendWithPool makes the program current and resets it, sets
 * viewport, alpha, the flip transform, both textures and the target, draws, then unbinds the
 * program.
 */
package com.weltetec.blend;

import app.render.pool.TexturePool;
import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * A Blender drawing one blend function through a BlendProgram. The flips mirror the over texture
 * about its centre, e.g. for textures uploaded from bitmaps.
 */
final class ModeBlender implements Blender {
    private final BlendProgram program;
    private final boolean flipHorizontal;
    private final boolean flipVertical;

    ModeBlender(String fragmentShader, boolean flipHorizontal, boolean flipVertical) {
        this.program = new BlendProgram(fragmentShader);
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    @Override
    public void blend(Framebuffer2 target, int width, int height, Texture background, Texture over, float alpha) {
        BlenderDefaults.blend(this, target, width, height, background, over, alpha);
    }

    @Override
    public void blendWithPool(Framebuffer2 target, int width, int height, Texture background, Texture over,
                              float alpha, TexturePool pool) {
        program.use();
        // Resetting sets both transforms to identity, so the flip scale below starts from identity
        // on every call.
        program.resetUniforms();
        program.setViewport(0, 0, width, height);
        program.setAlpha(alpha);
        // Scaling by -1 about 0.5 maps a coordinate u to 1 - u, e.g. 0.2 to 0.8, which mirrors
        // only the over texture; the background keeps its coordinates.
        program.getTransform2().scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, 1, .5f, .5f, 0);
        program.bindTexture("inputImageTexture", background);
        program.bindTexture("inputImageTexture2", over);
        program.setTarget(target);
        program.draw();
        program.unbindProgram();
    }

    @Override
    public void destroy() {
        program.destroy();
    }
}
