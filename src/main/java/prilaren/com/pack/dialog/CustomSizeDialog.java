/*
 * Shows a bottom dialog for entering a canvas width and height with its own digit keypad instead
 * of the system keyboard. setSize stores the starting values, and onCreate and show() copy them
 * into the two fields, capped at the maxSize of CanvasSize.useSize. The digit and delete buttons
 * edit the field focusedEdit points at and report each change through onValueChanged. Done and
 * next check that neither value is zero and that the listener accepts the ratio before calling
 * onConfirm and dismissing.
 */
package prilaren.com.pack.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.lang.reflect.Method;

import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.ScreenUtils;

/**
 * 自定义画布大小弹窗
 */
public class CustomSizeDialog extends BaseDialog {
    @BindView(R.id.etW)
    EditText etW;
    @BindView(R.id.etH)
    EditText etH;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvW)
    TextView tvW;
    @BindView(R.id.tvH)
    TextView tvH;
    @BindView(R.id.ivDone)
    ImageView ivDone;
    /**
     * Starting values from setSize. They are written into the fields on create and on each show,
     * and onClose reports them rather than the edited text.
     */
    private String widthValue;
    private String heightValue;

    /**
     * The field that the keypad edits. It is null until the first focus, and ensureFocus then
     * falls back to the width field.
     */
    private EditText focusedEdit;
    private OnSizeListener listener;

    public CustomSizeDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public interface OnSizeListener {
        /**
         * 确认按钮监听
         */
        void onConfirm(int widthValue, int heightValue);

        /**
         * 输入框数值变化监听
         */
        void onValueChanged(int width, int height);

        /**
         * 比例是否支持
         */
        boolean isRatioSupported(int width, int height);

        /**
         * 关闭dialog监听
         */
        void onClose(int width, int height);
    }

    private void ensureFocus() {
        if (focusedEdit == null) {
            focusedEdit = etW;
        }
    }

    /**
     * 超过最大画布大小时取最大值
     */
    private String clampToMax(String size, ResultCallback<Boolean> infoListener) {
        // Returns the input unchanged unless it parses above the limit; in that case the callback
        // receives false and the limit is returned as text. Empty or unparseable input parses as
        // 0, so "" passes through as "".
        CanvasSize editCanvasSize = CanvasSize.useSize;
        if (parseSize(size) > editCanvasSize.maxSize) {
            infoListener.onResult(false);
            return String.valueOf(editCanvasSize.maxSize);
        }
        return size;
    }

    /**
     * Returns false when either field is empty, zero or unparseable, and shows the zero-value
     * toast only when asked. Confirm paths pass true; the done-icon highlight passes false.
     */
    private boolean isSizeValid(boolean showToast) {
        if (parseText(etW) == 0 || parseText(etH) == 0) {
            if (showToast) {
                String content = getContext().getString(R.string.cannot_be_zero_tips);
                ToastUtil.showText(content);
            }
            return false;
        }
        return true;
    }

    private int parseText(EditText editText) {
        return editText != null ? parseSize(editText.getText().toString()) : 0;
    }

    /**
     * Any parse failure, including non-digits or digits beyond the int range, yields 0, which
     * isSizeValid then rejects.
     */
    private int parseSize(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private void disableSoftInput(EditText editText) {
        if (editText == null) {
            return;
        }
        // Old platforms get TYPE_NULL input. Newer ones call setShowSoftInputOnFocus(false)
        // through reflection, so the field can hold focus and a cursor without raising the system
        // keyboard. A failure only prints the stack trace.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setFocusListeners() {
        // Tapping a field moves focusedEdit to it, so keypad input follows the field the user
        // picked.
        etW.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                focusEdit(etW);
            }
        });
        etH.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                focusEdit(etH);
            }
        });
    }

    private void syncLabelWidths() {

        // The widths are read only after both labels are laid out. Each post decrements the shared
        // counter, and the second one to run applies the larger width to both; for example, labels
        // of 40 and 52 pixels both become 52.
        final int[] pending = {2};
        Runnable finish = () -> {
            pending[0]--;
            if (pending[0] == 0) {
                //两个标签弄成一样的宽度
                final int bigger = Math.max(tvW.getWidth(), tvH.getWidth());
                tvW.getLayoutParams().width = bigger;
                tvW.requestLayout();
                tvH.getLayoutParams().width = bigger;
                tvH.requestLayout();
            }
        };
        tvW.post(finish);
        tvH.post(finish);
    }

    private void focusEdit(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            focusedEdit = editText;
        }
    }

    private void refreshInputs() {
        setInputText(etW, widthValue);
        setInputText(etH, heightValue);
    }

    private void setInputText(EditText edit, String value) {
        setInputTextChecked(edit, value, false);
    }

    /**
     * With allowShorterValue false, an empty value is skipped, so refreshInputs leaves a field
     * alone when setSize was never called. Delete passes true so that removing the last digit can
     * empty the field. The cursor moves to the end, and the done icon is selected only while both
     * values are non-zero.
     */
    private void setInputTextChecked(EditText edit, String value, boolean allowShorterValue) {
        String adjustedValue = clampToMax(value, withinMax -> {
            String tips = String.format(getContext().getString(R.string.Exceeded_tha_max_value),
                    CanvasSize.useSize.maxSize);
            ToastUtil.showText(tips);
        });
        if (edit != null && (!TextUtils.isEmpty(adjustedValue) || allowShorterValue)) {
            edit.setText(adjustedValue);
            edit.setSelection(adjustedValue.length());
            ivDone.setSelected(isSizeValid(false));
        }
    }

    /**
     * Order matters here: the views must be bound before the soft input is disabled and the values
     * are written. syncLabelWidths posts its work, so it runs after this layout pass.
     */
    private void initViews() {
        setContentView(R.layout.dialog_size_custom);
        ButterKnife.bind(this);
        disableSoftInput(etW);
        disableSoftInput(etH);
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = ScreenUtils.getScreenWidth();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            params.windowAnimations = R.style.bottom_anim_style;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
            getWindow().setAttributes(params);
            setCanceledOnTouchOutside(false);
        }
        syncLabelWidths();
        refreshInputs();
        focusEdit(etW);
        setFocusListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @OnClick({R.id.ivClose, R.id.ivDone, R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7,
            R.id.tv8, R.id.tv9, R.id.tvDelete, R.id.tvNext})
    public void onViewClicked(View view) {
        int id = view.getId();
       
        // A zero value stops with a toast, and a ratio the listener rejects stops with another
        // toast. Otherwise the listener gets both values and the dialog closes. With no listener,
        // only the zero check applies.
        if (id == R.id.ivDone) {
            if (!isSizeValid(true)) {
                return;
            }
            int valueW = parseText(etW);
            int valueH = parseText(etH);
            if(listener != null && !listener.isRatioSupported(valueW, valueH)){
                String info = getContext().getString(R.string.This_ratio_is_not_supported);
                ToastUtil.showText(info);
                return;
            }

            if(listener != null) {
                listener.onConfirm(valueW, valueH);
            }
            dismiss();
            return;
        }


        if(id == R.id.ivClose){
            if(listener != null) {
                listener.onClose(Integer.parseInt(widthValue), Integer.parseInt(heightValue));
            }
            dismiss();
            return;
        }

        // On the width field, next only moves focus to height; from height it checks and confirms
        // the same way done does.
        if(id == R.id.tvNext){
            ensureFocus();
            if (focusedEdit == etW) {
                focusEdit(etH);
                return;
            } 
            int valueW = parseText(etW);
            int valueH = parseText(etH);
            if (!isSizeValid(true)) {
                return;
            }
            if(listener != null && !listener.isRatioSupported(valueW, valueH)){
                String info = getContext().getString(R.string.This_ratio_is_not_supported);
                ToastUtil.showText(info);
                return;
            }
            if(listener != null) {
                listener.onConfirm(valueW, valueH);
            }
            dismiss();
            return;
        }

        String text = "";
        if (id == R.id.tv0) {
            text = "0";
        } else if (id == R.id.tv1) {
            text = "1";
        } else if (id == R.id.tv2) {
            text = "2";
        } else if (id == R.id.tv3) {
            text = "3";
        } else if (id == R.id.tv4) {
            text = "4";
        } else if (id == R.id.tv5) {
            text = "5";
        } else if (id == R.id.tv6) {
            text = "6";
        } else if (id == R.id.tv7) {
            text = "7";
        } else if (id == R.id.tv8) {
            text = "8";
        } else if (id == R.id.tv9) {
            text = "9";
        } else if (id == R.id.tvDelete) {
            // Drops the last character of the focused field, which may leave it empty; an already
            // empty field is left as it is and no change is reported.
            ensureFocus();
            String current = focusedEdit.getText().toString();
            if (current.length() > 0) {
                String next = current.substring(0, current.length() - 1);
                setInputTextChecked(focusedEdit, next, true);
                if (listener != null) {
                    listener.onValueChanged(parseText(etW), parseText(etH));
                }
            }
            return;
        }

        // Digits are appended while the focused field holds fewer than 4 characters, and the
        // result is then capped. For example, if the limit were 2000, typing 5 after 300 gives
        // 3005, which is shown as 2000 with the over-limit toast. Leading zeros are kept as typed,
        // with "05" counting as 5.
        ensureFocus();
        String current = focusedEdit.getText().toString();
        if (current.length() < 4) {
            setInputText(focusedEdit, current + text);
            if (listener != null) {
                listener.onValueChanged(parseText(etW), parseText(etH));
            }
        }
    }

    public void setListener(OnSizeListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; they reach the fields on the next create or show.
     */
    public void setSize(int widthValue, int heightValue) {
        this.widthValue = String.valueOf(widthValue);
        this.heightValue = String.valueOf(heightValue);
    }

    /**
     * After super.show(), which runs onCreate only the first time, the fields are refreshed from
     * setSize and focus returns to width.
     */
    @Override
    public void show() {
        super.show();
        refreshInputs();
        focusEdit(etW);
    }
}
