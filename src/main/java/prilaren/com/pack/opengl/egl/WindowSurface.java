/*
 * Wraps one EGL window surface, created from the Surface in the constructor and used for every
 * later makeCurrent and swapBuffers through the same EglCore. release frees the EGL surface once,
 * nulling the field so a second call skips it, and releases the Surface itself only when the
 * constructor was told to.
 */
package prilaren.com.pack.opengl.egl;

import android.opengl.EGLSurface;
import android.view.Surface;

import gl.EglCore;

/**
 * An EGL window surface for a Surface, made current and swapped through its EglCore.
 */
public class WindowSurface {
    private final EglCore eglCore;
    private final Surface surface;
    private final boolean releaseSurface;
    private EGLSurface eglSurface;

    /**
     * @param releaseSurface whether release also releases the Surface
     */
    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        // Created eagerly, so the EglCore must be set up before the object is built.
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public Surface getSurface() {
        return surface;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        if (eglSurface != null) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = null;
        }
        if (releaseSurface && surface != null) {
            surface.release();
        }
    }
}
