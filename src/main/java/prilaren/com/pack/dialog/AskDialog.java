/*
 * Shows a general two-button question dialog built from stored strings. Callers chain setTips,
 * setSureText, setCancelText and setListener, then call show(). onCreate inflates dialog_ask,
 * binds the views and calls refreshViews, and show() calls it again so strings set before a later
 * show are applied. Button clicks go through onViewClicked to the listener.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

public class AskDialog extends BaseDialog {
    @BindView(R.id.tvSure)
    TextView tvSure;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tvTips)
    TextView tvTips;

    private String title;
    private String sureText;
    private String cancelText;
    private OnActionListener listener;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    private String tips;

    public AskDialog(@NonNull Context context) {
        this(context, null);
    }

    public AskDialog(@NonNull Context context, OnActionListener listener){
        this(context, R.style.Dialog, listener);
    }

    /**
     * Uses R.style.Dialog unless a theme is passed in; touches outside the window do not cancel
     * the dialog.
     */
    public AskDialog(@NonNull Context context, @StyleRes int themeResId, OnActionListener listener) {
        super(context, themeResId);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    /**
     * The null checks allow calls before the views are bound. Here every empty value, title and
     * tips included, makes its view INVISIBLE rather than GONE, so the layout keeps its size. For
     * example, tips set with an empty title leaves a blank title row above the tips.
     */
    private void refreshViews(){
        if(tvTitle != null) {
            if(TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.INVISIBLE);
            }else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
        }

        if(tvTips != null) {
            if(TextUtils.isEmpty(tips)) {
                tvTips.setVisibility(View.INVISIBLE);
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
     * The setters store the value and return this for chaining without refreshing the views. While
     * the dialog is showing, a new value appears only on the next show().
     */
    public AskDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public AskDialog setListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    public AskDialog setSureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public AskDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ask);
        ButterKnife.bind(this);
        refreshViews();
    }

    /**
     * Re-applies the fields after super.show(), since onCreate runs only on the first show and
     * later changes would otherwise stay unseen.
     */
    @Override
    public void show() {
        super.show();
        refreshViews();
    }

    /**
     * With a listener set, the dialog stays open until the listener dismisses it. Without one,
     * both buttons just dismiss. Cancel reports through onCancel.
     */
    @OnClick({R.id.tvSure, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSure:
                if(listener != null) {
                    listener.onConfirm();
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
        }
    }

    /**
     * Both callbacks are invoked from the debounced click listeners that the binding class
     * installs.
     */
    public interface OnActionListener{
        void onConfirm();
        void onCancel();
    }

}
