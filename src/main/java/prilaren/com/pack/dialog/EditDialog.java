/*
 * Builds the whole layout in code inside the constructor, so every setter works whether it is
 * called before or after the dialog is shown. The buttons read both fields only at click time and
 * pass them to the listener. The dialog never dismisses itself. onCreate only sizes the window, so
 * that runs on the first show.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import prilaren.com.pack.utils.ScreenUtils;

/**
 * Small input dialog with a title, one text field and an optional second one, and two buttons.
 * Both buttons hand the current texts to the listener; the listener decides whether to dismiss.
 * The second text is null while the second field is hidden.
 */
public class EditDialog extends BaseDialog {

    /**
     * Starts hidden and appears only after setTitle is called with a non-null title.
     */
    private final TextView titleView;
    private final EditText firstInput;
    private final EditText secondInput;
    private final TextView cancelButton;
    private final TextView okButton;

    /**
     * While null, both buttons do nothing and the dialog stays open.
     */
    @Nullable
    private OnEditResultListener listener;

    public EditDialog(Context context) {
        super(context, R.style.Dialog);

        // 20 dp on three sides of the content, and half of that, 10 dp, below the buttons.
        int padding = ScreenUtils.dpToPx(20);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setVisibility(View.GONE);

        firstInput = new EditText(context);
        firstInput.setSingleLine(true);
        secondInput = new EditText(context);
        secondInput.setSingleLine(true);
        // While GONE, the second field takes no space, and getSecondText returns null even if text
        // was set.
        secondInput.setVisibility(View.GONE);

        // The platform's localized OK and Cancel labels are used until setOkText or setCancelText
        // replaces them.
        cancelButton = createButton(context, context.getString(android.R.string.cancel));
        okButton = createButton(context, context.getString(android.R.string.ok));
        // Neither button closes the dialog; the listener has to call dismiss itself.
        cancelButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(getFirstText(), getSecondText());
            }
        });
        okButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(getFirstText(), getSecondText());
            }
        });

        // Gravity.END packs both buttons at the trailing edge, with Cancel before OK.
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancelButton);
        buttons.addView(okButton);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding / 2);
        content.addView(titleView);
        // Both fields and the button row span the padded content width.
        content.addView(firstInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(secondInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    /**
     * A plain TextView stands in as a button; 12 dp on every side enlarges its touch area.
     */
    private static TextView createButton(Context context, String text) {
        TextView button = new TextView(context);
        int padding = ScreenUtils.dpToPx(12);
        button.setPadding(padding, padding, padding, padding);
        button.setText(text);
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is the screen width less 60 dp; for example, if dpToPx(60) gives 180 on a
        // 1080-pixel screen, the window is 900 pixels wide.
        if (getWindow() != null) {
            getWindow().setLayout(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(60), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private String getFirstText() {
        return firstInput.getText().toString();
    }

    @Nullable
    private String getSecondText() {
        // Visibility decides the result, not content: a visible empty field gives "", while a
        // hidden field gives null.
        return secondInput.getVisibility() == View.VISIBLE ? secondInput.getText().toString() : null;
    }

    /**
     * Replaces the window title with the in-content title row; an empty string still shows the
     * row, and only null hides it.
     */
    @Override
    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    public void setHint(String hint) {
        firstInput.setHint(hint);
    }

    /**
     * Applies to the first field only; setSecondInputType handles the other field.
     */
    public void setInputType(int inputType) {
        firstInput.setInputType(inputType);
    }

    public void setFirstText(String text) {
        firstInput.setText(text);
    }

    public void setSecondInputVisible(boolean visible) {
        secondInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSecondInputType(int inputType) {
        secondInput.setInputType(inputType);
    }

    /**
     * Setting text does not show the field; setSecondInputVisible(true) is still needed.
     */
    public void setSecondText(String text) {
        secondInput.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setListener(@Nullable OnEditResultListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run on the main thread from a button click, with the same pair of texts.
     */
    public interface OnEditResultListener {
        /**
         * second is null while the second field is hidden.
         */
        void onConfirm(String first, @Nullable String second);

        void onCancel(String first, @Nullable String second);
    }
}
