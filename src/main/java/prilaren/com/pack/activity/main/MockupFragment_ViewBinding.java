/*
 * Ties MockupFragment's view fields and two tap handlers to views found under a layout root, and
 * takes them apart again in unbind. The constructor looks each view up by id through
 * findRequiredView calls, which throw on a missing id and quote the field or method name in the
 * message. unbind nulls the fields and removes both listeners, and works once per binding.
 */
package prilaren.com.pack.activity.main;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RepeatToast;

/**
 * Binder for MockupFragment: fills the list, toast and search-tab fields from fragment_mockup and
 * routes the custom and help taps to clickCustom and clickHelp.
 */
public class MockupFragment_ViewBinding implements Unbinder {
    private MockupFragment target;

    /**
     * Kept so unbind can remove the click listeners it set on these views.
     */
    private View llCustomView;
    private View icHelpView;

    @UiThread
    public MockupFragment_ViewBinding(final MockupFragment target, View source) {
        this.target = target;

        target.rvTemplateGroup = Utils.findRequiredViewAsType(source, R.id.rvTemplateGroup, "field 'rvTemplateGroup'", RecyclerView.class);
        target.repeatToast = Utils.findRequiredViewAsType(source, R.id.repeatToast, "field 'repeatToast'", RepeatToast.class);
        target.llSearchWord = Utils.findRequiredViewAsType(source, R.id.ll_search_word, "field 'llSearchWord'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ll_custom, "method 'clickCustom'");
        llCustomView = view;
        // The debouncing listener drops a second tap in the same frame, so the custom screen opens
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCustom();
            }
        });
        view = Utils.findRequiredView(source, R.id.ic_help, "method 'clickHelp'");
        icHelpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickHelp();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MockupFragment target = this.target;
        // A second unbind throws here, because the first one already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvTemplateGroup = null;
        target.repeatToast = null;
        target.llSearchWord = null;

        // The listeners capture the constructor's target parameter, not this field, so only
        // removing them stops later taps from reaching the fragment.
        llCustomView.setOnClickListener(null);
        llCustomView = null;
        icHelpView.setOnClickListener(null);
        icHelpView = null;
    }
}
