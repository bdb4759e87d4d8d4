/*
 * Wires the eight view fields of TemplateProjectAdapter.ViewHolder to the views under a row's
 * root, and later clears them. The constructor looks up each field by its resource id and casts it
 * to the declared type. unbind() nulls the same eight fields so the holder no longer refers to
 * those views.
 */
package prilaren.com.pack.adapter.template;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.PreviewVideoView;
import prilaren.com.pack.view.compare.CompareAnimImageView;

public class TemplateProjectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TemplateProjectAdapter.ViewHolder target;

  @UiThread
  public TemplateProjectAdapter$ViewHolder_ViewBinding(TemplateProjectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null when an id is absent from the layout
    // or has the wrong type, so every field is non-null once the constructor returns.
    target.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", CompareAnimImageView.class);
    target.vvPreview = Utils.findRequiredViewAsType(source, R.id.vvPreview, "field 'vvPreview'", PreviewVideoView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
    target.ivCollect = Utils.findRequiredViewAsType(source, R.id.ivCollect, "field 'ivCollect'", ImageView.class);
    target.ivPlaceholder = Utils.findRequiredViewAsType(source, R.id.ivPlaceholder, "field 'ivPlaceholder'", ImageView.class);
    target.tvTest = Utils.findRequiredViewAsType(source, R.id.tvTest, "field 'tvTest'", TextView.class);
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.ivNew, "field 'ivNew'", ImageView.class);
    target.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tvUnlockTime, "field 'tvUnlockTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateProjectAdapter.ViewHolder target = this.target;
    // Clearing target first makes unbind one-shot: a second call finds null and throws instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCompare = null;
    target.vvPreview = null;
    target.ivLock = null;
    target.ivCollect = null;
    target.ivPlaceholder = null;
    target.tvTest = null;
    target.ivNew = null;
    target.tvUnlockTime = null;
  }
}
