/*
 * Shows a delete confirmation anchored to the bottom of the screen. The constructor places the
 * window at the screen bottom with content height, onCreate inflates dialog_ask_delete and binds
 * tvTips, and the delete and cancel buttons report to a public listener field. Tips text can be
 * set before or after creation, since setTips and onCreate both call refreshTips.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

public class AskDeleteDialog extends BaseDialog {
    @BindView(R.id.tvTips)
    TextView tvTips;
    private String tips;
    public OnActionListener listener;

    public AskDeleteDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        // The window attributes are applied in the constructor, before setContentView, and touches
        // outside the window cancel the dialog.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    /**
     * An empty tips string leaves whatever text the view already shows, whether from the layout or
     * from an earlier call.
     */
    private void refreshTips(){
        if(tvTips != null) {
            if(!TextUtils.isEmpty(tips)) {
                tvTips.setText(tips);
            }
        }
    }

    public void setTips(String tips) {
        this.tips = tips;
        refreshTips();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_delete);
        ButterKnife.bind(this);
        refreshTips();
    }

    /**
     * Neither button dismisses the dialog here; the listener must do it, and with no listener a
     * click does nothing.
     */
    @OnClick({R.id.tvDelete, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvDelete:
                if(listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.tvCancel:
                if(listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    public interface OnActionListener{
        void onConfirm();
        void onCancel();
    }

}
