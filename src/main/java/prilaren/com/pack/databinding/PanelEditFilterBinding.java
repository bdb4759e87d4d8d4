/*
 * Binds the views of the panel_edit_filter layout to final fields: a LinearLayout root, close and
 * done ImageViews, two RecyclerViews named rvGroups and rvList, and a title TextView. inflate
 * builds the layout and passes its root to bind. bind finds the five children by id, throws
 * NullPointerException naming the first missing one, and otherwise builds the instance.
 */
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

public final class PanelEditFilterBinding implements ViewBinding {
  /**
   * Unlike the RelativeLayout-rooted panels, this root is a LinearLayout, and bind casts the given
   * view to that type.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvTitle;

  private PanelEditFilterBinding(@NonNull LinearLayout root, @NonNull ImageView ivClose,
      @NonNull ImageView ivDone, @NonNull RecyclerView rvGroups, @NonNull RecyclerView rvList,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.rvGroups = rvGroups;
    this.rvList = rvList;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PanelEditFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, only shapes the layout parameters here. Attachment is left to the
    // addView call, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.panel_edit_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditFilterBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = rootView.findViewById(id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.rvList;
      RecyclerView rvList = rootView.findViewById(id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new PanelEditFilterBinding((LinearLayout) rootView, ivClose, ivDone, rvGroups, rvList,
          tvTitle);
    }
    // If rvGroups is absent, for example, id equals R.id.rvGroups, rvList and tvTitle are skipped,
    // and that resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
