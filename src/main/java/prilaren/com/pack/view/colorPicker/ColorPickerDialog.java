/*
 * Bottom-anchored dialog for picking a color, which keeps a picker view and a color panel in sync
 * and reports each change to a ColorPickerCallback. Changes from the picker arrive through
 * onHsvChanged and changes from the panel through onColorChanged. Both paths update newColor, the
 * hex swatch, the optional hex text and the preview callback. Tapping the hex text opens a
 * ColorPickerHexInputDialog and hides the picker while it is open. Instances come only from
 * Builder, which inflates one of two layouts and binds the views before any setter touches them.
 */
package prilaren.com.pack.view.colorPicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mockupfor.everything.R;

import java.util.Locale;

import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.utils.ColorUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundOutlineProvider;

public class ColorPickerDialog extends BaseDialog
        implements ColorPickerView.ColorPickerViewListener, ColorPickerPanel.ColorChangeListener, View.OnClickListener, TextView.OnEditorActionListener {

    @BindView(R.id.hex_bg)
    View hexBg;
    @BindView(R.id.hex_layout)
    View mHexLayout;
    /**
     * Kept so setHexText can restore the normal color after the text was turned red for bad input.
     */
    private ColorStateList hexTextColors;
    public ColorPickerPanel colorPanelController;
    private ColorPickerCallback colorListener;
    @BindView(R.id.color_picker_view)
    ColorPickerView mColorPicker;
    @BindView(R.id.tab_color_panel)
    View tabColorPanel;
    @BindView(R.id.et_hex)
    TextView mEtHex;

    /**
     * Last color picked in either view; this is what confirm and dismiss report.
     */
    private int newColor;
    /**
     * Color the dialog opened with; it is passed back by onCancel.
     */
    private int oldColor;
    /**
     * When set at the moment dismiss runs, dismiss reports confirm=false; dismiss then clears it.
     */
    private boolean cancelled;
    private boolean hexInputEnabled = false;
    private ColorPickerHexInputDialog hexInputDialog;
    @BindView(R.id.llPickerRoot)
    LinearLayout llPickerRoot;
    private Context context;

    /**
     * layoutIndex chooses one of these two layouts, so it must be 0 or 1 or the array lookup
     * throws.
     */
    private int[] layoutIds = {R.layout.dialog_color_picker, R.layout.dialog_color_picker2};
    private int layoutIndex;

    /**
     * Views must be bound before any field is used, so the content view and ButterKnife.bind come
     * first. The picker's listener is set before setColor, so any change that setColor reports
     * reaches onHsvChanged.
     */
    private void initView(int color, int layoutId) {
        setContentView(getLayoutInflater().inflate(layoutId, null));
        ButterKnife.bind(this);
        mEtHex.setCursorVisible(false);
        mEtHex.setOnClickListener(this);
        // save hex edittext textcolors
        hexTextColors = mEtHex.getTextColors();

        this.oldColor = color;
        this.colorPanelController = new ColorPickerPanel(tabColorPanel, color, this);
        this.mColorPicker.setListener(this);

        hexBg.setBackgroundColor(Color.BLACK);
        this.mColorPicker.setColor(color, true);
        hexBg.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(5.0F)));
        hexBg.setClipToOutline(true);
    }

    /**
     * The hex dialog is created once and reused, and its listener reads this dialog's current
     * fields each time. INVISIBLE hides the picker but keeps its space while the hex dialog is
     * shown.
     */
    private void showHexInputDialog() {
        if (hexInputDialog == null) {
            hexInputDialog = new ColorPickerHexInputDialog(context, layoutIndex);
            hexInputDialog.listener = new ColorPickerHexInputDialog.HexInputListener() {
                @Override
                public void onColorPicked(int argb) {
                    if (colorListener != null) {
                        colorListener.onColorPreview(argb);
                    }
                }

                // Cancelling restores the picker and previews the color still in mEtHex again,
                // which replaces whatever the hex dialog previewed.
                @Override
                public void onCancel() {
                    llPickerRoot.setVisibility(View.VISIBLE);
                    int argb = ColorUtils.parseColor(mEtHex.getText().toString());
                    if (colorListener != null) {
                        colorListener.onColorPreview(argb);
                    }
                }

                // The hex dialog does not close itself on done; it is dismissed here after its
                // color has been applied to the picker and the text.
                @Override
                public void onHexConfirmed(String hexColor) {
                    int argb = ColorUtils.parseColor(hexColor);
                    mColorPicker.setColor(argb, true);
                    mEtHex.setText(hexColor);
                    llPickerRoot.setVisibility(View.VISIBLE);
                    hexInputDialog.dismiss();
                }
            };
        }
        hexInputDialog.setHexText(mEtHex.getText().toString());
        hexInputDialog.show();
        llPickerRoot.setVisibility(View.INVISIBLE);
    }

    private void limitHexLength() {
        mEtHex.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }

    /**
     * Upper-cases the formatted color and puts back the saved text colors, which clears any red
     * error color.
     */
    private void setHexText(int color) {
        mEtHex.setText(ColorUtils.formatColor(color).toUpperCase(Locale.getDefault()));
        mEtHex.setTextColor(hexTextColors);
    }

    /**
     * Called by the picker view; Color.HSVToColor builds an opaque ARGB int from the three HSV
     * values.
     */
    @Override
    public void onHsvChanged(float[] hsv) {
        if (colorPanelController != null) {
            colorPanelController.setHsvColor(hsv);
        }
        newColor = Color.HSVToColor(hsv);

        if (hexInputEnabled) {
            setHexText(newColor);
        }

        if (colorListener != null) {
            colorListener.onColorPreview(newColor);
        }

        hexBg.setBackgroundColor(newColor);
    }

    /**
     * Called by the color panel; the HSV is pushed back into the picker view so both controls show
     * the same color.
     */
    @Override
    public void onColorChanged(int newColor, float[] hsv) {
        mColorPicker.setHsv(hsv);
        this.newColor = newColor;
        hexBg.setBackgroundColor(newColor);
        if (hexInputEnabled) {
            setHexText(newColor);
        }

        if (colorListener != null) {
            colorListener.onColorPreview(newColor);
        }
    }

    /**
     * Both outcomes report newColor; the flag only decides the confirm argument. Resetting it lets
     * a reused dialog start out reporting confirm=true again.
     */
    @Override
    public void dismiss() {
        if (cancelled) {
            if (colorListener != null) {
                colorListener.onDismissed(false, newColor);
            }
        } else {
            if (colorListener != null) {
                colorListener.onDismissed(true, newColor);
            }
        }
        cancelled = false;
        super.dismiss();
    }

    public int getCurrentColor() {
        return this.mColorPicker.getColor();
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    /**
     * The hex views exist from construction on, so this can run right after the constructor, as
     * Builder does.
     */
    public void setHexInputEnabled(boolean hexInputEnabled) {
        this.hexInputEnabled = hexInputEnabled;

        if (hexInputEnabled) {
            mHexLayout.setVisibility(View.VISIBLE);
            limitHexLength();
            setHexText(getCurrentColor());
        } else {
            mHexLayout.setVisibility(View.GONE);
        }
    }

    public void setInitialColor(int color) {
        this.oldColor = color;

        hexBg.setBackgroundColor(color);
        this.mColorPicker.setColor(color, true);
        setHexText(color);
    }

    public void setColorListener(ColorPickerCallback colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * The cancel and done buttons each notify the callback and then set cancelled before
     * dismissing. A tap on the hex text returns early, so the dialog stays open under the hex
     * dialog.
     */
    @OnClick({R.id.ivCancel, R.id.ivDone, R.id.et_hex})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivCancel) {
            if (colorListener != null) {
                colorListener.onCancel(oldColor);
            }
        } else if (v.getId() == R.id.ivDone) {
            if (colorListener != null) {
                colorListener.onConfirm(newColor);
            }
        } else if (v.getId() == R.id.et_hex) {
            showHexInputDialog();
            return;
        }
        cancelled = true;
        dismiss();
    }

    /**
     * Only the IME "done" action is handled. Text that is not exactly six characters, or that
     * ColorUtils.parseColor rejects with IllegalArgumentException, is turned red and leaves the
     * picker unchanged.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) (v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }

            String textColor = mEtHex.getText().toString();
            if (textColor.length() != 6) {
                mEtHex.setTextColor(Color.RED);
            } else {
                try {
                    int color = ColorUtils.parseColor(textColor);
                    mColorPicker.setColor(color, true);
                    mEtHex.setTextColor(hexTextColors);
                } catch (IllegalArgumentException iae) {
                    mEtHex.setTextColor(Color.RED);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Brings back both colors under the same keys that onSaveInstanceState writes.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        oldColor = savedInstanceState.getInt("old_color");
        newColor = savedInstanceState.getInt("new_color");
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt("old_color", oldColor);
        bundle.putInt("new_color", newColor);
        return bundle;
    }

    public interface ColorPickerCallback {
        void onColorPreview(int newColor);

        void onCancel(int oldColor);

        void onConfirm(int color);

        void onDismissed(boolean confirm, int newColor);
    }

    /**
     * The window is set to the bottom with a slide animation before the views are inflated;
     * touching outside cancels by default.
     */
    private ColorPickerDialog(Context context, int initialColor, int layoutIndex) {
        super(context, R.style.CommonDialog);
        this.context = context;
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.bottom_anim_style);
        }
        this.layoutIndex = layoutIndex;
        initView(initialColor, layoutIds[layoutIndex]);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Collects the options, then builds the dialog and applies them after construction;
     * layoutIndex defaults to 0 and hex input to off.
     */
    public static class Builder {
        private Context context;
        private int initialColor;
        private ColorPickerCallback colorListener;
        private boolean hexInputEnabled;
        private int layoutIndex;

        public Builder(Context context, int initialColor) {
            super();
            this.context = context;
            this.initialColor = initialColor;
            this.hexInputEnabled = false;
        }

        public ColorPickerDialog build() {
            ColorPickerDialog dialog = new ColorPickerDialog(this.context, this.initialColor, this.layoutIndex);
            dialog.setHexInputEnabled(this.hexInputEnabled);
            dialog.setColorListener(colorListener);
            return dialog;
        }

        public Builder setHexInputEnabled(boolean hexInputEnabled) {
            this.hexInputEnabled = hexInputEnabled;
            return this;
        }

        public Builder setLayoutIndex(int layoutIndex) {
            this.layoutIndex = layoutIndex;
            return this;
        }

        public Builder setColorListener(ColorPickerCallback colorListener) {
            this.colorListener = colorListener;
            return this;
        }
    }
}
