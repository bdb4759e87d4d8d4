package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.AutoPollRecyclerView;

/**
 * Holds the views of the dialog_pro layout. Every field is non-null, because bind() throws before
 * constructing if any view is absent.
 */
public final class DialogProBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flGoPro;

  @NonNull
  public final TextView ivClose;

  @NonNull
  public final RelativeLayout rlRemove;

  @NonNull
  public final AutoPollRecyclerView rvAutoPoll;

  private DialogProBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flGoPro,
      @NonNull TextView ivClose, @NonNull RelativeLayout rlRemove,
      @NonNull AutoPollRecyclerView rvAutoPoll) {
    this.rootView = rootView;
    this.flGoPro = flGoPro;
    this.ivClose = ivClose;
    this.rlRemove = rlRemove;
    this.rvAutoPoll = rvAutoPoll;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogProBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.flGoPro;
      FrameLayout flGoPro = rootView.findViewById(id);
      if (flGoPro == null) {
        break missingId;
      }

      id = R.id.ivClose;
      TextView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rlRemove;
      RelativeLayout rlRemove = rootView.findViewById(id);
      if (rlRemove == null) {
        break missingId;
      }

      id = R.id.rvAutoPoll;
      AutoPollRecyclerView rvAutoPoll = rootView.findViewById(id);
      if (rvAutoPoll == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new DialogProBinding((LinearLayout) rootView, flGoPro, ivClose, rlRemove, rvAutoPoll);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
