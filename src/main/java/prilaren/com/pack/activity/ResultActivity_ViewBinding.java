/*
 * Wires ResultActivity to its layout using ButterKnife. The constructor looks up each view by id
 * and stores it in the activity's fields. It attaches click listeners that forward to the
 * activity's onViewClicked, or to onClickTvLink for the link. Every view that gets a listener is
 * also kept in a view* field of this class, so that unbind can detach the listener later. unbind
 * then clears the activity's fields, and it may run only once per binding.
 */
package prilaren.com.pack.activity;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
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
import prilaren.com.pack.view.RoundImageView;

/**
 * Must be built on the UI thread with a source view that contains every id used below; any missing
 * id throws during construction, before the activity's remaining fields are filled.
 */
public class ResultActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only until unbind; a null value marks the binding as already cleared.
   */
  private ResultActivity target;

  /**
   * These view* fields exist only so unbind can remove the listeners set here; the activity's own
   * fields are not used for that, because several clickable views (ivBack, ivHome, the size tabs
   * and others) have no activity field at all.
   */
  private View viewTabPng;

  private View viewTabJpeg;

  private View viewIvCheck;

  private View viewIvWatermark;

  private View viewIvVip;

  private View viewIvBack;

  private View viewIvHome;

  private View viewTabSize1;

  private View viewTabSize2;

  private View viewTabWatermark;

  private View viewTvSave;

  private View viewTvShare;

  private View viewTvWhatsapp;

  private View viewTvInstagram;

  private View viewTvFacebook;

  private View viewTabFollowIns;

  private View viewTvLink;

  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws instead of returning null, and its quoted text names the field
    // in that error, so each activity field assigned this way is non-null after construction.
    target.resultContainer = Utils.findRequiredViewAsType(source, R.id.resultContainer, "field 'resultContainer'", RelativeLayout.class);
    target.tvExport = Utils.findRequiredViewAsType(source, R.id.tvExport, "field 'tvExport'", TextView.class);
    target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tvFormat, "field 'tvFormat'", TextView.class);
    // Reused for each clickable view so the view can be both cast into an activity field and saved
    // for later listener removal.
    View view;
    // The error text names both the field and the handler, because this view is bound to both.
    view = Utils.findRequiredView(source, R.id.tabPng, "field 'tabPng' and method 'onViewClicked'");
    target.tabPng = Utils.castView(view, R.id.tabPng, "field 'tabPng'", RelativeLayout.class);
    viewTabPng = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click from any
    // bound view has been handled, so fast double taps reach onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // One handler serves every tab and button; the activity has to tell them apart by the id
        // of v.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabJpeg, "field 'tabJpeg' and method 'onViewClicked'");
    target.tabJpeg = Utils.castView(view, R.id.tabJpeg, "field 'tabJpeg'", RelativeLayout.class);
    viewTabJpeg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Non-clickable views are bound with a single typed lookup and get no listener.
    target.formatArea = Utils.findRequiredViewAsType(source, R.id.formatArea, "field 'formatArea'", RelativeLayout.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.ivResult = Utils.findRequiredViewAsType(source, R.id.ivResult, "field 'ivResult'", RoundImageView.class);
    target.tvContainer = Utils.findRequiredViewAsType(source, R.id.tvContainer, "field 'tvContainer'", RelativeLayout.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.textureView, "field 'textureView'", TextureView.class);
    view = Utils.findRequiredView(source, R.id.ivCheck, "field 'ivCheck' and method 'onViewClicked'");
    target.ivCheck = Utils.castView(view, R.id.ivCheck, "field 'ivCheck'", ImageView.class);
    viewIvCheck = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivFullWatermark = Utils.findRequiredViewAsType(source, R.id.ivFullWatermark, "field 'ivFullWatermark'", RoundImageView.class);
    view = Utils.findRequiredView(source, R.id.ivWatermark, "field 'ivWatermark' and method 'onViewClicked'");
    target.ivWatermark = Utils.castView(view, R.id.ivWatermark, "field 'ivWatermark'", ImageView.class);
    viewIvWatermark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.resultLayout = Utils.findRequiredViewAsType(source, R.id.resultLayout, "field 'resultLayout'", RelativeLayout.class);
    target.repeatToast = Utils.findRequiredViewAsType(source, R.id.repeatToast, "field 'repeatToast'", RepeatToast.class);
    target.swWatermark = Utils.findRequiredViewAsType(source, R.id.swWatermark, "field 'swWatermark'", ImageView.class);
    target.layoutAdmobBannerAd = Utils.findRequiredViewAsType(source, R.id.layout_admob_banner_ad, "field 'layoutAdmobBannerAd'", RelativeLayout.class);
    target.adBanner = Utils.findRequiredViewAsType(source, R.id.adBanner, "field 'adBanner'", FrameLayout.class);
    // ivVip is both an activity field and a click source, so it follows the same three steps as
    // tabPng: find it, cast it, then keep it for unbind.
    view = Utils.findRequiredView(source, R.id.ivVip, "field 'ivVip' and method 'onViewClicked'");
    target.ivVip = Utils.castView(view, R.id.ivVip, "field 'ivVip'", ImageView.class);
    viewIvVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views bound only for clicks are not stored on the activity, and the error text mentions the
    // method alone.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivHome, "method 'onViewClicked'");
    viewIvHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The two size tabs share onViewClicked; the matching radio images and labels are gathered
    // into lists at the end of this constructor.
    view = Utils.findRequiredView(source, R.id.tabSize1, "method 'onViewClicked'");
    viewTabSize1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabSize2, "method 'onViewClicked'");
    viewTabSize2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabWatermark, "method 'onViewClicked'");
    viewTabWatermark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Save, share and the three social buttons all route through the same handler as the tabs.
    view = Utils.findRequiredView(source, R.id.tvSave, "method 'onViewClicked'");
    viewTvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvShare, "method 'onViewClicked'");
    viewTvShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvWhatsapp, "method 'onViewClicked'");
    viewTvWhatsapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvInstagram, "method 'onViewClicked'");
    viewTvInstagram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFacebook, "method 'onViewClicked'");
    viewTvFacebook = view;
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
    // The link is the only view that calls a handler taking no view argument.
    view = Utils.findRequiredView(source, R.id.tv_link, "method 'onClickTvLink'");
    viewTvLink = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickTvLink();
      }
    });
    // List order follows the argument order, so index 0 is the PNG radio and index 1 the JPEG
    // radio; the activity can index these lists by its chosen option.
    target.formatRadios = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rbPng, "field 'formatRadios'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.rbJpeg, "field 'formatRadios'", ImageView.class));
    // Index 0 is size option 1 and index 1 is size option 2, in the same order as sizeTvs below.
    target.sizeRadios = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.rbSize1, "field 'sizeRadios'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.rbSize2, "field 'sizeRadios'", ImageView.class));
    // Labels are kept in the same order as sizeRadios, so one index picks the matching radio and
    // label.
    target.sizeTvs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvSize1, "field 'sizeTvs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tvSize2, "field 'sizeTvs'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultActivity target = this.target;
    // A second call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so that the binding counts as spent before any other step runs.
    this.target = null;

    // Nulling the activity's fields lets its views be released even while the activity object is
    // still referenced.
    target.resultContainer = null;
    target.tvExport = null;
    target.tvFormat = null;
    target.tabPng = null;
    target.tabJpeg = null;
    target.formatArea = null;
    target.tvSize = null;
    target.ivResult = null;
    target.tvContainer = null;
    target.textureView = null;
    target.ivCheck = null;
    target.ivFullWatermark = null;
    target.ivWatermark = null;
    target.resultLayout = null;
    target.repeatToast = null;
    target.swWatermark = null;
    target.layoutAdmobBannerAd = null;
    target.adBanner = null;
    target.ivVip = null;
    target.formatRadios = null;
    target.sizeRadios = null;
    target.sizeTvs = null;

    // Each listener captures the activity, so removing it stops the views from keeping the
    // activity reachable; the saved view* fields are what make this possible for views that have
    // no activity field.
    viewTabPng.setOnClickListener(null);
    viewTabPng = null;
    viewTabJpeg.setOnClickListener(null);
    viewTabJpeg = null;
    viewIvCheck.setOnClickListener(null);
    viewIvCheck = null;
    viewIvWatermark.setOnClickListener(null);
    viewIvWatermark = null;
    viewIvVip.setOnClickListener(null);
    viewIvVip = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvHome.setOnClickListener(null);
    viewIvHome = null;
    viewTabSize1.setOnClickListener(null);
    viewTabSize1 = null;
    viewTabSize2.setOnClickListener(null);
    viewTabSize2 = null;
    viewTabWatermark.setOnClickListener(null);
    viewTabWatermark = null;
    viewTvSave.setOnClickListener(null);
    viewTvSave = null;
    viewTvShare.setOnClickListener(null);
    viewTvShare = null;
    viewTvWhatsapp.setOnClickListener(null);
    viewTvWhatsapp = null;
    viewTvInstagram.setOnClickListener(null);
    viewTvInstagram = null;
    viewTvFacebook.setOnClickListener(null);
    viewTvFacebook = null;
    viewTabFollowIns.setOnClickListener(null);
    viewTabFollowIns = null;
    // After this the binding holds no references, and any further unbind call throws.
    viewTvLink.setOnClickListener(null);
    viewTvLink = null;
  }
}
