/*
 * Converts float RGB channels in 0–1 into an opaque Android color int.
 */
package app.keyframe;

import android.graphics.Color;

public class ColorUtils {

    public static int toRgbInt(float[] rgb) {
        return Color.rgb((int) (rgb[0] * 255), (int) (rgb[1] * 255), (int) (rgb[2] * 255));
    }

}
