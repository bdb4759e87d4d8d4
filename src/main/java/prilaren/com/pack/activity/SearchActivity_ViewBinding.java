/*
 * Binds SearchActivity's view fields to their layout views by id, casting each to its declared
 * type. It attaches debounced click handlers that forward ivClear and tvCancel taps to
 * onViewClicked. The constructor fills the fields from a source view, and unbind later clears them
 * and detaches the listeners; unbind may be called once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.FlowLayout;
import prilaren.com.pack.view.RepeatToast;
import prilaren.com.pack.view.WrapRecycleView.WrapRecyclerView;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Views that carry click listeners are kept here so unbind can detach them.
   */
  private View ivClearView;

  private View tvCancelView;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time if the id is missing or has the wrong type, instead of
    // leaving the field null.
    target.edSearch = Utils.findRequiredViewAsType(source, R.id.edSearch, "field 'edSearch'", EditText.class);
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowLayout, "field 'flowLayout'", FlowLayout.class);
    target.suggestionsView = Utils.findRequiredViewAsType(source, R.id.suggestionsView, "field 'suggestionsView'", ViewGroup.class);
    target.rvTemplateGroup = Utils.findRequiredViewAsType(source, R.id.rvTemplateGroup, "field 'rvTemplateGroup'", WrapRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.ivClear, "field 'ivClear' and method 'onViewClicked'");
    target.ivClear = Utils.castView(view, R.id.ivClear, "field 'ivClear'", ImageView.class);
    ivClearView = view;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so one tap is
    // handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.repeatToast = Utils.findRequiredViewAsType(source, R.id.repeatToast, "field 'repeatToast'", RepeatToast.class);
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
    tvCancelView = view;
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
    SearchActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edSearch = null;
    target.flowLayout = null;
    target.suggestionsView = null;
    target.rvTemplateGroup = null;
    target.emptyView = null;
    target.ivClear = null;
    target.repeatToast = null;

    // Listeners are removed so the anonymous handlers, which capture target, no longer reference
    // the activity.
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
