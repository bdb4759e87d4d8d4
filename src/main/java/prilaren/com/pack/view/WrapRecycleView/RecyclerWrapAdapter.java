/*
 * Places header views before and footer views after the items of another RecyclerView adapter and
 * presents all three as one list, in the order headers, wrapped items, footers. Every adapter
 * position is translated by subtracting the header count before it is forwarded to the wrapped
 * adapter. Header and footer rows use the reserved view types -1 and -2 and are never bound. When
 * attached to a GridLayoutManager or StaggeredGridLayoutManager, the adapter makes those rows span
 * the full width. The header and footer lists are held by reference, so a caller that edits its
 * list changes this adapter's counts.
 */
package prilaren.com.pack.view.WrapRecycleView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RecyclerWrapAdapter extends RecyclerView.Adapter {
    /**
     * Shared by every instance that is given a null list, so it must stay empty.
     */
    static final ArrayList<View> emptyViews = new ArrayList<>();
    private RecyclerView.Adapter wrappedAdapter;
    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;

    /**
     * A null header or footer list becomes the shared empty list, so the size checks below never
     * see null; a null wrapped adapter still leaves a list of just headers and footers.
     */
    public RecyclerWrapAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews, RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        if (headerViews == null) {
            this.headerViews = emptyViews;
        } else {
            this.headerViews = headerViews;
        }
        if (footerViews == null) {
            this.footerViews = emptyViews;
        } else {
            this.footerViews = footerViews;
        }
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * Footers fill the last footerViews.size() positions; with 2 headers, 5 items and 1 footer the
     * count is 8 and only position 7 is a footer.
     */
    public boolean isFooter(int position) {
        return position < getItemCount() && position >= getItemCount() - footerViews.size();
    }

    /**
     * With no wrapped adapter, only header and footer rows are counted.
     */
    @Override
    public int getItemCount() {
        if (wrappedAdapter != null) {
            return getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount();
        } else {
            return getHeaderCount() + getFooterCount();
        }
    }

    /**
     * Only positions that land inside the wrapped range get a real id: with 2 headers and 5 items,
     * position 3 maps to wrapped item 1, while positions 0-1 and 7 or more return NO_ID.
     */
    @Override
    public long getItemId(int position) {
        int numHeaders = getHeaderCount();
        if (wrappedAdapter != null) {
            if (position >= numHeaders) {
                int adjustedPosition = position - numHeaders;
                if (adjustedPosition < wrappedAdapter.getItemCount()) {
                    return wrappedAdapter.getItemId(adjustedPosition);
                }
            }
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Types -1 (header) and -2 (footer) are reserved, so the wrapped adapter's own view types must
     * avoid these two values to be created correctly.
     */
    @Override
    public int getItemViewType(int position) {
        int hearders = getHeaderCount();
        if (position < hearders) {
            return -1;
        }
        int adjustedPosition = position - hearders;
        if (wrappedAdapter != null && adjustedPosition < wrappedAdapter.getItemCount()) {
            return wrappedAdapter.getItemViewType(adjustedPosition);
        }
        return -2;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    /**
     * The span lookup is installed only if a GridLayoutManager is already set when the adapter is
     * attached; header and footer rows then take the full span count, and item rows take one cell.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager;
        layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (isHeader(position) || isFooter(position))
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Header rows return early and footer rows fail the range check, so only wrapped items are
     * bound, at their shifted position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int numHeaders = getHeaderCount();
        if (position < numHeaders) return;
        int adjustedPosition = position - numHeaders;
        if (wrappedAdapter != null && adjustedPosition < wrappedAdapter.getItemCount()) {
            wrappedAdapter.onBindViewHolder(holder, adjustedPosition);
        }
    }

    /**
     * A header or footer holder wraps the first view of its list; every other type is created by
     * the wrapped adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        if (itemType == -1) {
            return new SpacerViewHolder(headerViews.get(0));
        } else if (itemType == -2) {
            return new SpacerViewHolder(footerViews.get(0));
        } else {
            return wrappedAdapter.onCreateViewHolder(viewGroup, itemType);
        }
    }

    /**
     * Only footer holders (type -2) are switched to full span under a StaggeredGridLayoutManager.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && (holder.getItemViewType() == -2)) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    /**
     * Holds an already built header or footer view, which needs no binding.
     */
    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same position mapping as the two-argument bind, forwarding the payloads for partial updates.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        int numHeaders = getHeaderCount();
        if (position < numHeaders) return;
        int adjustedPosition = position - numHeaders;
        if (wrappedAdapter != null && adjustedPosition < wrappedAdapter.getItemCount()) {
            wrappedAdapter.onBindViewHolder(holder, adjustedPosition, payloads);
        }
    }
}
