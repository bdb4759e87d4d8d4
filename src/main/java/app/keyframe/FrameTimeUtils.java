/*
 * Converts a frame number to microseconds using the shared, changeable frameRate; for example,
 * frame 45 at 30 fps gives 1500000.
 */
package app.keyframe;

import java.util.concurrent.TimeUnit;

public class FrameTimeUtils {
    public static final long MICROS_PER_SECOND = TimeUnit.SECONDS.toMicros(1);

    static {
        TimeUnit.MILLISECONDS.toMicros(1500L);
    }

    public static long frameToMicroTime(int frame) {
        return (long) (frame * 1.0f / frameRate * MICROS_PER_SECOND);
    }

    public static int frameRate = 30;
}
