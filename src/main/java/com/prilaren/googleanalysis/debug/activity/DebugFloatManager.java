package com.prilaren.googleanalysis.debug.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The float view of FloatViewService: a small text box over every screen showing the event
 * picked in EventSelectActivity. It takes no touches, so the app below stays usable. Drawing over
 * other apps needs the overlay permission; without it the view is not shown.
 */
public class DebugFloatManager {

    private static final String TAG = "DebugFloatManager";

    private static final DebugFloatManager instance = new DebugFloatManager();

    private WindowManager windowManager;
    private TextView floatView;
    /**
     * The text last given to display, kept so a view shown later starts with it.
     */
    private String text = "";

    private DebugFloatManager() {
    }

    public static DebugFloatManager getInstance() {
        return instance;
    }

    public void show(Context context) {
        if (floatView != null) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setBackgroundColor(0xCC000000);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            manager.addView(view, params);
        } catch (RuntimeException e) {
            // Thrown when the overlay permission is not granted.
            Log.e(TAG, "show: the float view can't be added", e);
            return;
        }
        windowManager = manager;
        floatView = view;
    }

    public void display(String name) {
        text = name;
        if (floatView != null) {
            floatView.setText(name);
        }
    }

    public void dismiss() {
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
            windowManager = null;
        }
    }
}
