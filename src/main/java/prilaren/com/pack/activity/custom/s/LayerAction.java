package prilaren.com.pack.activity.custom.s;

/**
 * Entries of this type go to picBoxPanel.apply.
 */
public abstract class LayerAction extends EditAction {
}
