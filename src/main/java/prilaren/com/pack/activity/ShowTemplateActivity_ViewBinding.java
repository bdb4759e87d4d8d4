/*
 * Binds ShowTemplateActivity's view fields by id from source, and throws through
 * Utils.findRequired* when a view is missing or has the wrong type. Taps on ivCollect, ivClose and
 * tabWatchAd go through debouncing listeners to onViewClicked. Those three views are kept so that
 * unbind can detach their listeners. unbind clears the activity's fields and works only once; a
 * second call throws IllegalStateException.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RepeatToast;

public class ShowTemplateActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, which is how a repeat call is detected.
   */
  private ShowTemplateActivity target;

  private View viewIvCollect;

  private View viewIvClose;

  private View viewTabWatchAd;

  @UiThread
  public ShowTemplateActivity_ViewBinding(final ShowTemplateActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only appears in the exception raised when the view is missing or has
    // the wrong type.
    target.containerView = Utils.findRequiredViewAsType(source, R.id.containerView, "field 'containerView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivCollect, "field 'ivCollect' and method 'onViewClicked'");
    target.ivCollect = Utils.castView(view, R.id.ivCollect, "field 'ivCollect'", ImageView.class);
    viewIvCollect = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tabUnlock = Utils.findRequiredView(source, R.id.tabUnlock, "field 'tabUnlock'");
    target.repeatToast = Utils.findRequiredViewAsType(source, R.id.repeatToast, "field 'repeatToast'", RepeatToast.class);
    target.ivWatchAd = Utils.findRequiredViewAsType(source, R.id.ivWatchAd, "field 'ivWatchAd'", ImageView.class);
    target.tvWatchAd = Utils.findRequiredViewAsType(source, R.id.tvWatchAd, "field 'tvWatchAd'", TextView.class);
    target.tvTest = Utils.findRequiredView(source, R.id.tvTest, "field 'tvTest'");
    target.ivPlaceholder = Utils.findRequiredViewAsType(source, R.id.ivPlaceholder, "field 'ivPlaceholder'", ImageView.class);
    // ivClose has no field on the activity. Only its listener is bound, so this class keeps the
    // only reference used to detach it later.
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onViewClicked'");
    viewIvClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabWatchAd, "method 'onViewClicked'");
    viewTabWatchAd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowTemplateActivity target = this.target;
    // Reads target into a local first, so the cleared check and the field clearing both use the
    // same reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerView = null;
    target.ivCollect = null;
    target.tabUnlock = null;
    target.repeatToast = null;
    target.ivWatchAd = null;
    target.tvWatchAd = null;
    target.tvTest = null;
    target.ivPlaceholder = null;

    // Removing the listeners drops their references to the activity before the view fields are
    // released.
    viewIvCollect.setOnClickListener(null);
    viewIvCollect = null;
    viewIvClose.setOnClickListener(null);
    viewIvClose = null;
    viewTabWatchAd.setOnClickListener(null);
    viewTabWatchAd = null;
  }
}
