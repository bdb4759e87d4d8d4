package prilaren.com.pack.bean.downloadSource;

import android.graphics.Color;

import java.util.List;

/**
 * A colour palette: its colours as "#RRGGBB" strings.
 */
public class PaletteSource {
    public List<String> colors;

    public int getColorByIndex(int index) {
        return Color.parseColor(colors.get(index));
    }
}
