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

/**
 * Holds the views of the panel_template_mockup layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class PanelTemplateMockupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvTabs;

  @NonNull
  public final RecyclerView rvTemplates;

  @NonNull
  public final TextView tabBack;

  private PanelTemplateMockupBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvTabs,
      @NonNull RecyclerView rvTemplates, @NonNull TextView tabBack) {
    this.rootView = rootView;
    this.rvTabs = rvTabs;
    this.rvTemplates = rvTemplates;
    this.tabBack = tabBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelTemplateMockupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PanelTemplateMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_template_mockup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelTemplateMockupBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.rvTabs;
      RecyclerView rvTabs = rootView.findViewById(id);
      if (rvTabs == null) {
        break missingId;
      }

      id = R.id.rvTemplates;
      RecyclerView rvTemplates = rootView.findViewById(id);
      if (rvTemplates == null) {
        break missingId;
      }

      id = R.id.tabBack;
      TextView tabBack = rootView.findViewById(id);
      if (tabBack == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new PanelTemplateMockupBinding((LinearLayout) rootView, rvTabs, rvTemplates, tabBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
