package prilaren.com.pack.activity.custom.s;

/**
 * Records a boolean changing from one value to another; handled by panel3d.apply.
 */
public class FlagAction extends ValueAction {

    public boolean from;
    public boolean to;

    public FlagAction(boolean from, boolean to) {
        this.from = from;
        this.to = to;
    }

}
