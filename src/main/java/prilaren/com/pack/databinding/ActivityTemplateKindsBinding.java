package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.MultiLineScrollLayout;

/**
 * Holds the views of the activity_template_kinds layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class ActivityTemplateKindsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final LinearLayout tabBar;

  @NonNull
  public final MultiLineScrollLayout tabContainer;

  @NonNull
  public final MultiLineScrollLayout tabLayout;

  @NonNull
  public final TextView tvAccess;

  private ActivityTemplateKindsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull RecyclerView rvGroups,
      @NonNull LinearLayout tabBar, @NonNull MultiLineScrollLayout tabContainer,
      @NonNull MultiLineScrollLayout tabLayout, @NonNull TextView tvAccess) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.rvGroups = rvGroups;
    this.tabBar = tabBar;
    this.tabContainer = tabContainer;
    this.tabLayout = tabLayout;
    this.tvAccess = tvAccess;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplateKindsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityTemplateKindsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_template_kinds, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplateKindsBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = rootView.findViewById(id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.tabBar;
      LinearLayout tabBar = rootView.findViewById(id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.tabContainer;
      MultiLineScrollLayout tabContainer = rootView.findViewById(id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      MultiLineScrollLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tvAccess;
      TextView tvAccess = rootView.findViewById(id);
      if (tvAccess == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivityTemplateKindsBinding((LinearLayout) rootView, recyclerView, rvGroups,
          tabBar, tabContainer, tabLayout, tvAccess);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
