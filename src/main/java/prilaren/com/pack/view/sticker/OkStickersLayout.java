package prilaren.com.pack.view.sticker;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer of StickerViews over the preview. Children are kept in the same order as their clips
 * and scene layers, so the last child is drawn on top. A selectable sticker handles its own
 * gestures; a tap on a sticker that is not selectable is picked up here and reported to that
 * sticker's listener as a body tap, which is how the editors select it.
 */
public class OkStickersLayout extends FrameLayout {

    private final int touchSlop;

    /**
     * False while a panel edits: then no sticker takes a touch and events pass to the views below.
     */
    private boolean editable = true;

    @Nullable
    private StickerView tapSticker;
    private float downX;
    private float downY;
    private long downTime;

    public OkStickersLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether the raw screen point lies on the sticker's content, the area inside its handles. The
     * point is taken through every transform from the window down to the sticker, so scaled,
     * moved and rotated stickers and layers are measured as they are drawn.
     */
    public static boolean containsPoint(StickerView view, float rawX, float rawY) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return false;
        }
        float[] point = {rawX, rawY};
        mapScreenToLocal(view, point);
        int half = StickerView.ICON_HALF_SIZE;
        return point[0] >= half && point[0] <= params.width - half
                && point[1] >= half && point[1] <= params.height - half;
    }

    /**
     * Maps a raw screen point into the view's own coordinates, undoing the offset, scroll and
     * transform of each view from the window root down.
     */
    static void mapScreenToLocal(View view, float[] point) {
        List<View> chain = new ArrayList<>();
        View current = view;
        chain.add(0, current);
        while (current.getParent() instanceof View) {
            current = (View) current.getParent();
            chain.add(0, current);
        }
        int[] location = new int[2];
        View root = chain.get(0);
        root.getLocationOnScreen(location);
        point[0] -= location[0];
        point[1] -= location[1];
        Matrix inverse = new Matrix();
        for (int i = 1; i < chain.size(); i++) {
            View parent = chain.get(i - 1);
            View child = chain.get(i);
            point[0] += parent.getScrollX() - child.getLeft();
            point[1] += parent.getScrollY() - child.getTop();
            Matrix matrix = child.getMatrix();
            if (!matrix.isIdentity() && matrix.invert(inverse)) {
                inverse.mapPoints(point);
            }
        }
    }

    /**
     * Turns touch on or off for the whole layer. Turning it on also ends a focus set by
     * focusSticker, so every sticker takes touches again.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof StickerView) {
                    ((StickerView) child).setTouchEnabled(true);
                }
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only the given sticker takes touches until setEditable(true) is called.
     */
    public void focusSticker(@Nullable StickerView stickerView) {
        editable = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setTouchEnabled(child == stickerView);
            }
        }
    }

    /**
     * Exchanges the drawing order of two stickers, as their clips and layers were exchanged. A
     * sticker that is not a child, or null, leaves the order unchanged.
     */
    public void swapViews(@Nullable StickerView first, @Nullable StickerView second) {
        if (first == null || second == null || first == second) {
            return;
        }
        int firstIndex = indexOfChild(first);
        int secondIndex = indexOfChild(second);
        if (firstIndex < 0 || secondIndex < 0) {
            return;
        }
        int low = Math.min(firstIndex, secondIndex);
        int high = Math.max(firstIndex, secondIndex);
        View lowView = getChildAt(low);
        View highView = getChildAt(high);
        // Detached and attached again without leaving the window, so the stickers keep their
        // position, size and state.
        detachViewFromParent(high);
        detachViewFromParent(low);
        attachViewToParent(highView, low, highView.getLayoutParams());
        attachViewToParent(lowView, high, lowView.getLayoutParams());
        requestLayout();
        invalidate();
    }

    /**
     * Drops every sticker view. The editors call it when their scene is released; the views are
     * made again from the clips when the scene is built anew.
     */
    public void refresh() {
        tapSticker = null;
        removeAllViews();
    }

    @Nullable
    private StickerView findStickerAt(float rawX, float rawY) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (!(child instanceof StickerView) || child.getVisibility() != VISIBLE) {
                continue;
            }
            StickerView stickerView = (StickerView) child;
            if (!stickerView.isTouchEnabled() || !stickerView.isEnabled()) {
                continue;
            }
            if (containsPoint(stickerView, rawX, rawY)) {
                return stickerView;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!editable) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reached only when no sticker took the event, so a sticker found under the finger here is
     * one that is not selectable yet.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapSticker = findStickerAt(event.getRawX(), event.getRawY());
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = event.getEventTime();
                if (tapSticker != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tapSticker != null) {
                    if (Math.abs(event.getRawX() - downX) > touchSlop
                            || Math.abs(event.getRawY() - downY) > touchSlop) {
                        tapSticker = null;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapSticker != null) {
                    StickerView stickerView = tapSticker;
                    tapSticker = null;
                    boolean tap = event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()
                            && Math.abs(event.getRawX() - downX) <= touchSlop
                            && Math.abs(event.getRawY() - downY) <= touchSlop;
                    if (tap && stickerView.getListener() != null) {
                        stickerView.getListener().onBodyTap(stickerView, event.getRawX(), event.getRawY());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tapSticker = null;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The sticker that currently takes gestures, for the container around this layer.
     */
    @Nullable
    StickerView getSelectableSticker() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof StickerView && child.getVisibility() == VISIBLE) {
                StickerView stickerView = (StickerView) child;
                if (stickerView.isSelectable() && stickerView.isTouchEnabled() && stickerView.isEnabled()) {
                    return stickerView;
                }
            }
        }
        return null;
    }
}
