/*
 * Callbacks a touch helper sends to an adapter when an item is picked up, released, swiped or
 * moved.
 */
package prilaren.com.pack.activity.edit;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchListener {

    void onItemSelected(RecyclerView.ViewHolder viewHolder);

    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemSwiped(RecyclerView.ViewHolder viewHolder);

    void onItemMove(RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder targetHolder);
}
