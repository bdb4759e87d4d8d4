/*
 * Base record of one history step: a type code plus the clip before and after, which ClipOperator
 * stacks and hands to listeners.
 */
package prilaren.com.pack.helper.history;

import prilaren.com.pack.bean.clip.ClipBase;

public class EditAction {
    // operation code that undo/redo dispatches on
    public int type;
    public ClipBase oldClip;
    public ClipBase newClip;

    public EditAction(int type,ClipBase oldClip, ClipBase newClip) {
        this.type = type;
        this.oldClip = oldClip;
        this.newClip = newClip;
    }
}
