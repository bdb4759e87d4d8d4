/*
 * Item click callback with an extra action callback for the same item type.
 */
package prilaren.com.pack.adapter;

public interface ItemActionListener <T> extends ItemClickListener<T>{
    void onItemAction(T t);
}
