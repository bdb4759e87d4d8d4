package common.text;

import android.text.Layout;

public class TextMeasureUtils {

    /**
     * The width of the layout's widest line, which can be less than the layout's own width.
     */
    public static float maxLineWidth(Layout layout) {
        float max = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineWidth(i));
        }
        return max;
    }
}
