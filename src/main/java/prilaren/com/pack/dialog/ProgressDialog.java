/*
 * Modal progress dialog with an optional message and a Cancel button that notifies a
 * CancelListener before closing. setMessage and setProgress write to the bound views only after
 * ButterKnife has bound them in onCreate. Before that, setMessage keeps the resource id in
 * messageRes for show to apply. Every show resets the displayed progress to 0.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.ProgressLoadingView;

public class ProgressDialog extends BaseDialog {

    /**
     * -1 means no message has been set, and show skips setText in that case.
     */
    private int messageRes = -1;
    private int progress;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private ProgressDialog.CancelListener cancelListener;

    public void setCancelListener(ProgressDialog.CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        void cancel();
    }

    public void setMessage(@StringRes int message) {
        this.messageRes = message;
        if (tvMessage != null) {
            tvMessage.setText(message);
        }

    }

    public void setProgress(int progress) {
        if (loadingView != null) {
            loadingView.setProgress(progress);
        }

    }

    public void setProgressFraction(float progressFraction) {
        // The fraction is scaled to a percentage and truncated: 0.456 becomes 45, and 1.0 becomes
        // 100.
        setProgress((int) (progressFraction * 100));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        ButterKnife.bind(this);
        // Applies the progress field, which show resets to 0.
        loadingView.setProgress(progress);
    }

    @BindView(R.id.loadingView)
    ProgressLoadingView loadingView;
    @BindView(R.id.tv_message)
    TextView tvMessage;

    @OnClick(R.id.tvCancel)
    public void onViewClicked() {
        // The listener runs before dismiss, so it sees the dialog still showing.
        if (cancelListener != null) {
            cancelListener.cancel();
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Each show starts from 0. On the first show, super.show has already run onCreate, so
        // loadingView is bound by this point.
        progress = 0;
        if (loadingView != null) {
            loadingView.setProgress(0);
        }
        if (tvMessage != null && messageRes != -1) {
            tvMessage.setText(messageRes);
        }
    }
}
