/*
 * Binds ten views from the gallery photo layout to final typed fields. Among them are two
 * RecyclerViews, a MockupCustomTipsView, the adBanner and bottomBar FrameLayouts, and the tabTitle
 * and topLayout RelativeLayouts. Both inflate methods inflate the layout and pass its root to
 * bind. bind checks the ids in a fixed order and either returns a fully populated instance or
 * throws, naming the first id not found. The root is a RelativeLayout and is returned by getRoot.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.MockupCustomTipsView;

/**
 * Instances come only from bind, since the constructor is private; each field is assigned once and
 * never reassigned.
 */
public final class ActivityGalleryPhotoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adBanner;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivUpDown;

  @NonNull
  public final RecyclerView rvFileItem;

  @NonNull
  public final RecyclerView rvFileKinds;

  @NonNull
  public final RelativeLayout tabTitle;

  @NonNull
  public final MockupCustomTipsView tipsView;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final TextView tvTitle;

  private ActivityGalleryPhotoBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout adBanner, @NonNull FrameLayout bottomBar, @NonNull ImageView ivBack,
      @NonNull ImageView ivUpDown, @NonNull RecyclerView rvFileItem,
      @NonNull RecyclerView rvFileKinds, @NonNull RelativeLayout tabTitle,
      @NonNull MockupCustomTipsView tipsView, @NonNull RelativeLayout topLayout,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.bottomBar = bottomBar;
    this.ivBack = ivBack;
    this.ivUpDown = ivUpDown;
    this.rvFileItem = rvFileItem;
    this.rvFileKinds = rvFileKinds;
    this.tabTitle = tabTitle;
    this.tipsView = tipsView;
    this.topLayout = topLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false), so the caller must attach getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only to resolve layout parameters. attach stays false so the returned view
    // is the new root, which bind searches and casts.
    View root = inflater.inflate(R.layout.activity_gallery_photo, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryPhotoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order from adBanner to tvTitle. If both rvFileItem and tipsView are
    // absent, the break at rvFileItem fires first and only that name is reported.
    missingId: {
      id = R.id.adBanner;
      FrameLayout adBanner = rootView.findViewById(id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      FrameLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivUpDown;
      ImageView ivUpDown = rootView.findViewById(id);
      if (ivUpDown == null) {
        break missingId;
      }

      id = R.id.rvFileItem;
      RecyclerView rvFileItem = rootView.findViewById(id);
      if (rvFileItem == null) {
        break missingId;
      }

      id = R.id.rvFileKinds;
      RecyclerView rvFileKinds = rootView.findViewById(id);
      if (rvFileKinds == null) {
        break missingId;
      }

      id = R.id.tabTitle;
      RelativeLayout tabTitle = rootView.findViewById(id);
      if (tabTitle == null) {
        break missingId;
      }

      id = R.id.tipsView;
      // The declared type decides the cast. A view under this id that is not a
      // MockupCustomTipsView throws ClassCastException instead of breaking.
      MockupCustomTipsView tipsView = rootView.findViewById(id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; rootView must be a RelativeLayout for the cast.
      return new ActivityGalleryPhotoBinding((RelativeLayout) rootView, adBanner, bottomBar, ivBack,
          ivUpDown, rvFileItem, rvFileKinds, tabTitle, tipsView, topLayout, tvTitle);
    }
    // id keeps the value set just before the failed lookup, and getResourceName turns it into its
    // package:type/entry string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
