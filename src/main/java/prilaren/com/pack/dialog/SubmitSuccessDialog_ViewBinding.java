/*
 * Binds the tvTitle field of SubmitSuccessDialog from source, checking that it is a TextView, and
 * nulls it again in unbind, which throws IllegalStateException on a second call.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class SubmitSuccessDialog_ViewBinding implements Unbinder {
  private SubmitSuccessDialog target;

  @UiThread
  public SubmitSuccessDialog_ViewBinding(SubmitSuccessDialog target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SubmitSuccessDialog target = this.target;
    // target is cleared before the field is nulled, so the guard trips on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
