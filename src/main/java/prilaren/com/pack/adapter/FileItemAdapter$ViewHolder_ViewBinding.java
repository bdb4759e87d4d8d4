/*
 * Binds a FileItemAdapter holder's RoundImageView with id ivImage and its defaultbg view. unbind()
 * nulls both fields and drops the holder, so it may succeed only once.
 */
package prilaren.com.pack.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RoundImageView;

public class FileItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileItemAdapter.ViewHolder target;

  @UiThread
  public FileItemAdapter$ViewHolder_ViewBinding(FileItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // The image view is looked up with a type check, while defaultbg is taken as a plain View;
    // either lookup fails construction if its id is missing.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'imageView'", RoundImageView.class);
    target.defaultbg = Utils.findRequiredView(source, R.id.defaultbg, "field 'defaultbg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FileItemAdapter.ViewHolder target = this.target;
    // Clearing twice is an error: after the first unbind target is null and this throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.defaultbg = null;
  }
}
