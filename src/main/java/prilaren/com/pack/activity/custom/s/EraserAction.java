package prilaren.com.pack.activity.custom.s;

/**
 * Entries of this type go to erasePanel.apply.
 */
public abstract class EraserAction extends EditAction {
}
