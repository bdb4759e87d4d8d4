/*
 * One static timestamp is shared by all callers; only a true result restarts the interval.
 */
package prilaren.com.pack.utils;

public class ThrottleUtil {
    private static long lastTime = 0;

    public static boolean isIntervalElapsed(long interval) {
        boolean elapsed = System.currentTimeMillis() - lastTime > interval;
        if (elapsed) {
            lastTime = System.currentTimeMillis();
        }

        return elapsed;
    }
}
