/*
 * Binds the single RoundedImageView with id ivShow into an AutoPollImageAdapter holder. unbind()
 * clears that field again, and it can succeed only once because it also drops the holder
 * reference.
 */
package prilaren.com.pack.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.mockupfor.everything.R;

public class AutoPollImageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AutoPollImageAdapter.ViewHolder target;

  @UiThread
  public AutoPollImageAdapter$ViewHolder_ViewBinding(AutoPollImageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // If the layout lacks ivShow or it is not a RoundedImageView, construction fails here rather
    // than leaving the field null.
    target.ivShow = Utils.findRequiredViewAsType(source, R.id.ivShow, "field 'ivShow'", RoundedImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AutoPollImageAdapter.ViewHolder target = this.target;
    // Guards against clearing twice: after the first unbind target is null and this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShow = null;
  }
}
