/*
 * Bottom sheet with a hex keypad that edits a string of up to six hex digits and previews it as an
 * opaque color. Each key press changes hexText and then runs updatePreview, which shows the text
 * and reports the parsed color through HexInputListener. Right after show() the whole text is
 * selected, so the first digit typed replaces it. Done passes the normalized six-digit string to
 * the listener and leaves closing the dialog to the listener.
 */
package prilaren.com.pack.view.colorPicker;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.mockupfor.everything.R;

import prilaren.com.pack.dialog.BaseDialog;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.view.RoundOutlineProvider;

public class ColorPickerHexInputDialog extends BaseDialog {

    @BindView(R.id.ivDelete)
    ImageView ivDelete;
    @BindView(R.id.hex_layout)
    LinearLayout hexLayout;
    @BindView(R.id.et_hex)
    EditText etHex;
    @BindView(R.id.new_color_panel)
    View newColorPanel;

    private int[] layoutIds = {R.layout.dialog_color_hex_input, R.layout.dialog_color_hex_input2};
    private int layoutId;

    /**
     * layoutIndex must be 0 or 1 to pick one of the two layouts.
     */
    public ColorPickerHexInputDialog(Context context, int layoutIndex) {
        super(context, R.style.CommonDialog);
        this.layoutId = layoutIds[layoutIndex];
    }

    private String hexText;
    public HexInputListener listener;
    /**
     * True while the whole text is selected; the next digit or delete then clears hexText first.
     */
    private boolean selectAllMode;

    /**
     * Forces full alpha by OR-ing in the high bits: "abc" becomes "aabbcc" and then 0xFFAABBCC.
     * Empty text returns 0.
     */
    private int parseHexColor(String hex) {
        String hexStr = normalizeHex(hex);
        if (TextUtils.isEmpty(hexStr)) {
            return 0;
        }
        long rise = 0xffffffffff000000L;
        long color = Long.parseLong(hexStr, 16);
        color = rise | color;
        return (int) (color);
    }


    /**
     * Three digits are doubled, and any other length is left-padded with zeros to six, e.g. "1f"
     * becomes "00001f". Empty or null input is returned as is.
     */
    private String normalizeHex(String hex) {
        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(hex)) {
            return hex;
        }

        if (hex.length() == 3) {
            for (int i = 0; i < hex.length(); i++) {
                sb.append(hex.charAt(i)).append(hex.charAt(i));
            }
        } else {
            while (sb.length() != 6 - hex.length()) {
                sb.append("0");
            }
            sb.append(hex);
        }

        return sb.toString();
    }

    /**
     * The displayed text is unpadded, but the color is parsed from the padded form, so "1f"
     * previews as 0xFF00001F.
     */
    private void updatePreview() {
        etHex.setText("#" + hexText);

        int pickedColor = parseHexColor(hexText);
        if (this.listener != null) {
            this.listener.onColorPicked(pickedColor);
        }

        newColorPanel.setBackgroundColor(pickedColor);
    }

    private void setSelectAllMode(boolean flag) {
        if (flag) {
            etHex.setSelectAllOnFocus(true);
            etHex.requestFocus();
            etHex.selectAll();
        } else {
            etHex.setSelectAllOnFocus(false);
            etHex.clearFocus();
        }

        this.selectAllMode = flag;
    }

    private void initView() {
        setContentView(layoutId);
        ButterKnife.bind(this);

        newColorPanel.setClipToOutline(true);
        newColorPanel.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(5.0F)));

        // TYPE_NULL keeps the soft keyboard away, so the keypad is the only input.
        etHex.setInputType(InputType.TYPE_NULL);
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = ScreenUtils.getScreenWidth();
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            attributes.windowAnimations = R.style.bottom_anim_style;
            getWindow().setAttributes(attributes);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Anything other than exactly six characters is replaced with "ffffff", so the keypad always
     * starts from a valid value.
     */
    public void setHexText(String hexText) {
        this.hexText = hexText;

        if (hexText.length() != 6) {
            this.hexText = "ffffff";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(listener!=null){
            listener.onCancel();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    /**
     * A long press on delete clears the whole text.
     */
    @OnLongClick(R.id.ivDelete)
    public boolean onDeleteLongClick() {
        this.hexText = "";
        updatePreview();
        return true;
    }

    /**
     * Cancel, delete and done are handled first; every other id is a hex digit key.
     */
    @OnClick({R.id.ivDelete, R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4
            , R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD, R.id.tvE, R.id.tvF, R.id.tvCancel, R.id.tvDone})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tvCancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
            return;
        } else if (view.getId() == R.id.ivDelete) {
            if (hexText.length() == 0) {
                return;
            }

            if (this.selectAllMode) {
                this.hexText = "";
            } else {
                this.hexText = this.hexText.substring(0, this.hexText.length() - 1);
            }

            setSelectAllMode(false);
            updatePreview();
        } else if (view.getId() == R.id.tvDone) {
            if (TextUtils.isEmpty(hexText)) {
                return;
            }
            if (listener != null) {
                listener.onHexConfirmed(normalizeHex(hexText));
            }
            return;
        }

        // A full six-digit text takes no more digits unless it is selected, which keeps hexText at
        // six characters or fewer.
        if (hexText.length() == 6) {
            if (!selectAllMode) {
                return;
            }
        }


        if (this.selectAllMode) {
            this.hexText = "";
        }

        setSelectAllMode(false);
        String input = "";
        switch (view.getId()) {
            case R.id.tv0:
                input = "0";
                break;
            case R.id.tv1:
                input = "1";
                break;
            case R.id.tv2:
                input = "2";
                break;
            case R.id.tv3:
                input = "3";
                break;
            case R.id.tv4:
                input = "4";
                break;
            case R.id.tv5:
                input = "5";
                break;
            case R.id.tv6:
                input = "6";
                break;
            case R.id.tv7:
                input = "7";
                break;
            case R.id.tv8:
                input = "8";
                break;
            case R.id.tv9:
                input = "9";
                break;
            case R.id.tvA:
                input = "A";
                break;
            case R.id.tvB:
                input = "B";
                break;
            case R.id.tvC:
                input = "C";
                break;
            case R.id.tvD:
                input = "D";
                break;
            case R.id.tvE:
                input = "E";
                break;
            case R.id.tvF:
                input = "F";
                break;
            default:
                break;
        }
        this.hexText = this.hexText + input;
        updatePreview();
    }

    /**
     * The preview runs after super.show, which on first show has run onCreate and bound etHex.
     */
    @Override
    public void show() {
        super.show();
        updatePreview();
        setSelectAllMode(true);
    }

    public interface HexInputListener {
        void onColorPicked(int color);

        void onCancel();

        void onHexConfirmed(String hexColor);
    }
}
