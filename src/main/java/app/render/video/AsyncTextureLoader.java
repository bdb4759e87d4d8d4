/*
 * Decodes a bitmap at a requested level on a handler thread, uploads it into one shared texture,
 * and wakes render-side waiters through a lock condition. The handler is either a caller-supplied
 * TaskHandler or a private HandlerThread with an offscreen EGL context that shares the creating
 * thread's context. A renderer calls acquireTexture, which may request a decode and wait until
 * decodedLevel matches targetLevel, draws while the lock is held, then calls unlock. release marks
 * the loader abandoned and queues GL teardown on the handler thread.
 */
package app.render.video;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import gl.EglCore;
import gl.render.BitmapTexture;
import gl.render.Texture;
import app.render.task.TaskHandler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AsyncTextureLoader {
    private HandlerThread thread;

    private EglCore glContext;
    private EGLSurface surface;

    /**
     * The lock guards the texture; a render caller holds it between acquireTexture and unlock, so
     * an upload can't overlap a draw.
     */
    private final Condition decodedSignal;
    private final ReentrantLock lock;
    /**
     * Volatile because the render and handler threads both read these flags.
     */
    private volatile boolean abandoned;
    private final BitmapTexture texture = new BitmapTexture();
    private final TaskHandler handler;

    private final int requestCode;

    private volatile boolean decoded;

    private static boolean debug = false;

    /**
     * The texture counts as up to date only when decoded is true and decodedLevel equals
     * targetLevel.
     */
    private int targetLevel;
    private int decodedLevel;

    public AsyncTextureLoader(TaskHandler handler) {
        lock = new ReentrantLock();
        decodedSignal = lock.newCondition();

        if (handler != null) {
            this.handler = handler;
            // A per-loader request code lets removeMessages drop only this loader's decodes on a
            // shared handler.
            requestCode = handler.nextRequestCode();
        } else {
            // own decode thread with an offscreen context sharing the current one
            thread = new HandlerThread("Self ImageTexAsyncGLRenderer");
            thread.start();
            this.handler = new TaskHandler(thread.getLooper());

            // The constructor must run on a thread with a current EGL context, which the new
            // context shares so that uploads are visible to the render thread.
            EGLContext glContext = EGL14.eglGetCurrentContext();
            this.glContext = new EglCore(glContext, 0);
            surface = this.glContext.createOffscreenSurface(2, 2);
            // Posted before any decode message can be queued, so the handler thread has the
            // offscreen surface current first.
            this.handler.post(() -> this.glContext.makeCurrent(surface));

            // A fixed code is enough because only this loader uses the private handler.
            requestCode = 1000;
        }
    }

    private void checkNotAbandoned() {
        if (abandoned) {
            throw new IllegalStateException("abandoned.");
        }
    }

    private void decode() {
        long s1 = System.currentTimeMillis();
        long s = System.currentTimeMillis();

        // Snapshotted, so the whole pass and the recorded decodedLevel use one value even if
        // setTargetLevel changes it meanwhile.
        int targetArea = this.targetLevel;
        // Already decoded at this level, so the pass only wakes the waiters.
        if (decoded && decodedLevel == targetArea) {
            lock.lock();
            try {
                decodedSignal.signalAll();
            } finally {
                lock.unlock();
            }
            return;
        }

        Bitmap bm = decodeBitmap(targetArea);
        // A failed decode records nothing and signals nobody, so waiters keep waiting until their
        // timeout.
        if (bm == null) {
            return;
        }
        if (debug)
            Log.e("ImageTexAsyncGLRenderer", "doDecode: bmDecode cost: " + (
                    System.currentTimeMillis() - s));

        lock.lock();
        try {
            // A size change discards the old texture before the upload.
            if (!texture.isInitialized()
                    || texture.getWidth() != bm.getWidth()
                    || texture.getHeight() != bm.getHeight()) {
                if (texture.isInitialized()) {
                    texture.destroy();
                }
            }

            if (!texture.isSizeCompatible(bm.getWidth(), bm.getHeight(), null)) {
                return;
            }

            texture.uploadBitmap(bm);

            // glFinish completes the upload before waiters are woken, because they draw from
            // another thread through a shared context.
            GLES20.glFinish();

            // The pixels are in GL now, so the bitmap can be recycled unless a subclass keeps it.
            if (shouldRecycle()) {
                bm.recycle();
            }

            if (debug) {
                Log.e("ImageTexAsyncGLRenderer", "doDecode: targetDeArea->" + targetArea + " bmSize->(" + texture.getWidth() + "," + texture.getHeight() + ")");
                Log.e("ImageTexAsyncGLRenderer", "doDecode: cost: " + (System.currentTimeMillis() - s1));
            }

            decoded = true;
            decodedSignal.signalAll();
        } finally {
            // Recorded in finally, so the level is also stored on the size-incompatible return.
            decodedLevel = targetArea;
            lock.unlock();
        }
    }

    protected boolean shouldRecycle() {
        return true;
    }

    private void requestDecode() {
        if (debug)
            Log.e("ImageTexAsyncGLRenderer", "reqDecode: ");
        // Removing queued requests first merges bursts of level changes into one decode, and that
        // decode reads the newest targetLevel when it runs.
        handler.removeMessages(requestCode);
        Message msg = handler.obtainMessage(requestCode);
        msg.obj = (Runnable) this::decode;
        handler.sendMessage(msg);
    }

    private boolean waitTargetDecoded(long timeout) {
        checkNotAbandoned();

        long s = System.currentTimeMillis();
        lock.lock();
        try {
            if (!decoded || targetLevel != decodedLevel) {
                requestDecode();

                try {
                    long ns = System.currentTimeMillis();
                    while (!decoded || targetLevel != decodedLevel) {
                        // await releases the lock so the decode thread can take it; with 100 ms
                        // slices a timeout is noticed up to about 100 ms late, so 30000 ms means
                        // roughly 300 slices.
                        decodedSignal.await(100, TimeUnit.MILLISECONDS);

                        if (System.currentTimeMillis() - ns > timeout) {
                            return false;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt is rethrown as an unchecked exception, and the finally still
                    // releases the lock.
                    throw new RuntimeException(e);
                }
            }
        } finally {
            lock.unlock();
        }

        if (debug)
            Log.e("ImageTexAsyncGLRenderer", "waitTargetAreaTexUpdate: cost: " + (System.currentTimeMillis() - s));
        return true;
    }

    public int getTargetLevel() {
        return targetLevel;
    }

    protected abstract Bitmap decodeBitmap(int targetLevel);

    // The lock stays held on success until unlock() is called.
    public Texture acquireTexture(boolean strictWait, long timeout) {
        checkNotAbandoned();

        // Without strictWait, an already decoded texture is returned even if its level lags behind
        // targetLevel while a pending decode catches up.
        if (!decoded || strictWait) {
            if (!waitTargetDecoded(timeout)) {
                return null;
            }
        }

        // Taken after the wait released it; ReentrantLock requires the matching unlock() on this
        // same thread.
        lock.lock();
        return texture;
    }

    public void release() {
        if (abandoned) {
            return;
        }
        abandoned = true;
        handler.removeMessages(requestCode);

        GLES20.glFinish();
        // Texture and context teardown run on the handler thread, which owns the offscreen
        // context.
        handler.post(() -> {
            texture.destroy();
            if (glContext != null) {
                glContext.makeNothingCurrent();
                glContext.releaseSurface(surface);
                glContext.release();
            }
        });

        if (thread != null) {
            // quitSafely lets messages already queued, including the teardown above, run before
            // the looper stops.
            thread.quitSafely();
        }
    }

    public void setTargetLevel(int targetLevel) {
        checkNotAbandoned();

        // An unchanged level requests no decode.
        if (this.targetLevel == targetLevel) {
            return;
        }
        this.targetLevel = targetLevel;
        requestDecode();
    }

    public void unlock() {
        checkNotAbandoned();
        lock.unlock();
    }
}
