/*
 * Binds the views of the panel_edit_eraser layout to typed final fields: a RelativeLayout root,
 * five TextViews, three ImageViews, a LinearLayout named tabSeekbar and a title TextView. Callers
 * either use inflate, which builds the layout and hands its root to bind, or call bind directly on
 * a view that is already inflated. bind looks up every child by id and throws on the first one
 * that is absent, so the private constructor only runs once all ten views are found.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

public final class PanelEditEraserBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to RelativeLayout, so a layout root of
   * any other type raises ClassCastException, and it does so only after all the child lookups
   * succeed.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView btnEditAuto;

  @NonNull
  public final TextView btnEditEraser;

  @NonNull
  public final TextView btnEditInvert;

  @NonNull
  public final TextView btnEditRestore;

  @NonNull
  public final TextView btnEditSetting;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivHelp;

  @NonNull
  public final LinearLayout tabSeekbar;

  @NonNull
  public final TextView tvTitle;

  private PanelEditEraserBinding(@NonNull RelativeLayout root, @NonNull TextView btnEditAuto,
      @NonNull TextView btnEditEraser, @NonNull TextView btnEditInvert,
      @NonNull TextView btnEditRestore, @NonNull TextView btnEditSetting,
      @NonNull ImageView ivClose, @NonNull ImageView ivDone, @NonNull ImageView ivHelp,
      @NonNull LinearLayout tabSeekbar, @NonNull TextView tvTitle) {
    this.root = root;
    this.btnEditAuto = btnEditAuto;
    this.btnEditEraser = btnEditEraser;
    this.btnEditInvert = btnEditInvert;
    this.btnEditRestore = btnEditRestore;
    this.btnEditSetting = btnEditSetting;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.ivHelp = ivHelp;
    this.tabSeekbar = tabSeekbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static PanelEditEraserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, so a non-null parent only supplies layout parameters and the
    // addView below does any attaching. Passing true with a null parent makes that addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.panel_edit_eraser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditEraserBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      // findViewById searches rootView and all its descendants, so a matching id anywhere in the
      // tree satisfies the lookup.
      id = R.id.btnEditAuto;
      TextView btnEditAuto = rootView.findViewById(id);
      if (btnEditAuto == null) {
        break missingId;
      }

      id = R.id.btnEditEraser;
      TextView btnEditEraser = rootView.findViewById(id);
      if (btnEditEraser == null) {
        break missingId;
      }

      id = R.id.btnEditInvert;
      TextView btnEditInvert = rootView.findViewById(id);
      if (btnEditInvert == null) {
        break missingId;
      }

      id = R.id.btnEditRestore;
      TextView btnEditRestore = rootView.findViewById(id);
      if (btnEditRestore == null) {
        break missingId;
      }

      id = R.id.btnEditSetting;
      TextView btnEditSetting = rootView.findViewById(id);
      if (btnEditSetting == null) {
        break missingId;
      }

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

      id = R.id.ivHelp;
      ImageView ivHelp = rootView.findViewById(id);
      if (ivHelp == null) {
        break missingId;
      }

      id = R.id.tabSeekbar;
      LinearLayout tabSeekbar = rootView.findViewById(id);
      if (tabSeekbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups have returned a view.
      return new PanelEditEraserBinding((RelativeLayout) rootView, btnEditAuto, btnEditEraser,
          btnEditInvert, btnEditRestore, btnEditSetting, ivClose, ivDone, ivHelp, tabSeekbar,
          tvTitle);
    }
    // id still holds the last id tried, so the message names the first missing view. For example,
    // if ivClose is absent, the name of R.id.ivClose appears, and ivDone, ivHelp, tabSeekbar and
    // tvTitle are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
