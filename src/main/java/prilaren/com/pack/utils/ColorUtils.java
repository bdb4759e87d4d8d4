package prilaren.com.pack.utils;

import android.content.res.ColorStateList;

/**
 * Colour values to and from hex text, and colour state lists.
 */
public class ColorUtils {

    /**
     * Eight hex digits with alpha, "AARRGGBB", without a leading '#'.
     */
    public static String toHexString(int color) {
        return String.format("%08x", color);
    }

    /**
     * Six hex digits, "RRGGBB", without alpha or a leading '#'.
     */
    public static String formatColor(int color) {
        return String.format("%06x", color & 0xFFFFFF);
    }

    /**
     * An opaque colour from six hex digits "RRGGBB". Throws IllegalArgumentException when the
     * text is not such a colour.
     */
    public static int parseColor(String hex) {
        if (hex.length() != 6) {
            throw new IllegalArgumentException("not an RRGGBB colour: " + hex);
        }
        return 0xFF000000 | Integer.parseInt(hex, 16);
    }

    /**
     * enabledColor while the view is enabled, disabledColor otherwise.
     */
    public static ColorStateList createColorStateList(int disabledColor, int enabledColor) {
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{}},
                new int[]{enabledColor, disabledColor});
    }
}
