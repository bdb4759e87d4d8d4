/*
 * Wires EditActivity to its layout. The constructor looks up each view by id, stores it on the
 * activity's fields, and attaches click or touch listeners that forward to the activity's
 * handlers. unbind reverses all of it. Views that carry listeners are also kept here, because
 * several of them, such as the back, guide and save buttons, have no field on the activity, and
 * unbind needs the view to remove the listener. The constructor must run once with the inflated
 * root; unbind must run at most once, after which the activity's view fields are null.
 */
package prilaren.com.pack.activity.edit;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.TextColorPickerView;
import prilaren.com.pack.view.sticker.OkStickersLayout;

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  /**
   * One reference per view that received a listener, held only so unbind can detach it. Views that
   * are fields only have no entry here.
   */
  private View colorButton;
  private View bgButton;
  private View contrastButton;
  private View undoButton;
  private View redoButton;
  private View templateButton;
  private View imageButton;
  private View spareLayoutView;
  private View backButton;
  private View guideButton;
  private View brushButton;
  private View saveButton;
  private View addButton;
  private View backImageButton;
  private View graphicButton;
  private View textButton;
  private View doodleButton;
  private View previewButton;
  private View screenshotButton;

  /**
   * Every lookup is required: Butter Knife's findRequiredView throws when the id is missing from
   * source, and the quoted description names the field or method in that error.
   * findRequiredViewAsType also throws when the view is not of the stated class.
   */
  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    View view;
    // Field-only views are assigned straight onto the activity. Its fields must therefore be
    // non-private for this class to reach them.
    target.tabContent = Utils.findRequiredViewAsType(source, R.id.tabContent, "field 'tabContent'", ViewGroup.class);
    target.tvFullWatermark = Utils.findRequiredViewAsType(source, R.id.tvFullWatermark, "field 'tvFullWatermark'", ImageView.class);
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", ViewGroup.class);
    target.topBar = Utils.findRequiredView(source, R.id.topBar, "field 'topBar'");
    target.tabEditContent = Utils.findRequiredViewAsType(source, R.id.tabEditContent, "field 'tabEditContent'", RelativeLayout.class);
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.colorPickerView, "field 'colorPickerView'", TextColorPickerView.class);
    // One view can be both a field and a click source, as here. It is stored on the activity and
    // kept locally for unbind.
    view = Utils.findRequiredView(source, R.id.btnEditColor, "field 'btnEditColor' and method 'onClick'");
    target.btnEditColor = view;
    colorButton = view;
    // The debouncing listener suppresses rapid repeat clicks before forwarding. Most buttons share
    // target.onClick, which receives the clicked view to tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditBg, "field 'btnEditBg' and method 'onClick'");
    target.btnEditBg = view;
    bgButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
    target.guideView = Utils.findRequiredView(source, R.id.guideView, "field 'guideView'");
    target.ivColor = Utils.findRequiredViewAsType(source, R.id.ivColor, "field 'ivColor'", ImageView.class);
    target.tvImage = Utils.findRequiredViewAsType(source, R.id.tvImage, "field 'tvImage'", TextView.class);
    target.tvColor = Utils.findRequiredViewAsType(source, R.id.tvColor, "field 'tvColor'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.sbFunction = Utils.findRequiredViewAsType(source, R.id.sbFunction, "field 'sbFunction'", SeekBar.class);
    target.stickersLayout = Utils.findRequiredViewAsType(source, R.id.layerStickers, "field 'stickersLayout'", OkStickersLayout.class);
    target.ivEditBg = Utils.findRequiredView(source, R.id.vEditBg, "field 'ivEditBg'");
    target.tabSbFunction = Utils.findRequiredViewAsType(source, R.id.tabSbFunction, "field 'tabSbFunction'", FrameLayout.class);
    target.tvFunctionValue = Utils.findRequiredViewAsType(source, R.id.tvFunctionValue, "field 'tvFunctionValue'", TextView.class);
    target.lineAssistView = Utils.findRequiredViewAsType(source, R.id.lineAssistView, "field 'lineAssistView'", LineAssistView.class);
    // btnContrast uses a touch listener rather than a click. castView checks that the found view
    // is an ImageView before it is stored on the activity.
    view = Utils.findRequiredView(source, R.id.btnContrast, "field 'btnContrast' and method 'touchContrast'");
    target.btnContrast = Utils.castView(view, R.id.btnContrast, "field 'btnContrast'", ImageView.class);
    contrastButton = view;
    // Not debounced. The return value of touchContrast decides whether the touch event is
    // consumed. Handling raw touches without performClick is what the ClickableViewAccessibility
    // suppression covers.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.touchContrast(p0, p1);
      }
    });
    // Undo and redo get their own handlers, each receiving the clicked view.
    view = Utils.findRequiredView(source, R.id.btnUndo, "field 'btnUndo' and method 'onUndo'");
    target.btnUndo = Utils.castView(view, R.id.btnUndo, "field 'btnUndo'", ImageView.class);
    undoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRedo, "field 'btnRedo' and method 'onRedo'");
    target.btnRedo = Utils.castView(view, R.id.btnRedo, "field 'btnRedo'", ImageView.class);
    redoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRedo(p0);
      }
    });
    target.containerUndo = Utils.findRequiredViewAsType(source, R.id.containerUndo, "field 'containerUndo'", RelativeLayout.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.ivSave, "field 'ivSave'", ImageView.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnEditTemplate, "field 'btnEditTemplate' and method 'onClick'");
    target.btnEditTemplate = view;
    templateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditImage, "field 'btnEditImage' and method 'onClick'");
    target.btnEditImage = view;
    imageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tabBoxList = Utils.findRequiredViewAsType(source, R.id.tabBoxList, "field 'tabBoxList'", LinearLayout.class);
    target.tabMultipleOtherView = Utils.findRequiredView(source, R.id.tabMultipleOtherView, "field 'tabMultipleOtherView'");
    target.scrollViewBoxList = Utils.findRequiredViewAsType(source, R.id.scrollViewBoxList, "field 'scrollViewBoxList'", HorizontalScrollView.class);
    target.tabMultipleIndex = Utils.findRequiredView(source, R.id.tabMultipleIndex, "field 'tabMultipleIndex'");
    target.tabMultipleBg = Utils.findRequiredView(source, R.id.tabMultipleBg, "field 'tabMultipleBg'");
    target.bgMulti = Utils.findRequiredView(source, R.id.bgMulti, "field 'bgMulti'");
    target.bgSingle = Utils.findRequiredView(source, R.id.bgSingle, "field 'bgSingle'");
    target.mainMenu = Utils.findRequiredView(source, R.id.mainMenu, "field 'mainMenu'");
    target.ivBrushNew = Utils.findRequiredView(source, R.id.ivBrushNew, "field 'ivBrushNew'");
    // From here on, the views are click sources only. They have no activity field, so the local
    // reference is the only handle unbind has.
    view = Utils.findRequiredView(source, R.id.SpareLayout, "method 'onClick'");
    spareLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGuide, "method 'onClick'");
    guideButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditBrush, "method 'onClick'");
    brushButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onClick'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditAdd, "method 'onClick'");
    addButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    backImageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditGraphic, "method 'onClick'");
    graphicButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditText, "method 'onClick'");
    textButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEditDoodle, "method 'onClick'");
    doodleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Preview and screenshot call handlers that take no arguments, so the clicked view is dropped.
    view = Utils.findRequiredView(source, R.id.btnPreview, "method 'onClickBtnPreview'");
    previewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnPreview();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_screenshot, "method 'onClickIvScreenshot'");
    screenshotButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIvScreenshot();
      }
    });
    // Both tab views are required lookups that throw rather than return null, so the filtered list
    // always holds exactly two views, tabMenu1 then tabMenu2.
    target.menus = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.tabMenu1, "field 'menus'"), Utils.findRequiredView(source, R.id.tabMenu2, "field 'menus'"));
  }

  /**
   * Must run on the same activity at most once. Afterwards the activity's view fields are null, so
   * any later access to them in the activity must handle null.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated call fail with IllegalStateException, before any
    // field is touched a second time.
    this.target = null;

    // Dropping the activity's references lets the views be collected even if the activity outlives
    // its layout.
    target.tabContent = null;
    target.tvFullWatermark = null;
    target.bottomBar = null;
    target.topBar = null;
    target.tabEditContent = null;
    target.colorPickerView = null;
    target.btnEditColor = null;
    target.btnEditBg = null;
    target.ivImage = null;
    target.guideView = null;
    target.ivColor = null;
    target.tvImage = null;
    target.tvColor = null;
    target.rootView = null;
    target.sbFunction = null;
    target.stickersLayout = null;
    target.ivEditBg = null;
    target.tabSbFunction = null;
    target.tvFunctionValue = null;
    target.lineAssistView = null;
    target.btnContrast = null;
    target.btnUndo = null;
    target.btnRedo = null;
    target.containerUndo = null;
    target.ivSave = null;
    target.tvSave = null;
    target.btnEditTemplate = null;
    target.btnEditImage = null;
    target.tabBoxList = null;
    target.tabMultipleOtherView = null;
    target.scrollViewBoxList = null;
    target.tabMultipleIndex = null;
    target.tabMultipleBg = null;
    target.bgMulti = null;
    target.bgSingle = null;
    target.mainMenu = null;
    target.ivBrushNew = null;
    target.menus = null;

    // Each listener is removed before the reference is dropped, so a still-attached view no longer
    // calls into the activity.
    colorButton.setOnClickListener(null);
    colorButton = null;
    bgButton.setOnClickListener(null);
    bgButton = null;
    // The contrast button was bound with a touch listener, so it is the touch listener that is
    // cleared here, not a click listener.
    contrastButton.setOnTouchListener(null);
    contrastButton = null;
    undoButton.setOnClickListener(null);
    undoButton = null;
    redoButton.setOnClickListener(null);
    redoButton = null;
    templateButton.setOnClickListener(null);
    templateButton = null;
    imageButton.setOnClickListener(null);
    imageButton = null;
    spareLayoutView.setOnClickListener(null);
    spareLayoutView = null;
    backButton.setOnClickListener(null);
    backButton = null;
    guideButton.setOnClickListener(null);
    guideButton = null;
    brushButton.setOnClickListener(null);
    brushButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    addButton.setOnClickListener(null);
    addButton = null;
    backImageButton.setOnClickListener(null);
    backImageButton = null;
    graphicButton.setOnClickListener(null);
    graphicButton = null;
    textButton.setOnClickListener(null);
    textButton = null;
    doodleButton.setOnClickListener(null);
    doodleButton = null;
    previewButton.setOnClickListener(null);
    previewButton = null;
    screenshotButton.setOnClickListener(null);
    screenshotButton = null;
  }
}
