/*
 * Puts the views of one project list row into the holder's fields, and later releases them. The
 * constructor finds each view by its id in the row and stores it in the matching holder field.
 * unbind clears those fields, and it can succeed only once for each binding.
 */
package prilaren.com.pack.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RoundImageView;

public class ProjectDesignAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProjectDesignAdapter.ViewHolder holder;

  @UiThread
  public ProjectDesignAdapter$ViewHolder_ViewBinding(ProjectDesignAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    // Each lookup fails with an exception if the id is missing from the row or the view has a
    // different type; the exception carries the quoted field description. maskView is looked up
    // without a type check.
    holder.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", RoundImageView.class);
    holder.tvId = Utils.findRequiredViewAsType(source, R.id.tvId, "field 'tvId'", TextView.class);
    holder.ivMore = Utils.findRequiredViewAsType(source, R.id.ivMore, "field 'ivMore'", ImageView.class);
    holder.ivVip = Utils.findRequiredViewAsType(source, R.id.ivVip, "field 'ivVip'", ImageView.class);
    holder.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tvUnlockTime, "field 'tvUnlockTime'", TextView.class);
    holder.maskView = Utils.findRequiredView(source, R.id.maskView, "field 'maskView'");
    holder.ivSelect = Utils.findRequiredViewAsType(source, R.id.ivSelect, "field 'ivSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectDesignAdapter.ViewHolder holder = this.holder;
    // The holder reference is cleared first, so a second unbind throws instead of nulling the
    // fields again.
    if (holder == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    holder.ivImage = null;
    holder.tvId = null;
    holder.ivMore = null;
    holder.ivVip = null;
    holder.tvUnlockTime = null;
    holder.maskView = null;
    holder.ivSelect = null;
  }
}
