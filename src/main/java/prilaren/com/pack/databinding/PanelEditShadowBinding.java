/*
 * Gives typed access to the views of the panel_edit_shadow layout: a LinearLayout root plus
 * twenty-one child views, among them tab labels, a seek bar with its progress text, colour
 * containers and a straw group. Both inflate overloads funnel into bind, which looks up each id
 * under the root in a fixed order and either builds the binding or throws naming the first absent
 * id. The binding only stores references; it sets no listeners and changes no view state, so
 * callers wire behaviour through the public fields after they get an instance.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.colorView.CircleColorView;

/**
 * Holds the views of the panel_edit_shadow layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class PanelEditShadowBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers cannot swap the root after binding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalScrollView colorScrollView;

  @NonNull
  public final TextView ivBack;

  @NonNull
  public final TextView ivDone;

  @NonNull
  public final TextView ivModulation;

  @NonNull
  public final ImageView ivStraw;

  /**
   * Typed as plain View, so bind accepts any widget class at this id without a cast.
   */
  @NonNull
  public final View ivStrawSelected;

  @NonNull
  public final ImageView ivTabIcon;

  @NonNull
  public final LinearLayout presetColorContainer;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final LinearLayout recentColorContainer;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Like the other typed fields, a view of a different class at this id makes bind throw
   * ClassCastException during assignment rather than report a missing view.
   */
  @NonNull
  public final CircleColorView strawColorView;

  @NonNull
  public final TextView tabAngle;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final TextView tabBlur;

  @NonNull
  public final TextView tabColor;

  @NonNull
  public final TextView tabOffset;

  @NonNull
  public final TextView tabOpacity;

  @NonNull
  public final FrameLayout tabStraw;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only path to an instance and every argument has already passed its
   * null check.
   */
  private PanelEditShadowBinding(@NonNull LinearLayout rootView,
      @NonNull HorizontalScrollView colorScrollView, @NonNull TextView ivBack,
      @NonNull TextView ivDone, @NonNull TextView ivModulation, @NonNull ImageView ivStraw,
      @NonNull View ivStrawSelected, @NonNull ImageView ivTabIcon,
      @NonNull LinearLayout presetColorContainer, @NonNull LinearLayout progressLayout,
      @NonNull LinearLayout recentColorContainer, @NonNull SeekBar seekBar,
      @NonNull CircleColorView strawColorView, @NonNull TextView tabAngle,
      @NonNull LinearLayout tabBar, @NonNull TextView tabBlur, @NonNull TextView tabColor,
      @NonNull TextView tabOffset, @NonNull TextView tabOpacity, @NonNull FrameLayout tabStraw,
      @NonNull TextView tvProgress, @NonNull TextView tvTitle) {
    // Assignments copy references only; the binding and the view tree share the same view objects.
    this.rootView = rootView;
    this.colorScrollView = colorScrollView;
    this.ivBack = ivBack;
    this.ivDone = ivDone;
    this.ivModulation = ivModulation;
    this.ivStraw = ivStraw;
    this.ivStrawSelected = ivStrawSelected;
    this.ivTabIcon = ivTabIcon;
    this.presetColorContainer = presetColorContainer;
    this.progressLayout = progressLayout;
    this.recentColorContainer = recentColorContainer;
    this.seekBar = seekBar;
    this.strawColorView = strawColorView;
    this.tabAngle = tabAngle;
    this.tabBar = tabBar;
    this.tabBlur = tabBlur;
    this.tabColor = tabColor;
    this.tabOffset = tabOffset;
    this.tabOpacity = tabOpacity;
    this.tabStraw = tabStraw;
    this.tvProgress = tvProgress;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the inflated layout root itself, never the parent passed to inflate.
    return rootView;
  }

  @NonNull
  public static PanelEditShadowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have no parent to build LayoutParams from,
    // so whichever container later adds the view supplies its own defaults.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PanelEditShadowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_edit_shadow, parent, false);
    if (attachToParent) {
      // Attaching happens after inflation, using the LayoutParams the inflater built from parent,
      // so the view joins parent with its XML layout sizing.
      parent.addView(root);
    }
    // Binding the inflated root, not parent, keeps lookups scoped to this layout even when parent
    // holds other views with the same ids.
    return bind(root);
  }

  @NonNull
  public static PanelEditShadowBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    // A break from any check skips the return and lands after the block with id still holding the
    // id that failed.
    missingId: {
      // Lookups run in this fixed order, so when several views are absent only the earliest is
      // reported; with both seekBar and tvTitle missing, the error names seekBar.
      id = R.id.colorScrollView;
      // findViewById searches the root and all its descendants, so these views may sit at any
      // depth inside the layout.
      HorizontalScrollView colorScrollView = rootView.findViewById(id);
      if (colorScrollView == null) {
        break missingId;
      }

      id = R.id.ivBack;
      TextView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDone;
      TextView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivModulation;
      TextView ivModulation = rootView.findViewById(id);
      if (ivModulation == null) {
        break missingId;
      }

      id = R.id.ivStraw;
      ImageView ivStraw = rootView.findViewById(id);
      if (ivStraw == null) {
        break missingId;
      }

      id = R.id.ivStrawSelected;
      View ivStrawSelected = rootView.findViewById(id);
      if (ivStrawSelected == null) {
        break missingId;
      }

      id = R.id.ivTabIcon;
      ImageView ivTabIcon = rootView.findViewById(id);
      if (ivTabIcon == null) {
        break missingId;
      }

      id = R.id.presetColorContainer;
      LinearLayout presetColorContainer = rootView.findViewById(id);
      if (presetColorContainer == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.recentColorContainer;
      LinearLayout recentColorContainer = rootView.findViewById(id);
      if (recentColorContainer == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = rootView.findViewById(id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.strawColorView;
      // The generic result is cast to the custom view class here; any other class at this id
      // throws before the remaining lookups run.
      CircleColorView strawColorView = rootView.findViewById(id);
      if (strawColorView == null) {
        break missingId;
      }

      id = R.id.tabAngle;
      TextView tabAngle = rootView.findViewById(id);
      if (tabAngle == null) {
        break missingId;
      }

      id = R.id.tabBar;
      LinearLayout tabBar = rootView.findViewById(id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tabBlur;
      TextView tabBlur = rootView.findViewById(id);
      if (tabBlur == null) {
        break missingId;
      }

      id = R.id.tabColor;
      TextView tabColor = rootView.findViewById(id);
      if (tabColor == null) {
        break missingId;
      }

      id = R.id.tabOffset;
      TextView tabOffset = rootView.findViewById(id);
      if (tabOffset == null) {
        break missingId;
      }

      id = R.id.tabOpacity;
      TextView tabOpacity = rootView.findViewById(id);
      if (tabOpacity == null) {
        break missingId;
      }

      id = R.id.tabStraw;
      FrameLayout tabStraw = rootView.findViewById(id);
      if (tabStraw == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = rootView.findViewById(id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        // tvTitle is the last check, so reaching the return means all twenty-one lookups found a
        // view.
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new PanelEditShadowBinding((LinearLayout) rootView, colorScrollView, ivBack, ivDone,
          ivModulation, ivStraw, ivStrawSelected, ivTabIcon, presetColorContainer, progressLayout,
          recentColorContainer, seekBar, strawColorView, tabAngle, tabBar, tabBlur, tabColor,
          tabOffset, tabOpacity, tabStraw, tvProgress, tvTitle);
    }
    // getResourceName gives the full package:type/entry form, turning the numeric id into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // For a missing tvTitle, the message reads "Missing required view with ID: " followed by the
    // app package, then ":id/tvTitle".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
