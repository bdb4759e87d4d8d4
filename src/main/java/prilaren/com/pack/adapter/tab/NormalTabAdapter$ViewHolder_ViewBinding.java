/*
 * Connects a NormalTabAdapter view holder to its row views: the constructor looks up tvText and
 * ivBg by id and stores them on the holder, and unbind clears them again.
 */
package prilaren.com.pack.adapter.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class NormalTabAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NormalTabAdapter.ViewHolder holder;

  @UiThread
  public NormalTabAdapter$ViewHolder_ViewBinding(NormalTabAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // Throws if either view is missing or of another type, naming the field in the message.
    holder.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
    holder.ivBg = Utils.findRequiredViewAsType(source, R.id.ivBg, "field 'ivBg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NormalTabAdapter.ViewHolder holder = this.holder;
    // A second unbind call fails here, because the first call nulls the holder reference.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.tvText = null;
    holder.ivBg = null;
  }
}
