/*
 * Binds views from a source layout into fields of an EditDoodlePanel and sends clicks on five of
 * those views to its onViewClicked method. The constructor, meant for the UI thread, looks up each
 * required id, casts it to the field's type where needed, and keeps each clickable view in a
 * private field. unbind later clears the panel's fields and detaches those listeners, and it may
 * run only once per binding.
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

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.colorView.CircleColorView;

public class EditDoodlePanel_ViewBinding implements Unbinder {
  /**
   * Panel being bound. It stays set until unbind, where null marks that the bindings are already
   * cleared.
   */
  private EditDoodlePanel target;

  /**
   * Clickable views are kept here only so unbind can remove their listeners. ivModulation, ivBack
   * and ivDone have no panel field, so these are the only references to them.
   */
  private View tabStrawView;

  private View ivEraserView;

  private View ivModulationView;

  private View ivBackView;

  private View ivDoneView;

  @UiThread
  public EditDoodlePanel_ViewBinding(final EditDoodlePanel target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class,
    // and the quoted description is used in that error.
    target.seekbar1 = Utils.findRequiredViewAsType(source, R.id.seekbar1, "field 'seekbar1'", SeekBar.class);
    target.seekbar2 = Utils.findRequiredViewAsType(source, R.id.seekbar2, "field 'seekbar2'", SeekBar.class);
    target.strawBg = Utils.findRequiredViewAsType(source, R.id.strawBg, "field 'strawBg'", CircleColorView.class);
    target.ivStraw = Utils.findRequiredViewAsType(source, R.id.ivStraw, "field 'ivStraw'", ImageView.class);
    target.ivStrawSelect = Utils.findRequiredViewAsType(source, R.id.ivStrawSelect, "field 'ivStrawSelect'", ImageView.class);
    // tabStraw needs both a field and a click handler, so it is looked up once and then cast and
    // given a listener on the same view.
    view = Utils.findRequiredView(source, R.id.tabStraw, "field 'tabStraw' and method 'onViewClicked'");
    target.tabStraw = Utils.castView(view, R.id.tabStraw, "field 'tabStraw'", RelativeLayout.class);
    tabStrawView = view;
    // Every listener passes the clicked view to the single onViewClicked handler, which has to
    // tell the views apart. The debouncing base class drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.newColorLayout = Utils.findRequiredViewAsType(source, R.id.newColorLayout, "field 'newColorLayout'", LinearLayout.class);
    target.colorLayout = Utils.findRequiredViewAsType(source, R.id.colorLayout, "field 'colorLayout'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivEraser, "field 'ivEraser' and method 'onViewClicked'");
    target.ivEraser = Utils.castView(view, R.id.ivEraser, "field 'ivEraser'", ImageView.class);
    ivEraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tabColor = Utils.findRequiredViewAsType(source, R.id.tabColor, "field 'tabColor'", HorizontalScrollView.class);
    // This view is bound for its click only; no panel field receives it.
    view = Utils.findRequiredView(source, R.id.ivModulation, "method 'onViewClicked'");
    ivModulationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    ivBackView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and then nulled before anything else, so a second unbind call
    // fails the null check and throws.
    EditDoodlePanel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each panel field set in the constructor is cleared here, so a binding added to one place
    // must be added to the other.
    target.seekbar1 = null;
    target.seekbar2 = null;
    target.strawBg = null;
    target.ivStraw = null;
    target.ivStrawSelect = null;
    target.tabStraw = null;
    target.newColorLayout = null;
    target.colorLayout = null;
    target.tvTitle = null;
    target.ivEraser = null;
    target.tabColor = null;

    // The anonymous listeners capture the panel, so removing them stops the views from keeping the
    // panel reachable.
    tabStrawView.setOnClickListener(null);
    tabStrawView = null;
    ivEraserView.setOnClickListener(null);
    ivEraserView = null;
    ivModulationView.setOnClickListener(null);
    ivModulationView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDoneView.setOnClickListener(null);
    ivDoneView = null;
  }
}
