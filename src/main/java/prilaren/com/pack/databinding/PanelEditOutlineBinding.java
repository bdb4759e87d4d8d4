/*
 * Binds the views of the panel_edit_outline layout to final fields: a LinearLayout root, three
 * LinearLayouts, five ImageViews, a HorizontalScrollView named llColor, a SeekBar, a
 * CircleColorView named strawBg, a RelativeLayout named tabStraw, and TextViews tvTitle and
 * tvValue. inflate builds the tree and hands the root to bind, which must find all fourteen
 * children by id before the private constructor runs. Any absent child stops the lookup and raises
 * NullPointerException carrying its resource name, so a constructed binding never exposes a null
 * view.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.colorView.CircleColorView;

public final class PanelEditOutlineBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so a layout whose root has
   * another type fails with ClassCastException after every child is found.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivModulation;

  @NonNull
  public final ImageView ivStraw;

  @NonNull
  public final ImageView ivStrawSelect;

  @NonNull
  public final HorizontalScrollView llColor;

  @NonNull
  public final LinearLayout llSeekbar;

  @NonNull
  public final LinearLayout newColorLayout;

  @NonNull
  public final SeekBar seekbar;

  /**
   * Typed as the project's CircleColorView, so the view with id strawBg must be that class or a
   * subclass. Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final CircleColorView strawBg;

  @NonNull
  public final RelativeLayout tabStraw;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  private PanelEditOutlineBinding(@NonNull LinearLayout root, @NonNull LinearLayout colorLayout,
      @NonNull ImageView ivBack, @NonNull ImageView ivDone, @NonNull ImageView ivModulation,
      @NonNull ImageView ivStraw, @NonNull ImageView ivStrawSelect,
      @NonNull HorizontalScrollView llColor, @NonNull LinearLayout llSeekbar,
      @NonNull LinearLayout newColorLayout, @NonNull SeekBar seekbar,
      @NonNull CircleColorView strawBg, @NonNull RelativeLayout tabStraw, @NonNull TextView tvTitle,
      @NonNull TextView tvValue) {
    this.root = root;
    this.colorLayout = colorLayout;
    this.ivBack = ivBack;
    this.ivDone = ivDone;
    this.ivModulation = ivModulation;
    this.ivStraw = ivStraw;
    this.ivStrawSelect = ivStrawSelect;
    this.llColor = llColor;
    this.llSeekbar = llSeekbar;
    this.newColorLayout = newColorLayout;
    this.seekbar = seekbar;
    this.strawBg = strawBg;
    this.tabStraw = tabStraw;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PanelEditOutlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching while still letting a non-null parent supply
    // layout parameters. The flag is honoured by the addView below, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.panel_edit_outline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditOutlineBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.colorLayout;
      LinearLayout colorLayout = rootView.findViewById(id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivModulation;
      ImageView ivModulation = rootView.findViewById(id);
      if (ivModulation == null) {
        break missingId;
      }

      id = R.id.ivStraw;
      ImageView ivStraw = rootView.findViewById(id);
      if (ivStraw == null) {
        break missingId;
      }

      id = R.id.ivStrawSelect;
      ImageView ivStrawSelect = rootView.findViewById(id);
      if (ivStrawSelect == null) {
        break missingId;
      }

      id = R.id.llColor;
      // Each lookup result is cast to its declared type, so an id reused on a view of a different
      // class throws ClassCastException rather than the missing-view error.
      HorizontalScrollView llColor = rootView.findViewById(id);
      if (llColor == null) {
        break missingId;
      }

      id = R.id.llSeekbar;
      LinearLayout llSeekbar = rootView.findViewById(id);
      if (llSeekbar == null) {
        break missingId;
      }

      id = R.id.newColorLayout;
      LinearLayout newColorLayout = rootView.findViewById(id);
      if (newColorLayout == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.strawBg;
      CircleColorView strawBg = rootView.findViewById(id);
      if (strawBg == null) {
        break missingId;
      }

      id = R.id.tabStraw;
      RelativeLayout tabStraw = rootView.findViewById(id);
      if (tabStraw == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvValue;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups have returned a view.
      return new PanelEditOutlineBinding((LinearLayout) rootView, colorLayout, ivBack, ivDone,
          ivModulation, ivStraw, ivStrawSelect, llColor, llSeekbar, newColorLayout, seekbar, strawBg,
          tabStraw, tvTitle, tvValue);
    }
    // id keeps the value set before the failing lookup. If ivStraw is missing, for example, the
    // four earlier views were found, the nine after it are never searched, and the message names
    // R.id.ivStraw.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
