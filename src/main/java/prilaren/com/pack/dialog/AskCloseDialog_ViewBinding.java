/*
 * Wires AskCloseDialog's views for ButterKnife. ButterKnife.bind(dialog) finds this class by its
 * name and builds it with the dialog's window view as the source. The constructor assigns the four
 * TextView fields and ivClose, and routes clicks on tvSure, tvCancel and ivClose to onViewClicked;
 * unbind undoes both steps.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class AskCloseDialog_ViewBinding implements Unbinder {
  private AskCloseDialog target;

  /**
   * Kept so that unbind can clear the click listeners after the target's fields have been nulled.
   */
  private View sureView;
  private View cancelView;
  private View closeView;

  @UiThread
  public AskCloseDialog_ViewBinding(AskCloseDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    View view;
    // findRequiredView throws when the id is absent from the layout, so a layout missing any of
    // these ids fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.tvSure, "field 'tvSure' and method 'onViewClicked'");
    target.tvSure = Utils.castView(view, R.id.tvSure, "field 'tvSure'", TextView.class);
    sureView = view;
    // DebouncingOnClickListener drops a second click that arrives in quick succession, so a double
    // tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'onViewClicked'");
    target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
    closeView = view;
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
    AskCloseDialog target = this.target;
    // A second unbind throws, because target is cleared first and checked here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTips = null;
    target.tvSure = null;
    target.tvCancel = null;
    target.ivClose = null;

    sureView.setOnClickListener(null);
    sureView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
