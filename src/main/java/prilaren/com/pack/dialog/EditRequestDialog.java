package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * Lets the user type which template they would like. Submit hands the trimmed text to the listener
 * and clears the field (an empty text submits nothing); Cancel, Back or a tap outside closes it.
 * The dialog is meant to be kept and shown again.
 */
public class EditRequestDialog extends BaseDialog {

    public interface OnSubmitListener {
        void onSubmit(String content);

        void close();
    }

    public OnSubmitListener listener;

    private EditText etRequest;

    public EditRequestDialog(Context context) {
        super(context, R.style.Dialog);
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.close();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_request);
        if (getWindow() != null) {
            getWindow().setLayout(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        etRequest = findViewById(R.id.etRequest);
        findViewById(R.id.tvRequestCancel).setOnClickListener(v -> cancel());
        findViewById(R.id.tvRequestSubmit).setOnClickListener(v -> {
            String content = etRequest.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                return;
            }
            etRequest.setText("");
            dismiss();
            if (listener != null) {
                listener.onSubmit(content);
            }
        });
    }
}
