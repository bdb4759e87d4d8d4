/*
 * Makes a dialog whose subclass-built view fades in over 250 ms when shown and fades out over 250
 * ms before the real dismissal runs. onCreate hides the status and navigation bars, asks the
 * subclass for its view through createContentView and keeps it in contentView, which show and
 * dismiss then animate.
 */
package prilaren.com.pack.dialog.rating;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

/**
 * Dialog whose content view fades in on show and fades out before dismissing.
 */
public abstract class BaseFadeDialog extends Dialog {

    protected View contentView;

    public BaseFadeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only starts the fade; the dialog stays open until the animation ends and its callback closes
     * it. Needs contentView, which onCreate sets.
     */
    @Override
    public void dismiss() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissImmediately();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(animation);
    }

    public abstract View createContentView();

    private void hideSystemUi() {
        if (getWindow() != null)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
    }

    /**
     * Bypasses the overridden dismiss so the fade-end callback closes the dialog without starting
     * a second fade.
     */
    private void dismissImmediately() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideSystemUi();

        contentView = createContentView();
        setContentView(contentView);
    }

    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on the first show before returning, so contentView is normally
        // set by now; the check covers a subclass that returns null.
        if (contentView != null) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(250);
            contentView.startAnimation(animation);
        }
    }
}
