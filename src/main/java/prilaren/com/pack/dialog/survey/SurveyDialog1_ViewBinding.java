/*
 * Binds SurveyDialog1's starLayout and tvSubmit fields and sends taps on the submit and close
 * views to onViewClicked with the tapped view. unbind clears the fields and listeners, and a
 * second call throws.
 */
package prilaren.com.pack.dialog.survey;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class SurveyDialog1_ViewBinding implements Unbinder {
  private SurveyDialog1 target;

  private View submitView;
  private View closeView;

  @UiThread
  public SurveyDialog1_ViewBinding(SurveyDialog1 target, View source) {
    this.target = target;

    View view;
    target.starLayout = Utils.findRequiredViewAsType(source, R.id.starLayout, "field 'starLayout'", LinearLayout.class);
    // The submit view is looked up once and serves both as the tvSubmit field, after castView
    // checks its type, and as a click target.
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    submitView = view;
    // Debounced: clicks that arrive before the posted reset runs are dropped, so a double tap
    // reaches onViewClicked once.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    SurveyDialog1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.starLayout = null;
    target.tvSubmit = null;

    // The listener views are held in fields only so unbind can detach their listeners.
    submitView.setOnClickListener(null);
    submitView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
