/*
 * Records a layer reordering as the whole clip list before and after, under action code 6, which
 * undo and redo hand to changeLayerOrder.
 */
package prilaren.com.pack.helper.history;

import java.util.List;

import prilaren.com.pack.bean.clip.ClipBase;

public class ClipListAction extends ClipAction {

    public List<ClipBase> previousClips;
    public List<ClipBase> currentClips;

    /**
     * Both clip arguments of ClipAction are null; the two lists carry the change instead.
     */
    public ClipListAction(List<ClipBase> previousClips, List<ClipBase> currentClips) {
        // layer order action
        super(6, null, null);
        this.previousClips = previousClips;
        this.currentClips = currentClips;
    }
}
