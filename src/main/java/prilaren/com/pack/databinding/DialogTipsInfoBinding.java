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
 * Holds the views of the dialog_tips_info layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class DialogTipsInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout btnOk;

  @NonNull
  public final TextView tvButtonText;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final LinearLayout vContent;

  private DialogTipsInfoBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnOk,
      @NonNull TextView tvButtonText, @NonNull TextView tvMessage, @NonNull LinearLayout vContent) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.tvButtonText = tvButtonText;
    this.tvMessage = tvMessage;
    this.vContent = vContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTipsInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogTipsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_tips_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTipsInfoBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnOk;
      LinearLayout btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.tvButtonText;
      TextView tvButtonText = rootView.findViewById(id);
      if (tvButtonText == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.vContent;
      LinearLayout vContent = rootView.findViewById(id);
      if (vContent == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new DialogTipsInfoBinding((LinearLayout) rootView, btnOk, tvButtonText, tvMessage,
          vContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
