package prilaren.com.pack.callback;

/**
 * Hands a result of type T back to the caller, on whichever thread produced it.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
