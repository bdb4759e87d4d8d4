package prilaren.com.pack.activity.custom.s;

/**
 * Entries of this type go to erasePanel.applyEraserAction.
 */
public abstract class EraserAction extends EditAction {
}
