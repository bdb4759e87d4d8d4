/*
 * Connects a LogoFragmentAdapter group row holder to its views: the constructor finds the category
 * title, the 'all' container, the nested logo list and the new label by ID, casting each to its
 * field's type, and unbind releases them so the holder no longer references the views.
 */
package prilaren.com.pack.adapter.logo;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class LogoFragmentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LogoFragmentAdapter.ViewHolder target;

  @UiThread
  public LogoFragmentAdapter$ViewHolder_ViewBinding(LogoFragmentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvCategory = Utils.findRequiredViewAsType(source, R.id.tvCategory, "field 'tvCategory'", TextView.class);
    target.allView = Utils.findRequiredViewAsType(source, R.id.allView, "field 'allView'", LinearLayout.class);
    target.rvLogo = Utils.findRequiredViewAsType(source, R.id.rvLogo, "field 'rvLogo'", RecyclerView.class);
    target.tvNew = Utils.findRequiredViewAsType(source, R.id.tvNew, "field 'tvNew'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoFragmentAdapter.ViewHolder target = this.target;
    // Because target is nulled right after this check, calling unbind twice fails with
    // IllegalStateException rather than touching a cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCategory = null;
    target.allView = null;
    target.rvLogo = null;
    target.tvNew = null;
  }
}
