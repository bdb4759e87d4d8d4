/*
 * Content-sized success dialog whose title uses the shared default font. A tap outside the dialog
 * closes it; there are no buttons or listeners.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.FontCache;

public class SubmitSuccessDialog extends BaseDialog {

    public SubmitSuccessDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        // Both width and height wrap the content, replacing the window's layout size.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_submit_success);
        ButterKnife.bind(this);
        // Set after ButterKnife.bind, which is when tvTitle becomes non-null.
        tvTitle.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @Override
    public void show() {
        super.show();
    }
}
