/*
 * Connects an EditBackgroundPanel to the views under a given root view. The constructor looks up
 * each required id, writes the view into the panel's fields, and sends clicks on twelve views to
 * the panel's single onViewClicked handler. Each view that gets a listener is also kept in this
 * object's own fields, including tabs the panel never stores, so unbind can detach them later. The
 * constructor has to run on the UI thread before the panel uses its view fields. unbind may run
 * only once, and after it those panel fields are null.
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

/**
 * Holds the only link between the panel and its click listeners besides the views themselves, so
 * the panel should keep this Unbinder if it means to release its views.
 */
public class EditBackgroundPanel_ViewBinding implements Unbinder {
  /**
   * Panel being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected and rejected.
   */
  private EditBackgroundPanel target;

  /**
   * Each of these View fields exists only so unbind can remove the listener later. For tabColor,
   * tabGradient and the other tabs with no panel field, this object holds the only reference to
   * them.
   */
  private View btnEcBackView;

  private View tabImageAddView;

  private View tabColorView;

  private View tabGradientView;

  private View tabTransparentView;

  private View tabPatternView;

  private View tabImageView;

  private View ivModulationView;

  private View tabStrawView;

  private View tabOriginalView;

  private View tabImageAdd2View;

  private View tabOriginalImageView;

  /**
   * Every Utils lookup throws IllegalStateException, naming its description string, if the id is
   * missing from source or the view is the wrong class. A layout that lacks any of these ids
   * therefore fails here instead of leaving a null field in the panel.
   */
  @UiThread
  public EditBackgroundPanel_ViewBinding(final EditBackgroundPanel target, View source) {
    this.target = target;

    View view;
    target.colorLayout = Utils.findRequiredViewAsType(source, R.id.colorLayout, "field 'colorLayout'", LinearLayout.class);
    target.newColorLayout = Utils.findRequiredViewAsType(source, R.id.newColorLayout, "field 'newColorLayout'", LinearLayout.class);
    target.tvEcTitle = Utils.findRequiredViewAsType(source, R.id.tvEcTitle, "field 'tvEcTitle'", TextView.class);
    target.ivOriginalSelect = Utils.findRequiredViewAsType(source, R.id.ivOriginalSelect, "field 'ivOriginalSelect'", ImageView.class);
    target.ivTransparentSelect = Utils.findRequiredViewAsType(source, R.id.ivTransparentSelect, "field 'ivTransparentSelect'", ImageView.class);
    target.ivStrawSelect = Utils.findRequiredViewAsType(source, R.id.ivStrawSelect, "field 'ivStrawSelect'", ImageView.class);
    target.strawBg = Utils.findRequiredViewAsType(source, R.id.strawBg, "field 'strawBg'", CircleColorView.class);
    target.ivStraw = Utils.findRequiredViewAsType(source, R.id.ivStraw, "field 'ivStraw'", ImageView.class);
    target.colorContainer = Utils.findRequiredViewAsType(source, R.id.colorContainer, "field 'colorContainer'", HorizontalScrollView.class);
    target.rvSource = Utils.findRequiredViewAsType(source, R.id.rvSource, "field 'rvSource'", RecyclerView.class);
    // btnEcBack is fetched once as a plain View, so the same object is cast into the panel's
    // ImageView field and also kept for listener removal.
    view = Utils.findRequiredView(source, R.id.btnEcBack, "field 'btnEcBack' and method 'onViewClicked'");
    target.btnEcBack = Utils.castView(view, R.id.btnEcBack, "field 'btnEcBack'", ImageView.class);
    btnEcBackView = view;
    // The debouncing wrapper drops a rapid repeat click before calling doClick. All twelve
    // listeners pass the clicked view to the same onViewClicked, so the panel can tell the buttons
    // apart only from that view argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // imageContainer is stored as a plain View with no cast, so any view class under that id is
    // accepted.
    target.imageContainer = Utils.findRequiredView(source, R.id.imageContainer, "field 'imageContainer'");
    target.ivOriginalAddSelect = Utils.findRequiredViewAsType(source, R.id.ivOriginalAddSelect, "field 'ivOriginalAddSelect'", ImageView.class);
    target.ivImageAdd = Utils.findRequiredViewAsType(source, R.id.ivImageAdd, "field 'ivImageAdd'", ImageView.class);
    // tabImageAdd is both a panel field and a click source. Its View goes into the panel uncast
    // and into tabImageAddView for unbind.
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
    // From here through tabOriginalImage, the views only get a listener and are never written into
    // the panel.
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
    // Both lists keep the order color, gradient, pattern, image, so the same index gives a tab's
    // icon and its label. A required lookup throws when the view is absent, so listFilteringNull
    // never has a null to drop here and each list holds four views.
    target.tabIvs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.ivColor, "field 'tabIvs'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivGradient, "field 'tabIvs'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivPattern, "field 'tabIvs'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'tabIvs'", ImageView.class));
    target.tabTvs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.tvColor, "field 'tabTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvGradient, "field 'tabTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvPattern, "field 'tabTvs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tvImage, "field 'tabTvs'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    EditBackgroundPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields lets the view tree be collected while the panel lives on, so the panel
    // must not read them after unbind.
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
    target.btnEcBack = null;
    target.imageContainer = null;
    target.ivOriginalAddSelect = null;
    target.ivImageAdd = null;
    target.tabImageAdd = null;
    target.ivImageAddSelect = null;
    target.tabIvs = null;
    target.tabTvs = null;

    // Each anonymous listener captures target. Without removing the listeners, a view kept alive
    // elsewhere would still hold the panel and could call onViewClicked on it after unbind.
    btnEcBackView.setOnClickListener(null);
    btnEcBackView = null;
    tabImageAddView.setOnClickListener(null);
    tabImageAddView = null;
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
    ivModulationView.setOnClickListener(null);
    ivModulationView = null;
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
