/*
 * Binds views from the gallery layout to final typed fields: an adBanner FrameLayout, a back icon,
 * a RepeatToast, a LinearLayout named tabViewpager, three tab TextViews and a ViewPager. Both
 * inflate methods hand the inflated root to bind. bind finds every view by id and throws on the
 * first one absent, so a built instance always holds eight non-null views under a RelativeLayout
 * root.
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
import androidx.viewpager.widget.ViewPager;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.RepeatToast;

public final class ActivityGalleryBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adBanner;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RepeatToast repeatToast;

  @NonNull
  public final LinearLayout tabViewpager;

  @NonNull
  public final TextView tvTab1;

  @NonNull
  public final TextView tvTab2;

  @NonNull
  public final TextView tvTab3;

  @NonNull
  public final ViewPager viewPager;

  private ActivityGalleryBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout adBanner,
      @NonNull ImageView ivBack, @NonNull RepeatToast repeatToast,
      @NonNull LinearLayout tabViewpager, @NonNull TextView tvTab1, @NonNull TextView tvTab2,
      @NonNull TextView tvTab3, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.adBanner = adBanner;
    this.ivBack = ivBack;
    this.repeatToast = repeatToast;
    this.tabViewpager = tabViewpager;
    this.tvTab1 = tvTab1;
    this.tvTab2 = tvTab2;
    this.tvTab3 = tvTab3;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when attachToParent is true. With true, inflate would return parent
    // instead of the new root, and bind would then search and cast the parent.
    View root = inflater.inflate(R.layout.activity_gallery, parent, false);
    if (attachToParent) {
      // Runs before bind, so a missing view still leaves root added to parent. parent must be
      // non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryBinding bind(@NonNull View rootView) {
    int id;
    // In this labeled block, each failed lookup jumps past the constructor to the throw, with id
    // holding the id that failed. For example, id is R.id.repeatToast when only that view is
    // absent.
    missingId: {
      id = R.id.adBanner;
      FrameLayout adBanner = rootView.findViewById(id);
      if (adBanner == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.repeatToast;
      // findViewById is generic, so the result is cast to RepeatToast. A view of another class
      // under this id throws ClassCastException instead of reaching the break.
      RepeatToast repeatToast = rootView.findViewById(id);
      if (repeatToast == null) {
        break missingId;
      }

      id = R.id.tabViewpager;
      LinearLayout tabViewpager = rootView.findViewById(id);
      if (tabViewpager == null) {
        break missingId;
      }

      id = R.id.tvTab1;
      TextView tvTab1 = rootView.findViewById(id);
      if (tvTab1 == null) {
        break missingId;
      }

      id = R.id.tvTab2;
      TextView tvTab2 = rootView.findViewById(id);
      if (tvTab2 == null) {
        break missingId;
      }

      id = R.id.tvTab3;
      TextView tvTab3 = rootView.findViewById(id);
      if (tvTab3 == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityGalleryBinding((RelativeLayout) rootView, adBanner, ivBack, repeatToast,
          tabViewpager, tvTab1, tvTab2, tvTab3, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException carrying its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
