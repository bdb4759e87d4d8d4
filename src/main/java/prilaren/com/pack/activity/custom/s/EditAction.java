/*
 * Common base for history entries; EditHistory dispatches on the concrete subclass.
 */
package prilaren.com.pack.activity.custom.s;

public abstract class EditAction {
}
