/*
 * Records one eraser action: a type code naming its kind and the EraserParams used for it.
 */
package prilaren.com.pack.helper.history.eraser;

import prilaren.com.pack.bean.EraserParams;

public class EraserStep {

    // 1 eraser, 2 restore, 3 auto, 4 invert
    public int type;
    public EraserParams params;

    public EraserStep(int type, EraserParams params) {
        this.type = type;
        this.params = params;
    }
}
