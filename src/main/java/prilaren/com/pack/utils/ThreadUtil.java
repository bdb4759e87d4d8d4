/*
 * Sends work to a shared five-thread scheduled pool, or to a Handler on the main looper, with
 * optional millisecond delays.
 */
package prilaren.com.pack.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    private static Handler mainHandler;
    /**
     * Created at class load and not shut down anywhere here, so its threads serve every caller.
     */
    private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(5);

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runInBackgroundDelayed(Runnable runnable, long delayMs) {
        executor.schedule(runnable, delayMs, TimeUnit.MILLISECONDS);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Even with zero delay the runnable is posted, so it runs later, not inline, when called
        // from the main thread.
        runOnMainThreadDelayed(runnable, 0);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMs) {
        // Created on first use and bound to the main looper whichever thread asks.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, delayMs);
    }

    /**
     * The handler bound to the main looper, for code that wants a Handler to post to.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
