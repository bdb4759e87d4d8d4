/*
 * Connects SimpleCropActivity to its layout. The constructor looks up five required views from
 * source and assigns them to the activity's fields. It also puts debounced click listeners on the
 * back and done views, both calling the activity's onViewClicked. unbind undoes all of this once:
 * it clears the fields, detaches both listeners and drops its references.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.ShadowView;
import prilaren.com.pack.view.TouchImageView;

public class SimpleCropActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind uses this field to detect a second call.
     */
    private SimpleCropActivity target;

    /**
     * backView and doneView are kept only so unbind can detach their click listeners.
     */
    private View backView;

    private View doneView;

    @UiThread
    public SimpleCropActivity_ViewBinding(final SimpleCropActivity target, View source) {
        this.target = target;

        View view;
        // Butter Knife's Utils throws an IllegalStateException that names the quoted field when
        // the id is absent from source.
        target.ivCrop = Utils.findRequiredViewAsType(source, R.id.ivCrop, "field 'ivCrop'", TouchImageView.class);
        target.guideView = Utils.findRequiredViewAsType(source, R.id.guideView, "field 'guideView'", RelativeLayout.class);
        target.mainContainer = Utils.findRequiredViewAsType(source, R.id.mainContainer, "field 'mainContainer'", FrameLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.shadowView = Utils.findRequiredViewAsType(source, R.id.shadowView, "field 'shadowView'", ShadowView.class);
        view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
        backView = view;
        // A DebouncingOnClickListener ignores further clicks until a reset posted to the main
        // thread runs, so a rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Both views route to the same onViewClicked, so the handler has to tell them apart by the
        // view passed in.
        view = Utils.findRequiredView(source, R.id.ivDone, "method 'onViewClicked'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SimpleCropActivity target = this.target;
        // A second unbind fails fast, because target was nulled on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCrop = null;
        target.guideView = null;
        target.mainContainer = null;
        target.tvTitle = null;
        target.shadowView = null;

        // Removing the listeners stops the views from keeping the activity reachable through the
        // anonymous listener classes.
        backView.setOnClickListener(null);
        backView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
