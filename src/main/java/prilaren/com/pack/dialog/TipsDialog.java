/*
 * Abstract base for two-button tips dialogs. It declares the title, tips text and OK/Cancel views
 * for ButterKnife to fill, and leaves the action of each button to subclasses through clickOk and
 * clickCancel.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.mockupfor.everything.R;

public abstract class TipsDialog extends BaseDialog {
    @BindView(R.id.tvTips)
    TextView tvTips;
    @OnClick(R.id.btnOk)
    abstract void clickOk();
    @OnClick(R.id.btnCancel)
    abstract void clickCancel();
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * The theme is supplied by the subclass; no layout is set here.
     */
    protected TipsDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
