/*
 * Binds SurveyDialog2's seven single views and its four option views, and connects the submit,
 * other tab and close views to onViewClicked. If any id is missing from source, the constructor
 * throws at that lookup. unbind nulls every field, detaches the three listeners, and throws on a
 * second call.
 */
package prilaren.com.pack.dialog.survey;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class SurveyDialog2_ViewBinding implements Unbinder {
  private SurveyDialog2 target;

  private View submitView;
  private View tabOtherView;
  private View closeView;

  @UiThread
  public SurveyDialog2_ViewBinding(SurveyDialog2 target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.otherSelect = Utils.findRequiredViewAsType(source, R.id.otherSelect, "field 'otherSelect'", LinearLayout.class);
    target.otherUnSelect = Utils.findRequiredViewAsType(source, R.id.otherUnSelect, "field 'otherUnSelect'", TextView.class);
    target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.optionsLayout, "field 'optionsLayout'", LinearLayout.class);
    // One lookup serves both as the tvSubmit field, checked as a TextView by castView, and as the
    // click target.
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    submitView = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted reset runs, so a double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etOthers = Utils.findRequiredViewAsType(source, R.id.etOthers, "field 'etOthers'", EditText.class);
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    // tabOther has no field; it is looked up only for its click listener, and tabOtherView keeps
    // it so unbind can detach that listener.
    view = Utils.findRequiredView(source, R.id.tabOther, "method 'onViewClicked'");
    tabOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Each lookup is required and throws instead of returning null, so the filter removes nothing.
    // optionsView therefore holds four entries in options1 to options4 order.
    target.optionsView = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.options1, "field 'optionsView'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.options2, "field 'optionsView'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.options3, "field 'optionsView'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.options4, "field 'optionsView'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the dialog's fields can still be nulled
    // below. A second unbind finds null and throws.
    SurveyDialog2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.otherSelect = null;
    target.otherUnSelect = null;
    target.optionsLayout = null;
    target.tvSubmit = null;
    target.etOthers = null;
    target.rootView = null;
    target.optionsView = null;

    submitView.setOnClickListener(null);
    submitView = null;
    tabOtherView.setOnClickListener(null);
    tabOtherView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
