/*
 * Turns vertical drags on a handle view into height changes of a target view, clamped to a minimum
 * and maximum; the constructor registers the listener itself.
 */
package prilaren.com.pack.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 根据拖拽的方向，调整view的高度，达到类似bottomsheet的效果
 */
public class DragResizeTouchListener implements View.OnTouchListener {

    private int minHeight;
    private int maxHeight;
    // 需要调整高度的view
    private View targetView;
    // 用于拖拽的view，可以是 view 本身，也可以是view 里面的 view
    private View touchView;

    /**
     * Base for the clamp check; read from the view after its first layout and updated by every
     * resize.
     */
    private int currentHeight;

    private float touchStartY;

    private boolean enabled = true;

    public DragResizeTouchListener(int maxHeight, int minHeight, View touchView, View targetView) {
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.touchView = touchView;
        this.targetView = targetView;

        // Posting defers the read until after layout, when getHeight returns the laid-out size
        // rather than 0.
        this.targetView.post(() -> {
            currentHeight = targetView.getHeight();
        });

        this.touchView.setOnTouchListener(this);
    }

    /**
     * Grows from the view's laid-out height rather than from currentHeight; a negative h shrinks
     * it.
     */
    public void adjustHeight(int h) {
        currentHeight = targetView.getHeight() + h;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.height = currentHeight;
        targetView.requestLayout();
    }

    public void setHeight(int h) {
        targetView.getLayoutParams().height = h;
        currentHeight = h;
        targetView.requestLayout();
    }

    public void expandToMax() {
        setHeight(maxHeight);
    }

    public void collapseToMin() {
        setHeight(minHeight);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // Upward drags give a positive delta and grow the view. Example: with
                // currentHeight 400, min 200 and max 800, moving up 50 px gives newH 450, so
                // adjustHeight(50) runs. A newH of 900 snaps to 800 instead.
                int delta = (int) (touchStartY - moveY);
                int newH = currentHeight + delta;
                if (newH > maxHeight){
                    expandToMax();
                    break;
                } else if (newH < minHeight){
                    collapseToMin();
                    break;
                }
                adjustHeight(delta);
                break;
            }
        }
        // Returning true consumes the whole gesture while enabled; when disabled, returning false
        // lets other handlers receive the events.
        return true;
    }
}
