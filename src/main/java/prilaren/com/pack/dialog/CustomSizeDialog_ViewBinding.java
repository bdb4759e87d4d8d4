/*
 * Binds CustomSizeDialog to its inflated layout: the constructor copies five views into the
 * dialog's fields and attaches a click listener to each of fourteen keys. The keys are close,
 * done, the ten digits tv0 to tv9, delete and next. A missing id or a view of the wrong type stops
 * construction with an error that quotes the given description. unbind undoes the work in two
 * steps: it first clears the dialog's view fields, then detaches every listener and drops the
 * binder's own view references. The constructor runs once, after the dialog's content view exists,
 * and unbind may follow only once.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

/**
 * Binder for CustomSizeDialog: fills the size fields and labels from dialog_size_custom and routes
 * the close, done, digit, delete and next keys to the single onViewClicked, which dispatches on the
 * view id.
 */
public class CustomSizeDialog_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null as the mark that the bindings
     * are already gone.
     */
    private CustomSizeDialog target;

    /**
     * These views are kept only so unbind can detach their listeners.
     */
    private View viewIvClose;
    private View viewIvDone;
    private View viewTv0;
    private View viewTv1;
    private View viewTv2;
    private View viewTv3;
    private View viewTv4;
    private View viewTv5;
    private View viewTv6;
    private View viewTv7;
    private View viewTv8;
    private View viewTv9;
    private View viewTvDelete;
    private View viewTvNext;

    /**
     * Runs on the main thread because it reads views and sets their listeners.
     */
    @UiThread
    public CustomSizeDialog_ViewBinding(final CustomSizeDialog target, View source) {
        // Kept so unbind can clear the fields of the same dialog that was bound here.
        this.target = target;

        // The quoted description serves only as the error message when etW is missing or is not an
        // EditText.
        target.etW = Utils.findRequiredViewAsType(source, R.id.etW, "field 'etW'", EditText.class);
        target.etH = Utils.findRequiredViewAsType(source, R.id.etH, "field 'etH'", EditText.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvW = Utils.findRequiredViewAsType(source, R.id.tvW, "field 'tvW'", TextView.class);
        target.tvH = Utils.findRequiredViewAsType(source, R.id.tvH, "field 'tvH'", TextView.class);
        // Reused as scratch for each click source; after each lookup, its value is copied into the
        // matching view field.
        View view;
        // ivClose gets no dialog field, so only its listener ties it to the dialog.
        view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
        this.viewIvClose = view;
        // The debouncing listener keeps a rapid double tap from delivering the same key twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All fourteen sources call this same method with the clicked view, so
                // onViewClicked has to tell the keys apart by the view's id.
                target.onViewClicked(v);
            }
        });
        // ivDone is both a field and a click source, so the description names both for the
        // missing-view error.
        view = Utils.findRequiredView(source, R.id.ivDone, "field 'ivDone' and method 'onViewClicked'");
        // The type is checked apart from the lookup, so the wrong-type error names only the field.
        target.ivDone = Utils.castView(view, R.id.ivDone, "field 'ivDone'", ImageView.class);
        this.viewIvDone = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The digit keys follow in order, each with its own field so unbind can reach it.
        view = Utils.findRequiredView(source, R.id.tv0, "method 'onViewClicked'");
        this.viewTv0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv1, "method 'onViewClicked'");
        this.viewTv1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv2, "method 'onViewClicked'");
        this.viewTv2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv3, "method 'onViewClicked'");
        this.viewTv3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv4, "method 'onViewClicked'");
        this.viewTv4 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv5, "method 'onViewClicked'");
        this.viewTv5 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv6, "method 'onViewClicked'");
        this.viewTv6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv7, "method 'onViewClicked'");
        this.viewTv7 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv8, "method 'onViewClicked'");
        this.viewTv8 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv9, "method 'onViewClicked'");
        this.viewTv9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The delete key shares the handler; what it removes is decided in onViewClicked.
        view = Utils.findRequiredView(source, R.id.tvDelete, "method 'onViewClicked'");
        this.viewTvDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Next is the last key bound; it too goes to onViewClicked.
        view = Utils.findRequiredView(source, R.id.tvNext, "method 'onViewClicked'");
        this.viewTvNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * A subclass that overrides unbind must call this one, or the fields and listeners below stay
     * in place.
     */
    @CallSuper
    @Override
    public void unbind() {
        // A local copy, because the field is nulled before the dialog's views are cleared.
        CustomSizeDialog target = this.target;
        // Calling unbind a second time is an error, not a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulled before any clearing, so a second call takes the exception branch at once.
        this.target = null;

        // From here on, dialog code that reads etW, etH, tvTitle, tvW, tvH or ivDone gets null.
        target.etW = null;
        target.etH = null;
        target.tvTitle = null;
        target.tvW = null;
        target.tvH = null;
        target.ivDone = null;

        // Removing the listeners drops each view's reference back to the dialog through target.
        viewIvClose.setOnClickListener(null);
        // Each listener is removed before its view reference is dropped, since the removal needs
        // that reference.
        this.viewIvClose = null;
        viewIvDone.setOnClickListener(null);
        this.viewIvDone = null;
        viewTv0.setOnClickListener(null);
        this.viewTv0 = null;
        viewTv1.setOnClickListener(null);
        this.viewTv1 = null;
        viewTv2.setOnClickListener(null);
        this.viewTv2 = null;
        viewTv3.setOnClickListener(null);
        this.viewTv3 = null;
        viewTv4.setOnClickListener(null);
        this.viewTv4 = null;
        viewTv5.setOnClickListener(null);
        this.viewTv5 = null;
        viewTv6.setOnClickListener(null);
        this.viewTv6 = null;
        viewTv7.setOnClickListener(null);
        this.viewTv7 = null;
        viewTv8.setOnClickListener(null);
        this.viewTv8 = null;
        viewTv9.setOnClickListener(null);
        this.viewTv9 = null;
        viewTvDelete.setOnClickListener(null);
        this.viewTvDelete = null;
        // tvNext is the last of the fourteen sources bound in the constructor, so after this pair
        // no listener set there remains.
        viewTvNext.setOnClickListener(null);
        this.viewTvNext = null;
    }
}
