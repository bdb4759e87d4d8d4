/*
 * Connects the design screen's preview button to DesignActivity.onClickBtnPreview through a
 * debouncing click listener, keeping the view so unbind can detach it.
 */
package prilaren.com.pack.activity.edit;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class DesignActivity_ViewBinding implements Unbinder {
  private DesignActivity target;

  private View previewButton;

  @UiThread
  public DesignActivity_ViewBinding(final DesignActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.preview_design_button, "method 'onClickBtnPreview'");
    previewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnPreview();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DesignActivity target = this.target;
    // target is cleared before the listener is removed, so a second unbind throws instead of
    // touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    previewButton.setOnClickListener(null);
    previewButton = null;
  }
}
