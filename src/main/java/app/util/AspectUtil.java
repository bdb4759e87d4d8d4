package app.util;

import com.prilaren.vavcomposition.utils.entity.Size2;
import com.prilaren.vavcomposition.utils.entity.SizeF2;

/**
 * Sizes from an area and an aspect ratio (width over height), interpolation, and the tolerant
 * float comparisons in {@link FloatUtils}.
 */
public class AspectUtil {

    /**
     * The size whose area is {@code area} and whose width over height is {@code aspect}, rounded
     * to whole pixels. Example: area 2,000,000 with aspect 2 gives 2000 x 1000.
     */
    public static Size2 fitSize(int area, double aspect) {
        int[] size = new int[2];
        fitSize(size, area, aspect);
        return new Size2(size[0], size[1]);
    }

    public static SizeF2 fitSize(float area, double aspect) {
        float[] size = new float[2];
        fitSize(size, area, aspect);
        return new SizeF2(size[0], size[1]);
    }

    public static void fitSize(SizeF2 out, int area, double aspect) {
        float[] size = new float[2];
        fitSize(size, area, aspect);
        out.setWidth(size[0]);
        out.setHeight(size[1]);
    }

    /**
     * Writes {width, height} into out.
     */
    public static void fitSize(float[] out, float area, double aspect) {
        out[0] = (float) Math.sqrt(area * aspect);
        out[1] = (float) Math.sqrt(area / aspect);
    }

    public static void fitSize(int[] out, int area, double aspect) {
        out[0] = (int) Math.round(Math.sqrt(area * aspect));
        out[1] = (int) Math.round(Math.sqrt(area / aspect));
    }

    /**
     * The value at fraction t between a and b.
     */
    public static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }

    /**
     * The fraction at which value lies between a and b; the inverse of {@link #lerp}.
     */
    public static double inverseLerp(double value, double a, double b) {
        return (value - a) / (b - a);
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float min(float... values) {
        float min = values[0];
        for (float v : values) {
            min = Math.min(min, v);
        }
        return min;
    }

    public static float max(float... values) {
        float max = values[0];
        for (float v : values) {
            max = Math.max(max, v);
        }
        return max;
    }

    /**
     * The colour with its alpha replaced by opacity (0 to 1).
     */
    public static int withAlpha(int color, float opacity) {
        int alpha = Math.round(clamp(opacity, 0f, 1f) * 255);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Float comparisons that allow for rounding noise.
     */
    public static class FloatUtils {

        public static final double EPSILON = 1e-6;

        public static boolean isEqual(double a, double b) {
            return Math.abs(a - b) < EPSILON;
        }

        public static boolean greaterThan(double a, double b) {
            return a - b > EPSILON;
        }
    }
}
