/*
 * Wraps an inflated panel_custom_blend view tree and exposes its eleven named child views as typed
 * final fields. Callers either use one of the two inflate overloads, which pass the new root to
 * bind, or call bind directly on a tree they already hold. The constructor is private, so bind is
 * the only way an instance is built. An instance holds nothing but view references, fixed once
 * constructed.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the panel_custom_blend layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class PanelCustomBlendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnBlendMode and tabBlendMode are typed as LinearLayout, so the views under those ids must be
   * LinearLayout or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout btnBlendMode;

  @NonNull
  public final TextView btnBlendOff;

  @NonNull
  public final TextView btnBlendOn;

  @NonNull
  public final ImageView ivOffsetX;

  @NonNull
  public final ImageView ivOffsetY;

  @NonNull
  public final SeekBar sbOffsetX;

  @NonNull
  public final SeekBar sbOffsetY;

  @NonNull
  public final LinearLayout tabBlendMode;

  @NonNull
  public final TextView tvBlendMode;

  @NonNull
  public final TextView tvOffsetX;

  @NonNull
  public final TextView tvOffsetY;

  private PanelCustomBlendBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnBlendMode, @NonNull TextView btnBlendOff,
      @NonNull TextView btnBlendOn, @NonNull ImageView ivOffsetX, @NonNull ImageView ivOffsetY,
      @NonNull SeekBar sbOffsetX, @NonNull SeekBar sbOffsetY, @NonNull LinearLayout tabBlendMode,
      @NonNull TextView tvBlendMode, @NonNull TextView tvOffsetX, @NonNull TextView tvOffsetY) {
    this.rootView = rootView;
    this.btnBlendMode = btnBlendMode;
    this.btnBlendOff = btnBlendOff;
    this.btnBlendOn = btnBlendOn;
    this.ivOffsetX = ivOffsetX;
    this.ivOffsetY = ivOffsetY;
    this.sbOffsetX = sbOffsetX;
    this.sbOffsetY = sbOffsetY;
    this.tabBlendMode = tabBlendMode;
    this.tvBlendMode = tvBlendMode;
    this.tvOffsetX = tvOffsetX;
    this.tvOffsetY = tvOffsetY;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root that bind received, so after the one-argument inflate this is the view to
    // add to a hierarchy.
    return rootView;
  }

  @NonNull
  public static PanelCustomBlendBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params, so layout attributes declared on
    // the XML root are dropped; use the three-argument form when they matter.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PanelCustomBlendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_custom_blend, parent, false);
    if (attachToParent) {
      // Attaching comes after inflation and before binding, so bind sees the same root either way
      // and getRoot returns the child just added.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCustomBlendBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      // Each lookup searches rootView and its descendants, and this order decides which id the
      // error reports: with both sbOffsetX and tvOffsetY absent, the exception names sbOffsetX
      // because its check comes first.
      id = R.id.btnBlendMode;
      LinearLayout btnBlendMode = rootView.findViewById(id);
      if (btnBlendMode == null) {
        break missingId;
      }

      id = R.id.btnBlendOff;
      TextView btnBlendOff = rootView.findViewById(id);
      if (btnBlendOff == null) {
        break missingId;
      }

      id = R.id.btnBlendOn;
      TextView btnBlendOn = rootView.findViewById(id);
      if (btnBlendOn == null) {
        break missingId;
      }

      id = R.id.ivOffsetX;
      ImageView ivOffsetX = rootView.findViewById(id);
      if (ivOffsetX == null) {
        break missingId;
      }

      id = R.id.ivOffsetY;
      ImageView ivOffsetY = rootView.findViewById(id);
      if (ivOffsetY == null) {
        break missingId;
      }

      id = R.id.sbOffsetX;
      // The assignment casts the found view to the declared type, so a non-SeekBar under this id
      // throws ClassCastException instead of the missing-view error.
      SeekBar sbOffsetX = rootView.findViewById(id);
      if (sbOffsetX == null) {
        break missingId;
      }

      id = R.id.sbOffsetY;
      SeekBar sbOffsetY = rootView.findViewById(id);
      if (sbOffsetY == null) {
        break missingId;
      }

      id = R.id.tabBlendMode;
      LinearLayout tabBlendMode = rootView.findViewById(id);
      if (tabBlendMode == null) {
        break missingId;
      }

      id = R.id.tvBlendMode;
      TextView tvBlendMode = rootView.findViewById(id);
      if (tvBlendMode == null) {
        break missingId;
      }

      id = R.id.tvOffsetX;
      TextView tvOffsetX = rootView.findViewById(id);
      if (tvOffsetX == null) {
        break missingId;
      }

      id = R.id.tvOffsetY;
      TextView tvOffsetY = rootView.findViewById(id);
      if (tvOffsetY == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new PanelCustomBlendBinding((LinearLayout) rootView, btnBlendMode, btnBlendOff,
          btnBlendOn, ivOffsetX, ivOffsetY, sbOffsetX, sbOffsetY, tabBlendMode, tvBlendMode,
          tvOffsetX, tvOffsetY);
    }
    // Reached only through a break, with id holding the first absent view; getResourceName gives a
    // package:type/entry string, so a missing btnBlendOn yields a message ending in id/btnBlendOn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
