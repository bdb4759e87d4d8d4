/*
 * Same shape as SurveyDialog2, but with three option views. It declares the title, other-entry,
 * options, submit, text field and root views, plus one abstract click handler.
 * SurveyDialog3_ViewBinding fills the fields and routes taps on the other tab, submit and close
 * views to onViewClicked with the tapped view.
 */
package prilaren.com.pack.dialog.survey;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.List;

import prilaren.com.pack.dialog.BaseDialog;

public abstract class SurveyDialog3 extends BaseDialog {


    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.otherSelect)
    LinearLayout otherSelect;
    @BindView(R.id.otherUnSelect)
    TextView otherUnSelect;
    @BindView(R.id.optionsLayout)
    LinearLayout optionsLayout;
    @BindView(R.id.tvSubmit)
    TextView tvSubmit;
    @BindView(R.id.etOthers)
    EditText etOthers;
    @BindView(R.id.rootView)
    View rootView;

    /**
     * Holds three entries only, so valid indices are 0 to 2.
     */
    @BindViews({R.id.options1, R.id.options2, R.id.options3})
    List<TextView> optionsView;

    @OnClick({R.id.tabOther, R.id.tvSubmit, R.id.ivClose})
    public abstract void onViewClicked(View view);

    protected SurveyDialog3(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
