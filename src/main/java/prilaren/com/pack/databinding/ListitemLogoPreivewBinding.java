package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Holds the views of the listitem_logo_preivew layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class ListitemLogoPreivewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundedImageView ivImage;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final View vSelectBorder;

  private ListitemLogoPreivewBinding(@NonNull FrameLayout rootView,
      @NonNull RoundedImageView ivImage, @NonNull TextView tvIndex, @NonNull View vSelectBorder) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.tvIndex = tvIndex;
    this.vSelectBorder = vSelectBorder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemLogoPreivewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ListitemLogoPreivewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listitem_logo_preivew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemLogoPreivewBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.ivImage;
      RoundedImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView tvIndex = rootView.findViewById(id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.vSelectBorder;
      View vSelectBorder = rootView.findViewById(id);
      if (vSelectBorder == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout. Another root type throws a ClassCastException here.
      return new ListitemLogoPreivewBinding((FrameLayout) rootView, ivImage, tvIndex,
          vSelectBorder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
