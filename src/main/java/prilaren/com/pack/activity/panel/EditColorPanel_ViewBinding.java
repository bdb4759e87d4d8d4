/*
 * Connects an EditColorPanel to the views under a root view. The constructor looks up each
 * required id, writes the views into the panel's fields, and routes clicks on eight views to the
 * panel's onViewClicked. It also builds three ordered four-view lists: the tab icons, the tab
 * labels and the setting labels. Clicked views are kept in this object too, so unbind, which may
 * be called once, can null the panel's fields and detach every listener.
 */
package prilaren.com.pack.activity.panel;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.colorView.CircleColorView;

public class EditColorPanel_ViewBinding implements Unbinder {
  /**
   * Panel being bound. unbind sets it to null, so a second call is caught by the null check.
   */
  private EditColorPanel target;

  /**
   * These fields keep each clickable view only for unbind. tabColor, ivModulation, tabStraw and
   * tabOriginal are not stored anywhere in the panel.
   */
  private View btnEcBackView;

  private View tabSettingView;

  private View tabGradientView;

  private View tabPatternView;

  private View tabColorView;

  private View ivModulationView;

  private View tabStrawView;

  private View tabOriginalView;

  /**
   * A missing id or a wrong view class makes the lookup throw IllegalStateException with the
   * quoted description, so binding against a layout without these ids fails immediately.
   */
  @UiThread
  public EditColorPanel_ViewBinding(final EditColorPanel target, View source) {
    this.target = target;

    View view;
    target.colorLayout = Utils.findRequiredViewAsType(source, R.id.colorLayout, "field 'colorLayout'", LinearLayout.class);
    target.newColorLayout = Utils.findRequiredViewAsType(source, R.id.newColorLayout, "field 'newColorLayout'", LinearLayout.class);
    target.tvEcTitle = Utils.findRequiredViewAsType(source, R.id.tvEcTitle, "field 'tvEcTitle'", TextView.class);
    target.ivOriginalSelect = Utils.findRequiredViewAsType(source, R.id.ivOriginalSelect, "field 'ivOriginalSelect'", ImageView.class);
    target.ivStrawSelect = Utils.findRequiredViewAsType(source, R.id.ivStrawSelect, "field 'ivStrawSelect'", ImageView.class);
    target.strawBg = Utils.findRequiredViewAsType(source, R.id.strawBg, "field 'strawBg'", CircleColorView.class);
    target.ivStraw = Utils.findRequiredViewAsType(source, R.id.ivStraw, "field 'ivStraw'", ImageView.class);
    target.colorContainer = Utils.findRequiredViewAsType(source, R.id.colorContainer, "field 'colorContainer'", HorizontalScrollView.class);
    target.rvSource = Utils.findRequiredViewAsType(source, R.id.rvSource, "field 'rvSource'", RecyclerView.class);
    target.llSetting = Utils.findRequiredViewAsType(source, R.id.llSetting, "field 'llSetting'", LinearLayout.class);
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.ivNew, "field 'ivNew'", ImageView.class);
    // Looked up once as a View so the same object is cast into the panel's ImageView field and
    // also kept for listener removal.
    view = Utils.findRequiredView(source, R.id.btnEcBack, "field 'btnEcBack' and method 'onViewClicked'");
    target.btnEcBack = Utils.castView(view, R.id.btnEcBack, "field 'btnEcBack'", ImageView.class);
    btnEcBackView = view;
    // Every listener here forwards the clicked view to one onViewClicked, so the panel can
    // distinguish sources only by that view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tabSetting, tabGradient and tabPattern are stored uncast in the panel and are also
    // clickable, unlike the tabs further down that only receive a listener.
    view = Utils.findRequiredView(source, R.id.tabSetting, "field 'tabSetting' and method 'onViewClicked'");
    target.tabSetting = view;
    tabSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabGradient, "field 'tabGradient' and method 'onViewClicked'");
    target.tabGradient = view;
    tabGradientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabPattern, "field 'tabPattern' and method 'onViewClicked'");
    target.tabPattern = view;
    tabPatternView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabColor, "method 'onViewClicked'");
    tabColorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivModulation, "method 'onViewClicked'");
    ivModulationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabStraw, "method 'onViewClicked'");
    tabStrawView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabOriginal, "method 'onViewClicked'");
    tabOriginalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Both tab lists are ordered color, gradient, pattern, setting, so one index picks a tab's
    // icon and its label. Required lookups throw rather than return null, so each list always has
    // four entries.
    target.tabIvs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivColor, "field 'tabIvs'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivGradient, "field 'tabIvs'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivPattern, "field 'tabIvs'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivSetting, "field 'tabIvs'", ImageView.class));
    target.tabTvs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvColor, "field 'tabTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvGradient, "field 'tabTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPattern, "field 'tabTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvSetting, "field 'tabTvs'", TextView.class));
    // Setting labels in the order brightness, saturation, highlight, shadow. The panel's use of an
    // index depends on this order.
    target.settingTvs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvBrightness, "field 'settingTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvSaturation, "field 'settingTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvHighlight, "field 'settingTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvShadow, "field 'settingTvs'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    EditColorPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the panel's view fields are null, so any panel code that runs after unbind must
    // not dereference them.
    target.colorLayout = null;
    target.newColorLayout = null;
    target.tvEcTitle = null;
    target.ivOriginalSelect = null;
    target.ivStrawSelect = null;
    target.strawBg = null;
    target.ivStraw = null;
    target.colorContainer = null;
    target.rvSource = null;
    target.llSetting = null;
    target.ivNew = null;
    target.btnEcBack = null;
    target.tabSetting = null;
    target.tabGradient = null;
    target.tabPattern = null;
    target.tabIvs = null;
    target.tabTvs = null;
    target.settingTvs = null;

    // Listeners capture target, so detaching them keeps a view that outlives the panel from still
    // holding it or calling onViewClicked.
    btnEcBackView.setOnClickListener(null);
    btnEcBackView = null;
    tabSettingView.setOnClickListener(null);
    tabSettingView = null;
    tabGradientView.setOnClickListener(null);
    tabGradientView = null;
    tabPatternView.setOnClickListener(null);
    tabPatternView = null;
    tabColorView.setOnClickListener(null);
    tabColorView = null;
    ivModulationView.setOnClickListener(null);
    ivModulationView = null;
    tabStrawView.setOnClickListener(null);
    tabStrawView = null;
    tabOriginalView.setOnClickListener(null);
    tabOriginalView = null;
  }
}
