/*
 * Binds a GalleryKindAdapter row holder to its views: on construction it finds the thumbnail, two
 * text views and the divider by ID, casting each to the holder's field type and failing with the
 * quoted field name if one is missing; unbind nulls those fields.
 */
package prilaren.com.pack.adapter.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class GalleryKindAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GalleryKindAdapter.ViewHolder target;

  @UiThread
  public GalleryKindAdapter$ViewHolder_ViewBinding(GalleryKindAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.ivName = Utils.findRequiredViewAsType(source, R.id.ivName, "field 'ivName'", TextView.class);
    target.ivNum = Utils.findRequiredViewAsType(source, R.id.ivNum, "field 'ivNum'", TextView.class);
    target.split = Utils.findRequiredView(source, R.id.split, "field 'split'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryKindAdapter.ViewHolder target = this.target;
    // Nulling target first makes a repeated unbind throw instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.ivName = null;
    target.ivNum = null;
    target.split = null;
  }
}
