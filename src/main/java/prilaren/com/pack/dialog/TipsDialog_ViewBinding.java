/*
 * Binds the tvTitle, tvTips, btnOk and btnCancel fields of TipsDialog, and routes taps on the two
 * buttons to the abstract clickOk and clickCancel that each subclass implements. Each button is
 * stored in the dialog's field and also kept here, so unbind can remove its listener after nulling
 * the fields. A second unbind throws IllegalStateException.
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

public class TipsDialog_ViewBinding implements Unbinder {
  private TipsDialog target;

  private View viewBtnOk;

  private View viewBtnCancel;

  @UiThread
  public TipsDialog_ViewBinding(final TipsDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tvTips, "field 'tvTips'", TextView.class);
    // One lookup serves both the field and the click listener. castView then checks that the view
    // is a TextView before assigning it.
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'clickOk'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Dispatches to the subclass's implementation of the abstract clickOk.
        target.clickOk();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'clickCancel'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickCancel();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    TipsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTips = null;
    target.btnOk = null;
    target.btnCancel = null;

    // The local references are needed here because target.btnOk and target.btnCancel were already
    // nulled above.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
  }
}
