/*
 * Converts between text-layout alignment and view gravity in both directions; only horizontal
 * values are matched, and anything else falls back to left or normal alignment.
 */
package prilaren.com.pack.utils;

import android.text.Layout.Alignment;
import android.view.Gravity;

public class AlignmentUtil {
    public static int toGravity(Alignment alignment) {
        if (alignment == Alignment.ALIGN_CENTER) {
            return Gravity.CENTER_HORIZONTAL;
        } else if (alignment == Alignment.ALIGN_NORMAL) {
            return Gravity.LEFT;
        } else if (alignment == Alignment.ALIGN_OPPOSITE) {
            return Gravity.RIGHT;
        } else {
            // A null alignment also lands here, so callers get left gravity instead of an
            // exception.
            return Gravity.LEFT;
        }
    }

    public static Alignment fromGravity(int gravity) {
        switch (gravity) {
            case Gravity.LEFT: // 3
                return Alignment.ALIGN_NORMAL;
            case Gravity.CENTER: // 17
            case Gravity.CENTER_HORIZONTAL: // 1
                return Alignment.ALIGN_CENTER;
            case Gravity.RIGHT: // 5
                return Alignment.ALIGN_OPPOSITE;
            // Gravity values that carry extra flags, such as LEFT|TOP, match no case and become
            // normal alignment.
            default:
                return Alignment.ALIGN_NORMAL;
        }
    }
}
