/*
 * Connects the hex colour dialog to its inflated layout. The constructor looks up each required
 * view in source, stores the four views the dialog reads as fields on the target, and gives the
 * delete key, the sixteen hex keys, cancel and done each a click listener that calls the target's
 * onViewClicked with the tapped view, so one method receives every key tap. It also keeps its own
 * reference to each view it gave a listener; unbind uses those references to detach the listeners,
 * clears the target's fields, and can run only once per binding.
 */
package prilaren.com.pack.view.colorPicker;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

/**
 * Binder for ColorPickerHexInputDialog (either keypad layout): fills the hex field, preview and
 * delete key, routes the key taps to onViewClicked and a long press on delete to
 * onDeleteLongClick.
 */
public class ColorPickerHexInputDialog_ViewBinding implements Unbinder {
    /**
     * The dialog whose fields are filled and whose handlers are called; it is set in the
     * constructor and cleared by unbind.
     */
    private ColorPickerHexInputDialog target;

    /**
     * Each of these holds a view that got a listener and exists only so unbind can remove that
     * listener later; none of them is handed to the dialog.
     */
    private View ivDeleteView;
    private View tv0View;
    private View tv1View;
    private View tv2View;
    private View tv3View;
    private View tv4View;
    private View tv5View;
    private View tv6View;
    private View tv7View;
    private View tv8View;
    private View tv9View;
    private View tvAView;
    private View tvBView;
    private View tvCView;
    private View tvDView;
    private View tvEView;
    private View tvFView;
    private View tvCancelView;
    private View tvDoneView;

    /**
     * Must run on the UI thread after the layout holding every id below has been inflated into
     * source. If an id is not found, findRequiredView throws with the description string, so a
     * layout missing one key fails here rather than on a tap.
     */
    @UiThread
    public ColorPickerHexInputDialog_ViewBinding(final ColorPickerHexInputDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType both finds the view and checks that it is a LinearLayout, so a
        // view of another class fails at bind time.
        target.hexLayout = Utils.findRequiredViewAsType(source, R.id.hex_layout, "field 'hexLayout'", LinearLayout.class);
        target.etHex = Utils.findRequiredViewAsType(source, R.id.et_hex, "field 'etHex'", EditText.class);
        // The preview panel is bound as a plain View with no type check, so any view class at this
        // id is accepted.
        target.newColorPanel = Utils.findRequiredView(source, R.id.new_color_panel, "field 'newColorPanel'");
        // ivDelete serves as a field, a click source and a long-click source, so the description
        // names all three for the missing-view error.
        View view = Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete', method 'onViewClicked', and method 'onDeleteLongClick'");
        // ivDelete is looked up once as a plain View and then cast, so the same instance serves as
        // the typed field and as the listener source kept in ivDeleteView.
        target.ivDelete = Utils.castView(view, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
        ivDeleteView = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, so a double
        // tap does not enter a digit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The dialog's return value decides the rest of the press: true consumes it, so lifting
        // the finger sends no click, while false lets the release also reach onViewClicked as an
        // ordinary delete tap.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onDeleteLongClick();
            }
        });
        // The digit keys are bound only for their click, not as fields, so the dialog reaches them
        // only through the view passed to onViewClicked.
        view = Utils.findRequiredView(source, R.id.tv0, "method 'onViewClicked'");
        tv0View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv1, "method 'onViewClicked'");
        tv1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv2, "method 'onViewClicked'");
        tv2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv3, "method 'onViewClicked'");
        tv3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv4, "method 'onViewClicked'");
        tv4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv5, "method 'onViewClicked'");
        tv5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv6, "method 'onViewClicked'");
        tv6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv7, "method 'onViewClicked'");
        tv7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv8, "method 'onViewClicked'");
        tv8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv9, "method 'onViewClicked'");
        tv9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The letter keys A to F are wired the same way as the digits and reach the same handler,
        // which receives the tapped view to tell them apart.
        view = Utils.findRequiredView(source, R.id.tvA, "method 'onViewClicked'");
        tvAView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvB, "method 'onViewClicked'");
        tvBView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvC, "method 'onViewClicked'");
        tvCView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvD, "method 'onViewClicked'");
        tvDView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvE, "method 'onViewClicked'");
        tvEView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvF, "method 'onViewClicked'");
        tvFView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Cancel and done also go through onViewClicked rather than their own methods, so closing
        // and confirming are handled in the same place as key input.
        view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
        tvCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvDone, "method 'onViewClicked'");
        tvDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * CallSuper requires a subclass that overrides unbind to call this version, so the fields and
     * listeners here are still released.
     */
    @Override
    @CallSuper
    public void unbind() {
        ColorPickerHexInputDialog target = this.target;
        // unbind works only once. A second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these drops the dialog's references to the views; any dialog code that reads
        // them after unbind sees null.
        target.ivDelete = null;
        target.hexLayout = null;
        target.etHex = null;
        target.newColorPanel = null;

        // Listeners are cleared so the views no longer reach the dialog through their click
        // handlers.
        ivDeleteView.setOnClickListener(null);
        // The delete key is the only view with a long-click listener, so it is the only one that
        // needs two listeners removed.
        ivDeleteView.setOnLongClickListener(null);
        ivDeleteView = null;
        // Each view field is nulled right after its listener is removed, so the binding no longer
        // holds the view either.
        tv0View.setOnClickListener(null);
        tv0View = null;
        tv1View.setOnClickListener(null);
        tv1View = null;
        tv2View.setOnClickListener(null);
        tv2View = null;
        tv3View.setOnClickListener(null);
        tv3View = null;
        tv4View.setOnClickListener(null);
        tv4View = null;
        tv5View.setOnClickListener(null);
        tv5View = null;
        tv6View.setOnClickListener(null);
        tv6View = null;
        tv7View.setOnClickListener(null);
        tv7View = null;
        tv8View.setOnClickListener(null);
        tv8View = null;
        tv9View.setOnClickListener(null);
        tv9View = null;
        tvAView.setOnClickListener(null);
        tvAView = null;
        tvBView.setOnClickListener(null);
        tvBView = null;
        tvCView.setOnClickListener(null);
        tvCView = null;
        tvDView.setOnClickListener(null);
        tvDView = null;
        tvEView.setOnClickListener(null);
        tvEView = null;
        tvFView.setOnClickListener(null);
        tvFView = null;
        tvCancelView.setOnClickListener(null);
        tvCancelView = null;
        tvDoneView.setOnClickListener(null);
        tvDoneView = null;
    }
}
