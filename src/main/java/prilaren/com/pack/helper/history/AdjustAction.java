/*
 * Clip action that also carries the Adjust values before and after the edit; its constructor
 * always passes type 2 to the superclass.
 */
package prilaren.com.pack.helper.history;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.clip.ClipBase;

public class AdjustAction extends ClipAction {
    public Adjust oldAdjust;
    public Adjust newAdjust;

    public AdjustAction(ClipBase oldClip, ClipBase newClip,Adjust oldAdjust, Adjust newAdjust) {
        super(2,oldClip, newClip);
        this.oldAdjust = oldAdjust;
        this.newAdjust = newAdjust;
    }
}
