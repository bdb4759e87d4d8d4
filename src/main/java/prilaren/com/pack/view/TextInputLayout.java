/*
 * Full-screen text editor hosted in a dialog. create inflates the layout, binds the child views
 * and wires the buttons; show opens the dialog and raises the keyboard; close hides the keyboard
 * and dismisses the dialog. The left, center and right buttons align the text and record the
 * choice in gravity. Done checks the wrapped line count and passes the callback the text with long
 * lines broken at spaces. A keyboard-height watcher moves the bottom bar so it stays above the
 * keyboard.
 */
package prilaren.com.pack.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.utils.KeyboardHeightWatcher;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.ToastUtil;

public class TextInputLayout extends RelativeLayout {
    public Dialog dialog;
    private KeyboardHeightWatcher keyboardHelper;

    public interface TextInputCallback {
        void onDone(String text);
        void onBack();
    }

    @BindView(R.id.ivBack)
    ImageView ivBack;

    @BindView(R.id.ivDone)
    TextView ivDone;

    @BindView(R.id.topBar)
    RelativeLayout topBar;

    @BindView(R.id.ivLeft)
    ImageView ivLeft;
    @BindView(R.id.ivCenter)
    ImageView ivCenter;
    @BindView(R.id.ivRight)
    ImageView ivRight;
    @BindView(R.id.bottomBar)
    RelativeLayout bottomBar;

    @BindView(R.id.textView)
    public EditText textView;

    public int gravity = Gravity.CENTER;
    private TextInputCallback callback;

    /**
     * Binding must come before setupListeners, which uses the bound views; the context must be an
     * Activity, because setupListeners casts it for the keyboard watcher.
     */
    public static TextInputLayout create(Context context) {
        TextInputLayout viewGroup = (TextInputLayout) LayoutInflater.from(context).inflate(R.layout.layout_text_input, null);
        ButterKnife.bind(viewGroup);
        viewGroup.setupListeners();

        return viewGroup;
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts lines after the same split and wrap that getWrappedText uses; String.split drops
     * trailing empty strings, so newlines at the very end add no lines.
     */
    private int countLines() {
        String input = textView.getText().toString();
        String[] lines = input.split("\n");
        List<String> rebuild = new ArrayList<>();
        for (String line : lines) {
            List<String> words = wrapLine(line);
            rebuild.addAll(words);
        }
        return Math.max(lines.length, rebuild.size());
    }

    private List<String> wrapLine(String src) {
        List<String> res = new ArrayList<>();
        if (src == null) {
            return res;
        }

        // The byte-to-character ratio picks the limit: under UTF-8, ASCII gives 1 and keeps 30,
        // while three-byte characters such as CJK give 3 and drop it to 18. An empty line gives
        // 0/0 = NaN, which fails the test and keeps 30.
        int limitChars = 30;
        if ((float) src.getBytes().length /  src.length() > 2) {
            limitChars = 18;
        }

        if (src.length() <= limitChars) {
            res.add(src);
            return res;
        }

        // Breaks at the last space within the first limit characters. For example, 25 letters, a
        // space and 9 letters (35 chars, limit 30) has its space at 25: the 25 letters become one
        // piece, and the space plus 9 letters remains and is added below. With no space the text
        // is cut hard at the limit, and a space at index 0 is dropped before retrying.
        while (src.length() > limitChars) {
            String sub = src.substring(0, limitChars);
            int space = sub.lastIndexOf(" ");
            if (space == -1) {
                res.add(sub);
                src = src.substring(limitChars);
            } else if (space == 0) {
                src = src.substring(1);
            } else {
                res.add(src.substring(0, space));
                src = src.substring(space);
            }
        }
        if (src.length() > 0) {
            res.add(src);
        }

        return res;
    }

    /**
     * Rejoins the wrapped pieces with newlines so the callback receives explicit line breaks.
     */
    private String getWrappedText() {
        String input = textView.getText().toString();
        String[] lines = input.split("\n");
        List<String> rebuild = new ArrayList<>();
        for (String line : lines) {
            List<String> words = wrapLine(line);
            rebuild.addAll(words);
        }

        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < rebuild.size(); ++index) {
            if (index != 0) {
                sb.append("\n");
            }
            String word = rebuild.get(index);
            sb.append(word);
        }

        return sb.toString();
    }

    /**
     * dialog is assigned only in show(), so close must be called after it.
     */
    public void close() {
        if (keyboardHelper != null) {
            keyboardHelper.removeListener();
        }
        KeyboardUtils.hideKeyboard(textView);
        dialog.dismiss();
    }

    void setupListeners() {
        ivBack.setOnClickListener(v -> {
            textView.clearFocus();
            close();
        });

        ivLeft.setOnClickListener(v -> {
            textView.setGravity(Gravity.LEFT);
            applyGravity(Gravity.LEFT);
        });

        ivCenter.setOnClickListener(v -> {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            applyGravity(Gravity.CENTER);
        });

        ivRight.setOnClickListener(v -> {
            textView.setGravity(Gravity.RIGHT);
            applyGravity(Gravity.RIGHT);
        });

        // With a callback set, leaving is left to onBack; otherwise the editor closes itself.
        ivBack.setOnClickListener(v -> {
            if (callback != null) {
                callback.onBack();
            } else {
                close();
            }
        });
        // More than 50 wrapped lines shows the limit message and keeps the editor open.
        ivDone.setOnClickListener(v -> {
            if (callback != null) {
                if (countLines() > 50) {
                    ToastUtil.showText(getContext().getString(R.string.text_line_limit));
                } else  {
                    callback.onDone(getWrappedText());
                }
            } else {
                close();
            }
        });

        // Runs the center handler once so the text and the selected button start centered.
        ivCenter.callOnClick();

        // Sets the bottom bar's bottom margin to the value the watcher reports on each keyboard
        // change.
        keyboardHelper = KeyboardHeightWatcher.attach((Activity) getContext(), new KeyboardHeightWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardHeightChanged(int bottomMargin, boolean isOpen, View decorView) {
                LayoutParams layoutParam = (LayoutParams) bottomBar.getLayoutParams();
                layoutParam.bottomMargin = bottomMargin;
                bottomBar.setLayoutParams(layoutParam);
            }
        });
    }

    /**
     * Clears all three selections before marking one. Any value other than LEFT or RIGHT falls
     * back to centered, which stores Gravity.CENTER but gives the text CENTER_HORIZONTAL.
     */
    public void applyGravity(int grav) {
        ivLeft.setSelected(false);
        ivRight.setSelected(false);
        ivCenter.setSelected(false);

        if (grav == Gravity.LEFT) {
            gravity = Gravity.LEFT;
            textView.setGravity(Gravity.LEFT);
            ivLeft.setSelected(true);
        } else if (grav == Gravity.RIGHT) {
            gravity = Gravity.RIGHT;
            textView.setGravity(Gravity.RIGHT);
            ivRight.setSelected(true);
        } else {
            gravity = Gravity.CENTER;
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            ivCenter.setSelected(true);
        }
    }

    public void setCallback(TextInputCallback callback) {
        this.callback = callback;
    }

    /**
     * Not cancelable, so the back key or an outside tap does not dismiss it; leaving goes through
     * the top-bar buttons.
     */
    public void show() {
        Dialog dialog = new Dialog(getContext(), R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(this, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dialog.show();
        this.dialog = dialog;

        // getWindow can return null; any failure is only logged, and focus and keyboard are still
        // requested below.
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyboardUtils.requestFocus(textView);
        KeyboardUtils.showKeyboard(textView);
    }
}
