/*
 * Connects four views of TemplateFragment's layout to its click handlers. The mockup tab, the
 * design tab and the settings and VIP buttons each get a debouncing listener that calls the
 * matching method. unbind detaches them all and drops the fragment reference.
 */
package prilaren.com.pack.activity.main;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class TemplateFragment_ViewBinding implements Unbinder {
  private TemplateFragment target;

  private View llMockupView;

  private View llDesignView;

  private View ivSettingView;

  private View ivVipView;

  @UiThread
  public TemplateFragment_ViewBinding(final TemplateFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, naming the bound method in the
    // message.
    view = Utils.findRequiredView(source, R.id.ll_mockup, "method 'onClickLlMockup'");
    llMockupView = view;
    // The debouncing listener drops clicks that arrive before the previous one has been processed,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLlMockup();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_design, "method 'onClickLlDesign'");
    llDesignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickLlDesign();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'onClickIvSetting'");
    ivSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickIvSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_vip, "method 'onClickIvVip'");
    ivVipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickIvVip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing each listener removes the views' references back to the fragment.
    llMockupView.setOnClickListener(null);
    llMockupView = null;
    llDesignView.setOnClickListener(null);
    llDesignView = null;
    ivSettingView.setOnClickListener(null);
    ivSettingView = null;
    ivVipView.setOnClickListener(null);
    ivVipView = null;
  }
}
