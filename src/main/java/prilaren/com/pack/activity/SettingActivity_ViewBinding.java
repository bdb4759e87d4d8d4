/*
 * Connects SettingActivity's annotated fields and click handlers to views found under a source
 * view, and undoes that on unbind. The constructor assigns five view fields on the activity and
 * installs ten click listeners. Nine of them pass the clicked view to onViewClicked, which
 * switches on its id, and one calls onClickTabCredits. Each view with a listener is also kept in a
 * field here so unbind can detach it; unbind may run once, and a second call throws.
 */
package prilaren.com.pack.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, so it also serves as the marker that unbinding has
   * not yet happened.
   */
  private SettingActivity target;

  private View viewIvBack;

  private View viewTabCredits;

  private View viewTabShare;

  private View viewTabRate;

  private View viewTabPrivacy;

  private View viewTabTerms;

  private View viewTabFAQ;

  private View viewTabFeedback;

  private View viewTabProfession;

  private View viewTabFollowIns;

  /**
   * Marked for the UI thread because it reads and changes views.
   */
  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the description string, when the id is missing or the
    // view has another type, so a layout lacking any of these ids fails at bind time rather than
    // on first use.
    target.tvSetting = Utils.findRequiredViewAsType(source, R.id.tvSetting, "field 'tvSetting'", TextView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.appVersion, "field 'appVersion'", TextView.class);
    target.tvFreeLeft = Utils.findRequiredViewAsType(source, R.id.tvFreeLeft, "field 'tvFreeLeft'", TextView.class);
    target.tvFreeTrial = Utils.findRequiredViewAsType(source, R.id.tvFreeTrial, "field 'tvFreeTrial'", TextView.class);
    // freeLayout is only shown and hidden, so a plain View lookup with no type check is enough.
    target.freeLayout = Utils.findRequiredView(source, R.id.freeLayout, "field 'freeLayout'");
    // The description names the handler, so a missing view reports which binding needed it.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    viewIvBack = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, which
    // keeps a quick double tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passes the clicked view so onViewClicked can tell the rows apart by id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_credits, "method 'onClickTabCredits'");
    viewTabCredits = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // No view is passed because onClickTabCredits takes no argument.
        target.onClickTabCredits();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabShare, "method 'onViewClicked'");
    viewTabShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabRate, "method 'onViewClicked'");
    viewTabRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabPrivacy, "method 'onViewClicked'");
    viewTabPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabTerms, "method 'onViewClicked'");
    viewTabTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabFAQ, "method 'onViewClicked'");
    viewTabFAQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabFeedback, "method 'onViewClicked'");
    viewTabFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabProfession, "method 'onViewClicked'");
    viewTabProfession = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabFollowIns, "method 'onViewClicked'");
    viewTabFollowIns = view;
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
    SettingActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call hits the guard above.
    this.target = null;

    target.tvSetting = null;
    target.appVersion = null;
    target.tvFreeLeft = null;
    target.tvFreeTrial = null;
    target.freeLayout = null;

    // Removing the listeners stops the views from referencing the activity through the anonymous
    // listener classes.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTabCredits.setOnClickListener(null);
    viewTabCredits = null;
    viewTabShare.setOnClickListener(null);
    viewTabShare = null;
    viewTabRate.setOnClickListener(null);
    viewTabRate = null;
    viewTabPrivacy.setOnClickListener(null);
    viewTabPrivacy = null;
    viewTabTerms.setOnClickListener(null);
    viewTabTerms = null;
    viewTabFAQ.setOnClickListener(null);
    viewTabFAQ = null;
    viewTabFeedback.setOnClickListener(null);
    viewTabFeedback = null;
    viewTabProfession.setOnClickListener(null);
    viewTabProfession = null;
    viewTabFollowIns.setOnClickListener(null);
    viewTabFollowIns = null;
  }
}
