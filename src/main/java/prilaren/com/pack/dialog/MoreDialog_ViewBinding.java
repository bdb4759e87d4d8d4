/*
 * Wires the seven tappable views of MoreDialog to its onViewClicked handler, and removes those
 * handlers again. The constructor looks up each view in source by id, keeps a reference to it, and
 * sets a DebouncingOnClickListener that passes the clicked view on, so the dialog can switch on
 * its id. unbind clears target first, so a second call throws IllegalStateException. It then
 * detaches every listener and drops every view reference.
 */
package prilaren.com.pack.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class MoreDialog_ViewBinding implements Unbinder {
    /**
     * Used only to record whether the bindings are live. The anonymous listeners capture the
     * constructor parameter instead of this field.
     */
    private MoreDialog target;

    /**
     * Kept so that unbind can detach the listeners set here; none of the dialog's own fields are
     * written by this class.
     */
    private View viewTabSave;
    private View viewTabEdit;
    private View viewTabDuplicate;
    private View viewTabShare;
    private View viewTabLink;
    private View viewTabDelete;
    private View viewTvCancel;

    @UiThread
    public MoreDialog_ViewBinding(final MoreDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is not found in source, and the description names
        // the handler that needed the view.
        view = Utils.findRequiredView(source, R.id.tabSave, "method 'onViewClicked'");
        this.viewTabSave = view;
        // Wraps the dialog's handler so that a rapid repeat click is ignored until the listener
        // re-enables itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabEdit, "method 'onViewClicked'");
        this.viewTabEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabDuplicate, "method 'onViewClicked'");
        this.viewTabDuplicate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabShare, "method 'onViewClicked'");
        this.viewTabShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabLink, "method 'onViewClicked'");
        this.viewTabLink = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tabDelete, "method 'onViewClicked'");
        this.viewTabDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Cancel goes through the same handler as the tabs; onViewClicked tells them apart by view
        // id.
        view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
        this.viewTvCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The guard comes before anything else, so a repeated unbind fails at once instead of
        // dereferencing views that are already null.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners means these views no longer hold the dialog through the anonymous
        // listener objects.
        viewTabSave.setOnClickListener(null);
        this.viewTabSave = null;
        viewTabEdit.setOnClickListener(null);
        this.viewTabEdit = null;
        viewTabDuplicate.setOnClickListener(null);
        this.viewTabDuplicate = null;
        viewTabShare.setOnClickListener(null);
        this.viewTabShare = null;
        viewTabLink.setOnClickListener(null);
        this.viewTabLink = null;
        viewTabDelete.setOnClickListener(null);
        this.viewTabDelete = null;
        viewTvCancel.setOnClickListener(null);
        this.viewTvCancel = null;
    }
}
