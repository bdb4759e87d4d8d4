/*
 * Fills a TemplateKindsAdapter.ViewHolder with the category title and the nested template list
 * found in a row view, and unbind sets both back to null. A binding object can be unbound only
 * once; a second call throws.
 */
package prilaren.com.pack.adapter.template;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class TemplateKindsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TemplateKindsAdapter.ViewHolder target;

  @UiThread
  public TemplateKindsAdapter$ViewHolder_ViewBinding(TemplateKindsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Both views are required, so a layout missing either id fails in this constructor.
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
    target.rvTemplate = Utils.findRequiredViewAsType(source, R.id.rvTemplate, "field 'rvTemplate'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateKindsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCategory = null;
    target.rvTemplate = null;
  }
}
