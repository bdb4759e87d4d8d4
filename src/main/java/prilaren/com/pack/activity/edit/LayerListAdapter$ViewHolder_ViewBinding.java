/*
 * ButterKnife-style binder that fills a LayerListAdapter row holder's four view fields from its
 * item view by id. Unbind clears them. Each lookup is required and throws if the view is missing,
 * and the typed lookups also check the view class.
 */
package prilaren.com.pack.activity.edit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class LayerListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LayerListAdapter.ViewHolder target;

  @UiThread
  public LayerListAdapter$ViewHolder_ViewBinding(LayerListAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted text names the field in the error thrown when the id is missing or has the wrong
    // type.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tvSelect, "field 'tvSelect'", TextView.class);
    target.btnDrag = Utils.findRequiredView(source, R.id.btnDrag, "field 'btnDrag'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LayerListAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so later calls hit the check above.
    this.target = null;

    target.ivShow = null;
    target.ivSelect = null;
    target.tvSelect = null;
    target.btnDrag = null;
  }
}
