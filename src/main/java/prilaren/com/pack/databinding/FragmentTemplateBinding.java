package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.viewpager.NoScrollViewPager;

/**
 * Holds the views of the fragment_template layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class FragmentTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View designIndicator;

  @NonNull
  public final TextView ivVip;

  @NonNull
  public final View mockupIndicator;

  @NonNull
  public final TextView tvDesign;

  @NonNull
  public final TextView tvMockup;

  @NonNull
  public final NoScrollViewPager viewPager;

  private FragmentTemplateBinding(@NonNull LinearLayout rootView, @NonNull View designIndicator,
      @NonNull TextView ivVip, @NonNull View mockupIndicator, @NonNull TextView tvDesign,
      @NonNull TextView tvMockup, @NonNull NoScrollViewPager viewPager) {
    this.rootView = rootView;
    this.designIndicator = designIndicator;
    this.ivVip = ivVip;
    this.mockupIndicator = mockupIndicator;
    this.tvDesign = tvDesign;
    this.tvMockup = tvMockup;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTemplateBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.designIndicator;
      View designIndicator = rootView.findViewById(id);
      if (designIndicator == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      TextView ivVip = rootView.findViewById(id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.mockupIndicator;
      View mockupIndicator = rootView.findViewById(id);
      if (mockupIndicator == null) {
        break missingId;
      }

      id = R.id.tvDesign;
      TextView tvDesign = rootView.findViewById(id);
      if (tvDesign == null) {
        break missingId;
      }

      id = R.id.tvMockup;
      TextView tvMockup = rootView.findViewById(id);
      if (tvMockup == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NoScrollViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new FragmentTemplateBinding((LinearLayout) rootView, designIndicator, ivVip,
          mockupIndicator, tvDesign, tvMockup, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
