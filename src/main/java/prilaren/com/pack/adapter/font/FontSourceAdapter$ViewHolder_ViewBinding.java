/*
 * Binds the font row's views onto the fields of FontSourceAdapter.ViewHolder and clears them
 * again. ButterKnife.bind in the holder's constructor creates this binding, and unbind reverses
 * it.
 */
package prilaren.com.pack.adapter.font;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class FontSourceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FontSourceAdapter.ViewHolder target;

  @UiThread
  public FontSourceAdapter$ViewHolder_ViewBinding(FontSourceAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout, naming the field in the
    // message. The AsType variants also cast the view to the given class.
    target.ivFont = Utils.findRequiredViewAsType(source, R.id.ivFont, "field 'ivFont'", ImageView.class);
    target.ivMask = Utils.findRequiredView(source, R.id.ivMask, "field 'ivMask'");
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.ivSelect = Utils.findRequiredView(source, R.id.ivSelect, "field 'ivSelect'");
    target.ivVip = Utils.findRequiredView(source, R.id.ivVip, "field 'ivVip'");
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tvCode, "field 'tvCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontSourceAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields so the binding no longer holds the holder after
    // unbinding.
    this.target = null;

    target.ivFont = null;
    target.ivMask = null;
    target.ivLoading = null;
    target.ivDownload = null;
    target.ivSelect = null;
    target.ivVip = null;
    target.tvCode = null;
  }
}
