/*
 * Alert dialog that shows a caller-supplied permission message with two actions: one only closes
 * the dialog, the other calls the confirm listener and then closes it. Views are looked up only
 * after onCreate sets the layout, so bindActions must follow setContentView.
 */
package prilaren.com.pack.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mockupfor.everything.R;

public class NoPermissionDialog extends android.app.AlertDialog {
    private String message;
    private ConfirmListener listener;

    public NoPermissionDialog(Context context, String message, ConfirmListener listener) {
        super(context, R.style.Dialog);

        this.message = message;
        this.listener = listener;
    }

    private void bindActions() {
        TextView tvTip = findViewById(R.id.tip);
        tvTip.setText(message);

        View teSelectAction = findViewById(R.id.select_action);
        teSelectAction.setOnClickListener(v -> {
            dismiss();
        });

        View teSelectSetting = findViewById(R.id.select_setting);
        teSelectSetting.setOnClickListener(v -> {
            // The listener is invoked without a null check, so the constructor needs a non-null
            // one.
            listener.onConfirm();
            dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_permission_tip);

        bindActions();
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
