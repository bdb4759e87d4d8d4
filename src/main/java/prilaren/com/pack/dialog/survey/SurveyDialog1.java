/*
 * Declares the starLayout and tvSubmit views and one abstract click handler for a survey dialog.
 * SurveyDialog1_ViewBinding fills these fields and routes taps on the submit and close views to
 * onViewClicked, so a subclass tells them apart by the view's id.
 */
package prilaren.com.pack.dialog.survey;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import prilaren.com.pack.dialog.BaseDialog;

public abstract class SurveyDialog1 extends BaseDialog {

    @BindView(R.id.starLayout)
    LinearLayout starLayout;
    @BindView(R.id.tvSubmit)
    TextView tvSubmit;

    @OnClick({R.id.tvSubmit, R.id.ivClose})
    public abstract void onViewClicked(View view);

    protected SurveyDialog1(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
