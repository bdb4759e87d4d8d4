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

/**
 * Holds the views of the activity_setting layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout tabCredits;

  @NonNull
  public final TextView tvCredits;

  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout tabCredits,
      @NonNull TextView tvCredits) {
    this.rootView = rootView;
    this.tabCredits = tabCredits;
    this.tvCredits = tvCredits;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.tab_credits;
      LinearLayout tabCredits = rootView.findViewById(id);
      if (tabCredits == null) {
        break missingId;
      }

      id = R.id.tvCredits;
      TextView tvCredits = rootView.findViewById(id);
      if (tvCredits == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivitySettingBinding((LinearLayout) rootView, tabCredits, tvCredits);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
