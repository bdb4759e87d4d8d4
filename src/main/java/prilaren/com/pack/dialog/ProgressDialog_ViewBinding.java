/*
 * Binds the loadingView and tvMessage fields of ProgressDialog from source, and routes taps on
 * tvCancel to onViewClicked. unbind nulls the dialog's fields and detaches the cancel listener.
 * Because it clears target first, a second call throws IllegalStateException.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.ProgressLoadingView;

public class ProgressDialog_ViewBinding implements Unbinder {
  private ProgressDialog target;

  private View viewTvCancel;

  @UiThread
  public ProgressDialog_ViewBinding(final ProgressDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks the view's class. A layout with a different view type
    // under this id fails here rather than at first use.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", ProgressLoadingView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tvMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler takes no argument, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, the null checks in setMessage, setProgress and show skip the view updates.
    target.loadingView = null;
    target.tvMessage = null;

    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
