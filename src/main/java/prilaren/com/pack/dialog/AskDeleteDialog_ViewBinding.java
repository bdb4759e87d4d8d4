/*
 * Binds AskDeleteDialog for ButterKnife. It looks up tvTips into the dialog's field and attaches
 * debounced click listeners on tvDelete and tvCancel that call onViewClicked. The two button views
 * are held here only so that unbind can detach their listeners.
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

public class AskDeleteDialog_ViewBinding implements Unbinder {
  private AskDeleteDialog target;

  private View deleteView;
  private View cancelView;

  @UiThread
  public AskDeleteDialog_ViewBinding(AskDeleteDialog target, View source) {
    this.target = target;

    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    View view;
    // These ids only need a listener, so the view is neither cast nor stored on the dialog; a
    // missing id still throws at bind time.
    view = Utils.findRequiredView(source, R.id.tvDelete, "method 'onViewClicked'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AskDeleteDialog target = this.target;
    // Clearing target before the rest of the work makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTips = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
