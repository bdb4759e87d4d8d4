/*
 * Binds the layout_delete_project layout to typed fields. Both inflate overloads funnel into bind,
 * which searches the root for eight children in a fixed order. It stops at the first missing one
 * with a NullPointerException naming its id, and otherwise passes all of them to the private
 * constructor. The resulting object holds only final references to views, keeps no other state and
 * does no work after construction.
 */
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
 * Holds the views of the layout_delete_project layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class LayoutDeleteProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomMask;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnDelete;

  /**
   * btnSelectAll is declared a LinearLayout, not a TextView, so the layout element with this id
   * must be a LinearLayout or a subclass for the lookup in bind to succeed.
   */
  @NonNull
  public final LinearLayout btnSelectAll;

  @NonNull
  public final LinearLayout topMask;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final TextView tvSelectedNum;

  @NonNull
  public final TextView tvTitle;

  /**
   * Reached only from bind once all eight lookups succeeded, which is what makes every field
   * non-null.
   */
  private LayoutDeleteProjectBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomMask, @NonNull TextView btnClose, @NonNull TextView btnDelete,
      @NonNull LinearLayout btnSelectAll, @NonNull LinearLayout topMask,
      @NonNull TextView tvSelectAll, @NonNull TextView tvSelectedNum, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomMask = bottomMask;
    this.btnClose = btnClose;
    this.btnDelete = btnDelete;
    this.btnSelectAll = btnSelectAll;
    this.topMask = topMask;
    this.tvSelectAll = tvSelectAll;
    this.tvSelectedNum = tvSelectedNum;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDeleteProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must add getRoot to a hierarchy itself, supplying
    // layout params.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static LayoutDeleteProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_delete_project, parent, false);
    if (attachToParent) {
      // parent is dereferenced only on this branch; with attachToParent false a null parent is
      // accepted.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDeleteProjectBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing the error reports only
      // the first one reached.
      id = R.id.bottomMask;
      LinearLayout bottomMask = rootView.findViewById(id);
      if (bottomMask == null) {
        break missingId;
      }

      id = R.id.btnClose;
      TextView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      TextView btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      LinearLayout btnSelectAll = rootView.findViewById(id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.topMask;
      LinearLayout topMask = rootView.findViewById(id);
      if (topMask == null) {
        break missingId;
      }

      id = R.id.tvSelectAll;
      TextView tvSelectAll = rootView.findViewById(id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tvSelectedNum;
      TextView tvSelectedNum = rootView.findViewById(id);
      if (tvSelectedNum == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new LayoutDeleteProjectBinding((LinearLayout) rootView, bottomMask, btnClose,
          btnDelete, btnSelectAll, topMask, tvSelectAll, tvSelectedNum, tvTitle);
    }
    // Resolving the name can itself throw Resources.NotFoundException if id is not a resource
    // known to rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // String.concat appends the resource name to the fixed message prefix; the exception
    // propagates to the caller of bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
