/*
 * Bundles several actions into one history entry. snapshot returns a new stack holding the same
 * items, and items must be non-null.
 */
package prilaren.com.pack.activity.custom.s;

import java.util.Stack;

public class GroupAction extends EditAction {

    public Stack<EditAction> items;

    public Stack<EditAction> snapshot() {
        Stack<EditAction> s = new Stack<>();
        s.addAll(items);
        return s;
    }

}
