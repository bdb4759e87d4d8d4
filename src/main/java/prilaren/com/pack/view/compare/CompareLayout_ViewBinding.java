/*
 * Fills CompareLayout's textureView and ivAdjust from the view tree on construction and nulls them
 * in unbind. findRequiredView throws if an id is absent, and a second unbind throws because target
 * is already cleared.
 */
package prilaren.com.pack.view.compare;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.video.player.VideoTextureView;

public class CompareLayout_ViewBinding implements Unbinder {
  private CompareLayout target;

  @UiThread
  public CompareLayout_ViewBinding(CompareLayout target, View source) {
    this.target = target;

    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", VideoTextureView.class);
    target.ivAdjust = Utils.findRequiredView(source, R.id.ivAdjust, "field 'ivAdjust'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CompareLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textureView = null;
    target.ivAdjust = null;
  }
}
