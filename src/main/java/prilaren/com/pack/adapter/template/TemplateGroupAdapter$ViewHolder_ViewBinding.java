/*
 * Connects a TemplateGroupAdapter.ViewHolder to its row views. The constructor finds the category
 * text, the nested template list, the "all" view and the new-badge text in the source view and
 * stores them in the holder's fields. Unbind sets those fields back to null, and a binding object
 * can be unbound only once.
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

public class TemplateGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TemplateGroupAdapter.ViewHolder target;

  @UiThread
  public TemplateGroupAdapter$ViewHolder_ViewBinding(TemplateGroupAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required and typed, so a row layout that lacks one of these ids fails here
    // instead of leaving a null field behind.
    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
    target.rvTemplate = Utils.findRequiredViewAsType(source, R.id.rvTemplate, "field 'rvTemplate'", RecyclerView.class);
    target.allView = Utils.findRequiredView(source, R.id.allView, "field 'allView'");
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateGroupAdapter.ViewHolder target = this.target;
    // The target is dropped on the first unbind, so a second call throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCategory = null;
    target.rvTemplate = null;
    target.allView = null;
    target.tvNew = null;
  }
}
