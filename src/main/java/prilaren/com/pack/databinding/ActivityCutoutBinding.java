/*
 * Binds the views of the activity_cutout layout to typed final fields so callers can reach them
 * without their own lookups. Either inflate overload builds the view tree and hands its root to
 * bind. bind finds each required child by id in a fixed order and passes them all to the private
 * constructor. The first id not found stops the search and raises a NullPointerException naming
 * that id, so an instance exists only when every listed view was found. The root view must be a
 * ConstraintLayout, since bind casts it.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.cutout.CutoutTouchView;

public final class ActivityCutoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout addBtn;

  @NonNull
  public final RelativeLayout bottomArea;

  /**
   * Holds a nested binding built from the view found under R.id.clSingleContainer, so this field's
   * name differs from its id.
   */
  @NonNull
  public final ViewCutoutImageBinding singleContainer;

  @NonNull
  public final ImageView cutoutBtnBack;

  @NonNull
  public final CutoutTouchView cutoutTouchView;

  @NonNull
  public final ImageView ivCutoutBar;

  @NonNull
  public final RelativeLayout navArea;

  @NonNull
  public final TextView tvCut;

  @NonNull
  public final TextView tvCutouting;

  @NonNull
  public final TextView tvOriginal;

  @NonNull
  public final View viewChooseBg;

  /**
   * Private so that instances come only from bind, after every view has been checked non-null.
   */
  private ActivityCutoutBinding(@NonNull ConstraintLayout rootView, @NonNull RelativeLayout addBtn,
      @NonNull RelativeLayout bottomArea, @NonNull ViewCutoutImageBinding singleContainer,
      @NonNull ImageView cutoutBtnBack, @NonNull CutoutTouchView cutoutTouchView,
      @NonNull ImageView ivCutoutBar, @NonNull RelativeLayout navArea, @NonNull TextView tvCut,
      @NonNull TextView tvCutouting, @NonNull TextView tvOriginal, @NonNull View viewChooseBg) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.bottomArea = bottomArea;
    this.singleContainer = singleContainer;
    this.cutoutBtnBack = cutoutBtnBack;
    this.cutoutTouchView = cutoutTouchView;
    this.ivCutoutBar = ivCutoutBar;
    this.navArea = navArea;
    this.tvCut = tvCut;
    this.tvCutouting = tvCutouting;
    this.tvOriginal = tvOriginal;
    this.viewChooseBg = viewChooseBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated detached and without layout params
    // from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCutoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the root afterward keeps the returned view the layout's own
    // root rather than the parent; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_cutout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCutoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from this labeled block skips the constructor call and lands on the error path with
    // id still set to the lookup that failed; for example, if add_btn and bottom_area are found
    // but clSingleContainer is not, id holds R.id.clSingleContainer and no later id is checked.
    missingId: {
      id = R.id.add_btn;
      RelativeLayout addBtn = rootView.findViewById(id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.bottom_area;
      RelativeLayout bottomArea = rootView.findViewById(id);
      if (bottomArea == null) {
        break missingId;
      }

      id = R.id.clSingleContainer;
      View clSingleContainer = rootView.findViewById(id);
      if (clSingleContainer == null) {
        break missingId;
      }
      // Built only after the null check, since the nested binding is made from the found view.
      ViewCutoutImageBinding singleContainer = ViewCutoutImageBinding.bind(clSingleContainer);

      id = R.id.cutout_btn_back;
      ImageView cutoutBtnBack = rootView.findViewById(id);
      if (cutoutBtnBack == null) {
        break missingId;
      }

      id = R.id.cutout_touch_view;
      CutoutTouchView cutoutTouchView = rootView.findViewById(id);
      if (cutoutTouchView == null) {
        break missingId;
      }

      id = R.id.iv_cutout_bar;
      ImageView ivCutoutBar = rootView.findViewById(id);
      if (ivCutoutBar == null) {
        break missingId;
      }

      id = R.id.nav_area;
      RelativeLayout navArea = rootView.findViewById(id);
      if (navArea == null) {
        break missingId;
      }

      id = R.id.tvCut;
      TextView tvCut = rootView.findViewById(id);
      if (tvCut == null) {
        break missingId;
      }

      id = R.id.tvCutouting;
      TextView tvCutouting = rootView.findViewById(id);
      if (tvCutouting == null) {
        break missingId;
      }

      id = R.id.tvOriginal;
      TextView tvOriginal = rootView.findViewById(id);
      if (tvOriginal == null) {
        break missingId;
      }

      id = R.id.viewChooseBg;
      View viewChooseBg = rootView.findViewById(id);
      if (viewChooseBg == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even when all
      // children were found.
      return new ActivityCutoutBinding((ConstraintLayout) rootView, addBtn, bottomArea,
          singleContainer, cutoutBtnBack, cutoutTouchView, ivCutoutBar, navArea, tvCut, tvCutouting,
          tvOriginal, viewChooseBg);
    }
    // getResourceName yields the full package:type/entry name of the failed id, which the message
    // appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
