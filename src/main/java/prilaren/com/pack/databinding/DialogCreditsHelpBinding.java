package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the dialog_credits_help layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class DialogCreditsHelpBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bubbleView;

  @NonNull
  public final View maskView;

  @NonNull
  public final TextView tvContent;

  private DialogCreditsHelpBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout bubbleView,
      @NonNull View maskView, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.bubbleView = bubbleView;
    this.maskView = maskView;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreditsHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogCreditsHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_credits_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreditsHelpBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bubbleView;
      LinearLayout bubbleView = rootView.findViewById(id);
      if (bubbleView == null) {
        break missingId;
      }

      id = R.id.maskView;
      View maskView = rootView.findViewById(id);
      if (maskView == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = rootView.findViewById(id);
      if (tvContent == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout. Another root type throws a ClassCastException here.
      return new DialogCreditsHelpBinding((FrameLayout) rootView, bubbleView, maskView, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
