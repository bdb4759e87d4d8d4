package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the fragment_gallery_photo layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class FragmentGalleryPhotoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnSelectKind;

  @NonNull
  public final ImageView ivArrow;

  @NonNull
  public final RecyclerView rvKinds;

  @NonNull
  public final RecyclerView rvPhotos;

  @NonNull
  public final TextView tvKindName;

  private FragmentGalleryPhotoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnSelectKind, @NonNull ImageView ivArrow,
      @NonNull RecyclerView rvKinds, @NonNull RecyclerView rvPhotos, @NonNull TextView tvKindName) {
    this.rootView = rootView;
    this.btnSelectKind = btnSelectKind;
    this.ivArrow = ivArrow;
    this.rvKinds = rvKinds;
    this.rvPhotos = rvPhotos;
    this.tvKindName = tvKindName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static FragmentGalleryPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_gallery_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryPhotoBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnSelectKind;
      LinearLayout btnSelectKind = rootView.findViewById(id);
      if (btnSelectKind == null) {
        break missingId;
      }

      id = R.id.ivArrow;
      ImageView ivArrow = rootView.findViewById(id);
      if (ivArrow == null) {
        break missingId;
      }

      id = R.id.rvKinds;
      RecyclerView rvKinds = rootView.findViewById(id);
      if (rvKinds == null) {
        break missingId;
      }

      id = R.id.rvPhotos;
      RecyclerView rvPhotos = rootView.findViewById(id);
      if (rvPhotos == null) {
        break missingId;
      }

      id = R.id.tvKindName;
      TextView tvKindName = rootView.findViewById(id);
      if (tvKindName == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new FragmentGalleryPhotoBinding((LinearLayout) rootView, btnSelectKind, ivArrow,
          rvKinds, rvPhotos, tvKindName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
