/*
 * Connects a ColorPickerDialog to its views: each field is looked up by id in the source view,
 * type-checked, and stored on the dialog. The hex text, cancel and done views get debouncing click
 * listeners that all call the dialog's onClick. unbind reverses this by clearing the fields and
 * listeners and dropping the target.
 */
package prilaren.com.pack.view.colorPicker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class ColorPickerDialog_ViewBinding implements Unbinder {
    private ColorPickerDialog target;

    private View etHexView;
    private View ivCancelView;
    private View ivDoneView;

    @UiThread
    public ColorPickerDialog_ViewBinding(ColorPickerDialog target, View source) {
        this.target = target;

        target.llPickerRoot = Utils.findRequiredViewAsType(source, R.id.llPickerRoot, "field 'llPickerRoot'", LinearLayout.class);
        target.mColorPicker = Utils.findRequiredViewAsType(source, R.id.color_picker_view, "field 'mColorPicker'", ColorPickerView.class);
        target.tabColorPanel = Utils.findRequiredView(source, R.id.tab_color_panel, "field 'tabColorPanel'");
        target.hexBg = Utils.findRequiredView(source, R.id.hex_bg, "field 'hexBg'");
        target.mHexLayout = Utils.findRequiredView(source, R.id.hex_layout, "field 'mHexLayout'");
        View view = Utils.findRequiredView(source, R.id.et_hex, "field 'mEtHex' and method 'onClick'");
        target.mEtHex = Utils.castView(view, R.id.et_hex, "field 'mEtHex'", TextView.class);
        etHexView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivCancel, "method 'onClick'");
        ivCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivDone, "method 'onClick'");
        ivDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * The target is cleared first, so a second unbind throws instead of clearing again; listeners
     * are removed so the views no longer call into the dialog.
     */
    @Override
    @CallSuper
    public void unbind() {
        ColorPickerDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llPickerRoot = null;
        target.mColorPicker = null;
        target.tabColorPanel = null;
        target.hexBg = null;
        target.mHexLayout = null;
        target.mEtHex = null;

        etHexView.setOnClickListener(null);
        etHexView = null;
        ivCancelView.setOnClickListener(null);
        ivCancelView = null;
        ivDoneView.setOnClickListener(null);
        ivDoneView = null;
    }
}
