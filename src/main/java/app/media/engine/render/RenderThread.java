package app.media.engine.render;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import gl.EglCore;

/**
 * A thread that owns an EGL context. The context is made current on a small pbuffer surface before
 * any posted task runs, so tasks can use GL at once.
 */
public class RenderThread {
    private final HandlerThread thread;
    private final Handler handler;
    private final EglCore eglCore;
    private final EGLSurface eglSurface;

    /**
     * @param sharedContext context to share objects with, or null
     * @param flags         EglCore flags
     */
    public RenderThread(String name, EGLContext sharedContext, int flags) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
        eglCore = new EglCore(sharedContext, flags);
        eglSurface = eglCore.createOffscreenSurface(1, 1);
        handler.post(() -> eglCore.makeCurrent(eglSurface));
    }

    public EglCore getEglCore() {
        return eglCore;
    }

    /**
     * The pbuffer surface the context falls back to when no window surface is current.
     */
    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    /**
     * False when the thread has already quit.
     */
    public boolean post(Runnable r) {
        return handler.post(r);
    }

    /**
     * Posts r under token, so cancelToken can drop it while it still waits.
     */
    public boolean postWithToken(Runnable r, int token) {
        Message msg = Message.obtain(handler, r);
        msg.what = token;
        return handler.sendMessage(msg);
    }

    public void cancelToken(int token) {
        handler.removeMessages(token);
    }

    /**
     * Tasks already queued still run; then the EGL objects are released and the thread ends.
     */
    public void quit() {
        handler.post(() -> {
            eglCore.makeNothingCurrent();
            eglCore.releaseSurface(eglSurface);
            eglCore.release();
        });
        thread.quitSafely();
    }
}
