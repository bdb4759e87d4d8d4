/*
 * Shows a message with a close button, starting from the Project_error string until setMessage
 * replaces it.
 */
package prilaren.com.pack.dialog.share;

import android.content.Context;
import android.os.Bundle;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogShareProjectMessageBinding;
import prilaren.com.pack.dialog.BaseDialog;

public class ShareMessageDialog extends BaseDialog {

    private DialogShareProjectMessageBinding binding;

    private String message = "";

    public ShareMessageDialog(Context context) {
        super(context, R.style.Dialog);
        this.message = context.getString(R.string.Project_error);
    }

    /**
     * Works before or after onCreate: the text is stored, and it reaches the view now if the
     * binding exists or in onCreate otherwise. Returns this for chaining.
     */
    public ShareMessageDialog setMessage(String message) {
        this.message = message;
        if (binding != null) {
            binding.tvMessage.setText(message);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogShareProjectMessageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.tvMessage.setText(message);

        binding.btnClose.setOnClickListener(v -> dismiss());
    }
}
