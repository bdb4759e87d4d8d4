/*
 * Pairs an Adjust value with a caller-chosen type code for one entry in AdjustUndoManager.
 */
package prilaren.com.pack.helper.history.adjust;

import prilaren.com.pack.bean.Adjust;

public class AdjustStep {

    public int type;
    public Adjust adjust;

    public AdjustStep(int type, Adjust adjust) {
        this.type = type;
        this.adjust = adjust;
    }
}
