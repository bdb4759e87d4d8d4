/*
 * Callback that receives the item of type T that the user clicked.
 */
package prilaren.com.pack.adapter;

public interface ItemClickListener<T> {
    void onItemClick(T t);
}
