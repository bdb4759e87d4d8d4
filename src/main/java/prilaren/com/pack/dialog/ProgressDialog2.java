/*
 * A progress dialog whose ivProgress image spins while the dialog is shown, with an optional
 * cancel button. onCreate inflates the layout and wires the views, show starts the spin and
 * dismiss clears it. One cancelable flag controls the back key, outside taps and the tvCancel
 * button together, and tvCancel calls the optional CancelListener before dismissing.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

/**
 * 进度框
 */

public class ProgressDialog2 extends BaseDialog {

    private ImageView progressView;
    private RotateAnimation spinAnimation;
    private TextView cancelView;

    @Nullable
    private CancelListener cancelListener;
    /**
     * Defaults to true. applyCancelable may run before onCreate, while cancelView is still null,
     * so initViews reapplies the stored value to the button.
     */
    private boolean cancelable = true;


    public ProgressDialog2(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private void initViews() {
        cancelView = findViewById(R.id.tvCancel);
        applyCancelable(cancelable);

        progressView = findViewById(R.id.ivProgress);
        if (progressView != null) {
            // initViews runs from onCreate. The spin starts here only if the dialog already
            // reports showing; otherwise show() starts it right after super.show().
            if (isShowing()) {
                startSpinning();
            } else {
                progressView.clearAnimation();
            }
        }

        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            // Taps are ignored while the dialog is not cancelable, and the listener is notified
            // before the dialog is dismissed.
            if (!cancelable) return;
            if (cancelListener != null)
                cancelListener.cancel();
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
        startSpinning();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopSpinning();
    }

    private void startSpinning() {
        if (progressView == null) return;

        // The animation is built once and reused: 0 to 360 degrees around the view centre over
        // 1000 ms, linear and repeating forever, which is one turn per second. A repeat start
        // clears the running animation first.
        if (spinAnimation != null) {
            progressView.clearAnimation();
        } else {
            spinAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spinAnimation.setDuration(1000);
            spinAnimation.setInterpolator(new LinearInterpolator());
            spinAnimation.setRepeatCount(Animation.INFINITE);
        }
        progressView.startAnimation(spinAnimation);
    }

    private void stopSpinning() {
        if (progressView != null)
            progressView.clearAnimation();
    }


    public void setCancelListener(@Nullable CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void applyCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(cancelable);
        if (cancelView != null)
            cancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_mockup);
        initViews();
    }

    public interface CancelListener {
        void cancel();
    }
}
