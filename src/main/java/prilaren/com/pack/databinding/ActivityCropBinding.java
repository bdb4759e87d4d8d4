/*
 * View binding for the crop screen layout. inflate builds the activity_crop layout and passes its
 * root to bind, which looks up every required view by id in a fixed order and then calls the
 * private constructor, so bind is the only way to get an instance. Each ratio has a separate
 * ImageView field and TextView field. The root view is kept privately and handed out through
 * getRoot.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.CropView;
import prilaren.com.pack.view.RulerView;

/**
 * Holds the views of the activity_crop layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class ActivityCropBinding implements ViewBinding {
  /**
   * The same view bind received, cast to LinearLayout, and the one getRoot returns.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CropView cropView;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final FrameLayout imageLayout;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivRatio16_9;

  @NonNull
  public final ImageView ivRatio1_1;

  @NonNull
  public final ImageView ivRatio2_3;

  @NonNull
  public final ImageView ivRatio3_2;

  @NonNull
  public final ImageView ivRatio3_4;

  @NonNull
  public final ImageView ivRatio4_3;

  @NonNull
  public final ImageView ivRatio4_5;

  @NonNull
  public final ImageView ivRatio5_4;

  @NonNull
  public final ImageView ivRatio9_16;

  @NonNull
  public final ImageView ivRatioFree;

  /**
   * Looked up by its own view class, so the layout must declare a RulerView under this id or the
   * lookup's cast fails at runtime.
   */
  @NonNull
  public final RulerView rulerView;

  @NonNull
  public final TextView tvAngle;

  @NonNull
  public final TextView tvRatio16_9;

  @NonNull
  public final TextView tvRatio1_1;

  @NonNull
  public final TextView tvRatio2_3;

  @NonNull
  public final TextView tvRatio3_2;

  @NonNull
  public final TextView tvRatio3_4;

  @NonNull
  public final TextView tvRatio4_3;

  @NonNull
  public final TextView tvRatio4_5;

  @NonNull
  public final TextView tvRatio5_4;

  @NonNull
  public final TextView tvRatio9_16;

  @NonNull
  public final TextView tvRatioFree;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after every lookup has succeeded. Many arguments share a type, so a
   * swapped pair of ImageViews or TextViews would still compile; the order here must match both
   * the field list and the call in bind.
   */
  private ActivityCropBinding(@NonNull LinearLayout rootView, @NonNull CropView cropView,
      @NonNull FrameLayout imageContainer, @NonNull FrameLayout imageLayout,
      @NonNull ImageView ivImage, @NonNull ImageView ivRatio16_9, @NonNull ImageView ivRatio1_1,
      @NonNull ImageView ivRatio2_3, @NonNull ImageView ivRatio3_2, @NonNull ImageView ivRatio3_4,
      @NonNull ImageView ivRatio4_3, @NonNull ImageView ivRatio4_5, @NonNull ImageView ivRatio5_4,
      @NonNull ImageView ivRatio9_16, @NonNull ImageView ivRatioFree, @NonNull RulerView rulerView,
      @NonNull TextView tvAngle, @NonNull TextView tvRatio16_9, @NonNull TextView tvRatio1_1,
      @NonNull TextView tvRatio2_3, @NonNull TextView tvRatio3_2, @NonNull TextView tvRatio3_4,
      @NonNull TextView tvRatio4_3, @NonNull TextView tvRatio4_5, @NonNull TextView tvRatio5_4,
      @NonNull TextView tvRatio9_16, @NonNull TextView tvRatioFree, @NonNull TextView tvTitle) {
    // Stored as given with no null checks. The non-null guarantee rests entirely on bind.
    this.rootView = rootView;
    this.cropView = cropView;
    this.imageContainer = imageContainer;
    this.imageLayout = imageLayout;
    this.ivImage = ivImage;
    this.ivRatio16_9 = ivRatio16_9;
    this.ivRatio1_1 = ivRatio1_1;
    this.ivRatio2_3 = ivRatio2_3;
    this.ivRatio3_2 = ivRatio3_2;
    this.ivRatio3_4 = ivRatio3_4;
    this.ivRatio4_3 = ivRatio4_3;
    this.ivRatio4_5 = ivRatio4_5;
    this.ivRatio5_4 = ivRatio5_4;
    this.ivRatio9_16 = ivRatio9_16;
    this.ivRatioFree = ivRatioFree;
    this.rulerView = rulerView;
    this.tvAngle = tvAngle;
    this.tvRatio16_9 = tvRatio16_9;
    this.tvRatio1_1 = tvRatio1_1;
    this.tvRatio2_3 = tvRatio2_3;
    this.tvRatio3_2 = tvRatio3_2;
    this.tvRatio3_4 = tvRatio3_4;
    this.tvRatio4_3 = tvRatio4_3;
    this.tvRatio4_5 = tvRatio4_5;
    this.tvRatio5_4 = tvRatio5_4;
    this.tvRatio9_16 = tvRatio9_16;
    this.tvRatioFree = tvRatioFree;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the LinearLayout root, the view to pass to setContentView or to add to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and attachToParent false, so the branch that touches parent is skipped
    // and the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when the caller wants the view attached. With true, inflate would
    // return the parent instead of the layout root, and bind would then search and cast the wrong
    // view.
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      // Attached only after inflating, so the value passed to bind stays the layout root. With a
      // null parent this call throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    // A labeled block rather than nested ifs. id is reassigned before each lookup, so after a
    // break it holds exactly the failing view's id. For example, if cropView is found but
    // imageContainer is absent, id is R.id.imageContainer when control reaches the error code.
    missingId: {
      id = R.id.cropView;
      // findViewById searches the whole subtree under rootView, so a required view may sit at any
      // depth in the layout, not only among its direct children.
      CropView cropView = rootView.findViewById(id);
      if (cropView == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      FrameLayout imageLayout = rootView.findViewById(id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      // The ten ratio icons are checked before any ratio label. A layout missing both an icon and
      // a label reports the icon.
      id = R.id.ivRatio16_9;
      ImageView ivRatio16_9 = rootView.findViewById(id);
      if (ivRatio16_9 == null) {
        break missingId;
      }

      id = R.id.ivRatio1_1;
      ImageView ivRatio1_1 = rootView.findViewById(id);
      if (ivRatio1_1 == null) {
        break missingId;
      }

      id = R.id.ivRatio2_3;
      ImageView ivRatio2_3 = rootView.findViewById(id);
      if (ivRatio2_3 == null) {
        break missingId;
      }

      id = R.id.ivRatio3_2;
      ImageView ivRatio3_2 = rootView.findViewById(id);
      if (ivRatio3_2 == null) {
        break missingId;
      }

      id = R.id.ivRatio3_4;
      ImageView ivRatio3_4 = rootView.findViewById(id);
      if (ivRatio3_4 == null) {
        break missingId;
      }

      id = R.id.ivRatio4_3;
      ImageView ivRatio4_3 = rootView.findViewById(id);
      if (ivRatio4_3 == null) {
        break missingId;
      }

      id = R.id.ivRatio4_5;
      ImageView ivRatio4_5 = rootView.findViewById(id);
      if (ivRatio4_5 == null) {
        break missingId;
      }

      id = R.id.ivRatio5_4;
      ImageView ivRatio5_4 = rootView.findViewById(id);
      if (ivRatio5_4 == null) {
        break missingId;
      }

      id = R.id.ivRatio9_16;
      ImageView ivRatio9_16 = rootView.findViewById(id);
      if (ivRatio9_16 == null) {
        break missingId;
      }

      id = R.id.ivRatioFree;
      ImageView ivRatioFree = rootView.findViewById(id);
      if (ivRatioFree == null) {
        break missingId;
      }

      // Checked after all ten ratio icons, so a missing rulerView is reported only when every icon
      // is present.
      id = R.id.rulerView;
      RulerView rulerView = rootView.findViewById(id);
      if (rulerView == null) {
        break missingId;
      }

      id = R.id.tvAngle;
      TextView tvAngle = rootView.findViewById(id);
      if (tvAngle == null) {
        break missingId;
      }

      id = R.id.tvRatio16_9;
      TextView tvRatio16_9 = rootView.findViewById(id);
      if (tvRatio16_9 == null) {
        break missingId;
      }

      id = R.id.tvRatio1_1;
      TextView tvRatio1_1 = rootView.findViewById(id);
      if (tvRatio1_1 == null) {
        break missingId;
      }

      id = R.id.tvRatio2_3;
      TextView tvRatio2_3 = rootView.findViewById(id);
      if (tvRatio2_3 == null) {
        break missingId;
      }

      id = R.id.tvRatio3_2;
      TextView tvRatio3_2 = rootView.findViewById(id);
      if (tvRatio3_2 == null) {
        break missingId;
      }

      id = R.id.tvRatio3_4;
      TextView tvRatio3_4 = rootView.findViewById(id);
      if (tvRatio3_4 == null) {
        break missingId;
      }

      id = R.id.tvRatio4_3;
      TextView tvRatio4_3 = rootView.findViewById(id);
      if (tvRatio4_3 == null) {
        break missingId;
      }

      id = R.id.tvRatio4_5;
      TextView tvRatio4_5 = rootView.findViewById(id);
      if (tvRatio4_5 == null) {
        break missingId;
      }

      id = R.id.tvRatio5_4;
      TextView tvRatio5_4 = rootView.findViewById(id);
      if (tvRatio5_4 == null) {
        break missingId;
      }

      id = R.id.tvRatio9_16;
      TextView tvRatio9_16 = rootView.findViewById(id);
      if (tvRatio9_16 == null) {
        break missingId;
      }

      id = R.id.tvRatioFree;
      TextView tvRatioFree = rootView.findViewById(id);
      if (tvRatioFree == null) {
        break missingId;
      }

      // The last of the 27 required views. Only when this lookup also succeeds is the constructor
      // reached.
      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivityCropBinding((LinearLayout) rootView, cropView, imageContainer, imageLayout,
          ivImage, ivRatio16_9, ivRatio1_1, ivRatio2_3, ivRatio3_2, ivRatio3_4, ivRatio4_3,
          ivRatio4_5, ivRatio5_4, ivRatio9_16, ivRatioFree, rulerView, tvAngle, tvRatio16_9,
          tvRatio1_1, tvRatio2_3, tvRatio3_2, tvRatio3_4, tvRatio4_3, tvRatio4_5, tvRatio5_4,
          tvRatio9_16, tvRatioFree, tvTitle);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message names the missing view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means a caller never gets a binding with a missing
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
