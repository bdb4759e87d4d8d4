/*
 * Sends the plain blend call on to blendWithPool with a null pool, so a Blender can use this as
 * its blend body.
 */
package com.weltetec.blend;

import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * The shared body of Blender.blend.
 */
public final class BlenderDefaults {
    private BlenderDefaults() {
    }

    public static void blend(Blender blender, Framebuffer2 target, int width, int height,
                             Texture background, Texture over, float alpha) {
        blender.blendWithPool(target, width, height, background, over, alpha, null);
    }
}
