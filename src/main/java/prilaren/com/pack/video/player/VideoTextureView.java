/*
 * Gives a TextureView its own GL thread. Surface events arrive on the UI thread and become
 * messages to a HandlerThread, which owns the EGL context and window surface and calls a
 * RenderCallback to set up, resize and draw. A new surface queues setup and then surface
 * recreation, and a size change queues recreation. Destruction queues surface teardown, release of
 * the SurfaceTexture and context release, which quits the thread. onFrameAvailable coalesces draw
 * requests so only the latest pending one runs, and the handler holds the view only weakly.
 */
package prilaren.com.pack.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;

import gl.EglCore;
import prilaren.com.pack.opengl.egl.WindowSurface;
import prilaren.com.pack.utils.ToastUtil;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Null from surface destruction until the next surface arrives; every sender checks it, so
     * messages sent in between are dropped.
     */
    private RenderHandler renderHandler;
    private RenderCallback callback;
    /**
     * Set on the UI thread when the surface becomes available and read on the render thread when
     * the EGL window surface is built.
     */
    private Surface surface;

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startRenderThread();
    }

    /**
     * The thread starts in the constructor, so each view instance owns one render thread. It ends
     * with the view's surface, and a later surface starts a new one.
     * setOpaque(false) lets content behind the view show through transparent pixels.
     */
    private void startRenderThread() {
        HandlerThread renderThread = new HandlerThread("GlThread");
        renderThread.start();
        renderHandler = new RenderHandler(renderThread.getLooper(), this);
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public Surface getSurface() {
        return surface;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("VideoTextureView", "onSurfaceTextureAvailable: "+width+","+height );
        // The Surface must exist before the setup message runs, because setupEgl wraps it in the
        // EGL window surface.
        surface = new Surface(surfaceTexture);
        if (renderHandler == null) {
            startRenderThread();
        }
        // The two messages run in this order on the render thread, so the context exists before
        // recreateEglSurface passes eglCore to a new window surface.
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.HANDLE_SETUP_GL));
        }
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.HANDLE_RECREATE_GL_SURFACE));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Log.e("VideoTextureView", "onSurfaceTextureSizeChanged: "+width+","+height );
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.HANDLE_RECREATE_GL_SURFACE));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        // The view's Surface is released on the render thread, after any messages already queued.
        // Then the context goes and the thread ends; a new surface starts a new one.
        if (renderHandler != null) {
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.HANDLE_DESTROY_GL_SURFACE));
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    surfaceTexture.release();
                }
            });
            // Context release runs after the SurfaceTexture release and quits the looper; nulling
            // the field right after keeps later callbacks from posting to that ending thread.
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.HANDLE_RELEASE_GL));
            renderHandler = null;
        }
        Log.e("VideoTextureView", "onSurfaceTextureDestroyed: ");
        // Returning false tells the framework not to release the SurfaceTexture itself; the
        // runnable posted above releases it on the render thread instead.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (renderHandler != null) {
            // Removing any pending draw first coalesces bursts: if three frames arrive before the
            // thread draws, only the last message remains.
            renderHandler.removeMessages(RenderHandler.HANDLE_DRAW_FRAME);
            renderHandler.sendMessage(renderHandler.obtainMessage(RenderHandler.HANDLE_DRAW_FRAME, surfaceTexture));
        }
    }

    /**
     * Runnables run on the render thread in order with the GL messages; they are dropped while no
     * thread exists.
     */
    public void postToRender(Runnable runnable) {
        if (renderHandler != null) {
            renderHandler.post(runnable);
        }
    }

    /**
     * All three methods are called only from RenderHandler, so they run on the render thread,
     * never the UI thread.
     */
    public interface RenderCallback {
        void onContextCreated(EglCore eglCore);

        void onSizeChanged(int width, int height);

        void onTextureReady(SurfaceTexture surfaceTexture);
    }

    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    private static class RenderHandler extends Handler {
        private static final int HANDLE_SETUP_GL = 0;
        private static final int HANDLE_DESTROY_GL_SURFACE = 1;
        private static final int HANDLE_RELEASE_GL = 2;
        private static final int HANDLE_RECREATE_GL_SURFACE = 3;
        private static final int HANDLE_DRAW_FRAME = 4;
        private EglCore eglCore;
        private WindowSurface eglSurface;
        /**
         * The first non-null SurfaceTexture given to drawFrame, kept so redraws from
         * recreateEglSurface, which pass null, still have a texture for the callback.
         */
        private SurfaceTexture surfaceTexture;
        private WeakReference<VideoTextureView> viewRef;

        public RenderHandler(Looper looper, VideoTextureView textureView) {
            super(looper);
            viewRef = new WeakReference<>(textureView);
        }

        /**
         * Exceptions and errors are caught and logged here, so they do not propagate out of the
         * render looper.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case HANDLE_DRAW_FRAME:
                        drawFrame((SurfaceTexture) msg.obj);
                        break;
                    case HANDLE_SETUP_GL:
                        setupEgl();
                        break;
                    case HANDLE_RELEASE_GL:
                        releaseEgl();
                        break;
                    case HANDLE_DESTROY_GL_SURFACE:
                        destroyEglSurface();
                        break;
                    case HANDLE_RECREATE_GL_SURFACE:
                        recreateEglSurface();
                        break;
                }
            } catch (Exception e) {
                Log.e("OPENGL-EXP", "handleMessage: " + e.getMessage());
            } catch (Error e) {
                Log.e("OPENGL-ERR", "handleMessage: " + e.getMessage());
            }
        }

        private void setupEgl() {
            VideoTextureView textureView = viewRef.get();
            if (textureView == null) {
                ToastUtil.showText("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // The context and window surface are each built only if missing, so a repeated setup
            // message only repeats the callback.
            if (eglCore == null) {
                eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
            }

            if (eglSurface == null) {
                try {
                    eglSurface = new WindowSurface(eglCore, textureView.getSurface(), false);
                } catch (Exception e) {
                    Log.e("VideoTextureView", "createContext: ", e);
                    return;
                }
                // If window surface creation fails, the method returns before the callback and
                // eglSurface stays null, so later draws return early.
                eglSurface.makeCurrent();
            }

            if (textureView.callback != null) {
                textureView.callback.onContextCreated(eglCore);
            }
        }

        private void drawFrame(SurfaceTexture surfaceTexture) {
            // With no window surface nothing is drawn; with one but no texture ever seen, the
            // current buffer is still swapped.
            if (eglSurface == null || (this.surfaceTexture == null && surfaceTexture == null)) {
                if (eglSurface != null) {
                    eglSurface.swapBuffers();
                }
                return;
            }
            VideoTextureView textureView = viewRef.get();
            if (textureView != null && textureView.callback != null) {
                // Example: the first frame arrives with texture T, which is stored; a later
                // drawFrame(null) after a resize then draws with T.
                if (this.surfaceTexture == null) {
                    this.surfaceTexture = surfaceTexture;
                }
                if (surfaceTexture == null) {
                    surfaceTexture = this.surfaceTexture;
                }
                eglSurface.makeCurrent();
                // The viewport is reset to the view's current size on every draw, so a resize
                // needs no separate GL call.
                GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());
                textureView.callback.onTextureReady(surfaceTexture);
                eglSurface.swapBuffers();
            }
        }

        private void recreateEglSurface() {
            VideoTextureView textureView = viewRef.get();
            if (textureView == null) {
                ToastUtil.showText("create gl context fail because surfaceView weak ref is null");
                return;
            }
            // onSizeChanged is called before any swap or redraw below, so the callback can update
            // its state for the new size first.
            if (textureView.callback != null) {
                textureView.callback.onSizeChanged(textureView.getWidth(), textureView.getHeight());
            }
            // When the window surface still wraps the view's current Surface, it is kept and only
            // redrawn, twice, with the stored texture.
            if (eglSurface != null && eglSurface.getSurface() == textureView.getSurface()) {
                eglSurface.swapBuffers();
                drawFrame(null);
                drawFrame(null);
                return;
            }
            // Otherwise the old window surface, if any, is released and a new one made; drawFrame
            // makes it current before drawing.
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            try {
                eglSurface = new WindowSurface(eglCore, textureView.getSurface(), false);
            } catch (Exception e) {
                Log.e("VideoTextureView", "recreateGLSurface: ", e);
                return;
            }
            drawFrame(null);
        }

        /**
         * The EGL context is kept here; releaseEgl, which follows when the view's surface is
         * destroyed, releases it.
         */
        private void destroyEglSurface() {
            VideoTextureView textureView = viewRef.get();
            // The view's Surface is released before the EGL window surface built on it.
            if (textureView != null && textureView.getSurface() != null) {
                textureView.getSurface().release();
            }
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        private void releaseEgl() {
            destroyEglSurface();
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            // myLooper is the render thread's looper, since handler methods run there; quitting it
            // ends the HandlerThread and drops any messages still queued.
            Looper.myLooper().quit();
        }
    }

}
