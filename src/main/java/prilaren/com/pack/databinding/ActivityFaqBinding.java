/*
 * Binds views from the faq layout to final typed fields: ivBack, tvTitle, two LinearLayouts tabUse
 * and tabRestore, and tvUse, tvRestore, ivUseFold and ivRestoreFold. Both inflate methods inflate
 * the layout and pass its root to bind. bind looks up all eight views by id and constructs the
 * object only if every one is found, so the public fields are never null.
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
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

public final class ActivityFaqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivRestoreFold;

  @NonNull
  public final ImageView ivUseFold;

  @NonNull
  public final LinearLayout tabRestore;

  @NonNull
  public final LinearLayout tabUse;

  @NonNull
  public final TextView tvRestore;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUse;

  private ActivityFaqBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivRestoreFold, @NonNull ImageView ivUseFold,
      @NonNull LinearLayout tabRestore, @NonNull LinearLayout tabUse,
      @NonNull TextView tvRestore, @NonNull TextView tvTitle, @NonNull TextView tvUse) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivRestoreFold = ivRestoreFold;
    this.ivUseFold = ivUseFold;
    this.tabRestore = tabRestore;
    this.tabUse = tabUse;
    this.tvRestore = tvRestore;
    this.tvTitle = tvTitle;
    this.tvUse = tvUse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the returned view is the layout root and not the parent. The
    // parent is joined by hand below. A null parent with attachToParent set to true throws at
    // addView.
    View root = inflater.inflate(R.layout.activity_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaqBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first missing view
    // in this order. For example, if ivBack exists but ivRestoreFold does not, the message names
    // ivRestoreFold and later ids are never checked.
    missingId: {
      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivRestoreFold;
      ImageView ivRestoreFold = rootView.findViewById(id);
      if (ivRestoreFold == null) {
        break missingId;
      }

      id = R.id.ivUseFold;
      ImageView ivUseFold = rootView.findViewById(id);
      if (ivUseFold == null) {
        break missingId;
      }

      id = R.id.tabRestore;
      LinearLayout tabRestore = rootView.findViewById(id);
      if (tabRestore == null) {
        break missingId;
      }

      id = R.id.tabUse;
      LinearLayout tabUse = rootView.findViewById(id);
      if (tabUse == null) {
        break missingId;
      }

      id = R.id.tvRestore;
      TextView tvRestore = rootView.findViewById(id);
      if (tvRestore == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUse;
      TextView tvUse = rootView.findViewById(id);
      if (tvUse == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityFaqBinding((LinearLayout) rootView, ivBack, ivRestoreFold, ivUseFold,
          tabRestore, tabUse, tvRestore, tvTitle, tvUse);
    }
    // getResourceName expands the int id to its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
