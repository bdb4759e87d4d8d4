/*
 * Connects TextInputLayout's annotated fields to the views of its inflated layout and releases
 * them again. The constructor looks up each id under source and assigns the view with the expected
 * type, failing if it is missing or of another type; the quoted text names the field in that
 * error. unbind nulls every field and may run only once.
 */
package prilaren.com.pack.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class TextInputLayout_ViewBinding implements Unbinder {
  private TextInputLayout target;

  @UiThread
  public TextInputLayout_ViewBinding(TextInputLayout target, View source) {
    this.target = target;

    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.ivDone = Utils.findRequiredViewAsType(source, R.id.ivDone, "field 'ivDone'", TextView.class);
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", RelativeLayout.class);
    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.ivLeft, "field 'ivLeft'", ImageView.class);
    target.ivCenter = Utils.findRequiredViewAsType(source, R.id.ivCenter, "field 'ivCenter'", ImageView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", ImageView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", RelativeLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextInputLayout target = this.target;
    // target is cleared first, so a second unbind throws instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the layout holding none of its bound views.
    target.ivBack = null;
    target.ivDone = null;
    target.topBar = null;
    target.ivLeft = null;
    target.ivCenter = null;
    target.ivRight = null;
    target.bottomBar = null;
    target.textView = null;
  }
}
