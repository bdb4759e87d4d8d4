/*
 * Extends the texture pool with obtaining framebuffers by size and reference count and returning
 * them.
 */
package app.render.pool;

import androidx.annotation.NonNull;

import gl.render.Framebuffer;

public interface FramebufferPool extends TexturePool {

    void recycleFramebuffer(@NonNull Framebuffer fb);

    Framebuffer obtainFramebuffer(int refCount, int width, int height);
}
