/*
 * Wires a GalleryAdapter row holder to its views: the constructor, run through ButterKnife.bind in
 * the holder, looks up the image and default-background views by ID and stores them on the holder,
 * and unbind clears them again.
 */
package prilaren.com.pack.adapter.gallery;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class GalleryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GalleryAdapter.ViewHolder target;

  @UiThread
  public GalleryAdapter$ViewHolder_ViewBinding(GalleryAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'imageView'", ImageView.class);
    target.defaultbg = Utils.findRequiredView(source, R.id.defaultbg, "field 'defaultbg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was already nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.defaultbg = null;
  }
}
