/*
 * Computes per-item insets for a grid RecyclerView, choosing the left and right insets by the
 * item's column (position modulo spanCount) and applying half the spacing above and below every
 * item.
 */
package prilaren.com.pack.adapter.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GridDecoration extends RecyclerView.ItemDecoration {

    private int padding;
    private int spacing;
    private int spanCount;
    /**
     * Private and never assigned in this class, so the outer-edge inset stays 0.
     */
    private int edge;

    public GridDecoration(int padding,int spacing,int spanCount) {
        this.padding = padding;
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        //计算view的宽度
        int viewWidth = Math.max(0, (int) (parent.getWidth() * 1.0f / spanCount - padding));

        // Worked example: width 1000, spanCount 4, padding 10, spacing 20 gives viewWidth 240;
        // column 0 gets (0,10,240,10), column 3 gets (240,10,0,10), column 1 gets left 20 - 240 =
        // -220 and right 10, column 2 gets left 10 and right -220.
        if(position % spanCount == 0) {
            outRect.set(edge,spacing / 2,Math.max(0,viewWidth),spacing / 2);
        } else if(position % spanCount == spanCount - 1) {
            outRect.set(Math.max(0,viewWidth),spacing / 2,edge,spacing / 2);
        } else if(position % spanCount > 1 && position % spanCount < spanCount - 2) {
            outRect.set(spacing / 2,spacing / 2,spacing / 2,spacing / 2);
        } else {
            int left = spacing / 2;
            int right = spacing / 2;
            if(position % spanCount == 1) {
                left = spacing - viewWidth;
            }
            if(position % spanCount == spanCount - 2) {
                right = spacing - viewWidth;
            }
            outRect.set(left,spacing / 2,right,spacing / 2);
        }
    }

}
