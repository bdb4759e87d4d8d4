/*
 * Assigns SettingAgreementItemActivity's webView and tvTitle fields from a source view and sends
 * back-button clicks to clickBack. unbind clears those fields and the listener, and may be called
 * only once.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class SettingAgreementItemActivity_ViewBinding implements Unbinder {
  private SettingAgreementItemActivity target;

  private View viewIvBack;

  @UiThread
  public SettingAgreementItemActivity_ViewBinding(final SettingAgreementItemActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if either id is missing or is bound to a view of another type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'clickBack'");
    viewIvBack = view;
    // Debounced like the other bound clicks, so rapid repeat taps on back are filtered.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingAgreementItemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeated unbind throws above.
    this.target = null;

    target.webView = null;
    target.tvTitle = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
