package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.mockupfor.everything.R;

/**
 * A spinner that blocks the screen while work runs. It can't be dismissed by the user unless a
 * cancel listener is set; then Back cancels it and the listener is told.
 */
public class LoadingDialog extends BaseDialog {

    public interface CancelListener {
        void cancel();
    }

    private ProgressBar pbLoading;
    private boolean animationVisible = true;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        pbLoading = findViewById(R.id.pbLoading);
        pbLoading.setVisibility(animationVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Replaces any earlier listener; null makes the dialog not cancelable again.
     */
    public void setCancelListener(CancelListener cancelListener) {
        setCancelable(cancelListener != null);
        setOnCancelListener(cancelListener == null ? null : dialog -> cancelListener.cancel());
    }

    /**
     * Hides the spinner while keeping the screen blocked. Applies now or when the dialog is first
     * shown.
     */
    public void setAnimationVisible(boolean visible) {
        animationVisible = visible;
        if (pbLoading != null) {
            pbLoading.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
