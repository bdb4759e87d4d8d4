package com.prilaren.userresearch.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mockupfor.everything.R;

/**
 * Full-screen progress overlay shown while the answers are being sent. While it shows, it takes
 * the touches so the survey can't be changed.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.survey_view_loading, this, true);
        setClickable(true);
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
