/*
 * Snaps pixel areas to a fixed ladder of square sizes, so framebuffers of similar size share one
 * pooled size. fitSize turns a width and height into a snapped size with the same aspect, capped
 * by the GL texture limit.
 */
package app.render.effect2;

import android.graphics.PointF;

import java.util.Arrays;

import gl.GlHelper;

public class TextureSizes {

    private static final int[] sizeSteps = {
            10000, //100 * 100
            40000, //200 * 200
            90000, //300 * 300
            250000, //500 * 500
            640000, //800 * 800
            1690000, //1300 * 1300
            4410000, //2100 * 2100
            11560000, //3400 * 3400
            30250000, //5500 * 5500
    };

    /**
     * Returns the step nearest to area, and the smaller step on a tie; 120000 gives 90000,
     * anything under 10000 gives 10000, and anything above 30250000 gives 30250000.
     */
    public static int roundToStep(int area) {
        int index = Arrays.binarySearch(sizeSteps, area);
        if (index < 0) {
            // 找不到该值，则为负数下标-1
            index = -index - 1;
            // The area lies below the first step, so the first step is used.
            if (index == 0) {
                index = 0;
            } else if (index == sizeSteps.length) {
                index = sizeSteps.length - 1;
            } else {
                // [index - 1] < area < [index]
                int smaller = sizeSteps[index - 1];
                int larger = sizeSteps[index];
                if (Math.abs(smaller - area) <= Math.abs(larger - area)) {
                    index = index - 1;
                }
            }
        }
        return sizeSteps[index];
    }

    /**
     * Unlike SceneItem's sizing, this truncates to whole pixels. Example: 1920x1080 snaps to
     * 1690000, giving acquireH = (int) sqrt(1690000 / 1.7778) = 975 and acquireW = (int) (975 ×
     * 1.7778) = 1733.
     */
    public static PointF fitSize(float width, float height) {
        final int maxGLTextureSize = GlHelper.getMaxTextureSize(true);

        double aspect = width * 1.0 / height;

        int size = roundToStep(Math.round(width * height));

        float acquireH = (int) Math.sqrt(size / aspect);
        float acquireW = (int) (acquireH * aspect);
        if (acquireW >= acquireH) {
            if (acquireW > maxGLTextureSize) {
                acquireW = maxGLTextureSize;
                acquireH = (int) (acquireW / aspect);
            }
        } else {
            if (acquireH > maxGLTextureSize) {
                acquireH = maxGLTextureSize;
                acquireW = (int) (acquireH * aspect);
            }
        }
        return new PointF(acquireW, acquireH);
    }

}
