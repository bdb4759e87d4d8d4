package app.media.engine.render.gl;

import android.opengl.EGLSurface;
import android.opengl.GLES20;

import gl.EglCore;
import gl.render.Framebuffer2;

/**
 * The default framebuffer of a window or encoder surface as a draw target. unbind ends the frame:
 * it swaps the surface's buffers, which shows or encodes what was drawn.
 */
public class WindowRenderer implements Framebuffer2 {
    private final EglCore eglCore;
    private final EGLSurface surface;
    private int width;
    private int height;

    public WindowRenderer(EglCore eglCore, EGLSurface surface, int width, int height) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.width = width;
        this.height = height;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void unbind() {
        eglCore.swapBuffers(surface);
    }
}
