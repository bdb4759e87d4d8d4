/*
 * Adds horizontal gaps between items of a horizontal list: each inner side gets half the spacing,
 * so neighbours end up a full spacing apart, and the outer sides of the first and last items get
 * half the spacing only when includeEdge is set.
 */
package prilaren.com.pack.adapter.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge;

    public HorizontalDecoration(int spacing){
        this.spacing = spacing;
    }

    public HorizontalDecoration(int spacing,boolean includeEdge){
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        // With a single item the position-0 branch wins, so its right side gets spacing / 2
        // regardless of includeEdge.
        if(position == 0) {
            outRect.left = includeEdge ? spacing / 2 : 0;
            outRect.right = spacing / 2;
        } else if(position == totalCount - 1) {
            outRect.left = spacing / 2;
            outRect.right = includeEdge ? spacing / 2 : 0;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }
    }
}
