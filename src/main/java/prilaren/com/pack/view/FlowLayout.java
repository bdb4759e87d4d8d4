/*
 * Lays children out left to right and wraps to a new row when the next child, with its horizontal
 * margins, would pass the width. onMeasure measures each child and sums row heights and the widest
 * row to size the layout, unless a dimension is exact. onLayout repeats the wrapping against the
 * laid-out width, records the rows and their heights, and then places each child at its margins.
 * Rows stack downward by each row's tallest child plus vertical margins.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private List<List<View>> rows = new ArrayList<List<View>>();
    private List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both passes cast every child's params to MarginLayoutParams, which this supplies for
     * children inflated from XML.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt from scratch on each layout, so rows from an earlier pass do not carry
        // over.
        rows.clear();
        rowHeights.clear();

        int width = getWidth();
        int totalWidth = 0;
        List<View> views = new ArrayList<View>();
        int count = getChildCount();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View childAt = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) childAt.getLayoutParams();
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Example: width 300, row already using 250, next child 40 wide with 10 and 10
            // margins: 40+250+20 = 310 > 300, so the row closes and the child starts the next one.
            // A child too wide at the start of a row also breaks, recording an empty row of height
            // 0 first.
            if (measuredWidth + totalWidth + layoutParams.leftMargin + layoutParams.rightMargin >
                    width) {
                // 换行
                rowHeights.add(rowHeight);
                rows.add(views);
                rowHeight = measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin;
                totalWidth = 0;
                views = new ArrayList<View>();
            }
            totalWidth = measuredWidth + totalWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            rowHeight = Math.max(rowHeight, (measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin));
            views.add(childAt);
        }
        // The last row is added after the loop; with no children this records one empty row of
        // height 0.
        rowHeights.add(rowHeight);
        rows.add(views);

        int rowTop = 0;
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            int height = rowHeights.get(i);
            List<View> subViews = rows.get(i);
            int left = 0, top, right, bottom;
            for (int j = 0; j < subViews.size(); j++) {
                View view = subViews.get(j);
                // GONE children are skipped only here; the row split above still counted their
                // measured size and margins.
                if (view.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();

                int childLeft = left + layoutParams.leftMargin;
                top = rowTop + layoutParams.topMargin;
                right = childLeft + view.getMeasuredWidth();
                bottom = top + view.getMeasuredHeight();
                view.layout(childLeft, top, right, bottom);
                left = left + view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            }
            // Each row's top is the sum of the heights of the rows above it.
            rowTop = rowTop + height;
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽 高
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // 计算的宽 高
        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            // measureChild measures each child against the layout's own specs less its padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Here the break test uses the spec size rather than getWidth(), with margins already
            // included in childWidth.
            if (lineWidth + childWidth > widthSize) {
                //记录最大的宽度
                width = Math.max(width, lineWidth);
                height += lineHeight;

                //新的开始
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                //取子项最大的高度作为行高
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // The last child closes its row here, since no later child triggers the add; with no
            // children, width and height stay 0.
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }
        // Example: an AT_MOST width of 500 with rows 280 and 410 wide and 60 and 50 tall gives 410
        // by 110; an EXACTLY spec uses its own size instead.
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
    }

}
