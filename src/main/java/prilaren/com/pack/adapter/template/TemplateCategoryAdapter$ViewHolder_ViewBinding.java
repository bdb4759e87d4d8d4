/*
 * Wires the views of one TemplateCategoryAdapter.ViewHolder to the listitem_template layout and
 * releases them again. The constructor looks up each required view in the item's root view and
 * stores it in the matching holder field. unbind hands the holder back to a cleared state by
 * nulling the same ten fields. It may run only once per binding.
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

public class TemplateCategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TemplateCategoryAdapter.ViewHolder holder;

  @UiThread
  public TemplateCategoryAdapter$ViewHolder_ViewBinding(TemplateCategoryAdapter.ViewHolder holder,
      View source) {
    // The holder is kept so that unbind knows which fields to clear; a null here later marks the
    // binding as already released.
    this.holder = holder;

    // Utils.findRequiredViewAsType fails at once if the id is missing or the view has another
    // type, so layout and field types must stay in step.
    holder.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
    holder.ivPlaceholder = Utils.findRequiredViewAsType(source, R.id.ivPlaceholder, "field 'ivPlaceholder'", ImageView.class);
    holder.ivCollect = Utils.findRequiredViewAsType(source, R.id.ivCollect, "field 'ivCollect'", ImageView.class);
    holder.tvTest = Utils.findRequiredViewAsType(source, R.id.tvTest, "field 'tvTest'", TextView.class);
    holder.ivCompare = Utils.findRequiredViewAsType(source, R.id.ivCompare, "field 'ivCompare'", CompareAnimImageView.class);
    holder.vvPreview = Utils.findRequiredViewAsType(source, R.id.vvPreview, "field 'vvPreview'", PreviewVideoView.class);
    holder.ivNew = Utils.findRequiredViewAsType(source, R.id.ivNew, "field 'ivNew'", ImageView.class);
    holder.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tvUnlockTime, "field 'tvUnlockTime'", TextView.class);
    holder.ivEdit = Utils.findRequiredViewAsType(source, R.id.ivEdit, "field 'ivEdit'", ImageView.class);
    holder.ivDelete = Utils.findRequiredViewAsType(source, R.id.ivDelete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateCategoryAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is cleared before the fields, so a second unbind call fails at the null check
    // above instead of nulling again.
    this.holder = null;

    holder.ivLock = null;
    holder.ivPlaceholder = null;
    holder.ivCollect = null;
    holder.tvTest = null;
    holder.ivCompare = null;
    holder.vvPreview = null;
    holder.ivNew = null;
    holder.tvUnlockTime = null;
    holder.ivEdit = null;
    holder.ivDelete = null;
  }
}
