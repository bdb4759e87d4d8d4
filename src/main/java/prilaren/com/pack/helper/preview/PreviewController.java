/*
 * Drives a single preview that owns three worker threads and one offscreen frame texture, which a
 * caller-supplied Renderer draws into at a requested time. seekTo, pause and runOnPreviewThread
 * queue their work on the event executor, which hands drawing to the GL RenderThread. Render
 * requests share token 1001, so a newer request cancels older ones that have not yet run. The
 * audio executor builds an AudioTrack from the optional AudioSource. releaseAsync tears down the
 * GL side and the audio side on their own threads and waits for both before posting the caller's
 * completion runnable.
 */
package prilaren.com.pack.helper.preview;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import gl.EglCore;
import app.media.engine.render.RenderThread;
import gl.render.Framebuffer;
import app.render.pool.FramebufferPool;
import app.render.pool.Tex2dFramebufferPool;

import com.prilaren.vavcomposition.audio.AudioFormat;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class PreviewController {

    private static final Set<String> unsupportedModels = new HashSet<>();

    static {
        unsupportedModels.add("SM-G5308W");

        unsupportedModels.add("OE106");
    }

    /**
     * Zero-length array used only as the monitor around cancelling playTask.
     */
    private final int[] lock = new int[0];

    private static boolean debugLog = false;

    private final Renderer renderer;

    @Nullable
    private final AudioSource audioSource;

    /**
     * Set by releaseAsync and checked by the public entry points, which may run on different
     * threads.
     */
    private volatile boolean released;

    /**
     * Written on the event thread by seekTo and read by pause and resume on other threads, hence
     * volatile.
     */
    private volatile long currentTime;

    private EglCore eglCore;
    private EGLSurface eglSurface;
    private FramebufferPool framebufferPool;
    private Framebuffer frameTexture;

    private RenderThread renderHandler;
    private volatile ScheduledExecutorService eventExecutor;
    private volatile ScheduledFuture<?> playTask;

    private ExecutorService audioExecutor;
    private AudioFormat audioFormat;
    private AudioTrack audioTrack;

    private final LinkedHashSet<PlaybackListener> listeners = new LinkedHashSet<>();

    public PreviewController(@NonNull Renderer renderer, @Nullable AudioSource audioSource) {
        this.renderer = renderer;
        this.audioSource = audioSource;
        initThreads();
    }

    private void detachRenderer() {
        renderer.detach(eglCore, framebufferPool);
    }

    /**
     * Queued render requests are dropped first, so none runs against the texture after it is
     * returned. The recycle itself runs on the render thread with the context made current.
     */
    private void releaseFrame() {
        renderHandler.cancelToken(1001);
        renderHandler.post(() -> {
            if (eglCore != null) {
                eglCore.makeCurrent(eglSurface);
            }
            framebufferPool.recycleFramebuffer(frameTexture);
            frameTexture = null;
        });
    }

    private void renderFrame(long timeUs, boolean directly) {
        requestRenderToPreview(timeUs, directly, true);
    }

    /**
     * With useUrgent, queued requests that have not started are cancelled, so only the latest time
     * gets drawn; renderFrame always passes true.
     */
    private void requestRenderToPreview(long timeUs, boolean directly, boolean useUrgent) {
        if (useUrgent) {
            renderHandler.cancelToken(1001);
        }
        // 渲染任务转交给 GLHandler 处理
        renderHandler.postWithToken(() -> {
            // Skips silently while the pool setup is still queued, or after releaseFrame or
            // teardown has cleared these fields.
            if (eglCore == null || eglSurface == null || frameTexture == null) return;
            try {
                eglCore.makeCurrent(eglSurface);

                ensureRendererReady();

                renderer.render(eglCore, framebufferPool, frameTexture, timeUs, directly);
            } catch (Throwable t) {
                Log.e("PreviewController", "requestRenderToPreview: ", t);
                // After a failure the surface is made current again, so later posts on this thread
                // find the context in place; an error there is only logged.
                try {
                    eglCore.makeCurrent(eglSurface);
                } catch (Throwable th) {
                    Log.e("PreviewController", "requestRenderToPreview: ", th);
                }
            }
        }, 1001);
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("???");
        }
    }

    private void initThreads() {
        eventExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("TPre Event");
            return thread;
        });

        renderHandler = new RenderThread("TPre Render", null, 0);
        // The EGL core and surface are read on the constructing thread, while the pool and the
        // texture are created only inside the posted task.
        eglCore = renderHandler.getEglCore();
        eglSurface = renderHandler.getEglSurface();
        renderHandler.post(() -> {
            framebufferPool = new Tex2dFramebufferPool();
            // 100 * 1024 * 1024 is 104,857,600. The initial 300 by 300 frame texture stays until
            // updateSize replaces it.
            framebufferPool.setLimit(100 * 1024 * 1024);

            frameTexture = framebufferPool.obtainFramebuffer(1, 300, 300);

            ensureRendererReady();
        });

        audioExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName("TPre Audio");
            return thread;
        });
        audioExecutor.execute(() -> {
            prepareAudioTrack();
        });
    }

    /**
     * Builds the track only when a source exists and reports itself uninitialized. Otherwise
     * audioTrack stays null, and releaseAudioTrack just stops the source.
     */
    private void prepareAudioTrack() {
        if (audioSource != null && !audioSource.isInitialized()) {
            audioFormat = audioSource.getFormat();
            int bufferSize = AudioTrack.getMinBufferSize(audioFormat.getSampleRate(), audioFormat.getChannelConfig(), audioFormat.getEncoding());
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    audioFormat.getSampleRate(),
                    audioFormat.getChannelConfig(),
                    audioFormat.getEncoding(),
                    bufferSize,
                    AudioTrack.MODE_STREAM
            );
        }
    }

    private void ensureRendererReady() {
        if (!renderer.isInitialized()) {
            renderer.attach(eglCore, framebufferPool);
        }
    }

    private void releaseAudioTrack() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        if (audioSource != null) {
            audioSource.stopAudio();
        }
    }

    /**
     * Throws IllegalStateException after release. Pausing first stops playback, and running the
     * update on the event executor orders it after the frame render that pause queued.
     */
    public void seekTo(long timeUs) {
        if (debugLog) Log.e("PreviewController", "seekTo: time->" + timeUs + " ui thread");
        checkNotReleased();

        if (isPlaying()) {
            pause();
        }

        eventExecutor.execute(() -> {
            if (debugLog) Log.e("PreviewController", "seekTo: time->" + timeUs + " event thread");
            currentTime = timeUs;
            renderFrame(currentTime, false);
        });
    }

    public void updateSize(int width, int height) {
        // 更换输出纹理
        renderHandler.cancelToken(1001);
        // Cancelling first keeps a queued render from drawing into the texture that is being
        // recycled.
        renderHandler.post(() -> {
            if (eglCore != null) {
                eglCore.makeCurrent(eglSurface);
            }

            framebufferPool.recycleFramebuffer(frameTexture);
            frameTexture = framebufferPool.obtainFramebuffer(1, width, height);
        });
    }

    /**
     * Pauses, then goes through the event thread to the render thread, so the runnable runs after
     * event work queued earlier and on the GL thread. A null runnable is ignored.
     */
    public void runOnPreviewThread(Runnable runnable) {
        checkNotReleased();

        pause();
        eventExecutor.execute(() -> {
            renderHandler.post(() -> {
                if (runnable != null) {
                    runnable.run();
                }
            });
        });
    }

    public boolean isReady() {
        return renderer != null && renderer.isInitialized();
    }

    public boolean isPlaying() {
        return playTask != null && !playTask.isCancelled() && !playTask.isDone();
    }

    public void pause() {
        checkNotReleased();

        // Returns at once when not playing, so listeners hear onPause only for an actual stop.
        if (!isPlaying()) {
            return;
        }

        if (debugLog) Log.e("PreviewController", "pause:-----------------------------------------------------------------");

        synchronized (lock) {
            if (playTask != null) {
                // cancel(false) lets an iteration already running finish; the lock keeps
                // concurrent pause calls from cancelling and clearing the same task together.
                playTask.cancel(false);
                playTask = null;
            }
        }

        eventExecutor.execute(() -> {
            if (debugLog) Log.e("PreviewController", "pause:------------------------------------------------------------- cb pause");
            for (PlaybackListener listener : listeners) {
                // Each listener's onPause is posted to that listener's own handler, in the order
                // the listeners were added.
                listener.getHandler().post(listener::onPause);
            }
            renderFrame(currentTime, false);
        });
    }

    /**
     * Unlike seekTo, returns quietly after release; otherwise it redraws at the stored time
     * through seekTo.
     */
    public void resume() {
        if (released) {
            return;
        }
        seekTo(currentTime);
    }

    public void release() {
        releaseAsync(null, null);
    }

    /**
     * A second call only posts the completion runnable at once. pause runs before released is set
     * because pause throws once released is true.
     */
    public void releaseAsync(Handler handler, Runnable r) {
        if (released) {
            if (handler != null && r != null) {
                handler.post(r);
            }
            return;
        }
        pause();
        released = true;

        releaseFrame();

        eventExecutor.execute(() -> {
            final CountDownLatch[] latch = {null};
            if (handler != null && r != null) {
                // Two counts: one for the GL teardown on the render thread and one for the audio
                // release. Without a callback there is nothing to wait for.
                latch[0] = new CountDownLatch(1 + 1);
            }
            renderHandler.cancelToken(1001);
            boolean msgSent = renderHandler.post(() -> {
                try {
                    detachRenderer();

                    if (framebufferPool != null) {
                        framebufferPool.trim();
                        framebufferPool = null;
                    }
                } finally {
                    eglCore = null;
                    if (latch[0] != null) {
                        latch[0].countDown();
                    }
                }
            });

            // If the post was refused, the teardown never runs, so its count is released here to
            // keep await from blocking forever.
            if (!msgSent) {
                eglCore = null;
                if (latch[0] != null) {
                    latch[0].countDown();
                }
            }
            renderHandler.quit();
            renderHandler = null;

            if (audioExecutor != null) {
                audioExecutor.execute(() -> {
                    try {
                        releaseAudioTrack();
                    } finally {
                        if (latch[0] != null) {
                            latch[0].countDown();
                        }
                    }
                });
                // shutdown after execute still runs the queued release, since an ExecutorService
                // finishes tasks submitted before shutdown.
                audioExecutor.shutdown();
                audioExecutor = null;
            } else if (latch[0] != null) {
                latch[0].countDown();
            }

            try {
                if (latch[0] != null) {
                    latch[0].await();
                }
                if (handler != null && r != null) {
                    handler.post(r);
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting is rethrown unchecked on the event thread, and the
                // runnable is not posted.
                throw new RuntimeException(e);
            }
        });
        // The event task queued above still runs after shutdown. Later seekTo and pause calls stop
        // at checkNotReleased before reaching the nulled field.
        eventExecutor.shutdown();
        eventExecutor = null;
    }

    /**
     * getFormat supplies the rate, channel config and encoding for the AudioTrack; stopAudio is
     * called during release.
     */
    public interface AudioSource {

        AudioFormat getFormat();

        boolean isInitialized();

        void stopAudio();
    }

    /**
     * Every call comes from the render thread: attach through ensureRendererReady when
     * isInitialized is false, render with the surface current, and detach during release.
     */
    public interface Renderer {
        boolean isInitialized();

        void attach(EglCore eglCore, FramebufferPool framebufferPool);

        void detach(EglCore eglCore, FramebufferPool framebufferPool);

        void render(EglCore eglCore, FramebufferPool framebufferPool, Framebuffer frameTexture, long timeUs, boolean force);
    }

    /**
     * onPause is posted to the handler returned here, so the listener chooses the thread it runs
     * on.
     */
    public interface PlaybackListener {
        @NonNull
        Handler getHandler();

        void onPause();
    }
}
