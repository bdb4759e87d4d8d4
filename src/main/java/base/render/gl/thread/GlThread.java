package base.render.gl.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A looper thread for GL work. It owns no EGL context; the first task posted makes one current.
 */
public class GlThread extends HandlerThread {
    private Handler handler;

    public GlThread(String name) {
        super(name);
    }

    /**
     * Queues r on this thread; call after start. False once the thread has quit.
     */
    public synchronized boolean post(Runnable r) {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler.post(r);
    }
}
