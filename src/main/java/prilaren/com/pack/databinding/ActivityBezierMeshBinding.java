/*
 * Gives typed references to the views of the activity_bezier_mesh layout, so callers need no
 * findViewById calls of their own. An instance comes from inflate, which inflates the layout and
 * hands its root to bind, or from bind on a view that is already inflated. bind looks up each
 * required view by id in a fixed order and builds the binding only if every lookup succeeds. The
 * first id that is not found ends the search with a NullPointerException naming that resource. The
 * layout root must be a RelativeLayout, because it is cast to one and exposed both through getRoot
 * and as rootContainer.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

public final class ActivityBezierMeshBinding implements ViewBinding {
  /**
   * Same object as rootContainer, since both come from the view passed to bind.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnDone;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnShowDataPoint;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final EditText etDataHeight;

  @NonNull
  public final EditText etDataWidth;

  @NonNull
  public final EditText etGridSize;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final RelativeLayout tabContent;

  @NonNull
  public final LinearLayout tabMenu1;

  @NonNull
  public final LinearLayout tabMenu2;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so only bind creates instances, and only after every view has been found.
   */
  private ActivityBezierMeshBinding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout bottomBar, @NonNull ImageView btnBack, @NonNull ImageView btnDone,
      @NonNull Button btnRefresh, @NonNull Button btnShowDataPoint,
      @NonNull RelativeLayout container, @NonNull EditText etDataHeight,
      @NonNull EditText etDataWidth, @NonNull EditText etGridSize, @NonNull ImageView ivBg,
      @NonNull RelativeLayout rootContainer, @NonNull RelativeLayout tabContent,
      @NonNull LinearLayout tabMenu1, @NonNull LinearLayout tabMenu2, @NonNull LinearLayout topBar,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnDone = btnDone;
    this.btnRefresh = btnRefresh;
    this.btnShowDataPoint = btnShowDataPoint;
    this.container = container;
    this.etDataHeight = etDataHeight;
    this.etDataWidth = etDataWidth;
    this.etGridSize = etGridSize;
    this.ivBg = ivBg;
    this.rootContainer = rootContainer;
    this.tabContent = tabContent;
    this.tabMenu1 = tabMenu1;
    this.tabMenu2 = tabMenu2;
    this.topBar = topBar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so no parent layout params are applied to the root and nothing is
   * attached.
   */
  @NonNull
  public static ActivityBezierMeshBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent with attach set to false, then adds the root itself when asked. parent
   * must be non-null whenever attachToParent is true, since addView is called on it.
   */
  @NonNull
  public static ActivityBezierMeshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_bezier_mesh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBezierMeshBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error thrown below.
    int id;
    // id is set before each lookup, so after a break it still holds the id that was not found, and
    // the message below reports that id.
    missingId: {
      id = R.id.bottomBar;
      RelativeLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnDone;
      ImageView btnDone = rootView.findViewById(id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = rootView.findViewById(id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnShowDataPoint;
      Button btnShowDataPoint = rootView.findViewById(id);
      if (btnShowDataPoint == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.etDataHeight;
      EditText etDataHeight = rootView.findViewById(id);
      if (etDataHeight == null) {
        break missingId;
      }

      id = R.id.etDataWidth;
      EditText etDataWidth = rootView.findViewById(id);
      if (etDataWidth == null) {
        break missingId;
      }

      id = R.id.etGridSize;
      EditText etGridSize = rootView.findViewById(id);
      if (etGridSize == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = rootView.findViewById(id);
      if (ivBg == null) {
        break missingId;
      }

      // The root is not looked up by id. A root that is not a RelativeLayout throws
      // ClassCastException here instead of the missing-view error.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.tabContent;
      RelativeLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tabMenu1;
      LinearLayout tabMenu1 = rootView.findViewById(id);
      if (tabMenu1 == null) {
        break missingId;
      }

      id = R.id.tabMenu2;
      LinearLayout tabMenu2 = rootView.findViewById(id);
      if (tabMenu2 == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all lookups returned views; the root is cast again for the private root
      // field.
      return new ActivityBezierMeshBinding((RelativeLayout) rootView, bottomBar, btnBack, btnDone,
          btnRefresh, btnShowDataPoint, container, etDataHeight, etDataWidth, etGridSize, ivBg,
          rootContainer, tabContent, tabMenu1, tabMenu2, topBar, tvTitle);
    }
    // Converts the numeric id into its full resource name (package:id/entry) so the error message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
