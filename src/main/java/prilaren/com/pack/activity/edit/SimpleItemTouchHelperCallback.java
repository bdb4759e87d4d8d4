package prilaren.com.pack.activity.edit;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Set only here. Long press always starts a drag.
     */
    private boolean longPressDragEnabled = true;

    /**
     * Set only here. Swiping still can't happen, because every swipe flag is 0.
     */
    private boolean swipeEnabled = true;

    private ItemTouchListener listener;

    public SimpleItemTouchHelperCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 设置拖动和滑动的方向
        int dragFlags, swipeFlags;
        // A manager that scrolls both ways, such as a grid, allows all four drag directions. A
        // vertical list allows up and down, and a horizontal list allows left and right.
        if (recyclerView.getLayoutManager().canScrollHorizontally()
                && recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager().canScrollVertically()) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager().canScrollHorizontally()) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            // A manager that scrolls neither way disables dragging.
            dragFlags = 0;
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMove(viewHolder, target);
        // Returning true tells the helper the move took effect, even when the adapter ignored an
        // out-of-range position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Skipped while RecyclerView is computing layout, when adapter changes are not allowed. In
        // that case the listener does not hear about the drop.
        if (!recyclerView.isComputingLayout()) {
            listener.onItemClear(viewHolder);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);

        // 非IDLE，表示被选中
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Runs when a drag or swipe starts. The release is handled through clearView.
            listener.onItemSelected(viewHolder);
        }
    }
}
