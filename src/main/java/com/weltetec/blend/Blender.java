package com.weltetec.blend;

import app.render.pool.TexturePool;
import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * Draws over blended onto background into a target, at alpha.
 */
public interface Blender {
    /**
     * Same as blendWithPool without a pool; see BlenderDefaults.
     */
    void blend(Framebuffer2 target, int width, int height, Texture background, Texture over, float alpha);

    /**
     * @param pool for temporary textures; may be null
     */
    void blendWithPool(Framebuffer2 target, int width, int height, Texture background, Texture over,
                       float alpha, TexturePool pool);

    void destroy();
}
