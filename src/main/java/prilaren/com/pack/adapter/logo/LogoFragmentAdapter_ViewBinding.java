/*
 * Binds the adapter's onViewClicked method to the view with ID allView found under the given
 * source view, through ButterKnife's debouncing listener that drops rapid repeated clicks; unbind
 * removes the listener and drops both references.
 */
package prilaren.com.pack.adapter.logo;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class LogoFragmentAdapter_ViewBinding implements Unbinder {
  private LogoFragmentAdapter target;

  /**
   * Kept so unbind can detach the click listener it installed.
   */
  private View allViewSource;

  @UiThread
  public LogoFragmentAdapter_ViewBinding(LogoFragmentAdapter target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.allView, "method 'onViewClicked'");
    allViewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    allViewSource.setOnClickListener(null);
    allViewSource = null;
  }
}
