package prilaren.com.pack.activity.custom.s;

import prilaren.com.pack.bean.template.MeshData;

/**
 * Holds new MeshData instances built from the arguments; goes to bgPanel.apply.
 */
public class MeshChangeAction extends MeshAction {

    public MeshData before;
    public MeshData after;

    public MeshChangeAction(MeshData before, MeshData after) {
        this.before = new MeshData(before);
        this.after = new MeshData(after);
    }

}
