/*
 * Survey invitation dialog: a survey button runs a caller-supplied action, and a close icon
 * dismisses. The action is read at click time, so setConfirmAction can be called before or after
 * show. With no action set, the button does nothing and does not close the dialog.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.mockupfor.everything.R;

import prilaren.com.pack.databinding.DialogTakeSurveyBinding;

public class SurveyDialog extends BaseDialog {

    private DialogTakeSurveyBinding binding;
    private Runnable confirmAction;

    public SurveyDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private void bindViews() {
        binding.tvTips.setText(Html.fromHtml(getContext().getString(R.string.rewardable_survey_tips)));
        binding.btnSurvey.setOnClickListener(v -> {
            if (confirmAction != null) {
                confirmAction.run();
            }
        });
        binding.ivClose.setOnClickListener(v -> dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_take_survey);
        // Binds to the layout already set by setContentView, located through its root view id,
        // instead of inflating a second copy.
        binding = DialogTakeSurveyBinding.bind(findViewById(R.id.rl_root));

        bindViews();
    }

    @Override
    public void show() {
        super.show();
    }

    public SurveyDialog setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
        return this;
    }
}
