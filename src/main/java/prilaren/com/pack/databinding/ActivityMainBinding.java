/*
 * Binds seventeen views from the main layout to final typed fields under a RelativeLayout root.
 * They include five ImageViews, five RelativeLayouts prefixed rl, a shadeArea FrameLayout,
 * tabProject and tabTemplate, three TextViews and a NoScrollViewPager. bind resolves ids written
 * in snake case, such as iv_add, and in camel case, mapping each to a camel-case field. Both
 * inflate methods funnel into bind. A missing view aborts construction with NullPointerException,
 * so no instance ever exists with a null field.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.viewpager.NoScrollViewPager;

/**
 * Constructed only through bind. The private constructor takes the root plus seventeen views in
 * the same order that bind finds them.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; it is the view bind was given, not a child found by
   * id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivAddMenuClose;

  @NonNull
  public final ImageView ivCustomMockupTips;

  @NonNull
  public final ImageView ivProject;

  @NonNull
  public final ImageView ivTemplate;

  @NonNull
  public final RelativeLayout rlAddMenu;

  @NonNull
  public final RelativeLayout rlAddTabs;

  @NonNull
  public final RelativeLayout rlCustomMockup;

  @NonNull
  public final RelativeLayout rlNewCanvas;

  @NonNull
  public final RelativeLayout rlRemoveBg;

  @NonNull
  public final FrameLayout shadeArea;

  @NonNull
  public final LinearLayout tabProject;

  @NonNull
  public final LinearLayout tabTemplate;

  @NonNull
  public final TextView tvProject;

  @NonNull
  public final TextView tvTemplate;

  @NonNull
  public final TextView tvTest;

  @NonNull
  public final NoScrollViewPager viewPager;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivAddMenuClose, @NonNull ImageView ivCustomMockupTips,
      @NonNull ImageView ivProject, @NonNull ImageView ivTemplate,
      @NonNull RelativeLayout rlAddMenu, @NonNull RelativeLayout rlAddTabs,
      @NonNull RelativeLayout rlCustomMockup, @NonNull RelativeLayout rlNewCanvas,
      @NonNull RelativeLayout rlRemoveBg, @NonNull FrameLayout shadeArea,
      @NonNull LinearLayout tabProject, @NonNull LinearLayout tabTemplate,
      @NonNull TextView tvProject, @NonNull TextView tvTemplate, @NonNull TextView tvTest,
      @NonNull NoScrollViewPager viewPager) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivAddMenuClose = ivAddMenuClose;
    this.ivCustomMockupTips = ivCustomMockupTips;
    this.ivProject = ivProject;
    this.ivTemplate = ivTemplate;
    this.rlAddMenu = rlAddMenu;
    this.rlAddTabs = rlAddTabs;
    this.rlCustomMockup = rlCustomMockup;
    this.rlNewCanvas = rlNewCanvas;
    this.rlRemoveBg = rlRemoveBg;
    this.shadeArea = shadeArea;
    this.tabProject = tabProject;
    this.tabTemplate = tabTemplate;
    this.tvProject = tvProject;
    this.tvTemplate = tvTemplate;
    this.tvTest = tvTest;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout parameters are not applied against a container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here so inflate returns the layout root. Passing true would return
    // parent, which bind would then search and cast.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // addView happens before bind, so if bind throws, root remains in parent. With a null
      // parent, this line throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, then breaks on null, so id names the first absent view in
    // this order. For example, id is R.id.rl_new_canvas when ivAdd through rlCustomMockup are
    // found but that view is not.
    missingId: {
      // The layout id iv_add is stored in the field ivAdd. The id spelling, not the field name, is
      // what must match the layout.
      id = R.id.iv_add;
      ImageView ivAdd = rootView.findViewById(id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_add_menu_close;
      ImageView ivAddMenuClose = rootView.findViewById(id);
      if (ivAddMenuClose == null) {
        break missingId;
      }

      id = R.id.iv_custom_mockup_tips;
      ImageView ivCustomMockupTips = rootView.findViewById(id);
      if (ivCustomMockupTips == null) {
        break missingId;
      }

      id = R.id.ivProject;
      ImageView ivProject = rootView.findViewById(id);
      if (ivProject == null) {
        break missingId;
      }

      id = R.id.ivTemplate;
      ImageView ivTemplate = rootView.findViewById(id);
      if (ivTemplate == null) {
        break missingId;
      }

      id = R.id.rl_add_menu;
      RelativeLayout rlAddMenu = rootView.findViewById(id);
      if (rlAddMenu == null) {
        break missingId;
      }

      id = R.id.rl_add_tabs;
      RelativeLayout rlAddTabs = rootView.findViewById(id);
      if (rlAddTabs == null) {
        break missingId;
      }

      id = R.id.rl_custom_mockup;
      RelativeLayout rlCustomMockup = rootView.findViewById(id);
      if (rlCustomMockup == null) {
        break missingId;
      }

      id = R.id.rl_new_canvas;
      RelativeLayout rlNewCanvas = rootView.findViewById(id);
      if (rlNewCanvas == null) {
        break missingId;
      }

      id = R.id.rl_remove_bg;
      RelativeLayout rlRemoveBg = rootView.findViewById(id);
      if (rlRemoveBg == null) {
        break missingId;
      }

      id = R.id.shade_area;
      FrameLayout shadeArea = rootView.findViewById(id);
      if (shadeArea == null) {
        break missingId;
      }

      id = R.id.tabProject;
      LinearLayout tabProject = rootView.findViewById(id);
      if (tabProject == null) {
        break missingId;
      }

      id = R.id.tabTemplate;
      LinearLayout tabTemplate = rootView.findViewById(id);
      if (tabTemplate == null) {
        break missingId;
      }

      id = R.id.tvProject;
      TextView tvProject = rootView.findViewById(id);
      if (tvProject == null) {
        break missingId;
      }

      id = R.id.tvTemplate;
      TextView tvTemplate = rootView.findViewById(id);
      if (tvTemplate == null) {
        break missingId;
      }

      id = R.id.tvTest;
      TextView tvTest = rootView.findViewById(id);
      if (tvTest == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // Assigned to NoScrollViewPager, so a view of another class under this id throws
      // ClassCastException rather than breaking.
      NoScrollViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several arguments share a type,
      // so a swap between them would still compile.
      return new ActivityMainBinding((RelativeLayout) rootView, ivAdd, ivAddMenuClose,
          ivCustomMockupTips, ivProject, ivTemplate, rlAddMenu, rlAddTabs, rlCustomMockup,
          rlNewCanvas, rlRemoveBg, shadeArea, tabProject, tabTemplate, tvProject, tvTemplate,
          tvTest, viewPager);
    }
    // Only a break reaches here; getResourceName gives the package:type/entry name for the failing
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
