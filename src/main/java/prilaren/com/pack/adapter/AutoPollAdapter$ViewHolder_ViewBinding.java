/*
 * Binds the holder's two fields to the views with ids ivShow and tvName in an inflated
 * AutoPollAdapter row. unbind() later clears them again. The constructor must run once per holder,
 * and unbind() may succeed only once, because it drops its reference to the holder.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class AutoPollAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AutoPollAdapter.ViewHolder target;

  @UiThread
  public AutoPollAdapter$ViewHolder_ViewBinding(AutoPollAdapter.ViewHolder target, View source) {
    this.target = target;

    // Looking the view up as a required one makes construction fail at once if the layout lacks
    // this id or holds a different view type, instead of leaving a null field behind.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoPollAdapter.ViewHolder target = this.target;
    // A second unbind() finds target already null and throws, so each binding can be cleared
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
    target.tvName = null;
  }
}
