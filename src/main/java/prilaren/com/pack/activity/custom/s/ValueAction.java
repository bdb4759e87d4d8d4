package prilaren.com.pack.activity.custom.s;

/**
 * Entries of this type go to panel3d.apply.
 */
public abstract class ValueAction extends EditAction {
}
