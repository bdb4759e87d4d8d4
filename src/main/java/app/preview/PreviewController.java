/*
 * Plays a time range of a render target into a preview surface, with optional audio, across three
 * single-threaded workers: an event executor that runs the playback tick and orders pause, seek
 * and release work, a RenderThread that owns the EGL context, the frame pool and the render-target
 * calls, and an audio executor that owns the AudioTrack. Each tick turns elapsed wall-clock time
 * into a timeline position, queues a render under token 1001 and posts listener callbacks to each
 * listener's own Handler. Reaching the range end stops the tick, parks on the end time and may
 * schedule another loop.
 */
package app.preview;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import gl.EglCore;
import app.media.engine.render.RenderThread;
import gl.render.Framebuffer2;
import app.media.engine.render.gl.WindowRenderer;
import app.render.pool.FramebufferPool;
import app.render.pool.Tex2dFramebufferPool;
import prilaren.com.pack.utils.ThreadUtil;

import com.prilaren.vavcomposition.audio.AudioFormat;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused"})
public class PreviewController {

    private static final Set<String> blockedDevices;
    static {
        blockedDevices = new HashSet<>();
        blockedDevices.add("SM-G5308W");
        blockedDevices.add("OE106");
    }

    private static boolean debugLog = false;

    private ExecutorService audioExecutor;
    // Volatile because pause, seekTo and release use it from caller threads and releaseAsync nulls
    // it; being single-threaded, it runs ticks and queued pause or seek work strictly one after
    // another.
    private volatile ScheduledExecutorService eventExecutor;

    private RenderThread renderThread;
    private EglCore renderContext;
    // Written by setPreviewSurface and releaseWindowSurface on the caller's thread but read inside
    // render tasks; null makes those tasks skip the window.
    private volatile EGLSurface windowSurface;
    private WindowRenderer windowRenderer;
    private EGLSurface fallbackSurface;
    private FramebufferPool frameCache;

    private long frameIntervalMs = 30L; // 30ms大约33fps

    private AudioTrack audioTrack;
    private AudioFormat audioFormat;

    private int surfaceWidth;
    private int surfaceHeight;

    // Monitor that guards playFuture, loopRemaining and the loop settings, and that each tick
    // briefly enters so it runs only after its own future has been stored.
    private final int[] lock = new int[0];
    private volatile ScheduledFuture<?> playFuture;
    // Wall-clock millisecond at which the first tick finished starting playback; later ticks
    // measure elapsed time from here.
    private long wallClockStart;
    // Absolute timeline position in microseconds last set by a tick or a seek; pause, resume and
    // surface changes re-render this time.
    private volatile long currentTime;
    private volatile boolean released;
    @Nullable
    private final AudioSource audioSource;
    private final RenderTarget renderTarget;
    private final LinkedHashSet<PreviewListener> listeners = new LinkedHashSet<>();

    // remaining loop count
    volatile int loopRemaining;

    private volatile long endTime;
    private volatile long loopDelay;
    private volatile long loopStart;
    private volatile Surface previewSurface;
    // Handler of the thread that last called startPlayback, or the main handler if that thread has
    // no Looper; delayed loop restarts run on it.
    private Handler callbackHandler;

    public PreviewController(@NonNull RenderTarget renderTarget, @Nullable AudioSource audioSource) {
        this.renderTarget = renderTarget;
        this.audioSource = audioSource;
        initThreads();
    }

    // Runs on the audio thread. Builds a streaming track with the minimum buffer size for the
    // source format; skipped with no source, when the source reports itself initialized, or when
    // a track already exists.
    private void initAudioTrack() {
        if (audioTrack == null && audioSource != null && !audioSource.isInitialized()) {
            audioFormat = audioSource.getFormat();
            // int bufferSizeInBytes
            int bufferSize = AudioTrack.getMinBufferSize(audioFormat.getSampleRate(), audioFormat.getChannelConfig(), audioFormat.getEncoding());
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioFormat.getSampleRate(), audioFormat.getChannelConfig(), audioFormat.getEncoding(), bufferSize, AudioTrack.MODE_STREAM);
        }
    }

    // Runs on the caller's thread and expects previewSurface to be non-null; the renderer takes
    // the current surfaceWidth and surfaceHeight.
    private void createWindowSurface() {
        windowSurface = renderContext.createWindowSurface(previewSurface);
        windowRenderer = new WindowRenderer(renderContext, windowSurface, surfaceWidth, surfaceHeight);
    }

    // Must run on the render thread; init is skipped once the target reports itself initialized,
    // so this can precede every render.
    private void ensureInitialized() {
        if (!renderTarget.isInitialized()) {
            renderTarget.init(renderContext, frameCache);
        }
    }

    // Posts an empty task and blocks until the render thread reaches it, so everything posted
    // earlier has run; the tick uses this to avoid queuing frames faster than they are drawn. An
    // interrupt becomes a RuntimeException.
    private void awaitRenderThread() {
        CountDownLatch cdl = new CountDownLatch(1);
        renderThread.post(() -> {
            cdl.countDown();
        });
        long s = System.currentTimeMillis();
        try {
            cdl.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (debugLog) {
            Log.e("PreviewController", "play: debugLatchWait cost:" + (System.currentTimeMillis() - s));
        }
    }

    private void releaseAudio() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        if (audioSource != null) {
            audioSource.release();
        }
    }

    private void destroyRender() {
        renderTarget.destroy(renderContext, frameCache);
    }

    // Guards pause, startPlayback, seekTo and runOnRenderThread; resume and setPreviewSurface
    // instead return quietly once released, and a second releaseAsync only posts its callback.
    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("???");
        }
    }

    // Releases the EGL surface on the caller's thread, then cancels queued token-1001 renders that
    // would target it and queues a switch to the offscreen fallback, so the render thread's
    // context ends up bound to a live surface.
    private void releaseWindowSurface() {
        if (windowSurface != null) {
            renderContext.releaseSurface(windowSurface);
            windowSurface = null;
            windowRenderer = null;

            renderThread.cancelToken(1001);

            // 切换到离屏surface上
            renderThread.post(() -> {
                if (renderContext != null) {
                    renderContext.makeCurrent(fallbackSurface);
                }
            });
        }
    }

    private void requestRender(long timeUs, boolean playing) {
        postRender(timeUs, playing, true);
    }

    // With cancel false, earlier queued renders survive, which is how setPreviewSurface queues
    // several in a row. The task does nothing without a preview surface, window surface and
    // renderer; any failure is logged and the context falls back to the offscreen surface.
    private void postRender(long timeUs, boolean playing, boolean cancel) {
        // 1001: 预览渲染任务的token
        if (cancel) {
            renderThread.cancelToken(1001);
        }
        renderThread.postWithToken(() -> {
            if (previewSurface != null && windowSurface != null && windowRenderer != null) {
                try {
                    renderContext.makeCurrent(windowSurface);
                    ensureInitialized();

                    // Resized on every render because setPreviewSurface can change the size
                    // without replacing the surface, in which case the renderer is not rebuilt.
                    windowRenderer.resize(surfaceWidth, surfaceHeight);
                    renderTarget.renderPreview(renderContext, frameCache, windowRenderer, timeUs, playing);
                } catch (Throwable t) {
                    Log.e("PreviewController", "requestRenderToPreview: ", t);
                    try {
                        renderContext.makeCurrent(fallbackSurface);
                    } catch (Throwable t1) {
                        Log.e("PreviewController", "requestRenderToPreview: ", t1);
                    }
                }
            }
        }, 1001);
    }

    // The EGL core and fallback surface are taken from the render thread before any render task is
    // posted, and the frame pool is created on that thread ahead of the first ensureInitialized.
    private void initThreads() {
        ThreadFactory factory = r -> {
            Thread thread = new Thread(r);
            thread.setName("Pre Event");
            return thread;
        };
        eventExecutor = Executors.newSingleThreadScheduledExecutor(factory);

        renderThread = new RenderThread("Pre Render", null, 0);
        renderContext = renderThread.getEglCore();
        fallbackSurface = renderThread.getEglSurface();
        renderThread.post(() -> {
            frameCache = new Tex2dFramebufferPool();
            frameCache.setLimit(100 * 1024 * 1024);// 100M
            ensureInitialized();
        });
        ThreadFactory audioThreadFactory = r -> {
            Thread thread = new Thread(r);
            thread.setName("Pre Audio");
            return thread;
        };
        audioExecutor = Executors.newSingleThreadExecutor(audioThreadFactory);
        // Queued first on the audio thread, so the track exists before any playback audio task on
        // that same thread runs.
        audioExecutor.execute(this::initAudioTrack);
    }

    public void pause() {
        checkNotReleased();

        if (isPlaying()) {
            if (debugLog) {
                Log.e("PreviewController", "pause:-----------------------------------------------------------------");
            }
            synchronized (lock) {
                if (playFuture != null) {
                    // cancel(false) lets a tick already running finish; that tick checks its own
                    // future before notifying progress or handling the end.
                    playFuture.cancel(false);
                    playFuture = null;
                }
            }

            // delay execute to work in playback thread
            eventExecutor.execute(() -> {
                if (debugLog) {
                    Log.e("PreviewController", "pause:------------------------------------------------------------- cb pause");
                }
                for (PreviewListener current : listenerSnapshot()) {
                    Handler handler = current.getHandler();
                    handler.post(current::onPlaybackPaused);
                }

                // Queued on the single event thread behind any tick in progress, so this
                // non-playing render of currentTime replaces the last playing frame.
                requestRender(currentTime, false);
            });
        }
    }

    public void play(long startTimeUs, long endTimeUs) {
        startPlayback(startTimeUs, endTimeUs, 0, 0, startTimeUs, false);
    }

     /**
     * @param startTimeUs 用户区间开始时间
     * @param endTimeUs   用户区间结束时间
     * @param loopCount     0.单次播放
     * @param loopStartUs 循环时，中间各次的开始播放持续时间（第0次播放，还是有用户指定）
     * @param loopDelayMs 循环间隔，ms
     * @param useCamera   为true时不播放音频
     */
    public void startPlayback(long startTimeUs, long endTimeUs, int loopCount, long loopDelayMs, long loopStartUs, final boolean useCamera) {
        // With loopCount n the range plays max(n, 1) times: for 2, the first end drops
        // loopRemaining to 1 and restarts, the second drops it to 0 and stops; 0 drops to -1. The
        // first pass starts at startTimeUs, later ones at loopStartUs.
        checkNotReleased();
        if (loopCount < 0) {
            throw new IllegalArgumentException("loopCount->" + loopCount);
        }
        if (debugLog) {
            Log.e("PreviewController", "play:================================================================== startS->" + startTimeUs + " endS->" + endTimeUs);
        }

        if (isPlaying()) {
            pause();
        }

        if (Looper.myLooper() != null) {
            callbackHandler = new Handler(Looper.myLooper());
        } else {
            callbackHandler = ThreadUtil.getMainHandler();
        }

        // Range length on the timeline; a zero or negative length clears the loop count, so the
        // single pass never restarts.
        long endTimelineUs = endTimeUs - startTimeUs;
        boolean[] first = {true};

        // Held across scheduling and storing the future in f[0]; the tick enters the same lock
        // before touching f[0], so it never reads it unset.
        synchronized (lock) {
            loopRemaining = endTimelineUs <= 0 ? 0 : loopCount;

            this.endTime = endTimeUs;
            this.loopDelay = loopDelayMs;
            this.loopStart = loopStartUs;

            final ScheduledFuture<?>[] f = new ScheduledFuture[]{null};

            // Initial delay 0, then every frameIntervalMs; the single event thread means ticks
            // never overlap, and a slow tick only delays the next one.
            ScheduledFuture<?> future = eventExecutor.scheduleAtFixedRate(() -> {
                if (debugLog) {
                    Log.e("PreviewController", "play: scheduled");
                }

                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    Log.e("PreviewController", "play: ", e);
                }
                synchronized (lock) {
                    // Waits until the scheduling call has stored this run's future in f[0].
                }
                if (f[0].isCancelled()) {
                    Log.e("PreviewController", "play: canceled");
                    return;
                }

                long now = System.currentTimeMillis();

                // Example: start 2,000,000 and end 5,000,000 give a 3,000,000 range; 1,250 ms
                // after wallClockStart the target is 1,250,000 and currentTime 3,250,000; at 3,010
                // ms the target 3,010,000 exceeds the range, so end is set and currentTime clamps
                // to 5,000,000.
                long targetTimelineUs = first[0] ? 0 : (now - wallClockStart) * 1000L;
                boolean end = targetTimelineUs > endTimelineUs;

                currentTime = (end ? endTimelineUs : targetTimelineUs) + startTimeUs;
                if (debugLog) {
                    Log.e("PreviewController", "play: curTargetGlbTimeS->" + currentTime);
                }

                if (first[0]) {
                    // First tick only: renderFrame at startTimeUs is drawn on the window surface
                    // ahead of the regular preview render; without a window surface it is skipped.
                    renderThread.post(() -> {
                        if (previewSurface == null || windowSurface == null || windowRenderer == null) {
                            return;
                        }

                        try {
                            renderContext.makeCurrent(windowSurface);
                            ensureInitialized();

                            renderTarget.renderFrame(startTimeUs);
                        } catch (Exception e) {
                            Log.e("PreviewController", "play: ", e);
                            try {
                                renderContext.makeCurrent(fallbackSurface);
                            } catch (Throwable t1) {
                                Log.e("PreviewController", "play: ", t1);
                            }
                        }
                    });
                }
                awaitRenderThread();

                requestRender(currentTime, true);
                // On the first tick only, also waits for that preview render, so the first frame
                // is drawn before audio starts and onPlayStart is posted.
                if (first[0]) awaitRenderThread();

                long notifyCurFrameTimeUs = currentTime;
                if (debugLog) {
                    Log.e("PreviewController", "play: notifyCurFrameTime->" + notifyCurFrameTimeUs);
                }

                if (first[0]) {
                    if (!useCamera && audioSource != null) {
                        // This loop occupies the audio thread until the tick's future is cancelled
                        // by pause or by reaching the end, pulling buffers from the source and
                        // writing them to the streaming track, whose write blocks and so paces the
                        // loop.
                        audioExecutor.execute(() -> {
                            if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                                Log.e("PreviewController", "play: audio track init failed");
                                return;
                            }
                            audioTrack.play();
                            int totalReadFrames = 0;

                            long totalTargetUs = 0;
                            audioSource.startAt(startTimeUs + totalTargetUs);
                            while (!f[0].isCancelled()) {
                                byte[][] bufArr = new byte[1][1];
                                initAudioTrack();
                                audioSource.fillBuffer(audioFormat, bufArr, startTimeUs + totalTargetUs);
                                // The source hands back data through bufArr[0]; null or empty
                                // means nothing to play yet, and the loop asks again for the same
                                // time.
                                if (bufArr[0] == null || bufArr[0].length == 0) {
                                    continue;
                                }
                                int readLen = bufArr[0].length / audioFormat.getBytesPerFrame();
                                totalReadFrames += readLen;
                                audioTrack.write(bufArr[0], 0, bufArr[0].length);
                                // Time advances by frames written, not by wall clock. Example: at
                                // 44,100 Hz and 4 bytes per frame, a 4,096-byte chunk is 1,024
                                // frames; after 44,100 frames totalTargetUs is 1,000,000, so the
                                // next fill asks for startTimeUs plus one second.
                                totalTargetUs = (long) (totalReadFrames * 1.0 / audioFormat.getSampleRate() * 1000_000L);
                            }
                            // Stopped and flushed once cancelled, so a later run starts from an
                            // empty track.
                            audioTrack.stop();
                            audioTrack.flush();

                        });
                    }
                    // first notify here
                    for (PreviewListener listener : listenerSnapshot()) {
                        Handler handler = listener.getHandler();
                        handler.post(listener::onPlayStart);
                    }

                    // Set only after the first frame is drawn and audio is queued, so elapsed time
                    // counts from when playback is actually under way.
                    wallClockStart = System.currentTimeMillis();
                }

                if (!f[0].isCancelled()) {
                    for (PreviewListener listener : listenerSnapshot()) {
                        Handler handler = listener.getHandler();
                        handler.post(() -> listener.onProgress(notifyCurFrameTimeUs));
                    }
                } else {
                    Log.e("PreviewController", "play: not notify progressChanged if paused");
                }

                if (end) {
                    if (!f[0].isCancelled()) {
                        // Cancelling its own future ends the fixed-rate schedule and makes
                        // isPlaying false, so seekTo below skips pause and just parks the preview
                        // on the end time.
                        f[0].cancel(false);
                        seekTo(currentTime);

                        synchronized (lock) {
                            --loopRemaining;

                            // Each listener gets a FrameTickTask every time a pass reaches its
                            // end, whether or not another loop follows.
                            for (PreviewListener current : listenerSnapshot()) {
                                Handler handler = current.getHandler();
                                handler.post(new FrameTickTask(this, current));
                            }

                            if (endTimeUs > startTimeUs && loopRemaining >= 1) {
                                // The restart runs on callbackHandler after loopDelay ms and
                                // re-checks loopRemaining and released under the lock, because
                                // release can happen during the delay.
                                callbackHandler.postDelayed(() -> {
                                    synchronized (lock) {
                                        if (loopRemaining >= 1 && !released) {
                                            startPlayback(loopStart, endTime, loopRemaining, loopDelay, loopStart, useCamera);
                                        }
                                    }
                                }, loopDelay);
                            }
                        }
                    }
                }

                first[0] = false;
            }, 0, frameIntervalMs, TimeUnit.MILLISECONDS);
            f[0] = future;

            playFuture = future;
        }
    }

    // Only re-renders the frame at currentTime through seekTo; no new tick is scheduled, so
    // playback stays stopped.
    public void resume() {
        if (released) return;

        // going to resume
        seekTo(currentTime);
    }

    public void release() {
        releaseAsync(null, null);
    }

    // A second call only posts the runnable. Otherwise it pauses, marks the controller released
    // and drops the window surface at once, then queues the rest on the event thread:
    // render-target teardown and pool trim on the render thread, render-thread quit, audio release
    // on the audio thread, and finally the runnable once both teardowns have counted down.
    public void releaseAsync(Handler handler, Runnable runnable) {
        if (released) {
            if (handler != null && runnable != null) {
                handler.post(runnable);
            }
            return;
        }

        pause();
        released = true;

        releaseWindowSurface();
        eventExecutor.execute(() -> {
            // Counts the render and audio teardowns; built only when there is a callback to post,
            // so without one nothing waits.
            CountDownLatch cdl = handler != null && runnable != null ? new CountDownLatch(2) : null;
            renderThread.cancelToken(1001);
            // When post returns false, the count is dropped here in place of the task's finally
            // block, so the await below still reaches zero.
            if (!renderThread.post(() -> {
                try {
                    destroyRender();

                    if (frameCache != null) {
                        frameCache.trim();
                        frameCache = null;
                    }
                } finally {
                    if (cdl != null) {
                        cdl.countDown();
                    }
                }
            })) {
                if (cdl != null) {
                    cdl.countDown();
                }
            }

            renderThread.quit();
            renderThread = null;
            renderContext = null;

            if (audioExecutor != null) {
                audioExecutor.execute(() -> {
                    try {
                        releaseAudio();
                    } finally {
                        if (cdl != null) {
                            cdl.countDown();
                        }
                    }
                });
                audioExecutor.shutdown();
                audioExecutor = null;
            } else {
                if (cdl != null) {
                    cdl.countDown();
                }
            }

            try {
                if (cdl != null) {
                    cdl.await();
                }
                if (handler != null && runnable != null) {
                    handler.post(runnable);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        // shutdown refuses only new work, so the teardown task queued just above still runs.
        eventExecutor.shutdown();
        eventExecutor = null;
    }

    public void removeListener(PreviewListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    // Copies under the lock so callbacks are dispatched without holding it, and listeners can be
    // added or removed meanwhile.
    private PreviewListener[] listenerSnapshot() {
        synchronized (listeners) {
            return listeners.toArray(new PreviewListener[0]);
        }
    }

    // A running play is paused on the calling thread; the position change and non-playing render
    // happen later on the event thread, behind any queued pause work.
    public void seekTo(long timeUs) {
        if (debugLog) {
            Log.e("PreviewController", "seekTo: time->" + timeUs + " ui thread");
        }
        checkNotReleased();
        if (isPlaying()) {
            pause();
        }

        eventExecutor.execute(() -> {
            if (debugLog) {
                Log.e("PreviewController", "seekTo: time->" + timeUs + " event thread");
            }
            currentTime = timeUs;
            requestRender(currentTime, false);
        });

    }

    /**
     * must on ui thread
     */
    @UiThread
    public void setPreviewSurface(Surface surface, int width, int height) {
        if (released) {
            return;
        }

        pause();

        try {
            surfaceWidth = width;
            surfaceHeight = height;
            // The EGL window surface is rebuilt only when the Surface object changes; a new size
            // on the same surface just updates the fields for the next render's resize, and null
            // only tears down the old one.
            if (previewSurface != surface) {
                releaseWindowSurface();
                previewSurface = surface;
                if (previewSurface != null) {
                    createWindowSurface();
                }
            }

            // cancel is false, so none of these removes the others and all three stay queued
            // behind earlier render tasks.
            postRender(currentTime, false, false);
            postRender(currentTime, false, false);
            postRender(currentTime, false, false);
        } catch (Exception e) {
            Log.e("PreviewController", "setPreviewSurface: ", e);
        }
    }

    public void addListener(PreviewListener l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void runOnRenderThread(Runnable r) {
        checkNotReleased();
        // Pauses first, then hops through the event thread so r runs on the render thread after
        // any pause or seek work already queued; a null r is ignored.
        pause();

        eventExecutor.execute(() -> renderThread.post(() -> {
            if (r != null) {
                r.run();
            }
        }));
    }

    public boolean isRenderTargetInitialized() {
        return renderTarget != null && renderTarget.isInitialized();
    }

    public boolean isPlaying() {
        return playFuture != null && !playFuture.isCancelled() && !playFuture.isDone();
    }

    // isInitialized returning true stops the controller from creating its own AudioTrack;
    // fillBuffer gets a one-slot array and the controller reads the bytes back from slot 0.
    public interface AudioSource {
        boolean isInitialized();
        AudioFormat getFormat();
        void startAt(long timeUs);
        void fillBuffer(AudioFormat format, byte[][] buffers, long time);
        void release();
    }

    // Every callback is posted to the Handler returned here rather than called directly.
    public interface PreviewListener {
        @NonNull
        Handler getHandler();

        void onPlayStart();

        void onTick();

        void onProgress(long timeUs);

        void onPlaybackPaused();
    }

    // init, renderPreview, renderFrame and destroy are called on the render thread; isInitialized
    // may also be called from any thread through isRenderTargetInitialized.
    public interface RenderTarget {
        boolean isInitialized();
        void init(EglCore renderContext, FramebufferPool frameCache);
        void renderPreview(EglCore renderContext, FramebufferPool frameCache, Framebuffer2 windowRenderer, long timeUs, boolean playing);
        void renderFrame(long timeUs);
        void destroy(EglCore renderContext, FramebufferPool frameCache);
    }

}
