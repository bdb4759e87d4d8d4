/*
 * Modal progress dialog that shows a percentage bar and a cancel button, which notifies a listener
 * and then dismisses the dialog. The binding is created in onCreate, which runs on the first show,
 * so setProgressValue may only be called after show; each show resets the display to 0%.
 */
package prilaren.com.pack.view;

import android.content.Context;
import android.os.Bundle;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogProgressBarBinding;
import prilaren.com.pack.dialog.BaseDialog;

public class ProgressDialog2 extends BaseDialog {

    public interface CancelListener {
        void cancel();
    }

    private CancelListener cancelListener;

    DialogProgressBarBinding binding;
    private int progress;

    public ProgressDialog2(Context context) {
        super(context, R.style.Dialog);
    }

    private void bindClicks() {
        binding.btnCancel.setOnClickListener(view -> {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
            dismiss();
        });
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Clamps the value to the range 0 to 100 before showing it, so -5 shows 0% and 150 shows 100%.
     */
    public void setProgressValue(int progress) {
        progress = progress < 0 ? 0 : progress;
        progress = progress > 100 ? 100 : progress;
        this.progress = progress;

        binding.progressBar.setProgress(progress);
        binding.tvProgress.setText(progress + "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogProgressBarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        bindClicks();
    }

    @Override
    public void show() {
        // super.show runs onCreate on first use, so the binding exists before the reset below.
        super.show();
        progress = 0;
        binding.tvProgress.setText(progress + "%");
        binding.progressBar.setProgress(progress);
    }
}
