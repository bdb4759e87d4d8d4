/*
 * Shows a dialog that asks before closing. Its title, tips and two button labels are kept in
 * fields until the views exist. Callers chain the setters and then call show(). onCreate inflates
 * dialog_ask_close, binds the views through ButterKnife and calls refreshViews, and show() calls
 * it again so values set before a later show also appear. Clicks on the close icon and on both
 * buttons go to onViewClicked, which passes each one to the listener or, when none is set,
 * dismisses.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

/**
 * 关闭询问弹窗
 */
public class AskCloseDialog extends BaseDialog {
    @BindView(R.id.ivClose)
    ImageView ivClose;

    /**
     * Optional. When it is null, each of the three clickable views simply dismisses the dialog;
     * when it is set, the listener has to dismiss it.
     */
    private OnActionListener listener;
    private String title;
    private String tips;
    private String cancelText;
    private String sureText;
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTips)
    TextView tvTips;

    public AskCloseDialog(@NonNull Context context) {
        this(context, null);
    }

    public AskCloseDialog(@NonNull Context context, OnActionListener listener) {
        this(context, R.style.Dialog, listener);
    }

    /**
     * Touches outside the window do not cancel the dialog.
     */
    public AskCloseDialog(@NonNull Context context, @StyleRes int themeResId, OnActionListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    /**
     * The null checks cover calls made before onCreate has bound the views. An empty title or tips
     * is set to GONE so the layout collapses around it, while an empty button label is set to
     * INVISIBLE so the button keeps its slot. For example, with sureText null and cancelText "No",
     * only the cancel button shows and the sure slot stays blank.
     */
    private void refreshViews(){
        if(tvTitle != null) {
            if(TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            }else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }

        if(tvTips != null) {
            if(TextUtils.isEmpty(tips)) {
                tvTips.setVisibility(View.GONE);
            }else {
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(tips);
            }
        }

        if(tvSure != null) {
            if(TextUtils.isEmpty(sureText)) {
                tvSure.setVisibility(View.INVISIBLE);
            }else {
                tvSure.setVisibility(View.VISIBLE);
                tvSure.setText(sureText);
            }
        }

        if(tvCancel != null) {
            if(TextUtils.isEmpty(cancelText)) {
                tvCancel.setVisibility(View.INVISIBLE);
            }else {
                tvCancel.setVisibility(View.VISIBLE);
                tvCancel.setText(cancelText);
            }
        }

    }


    /**
     * The setters only store the value and return this for chaining; they do not touch the views.
     * A change made while the dialog is showing appears only after the next show().
     */
    public AskCloseDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AskCloseDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    public AskCloseDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public AskCloseDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask_close);
        ButterKnife.bind(this);
        refreshViews();
    }

    /**
     * When a listener is set, each click is forwarded and the dialog stays open. ivClose maps to
     * onClose, tvCancel to onCancel and tvSure to onConfirm. Without a listener, any of the three
     * dismisses.
     */
    @OnClick({R.id.ivClose, R.id.tvCancel, R.id.tvSure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                if(listener != null) {
                    listener.onClose();
                }else {
                    dismiss();
                }
                break;
            case R.id.tvCancel:
                if(listener != null) {
                    listener.onCancel();
                }else {
                    dismiss();
                }
                break;
            case R.id.tvSure:
                if(listener != null) {
                    listener.onConfirm();
                }else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * Refreshes after super.show() because onCreate runs only on the first show; this pushes field
     * values set between shows into the views.
     */
    @Override
    public void show() {
        super.show();
        refreshViews();
    }

    public interface OnActionListener{
        void onConfirm();
        void onCancel();
        void onClose();
    }

}
