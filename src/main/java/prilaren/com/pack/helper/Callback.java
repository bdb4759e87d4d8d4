package prilaren.com.pack.helper;

/**
 * Receives selection and change events for items of type T.
 */
public interface Callback<T> {

    void onItemSelected(T item);

    void onItemChanged(T item);

    void onStateChanged(boolean first, boolean second);

}
