package prilaren.com.pack.callback;

/**
 * A step without arguments or result, run when the caller decides.
 */
public interface Action {

    void execute();
}
