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
 * Holds the views of the dialog_more layout. Every field is non-null, because bind() throws before
 * constructing if any view is absent.
 */
public final class DialogMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View linkDivider;

  @NonNull
  public final LinearLayout linkGroup;

  @NonNull
  public final TextView tvLink;

  private DialogMoreBinding(@NonNull LinearLayout rootView, @NonNull View linkDivider,
      @NonNull LinearLayout linkGroup, @NonNull TextView tvLink) {
    this.rootView = rootView;
    this.linkDivider = linkDivider;
    this.linkGroup = linkGroup;
    this.tvLink = tvLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMoreBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.linkDivider;
      View linkDivider = rootView.findViewById(id);
      if (linkDivider == null) {
        break missingId;
      }

      id = R.id.linkGroup;
      LinearLayout linkGroup = rootView.findViewById(id);
      if (linkGroup == null) {
        break missingId;
      }

      id = R.id.tvLink;
      TextView tvLink = rootView.findViewById(id);
      if (tvLink == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new DialogMoreBinding((LinearLayout) rootView, linkDivider, linkGroup, tvLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
