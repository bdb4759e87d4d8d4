/*
 * Records a clip before and after an edit; EditHistory sends it to activity.applyClipAction.
 */
package prilaren.com.pack.activity.custom.s;

import prilaren.com.pack.bean.clip.ClipBase;

public class ClipAction extends EditAction {

    public ClipBase before;
    public ClipBase after;

    public ClipAction(ClipBase before, ClipBase after) {
        this.before = before;
        this.after = after;
    }

}
