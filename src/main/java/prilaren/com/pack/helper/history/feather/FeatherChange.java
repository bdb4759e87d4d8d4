/*
 * Holds one feather edit as before and after params plus a kind number that the history checks.
 */
package prilaren.com.pack.helper.history.feather;

import prilaren.com.pack.bean.FeatherParams;

public class FeatherChange {
    public int kind;
    public FeatherParams before;
    public FeatherParams after;

    public FeatherChange(int kind, FeatherParams before, FeatherParams after){
        this.kind = kind;
        this.before = before;
        this.after = after;
    }
}
