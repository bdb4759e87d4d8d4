/*
 * Decodes a video file into an OES texture, one frame per requested time. The constructor builds
 * the chain in order: the texture; a notify thread holding an offscreen EGL context, where the
 * SurfaceTexture is created; a Surface over that SurfaceTexture; and a player thread that creates
 * the VideoPlayer and seeks to time 0. seekTo posts the newest seek to the player thread, and the
 * player's progress callback records the position and wakes renderFrame once it matches the
 * target. renderFrame then copies the SurfaceTexture transform. release tears down in reverse.
 */
package app.render.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.player.VideoPlayer;
import app.util.AspectUtil;
import gl.EglCore;
import gl.render.GlBuffer;
import gl.render.GlObject;

import com.prilaren.vavcomposition.utils.entity.Size2;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class VideoFrameRenderer {

    /**
     * Source of each instance's id, which appears in its log tag.
     */
    private static int instanceCount = 0;

    private final int id;
    private String tag;
    private final MediaMetadata metadata;

    protected SurfaceTexture surfaceTexture;
    protected final gl.render.OesTexture texture;
    private VideoPlayer player;

    private HandlerThread playerThread, notifyThread;
    private Handler playerHandler, notifyHandler;

    private int rotation;

    /**
     * Set once by release; the public getters, seekTo and renderFrame throw after it.
     */
    private volatile boolean released;
    private volatile boolean initFailed;

    private long seekTarget;
    /**
     * Starts far below any real position, so renderFrame cannot see a match before the first
     * progress callback.
     */
    private volatile long lastDuration = -10000000000L;
    private volatile long lastPosition = -10000000000L;
    /**
     * Empty array used only as the monitor shared by the progress callback and renderFrame.
     */
    private final int[] frameLock = new int[0];

    private final EGLSurface eglSurface;
    private final EglCore eglCore;
    protected Surface surface;

    private final GlBuffer surfaceTransform = new GlBuffer();

    private final List<Exception> initErrors = new ArrayList<>();

    public VideoFrameRenderer(MediaMetadata metadata, int rotation) throws Exception {
        id = instanceCount++;
        this.tag = "VPGLRenderer" + id;
        this.metadata = metadata;
        this.tag = "VPGLRenderer" + id + " " + metadata.fixedW() + "x" + metadata.fixedH();
        this.rotation = rotation;
        this.texture = new gl.render.OesTexture();
        if (!this.texture.init(null)) {
            throw new RuntimeException("init texture oes failed.");
        }

        notifyThread = new HandlerThread("FrameNotifyHandler");
        notifyThread.start();
        Looper notifyLooper = notifyThread.getLooper();

        notifyHandler = new Handler(notifyLooper);
        // The constructor blocks until the notify thread has created the SurfaceTexture, because
        // the Surface below needs it.
        CountDownLatch waitPrepare = new CountDownLatch(1);
        eglCore = EglCore.create();
        // A 2×2 offscreen surface is enough to make the context current on the notify thread;
        // nothing is drawn to it.
        eglSurface = eglCore.createOffscreenSurface(2, 2);
        notifyHandler.post(() -> {
            try {
                eglCore.makeCurrent(eglSurface);
                surfaceTexture = new SurfaceTexture(texture.id());
                Size2 rotateSize = AspectUtil.fitSize(rotation, metadata.fixedA());
                surfaceTexture.setDefaultBufferSize(rotateSize.width, rotateSize.height);
            } catch (Exception e) {
                initErrors.add(e);
                Log.e(tag, "doInit: ", e);
            } finally {
                waitPrepare.countDown();
            }
        });
        try {
            waitPrepare.await();
        } catch (InterruptedException e) {
            Log.e(tag, "doInit: ", e);
        }
        // Tears down the notify thread and EGL state, then rethrows the last recorded error.
        if (!initErrors.isEmpty()) {
            releaseNotifyThread();
            throw new RuntimeException(initErrors.get(initErrors.size() - 1));
        }

        surface = new Surface(surfaceTexture);

        playerThread = new HandlerThread("VPlayer De");
        playerThread.start();
        // Messages sent with sendMessage must carry a Runnable in obj, which this runs; Runnables
        // given to post bypass handleMessage.
        playerHandler = new Handler(playerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                ((Runnable) msg.obj).run();
            }
        };

        playerHandler.post(() -> {
            player = new VideoPlayer(1);
            player.setSurface(surface);
            player.setDataSource(metadata.filePath);
            // Records each progress report and wakes renderFrame only when the position equals the
            // current seek target.
            player.setProgressListener((position, duration) -> {
                lastPosition = position;
                lastDuration = duration;
                synchronized (frameLock) {
                    if (AspectUtil.FloatUtils.isEqual(lastPosition, seekTarget)) {
                        frameLock.notifyAll();
                    }
                }
            });

            // Latches every new frame into the OES texture as it arrives, then calls start on the
            // player if it still exists.
            surfaceTexture.setOnFrameAvailableListener(source -> {
                try {
                    source.updateTexImage();
                } catch (Exception e) {
                    Log.e(tag, "VPlayerAsyncGLRenderer: ", e);
                }
                VideoPlayer p = player;
                if (p != null) {
                    p.start();
                }
            });
            // initFailed makes renderFrame and later seeks return without touching the player.
            if (!player.isPlaying()) {
                initFailed = true;
            }
        });
        {
            // 执行一次0时刻的画面
            seekTarget = 0;
            // The initial seek uses the SEEK_TIMEOUT tag, so a later seekTo or release removes it
            // if it has not run yet.
            Message message = playerHandler.obtainMessage(SEEK_TIMEOUT);
            message.obj = (Runnable) () -> {
                if (!released) {
                    player.seekTo(seekTarget, true);
                }
            };
            playerHandler.sendMessage(message);
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("abandoned.");
        }
    }

    public GlObject getTextureSource() {
        checkNotReleased();
        return texture;
    }

    public int getRotation() {
        return rotation;
    }

    public GlBuffer getSurfaceTransform() {
        checkNotReleased();
        return surfaceTransform;
    }

    /**
     * Calling release more than once does nothing after the first call. Dropping pending seeks
     * first keeps them from reaching a released player.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        playerHandler.removeMessages(SEEK_TIMEOUT);
        // 先把player释放了
        CountDownLatch wait = new CountDownLatch(1);
        // The player is released on its own thread, and release blocks until that finishes before
        // quitting the thread.
        playerHandler.post(() -> {
            VideoPlayer vp = player;
            if (vp != null) {
                vp.release();
                player = null;
            }
            wait.countDown();
        });
        try {
            wait.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (playerThread != null) {
            playerThread.quitSafely();
            playerThread = null;
        }
        if (surface != null) {
            // The Surface is released before the SurfaceTexture it wraps, which
            // releaseNotifyThread frees.
            surface.release();
            surface = null;
        }

        releaseNotifyThread();
    }

    /**
     * Releases the SurfaceTexture and the EGL context on the notify thread, ends that thread and
     * destroys the texture. Also used when the constructor fails, before the SurfaceTexture exists.
     */
    private void releaseNotifyThread() {
        if (notifyThread != null) {
            CountDownLatch latch = new CountDownLatch(1);
            notifyHandler.post(() -> {
                try {
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }
                    if (eglCore != null) {
                        eglCore.makeNothingCurrent();
                        eglCore.releaseSurface(eglSurface);
                        eglCore.release();
                    }
                } finally {
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                Log.e(tag, "doRelease: ", e);
            }
            notifyThread.quitSafely();
            notifyThread = null;
        }
        texture.destroy();
    }

    /**
     * Message what that identifies pending seek messages, so only those are removed.
     */
    private static final int SEEK_TIMEOUT = 1000;

    /**
     * Always returns true. Removing pending seeks first means only the newest request reaches the
     * player. The seek runs on the player thread, so a caller wanting that frame calls renderFrame
     * afterwards.
     */
    public boolean seekTo(long timeUs, boolean canAsync) {
        checkNotReleased();
        try {
            player.getPosition();
        } catch (NullPointerException e) {
            Log.i(tag, "seekTo: ", e);
        }
        seekTarget = timeUs;
        playerHandler.removeMessages(SEEK_TIMEOUT);
        Message message = playerHandler.obtainMessage(SEEK_TIMEOUT);
        message.obj = (Runnable) () -> {
            if (initFailed) return;
            if (!released) {
                player.seekTo(timeUs, canAsync);
            }
        };
        boolean r = playerHandler.sendMessage(message);
        if (!r) {
            Log.e("seekToRRRRR", "r:" + r);
        }
        return true;
    }

    public void setRotation(int rotation) {
        checkNotReleased();
        if (this.rotation == rotation) {
            return;
        }
        this.rotation = rotation;
        notifyHandler.post(() -> {
            // Reads the field when the task runs, so the last of several quick changes wins.
            Size2 rotateSize = AspectUtil.fitSize(VideoFrameRenderer.this.rotation, metadata.fixedA());
            surfaceTexture.setDefaultBufferSize(rotateSize.width, rotateSize.height);
        });
    }

    /**
     * Waits on frameLock for the reported position to reach seekTarget: up to 50 waits of 100 ms,
     * about 5 s, with a log every 15th wait. Afterwards it copies the SurfaceTexture transform
     * whether or not the position matched.
     */
    public void renderFrame() {
        checkNotReleased();
        if (initFailed) return;
        long s = System.currentTimeMillis();
        synchronized (frameLock) {
            int count = 0;
            while (!AspectUtil.FloatUtils.isEqual(seekTarget, lastPosition)) {
                if (count++ >= 50) break;
                try {
                    frameLock.wait(100);
                    if (count % 15 == 0 && !AspectUtil.FloatUtils.isEqual(seekTarget, lastPosition)) {
                        Log.e(tag, "waitUpdateSurfaceTexture: seek回调没有触发？？？？？？ " + seekTarget + " " + lastPosition + " " + lastDuration);
                    }
                } catch (InterruptedException e) {
                    Log.e(tag, "onRender: ", e);
                }
            }
        }
        long e = System.currentTimeMillis();
        surfaceTransform.setFromSurfaceTexture(surfaceTexture);
    }
}
