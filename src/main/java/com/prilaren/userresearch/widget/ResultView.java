package com.prilaren.userresearch.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mockupfor.everything.R;

/**
 * Full-screen page shown after the answers were sent, with the survey's closing text and a
 * button that ends the survey.
 */
public class ResultView extends FrameLayout {

    public interface OnResultListener {
        void onClose();
    }

    private final TextView textView;
    private final TextView closeButton;

    public ResultView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.survey_view_result, this, true);
        textView = findViewById(R.id.survey_result_text);
        closeButton = findViewById(R.id.survey_result_close);
        // The page covers the survey, so touches must not reach the list below.
        setClickable(true);
    }

    public void show(String text, OnResultListener listener) {
        // A survey without a closing text still gets a thank-you.
        textView.setText(TextUtils.isEmpty(text) ? getContext().getString(R.string.survey_result_default) : text);
        closeButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }
}
