/*
 * Non-cancellable info dialog with an optional message, an optional button label and an OK button
 * that runs an optional listener before closing. These are set through chainable setters. Message
 * and label are read once in onCreate, so they must be set before the first show. The listener is
 * read at click time.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogTipsInfoBinding;
import prilaren.com.pack.utils.ScreenUtils;

public class TipsInfoDialog extends BaseDialog {

    private DialogTipsInfoBinding binding;

    private String message;
    private String buttonText;
    private View.OnClickListener buttonListener;

    public TipsInfoDialog(Context context) {
        super(context, R.style.CommonMaskDialog);
    }

    private void setupViews() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Window width is the screen minus 60 dp. If dpToPx(60) yields 180 px, a 1080 px
            // screen gives a 900 px wide window.
            lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60.0F);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // 高度设为宽度的1.2倍
        binding.vContent.post(() -> {
            // Runs in a post, so the view already has a measured width; a 900 px wide content area
            // becomes 1080 px tall.
            LinearLayout.LayoutParams vpLp = (LinearLayout.LayoutParams) binding.vContent.getLayoutParams();
            vpLp.height = (int) (binding.vContent.getWidth() * 1.2F);
            binding.vContent.requestLayout();
        });

        // An empty or null message hides the text view instead of leaving blank space; the button
        // label below follows the same rule.
        if (TextUtils.isEmpty(message)) {
            binding.tvMessage.setVisibility(View.GONE);
        } else {
            binding.tvMessage.setVisibility(View.VISIBLE);
            binding.tvMessage.setText(message);
        }

        if (TextUtils.isEmpty(buttonText)) {
            binding.tvButtonText.setVisibility(View.GONE);
        } else {
            binding.tvButtonText.setVisibility(View.VISIBLE);
            binding.tvButtonText.setText(buttonText);
        }

        binding.btnOk.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onClick(v);
            }
            // Dismiss comes after the listener, so the listener runs while the dialog is still
            // showing.
            dismiss();
        });
    }

    public TipsInfoDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public TipsInfoDialog setButtonListener(View.OnClickListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    public TipsInfoDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogTipsInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();
    }
}
