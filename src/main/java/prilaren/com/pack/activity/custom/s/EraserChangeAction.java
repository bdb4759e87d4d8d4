/*
 * Records eraser parameters before and after a change; as an EraserAction it goes to
 * erasePanel.apply.
 */
package prilaren.com.pack.activity.custom.s;

import prilaren.com.pack.bean.EraserParams;

public class EraserChangeAction extends EraserAction {

    public EraserParams before;
    public EraserParams after;

    public EraserChangeAction(EraserParams before, EraserParams after) {
        this.before = before;
        this.after = after;
    }

}
