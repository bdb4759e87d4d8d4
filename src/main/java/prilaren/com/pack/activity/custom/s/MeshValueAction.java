/*
 * Stores mesh data before and after a value edit as new MeshData instances built from the
 * arguments; handled by panel3d.apply.
 */
package prilaren.com.pack.activity.custom.s;

import prilaren.com.pack.bean.template.MeshData;

public class MeshValueAction extends ValueAction {

    public MeshData before;
    public MeshData after;

    public MeshValueAction(MeshData before, MeshData after) {
        this.before = new MeshData(before);
        this.after = new MeshData(after);
    }

}
