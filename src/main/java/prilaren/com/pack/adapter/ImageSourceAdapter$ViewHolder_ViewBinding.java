/*
 * Copies the four child views of an image-source list row into the ViewHolder's fields by resource
 * id, and nulls them again when unbind is called. ButterKnife.bind in the ViewHolder constructor
 * runs this binding once per inflated row.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;
import com.wang.avi.AVLoadingIndicatorView;

public class ImageSourceAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards, which is how a second unbind is
   * detected.
   */
  private ImageSourceAdapter.ViewHolder target;

  @UiThread
  public ImageSourceAdapter$ViewHolder_ViewBinding(ImageSourceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks the id; the quoted field name is only used
    // in that error message.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageSourceAdapter.ViewHolder target = this.target;
    // Bindings can be cleared only once, because target is nulled on the line after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivSelect = null;
    target.ivDownload = null;
    target.loadingView = null;
  }
}
