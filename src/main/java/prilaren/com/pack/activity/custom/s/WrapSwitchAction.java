package prilaren.com.pack.activity.custom.s;

/**
 * The perspective switch of the mesh tab with the wrap state (4-point mesh grid) it led to, before
 * and after; goes to bgPanel.
 */
public class WrapSwitchAction extends MeshAction {

    public boolean beforePerspective;
    public boolean beforeWrap;
    public boolean afterPerspective;
    public boolean afterWrap;

    public WrapSwitchAction(boolean beforePerspective, boolean beforeWrap, boolean afterPerspective, boolean afterWrap) {
        this.beforePerspective = beforePerspective;
        this.beforeWrap = beforeWrap;
        this.afterPerspective = afterPerspective;
        this.afterWrap = afterWrap;
    }
}
