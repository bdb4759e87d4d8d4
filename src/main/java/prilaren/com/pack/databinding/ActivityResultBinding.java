package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the activity_result layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class ActivityResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linkLayout;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView tvLink;

  private ActivityResultBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linkLayout,
      @NonNull ProgressBar loadingView, @NonNull TextView tvLink) {
    this.rootView = rootView;
    this.linkLayout = linkLayout;
    this.loadingView = loadingView;
    this.tvLink = tvLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.linkLayout;
      LinearLayout linkLayout = rootView.findViewById(id);
      if (linkLayout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tv_link;
      TextView tvLink = rootView.findViewById(id);
      if (tvLink == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivityResultBinding((LinearLayout) rootView, linkLayout, loadingView, tvLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
