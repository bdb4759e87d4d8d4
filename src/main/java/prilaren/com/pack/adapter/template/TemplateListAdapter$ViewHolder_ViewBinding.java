/*
 * Finds each view the item holder uses inside the inflated item view and stores it in the holder's
 * matching field, then nulls all of those fields on unbind.
 */
package prilaren.com.pack.adapter.template;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class TemplateListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Stays set from construction until unbind; a null value means this binding has already been
   * released.
   */
  private TemplateListAdapter.ViewHolder target;

  @UiThread
  public TemplateListAdapter$ViewHolder_ViewBinding(TemplateListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source view or the view is not of the
    // requested class, naming the field in the message.
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    target.tvTest = Utils.findRequiredViewAsType(source, R.id.tvTest, "field 'tvTest'", TextView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tvUnlockTime, "field 'tvUnlockTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateListAdapter.ViewHolder target = this.target;
    // A second unbind call fails here instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLock = null;
    target.ivShow = null;
    target.ivBack = null;
    target.ivDownload = null;
    target.ivLoading = null;
    target.tvTest = null;
    target.tvNew = null;
    target.ivSelect = null;
    target.tvUnlockTime = null;
  }
}
