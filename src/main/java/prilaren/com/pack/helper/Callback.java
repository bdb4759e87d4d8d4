package prilaren.com.pack.helper;

/**
 * Receives the redo (onResult), undo (onError) and undo/redo state (onStatus) events of a history of T.
 */
public interface Callback<T> {

    void onResult(T item);

    void onError(T item);

    void onStatus(boolean undoEmpty, boolean redoEmpty);

}
