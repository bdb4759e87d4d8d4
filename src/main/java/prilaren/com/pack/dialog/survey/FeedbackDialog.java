/*
 * Shows a feedback dialog with four toggleable options and a text field, and reports the user's
 * choices as tracking events on submit. Option taps and text edits both call updateSubmitState,
 * which marks the submit view selected while any option is chosen or any text is entered. show
 * attaches a layout listener that lifts the content above the keyboard, and dismiss detaches it.
 * Submitting tracks the events, dismisses the dialog, then runs the optional submit listener.
 */
package prilaren.com.pack.dialog.survey;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.LinkedList;
import java.util.List;

import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.databinding.DialogFeedbackBinding;
import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ToastUtil;

public class FeedbackDialog extends BaseDialog {

    /**
     * Filled by ButterKnife.bind in the listed order, so index 0 to 3 matches options1 to
     * options4.
     */
    @BindViews({R.id.options1, R.id.options2, R.id.options3, R.id.options4})
    List<TextView> optionsView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private Rect visibleFrame = new Rect();
    /**
     * Last visible height the listener saw; because it starts at 0, the first layout pass always
     * applies a margin.
     */
    private int visibleHeight;

    private LinkedList<Integer> selectedOptions = new LinkedList<>();

    private Runnable submitListener;

    private DialogFeedbackBinding binding;

    public FeedbackDialog(Context context) {
        super(context, R.style.Dialog);
    }

    private boolean hasFeedback() {
        return selectedOptions.size() != 0
                || binding.etFeedback.length() != 0;
    }

    private void updateSubmitState() {
        binding.tvSubmit.setSelected(hasFeedback());
    }

    /**
     * Reads the selection from the option views, not from selectedOptions. It sends one event per
     * selected option, one carrying the typed text if there is any, and always a final success
     * event.
     */
    private void reportFeedback() {
        if (optionsView.get(0).isSelected()) {
            EventTracker.track("新反馈_不够样机");
        }
        if (optionsView.get(1).isSelected()) {
            EventTracker.track("新反馈_不够图标");
        }
        if (optionsView.get(2).isSelected()) {
            EventTracker.track("新反馈_样机不自然");
        }
        if (optionsView.get(3).isSelected()) {
            EventTracker.track("新反馈_应用崩溃");
        }
        if (binding.etFeedback.length() > 0) {
            EventTracker.track("新反馈_" + binding.etFeedback.getText().toString());
        }
        EventTracker.track("新反馈_提交成功");
    }

    private void bindOptionClicks() {
        for (int i = 0; i < optionsView.size(); i++) {
            TextView option = optionsView.get(i);
            final int index = i;
            // Toggles by the view's own selected state, then hides the keyboard so it does not
            // stay open over the options.
            option.setOnClickListener(v -> {
                if (option.isSelected()) {
                    deselectOption(index);
                } else {
                    selectOption(index);
                }
                binding.etFeedback.clearFocus();
                KeyboardUtils.hideKeyboard(binding.etFeedback);
                updateSubmitState();
            });
        }
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(binding.etFeedback);
        super.dismiss();
        // Removed after the window closes; show adds it again, so pairing each show with a dismiss
        // keeps a single listener attached.
        binding.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    public FeedbackDialog setSubmitListener(Runnable listener) {
        submitListener = listener;
        return this;
    }

    /**
     * The index is stored even when it has no view, and repeated calls store duplicates.
     * deselectOption removes one copy per call, so hasFeedback stays true until every copy is
     * gone.
     */
    public void selectOption(int index) {
        selectedOptions.addLast(index);
        if (index < optionsView.size()) {
            optionsView.get(index).setSelected(true);
        }
        updateSubmitState();
    }

    public void deselectOption(int index) {
        selectedOptions.remove((Integer) index);
        if (index < optionsView.size()) {
            optionsView.get(index).setSelected(false);
        }
        updateSubmitState();
    }

    @OnClick(R.id.ivClose)
    void onClickIvClose() {
        EventTracker.track("新反馈_关闭");
        dismiss();
    }

    @OnClick(R.id.tvSubmit)
    void onClickTvSubmit() {
        // The selected look of the submit view is only visual, so emptiness is checked again here
        // and a toast replaces the submit.
        if (!hasFeedback()) {
            ToastUtil.showText("Please select at least one feedback or type in your feedback first.");
            return;
        }
        reportFeedback();
        dismiss();
        if (submitListener != null) {
            submitListener.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogFeedbackBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Must follow setContentView so ButterKnife can find the option and click views;
        // bindOptionClicks needs the filled list.
        ButterKnife.bind(this);

        bindOptionClicks();

        // Lift the content above the soft keyboard when it covers the input area.
        layoutListener = () -> {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            // Without this guard, setLayoutParams below requests a new layout, and the update
            // would repeat for an unchanged frame.
            if (visibleFrame.height() == visibleHeight) {
                return;
            }
            visibleHeight = visibleFrame.height();
            // Example: a screen height of 2000 and a visible height of 1200 give 800. If
            // inputLayout's bottom is 1500, the frame is shorter than that, so contentLayout gets
            // an 800 bottom margin. When the visible height returns to 2000, the margin resets to
            // 0.
            int heightDifference = ScreenUtils.getScreenHeight() - visibleHeight;

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.contentLayout.getLayoutParams();
            if (visibleFrame.height() < binding.inputLayout.getBottom()) {
                layoutParams.bottomMargin = heightDifference;
            } else {
                layoutParams.bottomMargin = 0;
            }
            binding.contentLayout.setLayoutParams(layoutParams);
        };

        binding.etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.tvCount.setText(s.length() + "/30");
                updateSubmitState();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // super.show runs onCreate on the first show, so layoutListener and binding exist by this
        // point.
        binding.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
}
