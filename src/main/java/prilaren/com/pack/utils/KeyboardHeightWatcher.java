/*
 * Tracks an activity window's visible height and reports the covered part to a callback. A global
 * layout listener on the first child of the content frame re-measures the visible frame after each
 * layout until removeListener detaches it. The same view also gets a click listener that hides the
 * keyboard.
 */
package prilaren.com.pack.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘高度变化监听工具
 * <p>KeyboardHeightWatcher watcher = KeyboardHeightWatcher.attach(this, new KeyboardCallback(){
 * &#064;Override
 * public void onKeyboardHeightChanged(final int height, boolean isOpened, View targetView) {
 * }
 * });
 */

public class KeyboardHeightWatcher {

    private View contentView;
    private int lastVisibleHeight;
    private KeyboardCallback callback;

    private KeyboardHeightWatcher(final Activity activity, KeyboardCallback callback) {
        this.callback = callback;
        // attach must run after the activity's content view is set, since this reads the content
        // frame's first child. The click listener below replaces any the view already had, and
        // removeListener leaves it in place.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // 点击空白区域强制收起键盘
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    private void checkKeyboardHeight() {
        int visibleHeight = getVisibleHeight();
        // lastVisibleHeight starts at 0, so the first layout always reports. Example: a root
        // height of 2400 and a visible frame from 80 to 1500 give 2400 - 1420 = 980; isOpened is
        // always passed as false.
        if (visibleHeight != lastVisibleHeight) {
            int height = contentView.getRootView().getHeight() - visibleHeight;
            callback.onKeyboardHeightChanged(height, false, contentView);
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkKeyboardHeight();
        }
    };

    /**
     * 监听软键盘高度变化
     */
    public static KeyboardHeightWatcher attach(final Activity host, KeyboardCallback callback) {
        return new KeyboardHeightWatcher(host, callback);
    }

    /**
     * 移除监听
     */
    public void removeListener() {
        if(contentView == null){
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        } else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public interface KeyboardCallback {
        void onKeyboardHeightChanged(int heightDiff, boolean isOpened, View targetView);
    }




}
