/*
 * Fills the ivImage and tvLiking fields of RateDialog from source. Taps on ivClose, tvRate and
 * tvCancel all go to the dialog's single onViewClicked, which receives the view so it can switch
 * on its id. Each clickable view is kept in its own field so that unbind can remove its listener.
 * unbind clears target first, so calling it twice throws IllegalStateException; it then nulls the
 * two dialog fields and the three listeners.
 */
package prilaren.com.pack.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RoundImageView;

public class RateDialog_ViewBinding implements Unbinder {
  private RateDialog target;

  private View viewIvClose;

  private View viewTvRate;

  private View viewTvCancel;

  @UiThread
  public RateDialog_ViewBinding(final RateDialog target, View source) {
    this.target = target;

    View view;
    // Type-checked lookup: the view under R.id.ivImage must be a RoundImageView.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", RoundImageView.class);
    target.tvLiking = Utils.findRequiredViewAsType(source, R.id.tvLiking, "field 'tvLiking'", TextView.class);
    // Clickable views use findRequiredView without a type check, because only a View is needed to
    // attach a listener.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvRate, "method 'onViewClicked'");
    viewTvRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
    viewTvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // Copied to a local before target is cleared, so the dialog's fields can still be nulled
    // below.
    RateDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivImage = null;
    target.tvLiking = null;

    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewTvRate.setOnClickListener(null);
    viewTvRate = null;
    viewTvCancel.setOnClickListener(null);
    viewTvCancel = null;
  }
}
