/*
 * Connects FeedbackDialog to its views. The constructor wires the submit and close views to the
 * dialog's click methods and fills optionsView with the four option views, and unbind reverses
 * this. The constructor must run before the dialog reads optionsView, and unbind works only once.
 */
package prilaren.com.pack.dialog.survey;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class FeedbackDialog_ViewBinding implements Unbinder {
  private FeedbackDialog target;

  private View submitView;
  private View closeView;

  @UiThread
  public FeedbackDialog_ViewBinding(FeedbackDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source, so the layout must contain every
    // bound id.
    view = Utils.findRequiredView(source, R.id.tvSubmit, "method 'onClickTvSubmit'");
    submitView = view;
    // DebouncingOnClickListener ignores further clicks until a reset it posts has run, so a double
    // tap submits only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTvSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClickIvClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickIvClose();
      }
    });
    target.optionsView = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.options1, "field 'optionsView'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.options2, "field 'optionsView'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.options3, "field 'optionsView'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.options4, "field 'optionsView'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.optionsView = null;

    // submitView and closeView are kept in fields only so their listeners can be cleared here.
    submitView.setOnClickListener(null);
    submitView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
