/*
 * Holds one category label and the font items listed under it, as public fields.
 */
package prilaren.com.pack.bean.textFont;

import java.util.List;

public class TextFontGroup {
    public String category;
    public List<TextFontItem> items;

}
