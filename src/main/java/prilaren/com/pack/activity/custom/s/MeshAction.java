package prilaren.com.pack.activity.custom.s;

/**
 * Entries of this type go to bgPanel.apply.
 */
public abstract class MeshAction extends EditAction {
}
