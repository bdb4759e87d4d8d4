/*
 * Snapshots one text edit: the kind, a new TextExtra built from the given one and, for
 * swatch-based edits, the swatch colors as plain ints, the selected swatch color and an index.
 */
package prilaren.com.pack.helper.history.text;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class TextChange {
    // 1 = font, 2 = color, 3 = spacing, 4 = stroke, 5 = shadow, 6 = curve, 7 = background, 8 = text
    public int kind;
    public TextExtra extra;
    public boolean noColor;
    public int color;
    public List<Integer> colors;
    public int index;

    /**
     * Reads each swatch's color now, so later swatch edits do not alter this record. The list must
     * be non-null because its size is read, and a null selected swatch sets noColor and leaves
     * color at 0.
     */
    public TextChange(int kind, TextExtra extra, List<ColorSwatchView> list, ColorSwatchView colorSwatchView) {
        this.kind = kind;
        this.extra = new TextExtra(extra);
        colors = new ArrayList<>(list.size());
        for (ColorSwatchView swatch : list) {
            colors.add(swatch.getColor());
        }
        if (colorSwatchView == null) {
            this.noColor = true;
        } else {
            this.color = colorSwatchView.getColor();
            this.noColor = false;
        }
    }

    public TextChange(int kind, TextExtra extra, List<ColorSwatchView> list, ColorSwatchView colorSwatchView, int index) {
        this.kind = kind;
        this.extra = new TextExtra(extra);

        colors = new ArrayList<>(list.size());
        for (ColorSwatchView swatch: list) {
            colors.add(swatch.getColor());
        }
        if(colorSwatchView == null){
            this.noColor = true;
        }else{
            this.color = colorSwatchView.getColor();
            this.noColor = false;
        }
        this.index = index;
    }

    /**
     * Leaves colors null, noColor false and index 0, so readers should check kind before using
     * them.
     */
    public TextChange(int kind, TextExtra extra) {
        this.kind = kind;
        this.extra = new TextExtra(extra);
    }
}
