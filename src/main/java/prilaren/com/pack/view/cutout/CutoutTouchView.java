/*
 * A layout that reports one left or right swipe per drag to an OnSwipeListener. The same handler
 * runs from onInterceptTouchEvent and from onTouchEvent. The intercept path sees events before
 * children but still lets them receive events, while the touch path claims every gesture that
 * reaches it.
 */
package prilaren.com.pack.view.cutout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CutoutTouchView extends RelativeLayout {
    private float downX;
    private float downY;
    private final float touchSlop;
    /**
     * Reset on each down, so a later move, or one event seen in both the intercept and touch
     * paths, cannot fire a second swipe.
     */
    private boolean swipeHandled;

    public interface OnSwipeListener {
        void onSwipeRight();
        void onSwipeLeft();
    }

    private OnSwipeListener swipeListener;

    public CutoutTouchView(@NonNull Context context, @Nullable AttributeSet attr) {
        super(context, attr);
        // Device-scaled minimum travel before a move counts as a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("CutoutTouchView", "onTouchEvent: down");
                downX = event.getX();
                downY = event.getY();
                swipeHandled = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("CutoutTouchView", "onTouchEvent: move");
                float moveX = event.getX();
                float moveY = event.getY();
                float deltaX = moveX - downX;
                float deltaY = moveY - downY;

                // The move must be mostly horizontal and longer than the slop. It is measured from
                // the down point, and the listener fires only once per drag.
                if(!swipeHandled && Math.abs(deltaX) > Math.abs(deltaY)  && Math.abs(deltaX)>touchSlop) {
                    swipeHandled = true;
                    if(swipeListener!=null) {
                        // With a 24 px slop, down at (100,100) and a move to (140,110) gives
                        // deltaX 40, larger than 10 and than 24, so onSwipeRight fires; a move to
                        // (60,100) fires onSwipeLeft.
                        if(deltaX>0) {
                            swipeListener.onSwipeRight();
                        }else{
                            swipeListener.onSwipeLeft();
                        }
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d("CutoutTouchView", "onTouchEvent: up");
                break;
        }
        return true;
    }

    public void setSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        // The result from super decides interception, so children keep the gesture; handleTouch's
        // return value is ignored here.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always true, so once a down reaches this view, the rest of the gesture is delivered here
        // too.
        return handleTouch(event);
    }
}
