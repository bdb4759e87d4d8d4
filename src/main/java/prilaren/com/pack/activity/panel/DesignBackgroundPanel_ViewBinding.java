/*
 * Connects a DesignBackgroundPanel to the views of its layout. The constructor looks up each
 * required id under the given root view, stores the results in the panel's fields and lists, and
 * attaches debounced click listeners that forward to the panel's onViewClicked or onRatioClicked.
 * Every view that gets a listener is also kept in a field of this object so that unbind can detach
 * it later. The panel and this binding share those view references until unbind runs, which clears
 * them and may run only once.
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

public class DesignBackgroundPanel_ViewBinding implements Unbinder {
  /**
   * The panel being filled in. It is non-null from construction until unbind, and unbind uses null
   * here as its "already cleared" marker.
   */
  private DesignBackgroundPanel target;

  /**
   * These private fields hold no state for the panel; they exist only so unbind can reach each
   * view that received a click listener and remove it.
   */
  private View btnEcBackView;

  private View tabImageAddView;

  /**
   * The ten ratio fields keep the same buttons that are also collected into the panel's scaleBtns
   * list. They are held separately so their listeners can be removed one by one.
   */
  private View ratioFreeButton;

  private View ratio1_1Button;

  private View ratio2_3Button;

  private View ratio3_2Button;

  private View ratio3_4Button;

  private View ratio4_3Button;

  private View ratio4_5Button;

  private View ratio5_4Button;

  private View ratio9_16Button;

  private View ratio16_9Button;

  private View tabRatioView;

  private View tabColorView;

  private View tabGradientView;

  private View tabTransparentView;

  private View tabPatternView;

  private View tabImageView;

  private View modulationView;

  private View tabStrawView;

  private View tabOriginalView;

  private View tabImageAdd2View;

  private View tabOriginalImageView;

  /**
   * Must run on the UI thread, and source must be the root that contains every id below. Any
   * lookup that fails stops construction partway, so the panel is left with only some fields set.
   */
  @UiThread
  public DesignBackgroundPanel_ViewBinding(DesignBackgroundPanel target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType both locates the id and casts it to the given class. The quoted
    // text is only used to name the field in the error raised when the view is missing or has the
    // wrong type.
    target.colorLayout = Utils.findRequiredViewAsType(source, R.id.colorLayout, "field 'colorLayout'", LinearLayout.class);
    target.newColorLayout = Utils.findRequiredViewAsType(source, R.id.newColorLayout, "field 'newColorLayout'", LinearLayout.class);
    target.tvEcTitle = Utils.findRequiredViewAsType(source, R.id.tvEcTitle, "field 'tvEcTitle'", TextView.class);
    target.ivOriginalSelect = Utils.findRequiredViewAsType(source, R.id.ivOriginalSelect, "field 'ivOriginalSelect'", ImageView.class);
    target.ivTransparentSelect = Utils.findRequiredViewAsType(source, R.id.ivTransparentSelect, "field 'ivTransparentSelect'", ImageView.class);
    target.ivStrawSelect = Utils.findRequiredViewAsType(source, R.id.ivStrawSelect, "field 'ivStrawSelect'", ImageView.class);
    // The declared type is the custom CircleColorView, so the layout must use that class at
    // strawBg or the cast fails.
    target.strawBg = Utils.findRequiredViewAsType(source, R.id.strawBg, "field 'strawBg'", CircleColorView.class);
    target.ivStraw = Utils.findRequiredViewAsType(source, R.id.ivStraw, "field 'ivStraw'", ImageView.class);
    target.colorContainer = Utils.findRequiredViewAsType(source, R.id.colorContainer, "field 'colorContainer'", HorizontalScrollView.class);
    target.rvSource = Utils.findRequiredViewAsType(source, R.id.rvSource, "field 'rvSource'", RecyclerView.class);
    target.ivNew = Utils.findRequiredViewAsType(source, R.id.ivNew, "field 'ivNew'", ImageView.class);
    // The back button is bound in two ways: as an ImageView field on the panel and as a click
    // source. One lookup serves both, and the cast is done separately so a wrong type is reported
    // against the field.
    view = Utils.findRequiredView(source, R.id.btnEcBack, "field 'btnEcBack' and method 'onViewClicked'");
    target.btnEcBack = Utils.castView(view, R.id.btnEcBack, "field 'btnEcBack'", ImageView.class);
    btnEcBackView = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a fast
    // double tap does not run the handler twice. Each anonymous listener captures the
    // constructor's target parameter, not this.target, so it keeps the panel reachable until the
    // listener is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // imageContainer is stored as a plain View with no cast, so any view type at that id is
    // accepted.
    target.imageContainer = Utils.findRequiredView(source, R.id.imageContainer, "field 'imageContainer'");
    target.ratioContainer = Utils.findRequiredViewAsType(source, R.id.ratioContainer, "field 'ratioContainer'", HorizontalScrollView.class);
    target.ivOriginalAddSelect = Utils.findRequiredViewAsType(source, R.id.ivOriginalAddSelect, "field 'ivOriginalAddSelect'", ImageView.class);
    target.ivImageAdd = Utils.findRequiredViewAsType(source, R.id.ivImageAdd, "field 'ivImageAdd'", ImageView.class);
    // tabImageAdd is both a panel field and a click source that goes to onViewClicked. The panel
    // must therefore tell it apart from the other tabs by the View it receives, not by which
    // listener fired.
    view = Utils.findRequiredView(source, R.id.tabImageAdd, "field 'tabImageAdd' and method 'onViewClicked'");
    target.tabImageAdd = view;
    tabImageAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivImageAddSelect = Utils.findRequiredViewAsType(source, R.id.ivImageAddSelect, "field 'ivImageAddSelect'", ImageView.class);
    // The ten ratio buttons all forward to the same onRatioClicked, so the handler has to work out
    // the chosen ratio from the clicked View, for example by its id or by its position in
    // scaleBtns.
    view = Utils.findRequiredView(source, R.id.btnFree, "method 'onRatioClicked'");
    ratioFreeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn1_1, "method 'onRatioClicked'");
    ratio1_1Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2_3, "method 'onRatioClicked'");
    ratio2_3Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3_2, "method 'onRatioClicked'");
    ratio3_2Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3_4, "method 'onRatioClicked'");
    ratio3_4Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn4_3, "method 'onRatioClicked'");
    ratio4_3Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn4_5, "method 'onRatioClicked'");
    ratio4_5Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn5_4, "method 'onRatioClicked'");
    ratio5_4Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn9_16, "method 'onRatioClicked'");
    ratio9_16Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn16_9, "method 'onRatioClicked'");
    ratio16_9Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRatioClicked(v);
      }
    });
    // The tab views below are only click sources; the panel gets no field for them. They reach it
    // solely as the argument to onViewClicked.
    view = Utils.findRequiredView(source, R.id.tabRatio, "method 'onViewClicked'");
    tabRatioView = view;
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
    view = Utils.findRequiredView(source, R.id.tabGradient, "method 'onViewClicked'");
    tabGradientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The transparent tab has a click handler but no icon or label in tabIvs or tabTvs. Code that
    // indexes those lists cannot use the tab order here to find its entry.
    view = Utils.findRequiredView(source, R.id.tabTransparent, "method 'onViewClicked'");
    tabTransparentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabPattern, "method 'onViewClicked'");
    tabPatternView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabImage, "method 'onViewClicked'");
    tabImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // ivModulation shares onViewClicked with the tabs, even though its id is not named like a tab.
    view = Utils.findRequiredView(source, R.id.ivModulation, "method 'onViewClicked'");
    modulationView = view;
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
    // tabImageAdd2 and tabOriginalImage are click-only, unlike tabImageAdd, which is also stored
    // on the panel.
    view = Utils.findRequiredView(source, R.id.tabImageAdd2, "method 'onViewClicked'");
    tabImageAdd2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tabOriginalImage, "method 'onViewClicked'");
    tabOriginalImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // listFilteringNull builds a list from the arguments that are not null, in argument order.
    // Since every required lookup either returns a view or throws, all five survive. tabIvs and
    // tabTvs are therefore parallel by index, with 0 ratio, 1 color, 2 gradient, 3 pattern and 4
    // image. For example, index 2 in both lists is the gradient icon and label.
    target.tabIvs = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.ivRatio, "field 'tabIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivColor, "field 'tabIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivGradient, "field 'tabIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivPattern, "field 'tabIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'tabIvs'", ImageView.class));
    target.tabTvs = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvRatio, "field 'tabTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvColor, "field 'tabTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvGradient, "field 'tabTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvPattern, "field 'tabTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tvImage, "field 'tabTvs'", TextView.class));
    // scaleIvs, scaleTvs and scaleBtns each hold ten entries in the same order: free, 1:1, 2:3,
    // 3:2, 3:4, 4:3, 4:5, 5:4, 9:16, 16:9. A button found at index 3 of scaleBtns (3:2) matches
    // scaleIvs.get(3) and scaleTvs.get(3). Reordering any one list breaks that alignment.
    target.scaleIvs = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.ivFree, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv1_1, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv2_3, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv3_2, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv3_4, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv4_3, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv4_5, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv5_4, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv9_16, "field 'scaleIvs'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.iv16_9, "field 'scaleIvs'", ImageView.class));
    target.scaleTvs = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.tvFree, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv1_1, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv2_3, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv3_2, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv3_4, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv4_3, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv4_5, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv5_4, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv9_16, "field 'scaleTvs'", TextView.class), Utils.findRequiredViewAsType(source, R.id.tv16_9, "field 'scaleTvs'", TextView.class));
    // These are the same view instances already stored in the ratio fields above, looked up a
    // second time. Their click listeners stay in place, so the panel can compare a clicked view
    // against the entries of this list.
    target.scaleBtns = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.btnFree, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn1_1, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn2_3, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn3_2, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn3_4, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn4_3, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn4_5, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn5_4, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn9_16, "field 'scaleBtns'"), Utils.findRequiredView(source, R.id.btn16_9, "field 'scaleBtns'"));
  }

  /**
   * Subclasses that override unbind must call this implementation, or the panel's fields and
   * listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    DesignBackgroundPanel target = this.target;
    // Calling unbind a second time throws, because the first call leaves this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before any view work, so a second call fails at the check above even
    // if the code below threw partway through.
    this.target = null;

    // Nulling the panel's fields stops it from holding views after unbind. Panel code that runs
    // afterward will see null for every bound field and list.
    target.colorLayout = null;
    target.newColorLayout = null;
    target.tvEcTitle = null;
    target.ivOriginalSelect = null;
    target.ivTransparentSelect = null;
    target.ivStrawSelect = null;
    target.strawBg = null;
    target.ivStraw = null;
    target.colorContainer = null;
    target.rvSource = null;
    target.ivNew = null;
    target.btnEcBack = null;
    target.imageContainer = null;
    target.ratioContainer = null;
    target.ivOriginalAddSelect = null;
    target.ivImageAdd = null;
    target.tabImageAdd = null;
    target.ivImageAddSelect = null;
    target.tabIvs = null;
    target.tabTvs = null;
    target.scaleIvs = null;
    target.scaleTvs = null;
    target.scaleBtns = null;

    // Removing each listener drops the anonymous instance that captured the panel. Without this, a
    // view that outlives the binding would keep the panel alive and could still call onViewClicked
    // or onRatioClicked on it.
    btnEcBackView.setOnClickListener(null);
    btnEcBackView = null;
    tabImageAddView.setOnClickListener(null);
    tabImageAddView = null;
    ratioFreeButton.setOnClickListener(null);
    ratioFreeButton = null;
    ratio1_1Button.setOnClickListener(null);
    ratio1_1Button = null;
    ratio2_3Button.setOnClickListener(null);
    ratio2_3Button = null;
    ratio3_2Button.setOnClickListener(null);
    ratio3_2Button = null;
    ratio3_4Button.setOnClickListener(null);
    ratio3_4Button = null;
    ratio4_3Button.setOnClickListener(null);
    ratio4_3Button = null;
    ratio4_5Button.setOnClickListener(null);
    ratio4_5Button = null;
    ratio5_4Button.setOnClickListener(null);
    ratio5_4Button = null;
    ratio9_16Button.setOnClickListener(null);
    ratio9_16Button = null;
    ratio16_9Button.setOnClickListener(null);
    ratio16_9Button = null;
    tabRatioView.setOnClickListener(null);
    tabRatioView = null;
    tabColorView.setOnClickListener(null);
    tabColorView = null;
    tabGradientView.setOnClickListener(null);
    tabGradientView = null;
    tabTransparentView.setOnClickListener(null);
    tabTransparentView = null;
    tabPatternView.setOnClickListener(null);
    tabPatternView = null;
    tabImageView.setOnClickListener(null);
    tabImageView = null;
    modulationView.setOnClickListener(null);
    modulationView = null;
    tabStrawView.setOnClickListener(null);
    tabStrawView = null;
    tabOriginalView.setOnClickListener(null);
    tabOriginalView = null;
    tabImageAdd2View.setOnClickListener(null);
    tabImageAdd2View = null;
    tabOriginalImageView.setOnClickListener(null);
    tabOriginalImageView = null;
  }
}
