/*
 * Records one outline edit as before and after params, with kind telling whether color or size
 * changed.
 */
package prilaren.com.pack.helper.history.outline;

import prilaren.com.pack.bean.OutlineParams;

public class OutlineChange {
    // 1 = color, 2 = size
    public int kind;
    public OutlineParams before;
    public OutlineParams after;

    public OutlineChange(int kind, OutlineParams before, OutlineParams after){
        this.kind = kind;
        this.before = before;
        this.after = after;
    }
}
