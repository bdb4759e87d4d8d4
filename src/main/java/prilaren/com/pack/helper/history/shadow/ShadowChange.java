/*
 * Records one shadow edit as before and after params; kind is one of the five numbered parts
 * listed on the field.
 */
package prilaren.com.pack.helper.history.shadow;

import prilaren.com.pack.bean.ShadowParams;

public class ShadowChange {
    // 1 = color, 2 = offset, 3 = angle, 4 = blur, 5 = opacity
    public int kind;
    public ShadowParams before;
    public ShadowParams after;

    public ShadowChange(int kind, ShadowParams before, ShadowParams after){
        this.kind = kind;
        this.before = before;
        this.after = after;
    }
}
