package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the panel_custom_eraser layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class PanelCustomEraserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnRestore;

  @NonNull
  public final TextView btnSmart;

  @NonNull
  public final SeekBar sbSize;

  private PanelCustomEraserBinding(@NonNull LinearLayout rootView, @NonNull TextView btnRestore,
      @NonNull TextView btnSmart, @NonNull SeekBar sbSize) {
    this.rootView = rootView;
    this.btnRestore = btnRestore;
    this.btnSmart = btnSmart;
    this.sbSize = sbSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelCustomEraserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PanelCustomEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_custom_eraser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelCustomEraserBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnRestore;
      TextView btnRestore = rootView.findViewById(id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnSmart;
      TextView btnSmart = rootView.findViewById(id);
      if (btnSmart == null) {
        break missingId;
      }

      id = R.id.sbSize;
      SeekBar sbSize = rootView.findViewById(id);
      if (sbSize == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new PanelCustomEraserBinding((LinearLayout) rootView, btnRestore, btnSmart, sbSize);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
