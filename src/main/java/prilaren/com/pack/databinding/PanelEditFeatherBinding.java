/*
 * Binds the views of the panel_edit_feather layout to final fields: a RelativeLayout root, close
 * and done ImageViews, a SeekBar, a LinearLayout named tabSeekbar, and TextViews tvTitle and
 * tvValue. inflate creates the layout and delegates to bind, which resolves the six children in
 * declaration order. bind builds the instance only if none is missing, and otherwise throws
 * NullPointerException carrying the missing id's resource name.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

public final class PanelEditFeatherBinding implements ViewBinding {
  /**
   * Returned by getRoot and set from the view given to bind. bind casts that view to
   * RelativeLayout, which throws ClassCastException if the layout root has another type.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final LinearLayout tabSeekbar;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvValue;

  private PanelEditFeatherBinding(@NonNull RelativeLayout root, @NonNull ImageView ivClose,
      @NonNull ImageView ivDone, @NonNull SeekBar seekbar, @NonNull LinearLayout tabSeekbar,
      @NonNull TextView tvTitle, @NonNull TextView tvValue) {
    this.root = root;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.seekbar = seekbar;
    this.tabSeekbar = tabSeekbar;
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static PanelEditFeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply layout parameters, while the
    // manual addView below decides attachment. A true flag with a null parent fails at that
    // addView with NullPointerException.
    View root = inflater.inflate(R.layout.panel_edit_feather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditFeatherBinding bind(@NonNull View rootView) {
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

      id = R.id.seekbar;
      SeekBar seekbar = rootView.findViewById(id);
      if (seekbar == null) {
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

      id = R.id.tvValue;
      TextView tvValue = rootView.findViewById(id);
      if (tvValue == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed.
      return new PanelEditFeatherBinding((RelativeLayout) rootView, ivClose, ivDone, seekbar,
          tabSeekbar, tvTitle, tvValue);
    }
    // For example, a missing seekbar stops the search before tabSeekbar, tvTitle and tvValue are
    // looked up, and the seekbar's resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
