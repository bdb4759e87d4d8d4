/*
 * Rating prompt with rate, cancel and close actions. The rate and cancel listeners are fixed at
 * construction, and either may be null, in which case that tap does nothing. Only the close icon
 * dismisses the dialog itself and records an analytics event. Rate and cancel leave dismissal to
 * their listeners.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.utils.FontCache;
import prilaren.com.pack.view.RoundImageView;

public class RateDialog extends BaseDialog {

    public interface ClickListener {
        void onClick();
    }

    private ClickListener rateListener;
    private ClickListener cancelListener;

    public RateDialog(@NonNull Context context, ClickListener rateListener, ClickListener cancelListener) {
        super(context, R.style.Dialog);
        this.rateListener = rateListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        ButterKnife.bind(this);
        // Runs after ButterKnife.bind, because tvLiking is null until then.
        tvLiking.setTypeface(FontCache.getInstance().getDefaultFont());
    }

    @BindView(R.id.ivImage)
    RoundImageView ivImage;
    @BindView(R.id.tvLiking)
    TextView tvLiking;

    @OnClick({R.id.ivClose, R.id.tvRate, R.id.tvCancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                // The event, with its fixed name string, is sent before dismiss.
                EventTracker.sendEvent("首页_设置_评价_取消");
                dismiss();
                break;
            // No dismiss here: the dialog stays open unless rateListener closes it.
            case R.id.tvRate:
                if (rateListener != null) {
                    rateListener.onClick();
                }
                break;
            case R.id.tvCancel:
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
                break;
            default:
                break;
        }
    }
}
