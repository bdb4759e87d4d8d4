/*
 * Clip-level EditAction; every replay callback in the listeners takes this type.
 */
package prilaren.com.pack.helper.history;

import prilaren.com.pack.bean.clip.ClipBase;

public class ClipAction extends EditAction{
    public ClipAction(int type,ClipBase oldClip, ClipBase newClip) {
        super(type,oldClip, newClip);
    }
}
