/*
 * Shows a message over the survey and hides it after MESSAGE_DURATION_MS, using a Runnable posted
 * on the view itself. The view starts hidden.
 */
package com.prilaren.userresearch.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mockupfor.everything.R;

/**
 * Shows a short message over the survey for two seconds. It never takes touches.
 */
public class SendingView extends FrameLayout {

    private static final long MESSAGE_DURATION_MS = 2000;

    private final TextView messageView;
    /**
     * A single Runnable instance, so removeCallbacks can cancel the hide posted earlier.
     */
    private final Runnable hideRunnable = () -> setVisibility(View.GONE);

    public SendingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.survey_view_sending, this, true);
        messageView = findViewById(R.id.survey_message);
        setVisibility(View.GONE);
    }

    public void showMessage(String message) {
        messageView.setText(message);
        setVisibility(View.VISIBLE);
        // A new message restarts the two seconds.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, MESSAGE_DURATION_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide, so it doesn't run after the view has left the window.
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }
}
