/*
 * Declares the views of a survey dialog with four option views, an other-entry area, a text field
 * and one abstract click handler. SurveyDialog2_ViewBinding fills every field and routes taps on
 * the other tab, submit and close views to onViewClicked, so a subclass tells them apart by the
 * view's id.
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

public abstract class SurveyDialog2 extends BaseDialog {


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
     * Ordered list in which index 0 to 3 matches options1 to options4.
     */
    @BindViews({R.id.options1, R.id.options2, R.id.options3, R.id.options4})
    List<TextView> optionsView;

    @OnClick({R.id.tabOther, R.id.tvSubmit, R.id.ivClose})
    public abstract void onViewClicked(View view);

    protected SurveyDialog2(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
