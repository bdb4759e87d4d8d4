/*
 * Lays its children out in a set number of horizontal rows and lets the user drag or fling them
 * sideways. On layout, each child goes into the row that is currently narrowest, rows stack top to
 * bottom, and each child is centered in its row's height; maxScroll comes from the widest row.
 * Touch handling moves a Scroller whose final X is the scroll target, computeScroll copies its
 * position into the view's scroll each frame, and drags and flings are bounded to 0..maxScroll.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.StyleableIds;
import prilaren.com.pack.utils.GeometryUtils;

public class MultiLineScrollLayout extends ViewGroup {

    private int lineCount;
    private int spacing;
    private int startPadding;
    private int[] lineHeights;
    private int[] lineWidths;
    private int minLineHeight;

    /**
     * Largest horizontal scroll offset; 0 when every row fits within the view's width.
     */
    private int maxScroll;

    private List<View>[] lineViews;

    private Scroller scroller = new Scroller(getContext());
    private VelocityTracker velocityTracker;
    /**
     * Where the gesture began, used to measure drag distance against touchSlop before
     * intercepting.
     */
    private PointF downPoint = new PointF();
    private int lastTouchX;
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    public MultiLineScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = null;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, StyleableIds.MULTI_LINE_SCROLL_LAYOUT);
        }
        readAttributes(a);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * 布局
     */
    private void layoutLines() {
        // With no rows there is nowhere to place children, so layout is skipped.
        if (lineCount <= 0) return;

        resetLines();
        final int count = getChildCount();

        // find shortest line to place traversed view
        for (int i = 0; i < count; i++) {
            int line = findShortestLine();
            View child = getChildAt(i);
            lineViews[line].add(child);
            lineHeights[line] = Math.max(lineHeights[line], child.getMeasuredHeight());
            // Trace with 2 rows, startPadding 10, spacing 5 and widths 50, 30, 40: rows start at
            // [10, 0], then become [10, 55], [45, 55] and [90, 55].
            lineWidths[line] += child.getMeasuredWidth();
            lineWidths[line] += spacing;
        }

        // E.g. a widest row of 900 in a 600 px view allows scrolling by 300.
        maxScroll = getMaxLineWidth() <= getWidth() ? 0 : getMaxLineWidth() - getWidth();

        int offsetTop = 0;
        for (int i = 0; i < lineCount; i++) {
            if (i != 0) offsetTop += lineHeights[i - 1];
            // Row 0 starts at startPadding and the others at spacing; each child's top is shifted
            // down by half the row's spare height, using integer division.
            int offsetLeft = i == 0 ? startPadding : spacing;
            for (View child : lineViews[i]) {
                child.layout(
                        offsetLeft,
                        offsetTop + (lineHeights[i] - child.getMeasuredHeight()) / 2,
                        offsetLeft + child.getMeasuredWidth(),
                        offsetTop + (lineHeights[i] - child.getMeasuredHeight()) / 2 + child.getMeasuredHeight());
                offsetLeft += child.getMeasuredWidth();
                offsetLeft += spacing;
            }
        }
    }

    private int getMaxLineWidth() {
        int max = 0;
        for (int i = 0; i < lineCount; i++) {
            if (lineWidths[i] > max) max = lineWidths[i];
        }
        return max;
    }

    private int findShortestLine() {
        int targetLine = 0;
        int minWidth = Integer.MAX_VALUE;
        for (int i = 0; i < lineCount; i++) {
            // Strict less-than sends ties to the lowest row index.
            if (lineWidths[i] < minWidth) {
                minWidth = lineWidths[i];
                targetLine = i;
            }
        }
        return targetLine;
    }

    private int computeFlingVelocity() {
        // Units of 1000 give the velocity in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    private void readAttributes(TypedArray a) {
        if (a != null) {
            // Values are read by index into the styleable array: 0 startPadding, 1 spacing, 2
            // lineCount (default 1), 3 minLineHeight; without attrs every value but lineCount
            // stays 0.
            lineCount = a.getInteger(2, 1);
            spacing = (int) a.getDimension(1, 0);
            minLineHeight = (int) a.getDimension(3, 0);
            startPadding = (int) a.getDimension(0, 0);
            a.recycle();
        } else {
            lineCount = 1;
        }
    }

    private void resetLines() {
        if (lineHeights == null || lineHeights.length != lineCount) {
            lineHeights = new int[lineCount];
        }
        Arrays.fill(lineHeights, minLineHeight);

        if (lineWidths == null || lineWidths.length != lineCount) {
            lineWidths = new int[lineCount];
        } else {
            Arrays.fill(lineWidths, 0);
        }

        // Row 0 starts with the padding, so with padding set the first children tend to go to the
        // other rows.
        lineWidths[0] = startPadding;

        if (lineViews == null || lineViews.length != lineCount) {
            lineViews = new List[lineCount];
            for (int i = 0; i < lineViews.length; i++) {
                lineViews[i] = new ArrayList<>();
            }
        } else {
            for (List<View> views : lineViews) {
                views.clear();
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the scroller runs, each frame copies its position into the scroll and asks for
        // another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 将目标 Child 放到可视区域最中间
     *
     * @param ticker 目标 Child 中的子 View
     */
    public void scrollToChild(View ticker) {
        // The target scroll is the ticker's parent's left edge minus half the view width, measured
        // from the scroller's final X so it follows on from any scroll in progress. E.g. left 600,
        // width 400 and final X 100 give endDx 300, cut to 250 when maxScroll is 350. The cast
        // needs the ticker's parent to be a View.
        int endDx = ((View) ticker.getParent()).getLeft() - scroller.getFinalX() - getWidth() / 2;
        if (scroller.getFinalX() + endDx < 0) {
            endDx = -scroller.getFinalX();
        }
        if (scroller.getFinalX() + endDx > maxScroll) {
            endDx = maxScroll - scroller.getFinalX();
        }
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), endDx, 0);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the tracker lets trackVelocity obtain a fresh one if the view is attached again.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev);
                if (!scroller.isFinished()) scroller.abortAnimation();
                downPoint.set(ev.getX(), ev.getY());
                // Set here so the first move passed on to onTouchEvent scrolls by the whole
                // distance moved since the down.
                lastTouchX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (GeometryUtils.distance(new PointF(ev.getX(), ev.getY()), downPoint) > touchSlop) {
                    // moved beyond touch slop: take over the gesture
                    onTouchEvent(ev);
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutLines();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec 0 is UNSPECIFIED, so each child is measured at its own height under the
        // given width spec.
        measureChildren(widthMeasureSpec, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(event);
                if (!scroller.isFinished()) scroller.abortAnimation();
                lastTouchX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                int currentX = (int) event.getX();
                // A finger moving left gives a positive dx, which moves the content left; dx is
                // then trimmed to keep the target within 0..maxScroll.
                int dx = lastTouchX - currentX;
                if (scroller.getFinalX() + dx < 0) {
                    dx = 0 - scroller.getFinalX();
                }
                if (scroller.getFinalX() + dx > maxScroll) {
                    dx = maxScroll - scroller.getFinalX();
                }
                // Each move starts a short animation from the last target, so quick moves add up
                // instead of jumping.
                scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, 0);
                invalidate();
                lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_UP:
                // Needs a tracker created by an earlier DOWN or MOVE. The velocity is negated and
                // halved, so −2000 px/s becomes a fling of 1000, bounded to 0..maxScroll.
                int velocityX = computeFlingVelocity();
                scroller.forceFinished(true);
                scroller.fling(getScrollX(), getScrollY(), (int) (velocityX * -0.5), 0, 0, maxScroll, 0, 0);
                break;
        }
        // Returning true claims the gesture, so the following MOVE and UP events arrive here.
        return true;
    }
}
