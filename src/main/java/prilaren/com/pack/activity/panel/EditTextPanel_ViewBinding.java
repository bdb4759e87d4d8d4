/*
 * Binds views from a source layout into fields of an EditTextPanel and sends clicks on six views
 * to its onViewClicked method. The bound views include font and tab lists, three seekbar rows with
 * value labels, color controls, a ruler and a curve page. The constructor, meant for the UI
 * thread, fails on the first required id that is missing or has the wrong type. Clickable views
 * are also stored privately so unbind can detach their listeners after clearing every panel field.
 * unbind throws if it is called a second time.
 */
package prilaren.com.pack.activity.panel;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RulerView;
import prilaren.com.pack.view.colorView.CircleColorView;

public class EditTextPanel_ViewBinding implements Unbinder {
  /**
   * Panel being bound. It is nulled on unbind, and the null value signals that the bindings were
   * already cleared.
   */
  private EditTextPanel target;

  /**
   * These six clickable views are held only to detach their listeners in unbind. ivKeyboard,
   * ivDone and tabStraw are not stored on the panel at all.
   */
  private View ivImage3View;

  private View tabOriginalView;

  private View ivModulationView;

  private View ivKeyboardView;

  private View ivDoneView;

  private View tabStrawView;

  @UiThread
  public EditTextPanel_ViewBinding(final EditTextPanel target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not the requested class,
    // and it names the field in the error text.
    target.rvFont = Utils.findRequiredViewAsType(source, R.id.rvFont, "field 'rvFont'", RecyclerView.class);
    target.rvTab = Utils.findRequiredViewAsType(source, R.id.rvTab, "field 'rvTab'", RecyclerView.class);
    // findRequiredView does no cast, so contentLayout and tabExpand hold plain View references.
    target.contentLayout = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
    target.tabExpand = Utils.findRequiredView(source, R.id.tabExpand, "field 'tabExpand'");
    target.ivImage1 = Utils.findRequiredViewAsType(source, R.id.ivImage1, "field 'ivImage1'", ImageView.class);
    target.seekbar1 = Utils.findRequiredViewAsType(source, R.id.seekbar1, "field 'seekbar1'", SeekBar.class);
    target.tvSeekbar1Value = Utils.findRequiredViewAsType(source, R.id.tvSeekbar1Value, "field 'tvSeekbar1Value'", TextView.class);
    target.tabSb1 = Utils.findRequiredViewAsType(source, R.id.tabSb1, "field 'tabSb1'", RelativeLayout.class);
    target.ivImage2 = Utils.findRequiredViewAsType(source, R.id.ivImage2, "field 'ivImage2'", ImageView.class);
    target.seekbar2 = Utils.findRequiredViewAsType(source, R.id.seekbar2, "field 'seekbar2'", SeekBar.class);
    target.tvSeekbar2Value = Utils.findRequiredViewAsType(source, R.id.tvSeekbar2Value, "field 'tvSeekbar2Value'", TextView.class);
    target.tabSb2 = Utils.findRequiredViewAsType(source, R.id.tabSb2, "field 'tabSb2'", RelativeLayout.class);
    // ivImage3 is looked up once, then cast to TextView for the field and given a click listener.
    // The cast fails if the layout holds another type under this id.
    view = Utils.findRequiredView(source, R.id.ivImage3, "field 'ivImage3' and method 'onViewClicked'");
    target.ivImage3 = Utils.castView(view, R.id.ivImage3, "field 'ivImage3'", TextView.class);
    ivImage3View = view;
    // All listeners pass the clicked view to the same onViewClicked handler. The debouncing base
    // class ignores quick repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.seekbar3 = Utils.findRequiredViewAsType(source, R.id.seekbar3, "field 'seekbar3'", SeekBar.class);
    target.tvSeekbar3Value = Utils.findRequiredViewAsType(source, R.id.tvSeekbar3Value, "field 'tvSeekbar3Value'", TextView.class);
    target.tabSb3 = Utils.findRequiredViewAsType(source, R.id.tabSb3, "field 'tabSb3'", RelativeLayout.class);
    target.ivOriginal = Utils.findRequiredViewAsType(source, R.id.ivOriginal, "field 'ivOriginal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tabOriginal, "field 'tabOriginal' and method 'onViewClicked'");
    // tabOriginal is stored uncast, so the panel field must accept a plain View.
    target.tabOriginal = view;
    tabOriginalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivOriginalSelect = Utils.findRequiredViewAsType(source, R.id.ivOriginalSelect, "field 'ivOriginalSelect'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivModulation, "field 'ivModulation' and method 'onViewClicked'");
    target.ivModulation = Utils.castView(view, R.id.ivModulation, "field 'ivModulation'", ImageView.class);
    ivModulationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.strawBg = Utils.findRequiredViewAsType(source, R.id.strawBg, "field 'strawBg'", CircleColorView.class);
    target.ivStraw = Utils.findRequiredViewAsType(source, R.id.ivStraw, "field 'ivStraw'", ImageView.class);
    target.ivStrawSelect = Utils.findRequiredViewAsType(source, R.id.ivStrawSelect, "field 'ivStrawSelect'", ImageView.class);
    target.newColorLayout = Utils.findRequiredViewAsType(source, R.id.newColorLayout, "field 'newColorLayout'", LinearLayout.class);
    target.colorLayout = Utils.findRequiredViewAsType(source, R.id.colorLayout, "field 'colorLayout'", LinearLayout.class);
    target.colorPage = Utils.findRequiredViewAsType(source, R.id.colorPage, "field 'colorPage'", LinearLayout.class);
    target.tabColor = Utils.findRequiredViewAsType(source, R.id.tabColor, "field 'tabColor'", HorizontalScrollView.class);
    target.rulerView = Utils.findRequiredViewAsType(source, R.id.rulerView, "field 'rulerView'", RulerView.class);
    target.curvePage = Utils.findRequiredView(source, R.id.curvePage, "field 'curvePage'");
    target.tvCurveValue = Utils.findRequiredViewAsType(source, R.id.tvCurveValue, "field 'tvCurveValue'", TextView.class);
    // The next three views are bound for clicks only; no panel field is assigned.
    view = Utils.findRequiredView(source, R.id.ivKeyboard, "method 'onViewClicked'");
    ivKeyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivDone, "method 'onViewClicked'");
    ivDoneView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and then nulling the field makes any later unbind call hit the null check
    // and throw.
    EditTextPanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every panel field assigned in the constructor is reset here, so adding or removing a binding
    // means changing both places.
    target.rvFont = null;
    target.rvTab = null;
    target.contentLayout = null;
    target.tabExpand = null;
    target.ivImage1 = null;
    target.seekbar1 = null;
    target.tvSeekbar1Value = null;
    target.tabSb1 = null;
    target.ivImage2 = null;
    target.seekbar2 = null;
    target.tvSeekbar2Value = null;
    target.tabSb2 = null;
    target.ivImage3 = null;
    target.seekbar3 = null;
    target.tvSeekbar3Value = null;
    target.tabSb3 = null;
    target.ivOriginal = null;
    target.tabOriginal = null;
    target.ivOriginalSelect = null;
    target.ivModulation = null;
    target.strawBg = null;
    target.ivStraw = null;
    target.ivStrawSelect = null;
    target.newColorLayout = null;
    target.colorLayout = null;
    target.colorPage = null;
    target.tabColor = null;
    target.rulerView = null;
    target.curvePage = null;
    target.tvCurveValue = null;

    // Clearing each listener breaks the link from the view back to the panel, which the anonymous
    // listeners captured.
    ivImage3View.setOnClickListener(null);
    ivImage3View = null;
    tabOriginalView.setOnClickListener(null);
    tabOriginalView = null;
    ivModulationView.setOnClickListener(null);
    ivModulationView = null;
    ivKeyboardView.setOnClickListener(null);
    ivKeyboardView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
    tabStrawView.setOnClickListener(null);
    tabStrawView = null;
  }
}
