/*
 * Binds the two icon views, the message text and the row container of RepeatToastDialog from
 * source, with a type check on each; no click listeners are registered. unbind nulls those four
 * fields. Because it clears target first, a second call throws IllegalStateException.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class RepeatToastDialog_ViewBinding implements Unbinder {
  private RepeatToastDialog target;

  @UiThread
  public RepeatToastDialog_ViewBinding(RepeatToastDialog target, View source) {
    this.target = target;

    target.ivImage1 = Utils.findRequiredViewAsType(source, R.id.ivImage1, "field 'ivImage1'", ImageView.class);
    target.ivImage2 = Utils.findRequiredViewAsType(source, R.id.ivImage2, "field 'ivImage2'", ImageView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    // This view must be a LinearLayout, because the dialog casts each child's layout params to
    // LinearLayout.LayoutParams.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    RepeatToastDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage1 = null;
    target.ivImage2 = null;
    target.tvContent = null;
    // Once rootView is null again, applyContent stores new content without touching the views.
    target.rootView = null;
  }
}
