package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the dialog_take_survey layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class DialogTakeSurveyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnSurvey;

  @NonNull
  public final TextView ivClose;

  @NonNull
  public final TextView tvTips;

  private DialogTakeSurveyBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnSurvey,
      @NonNull TextView ivClose, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.btnSurvey = btnSurvey;
    this.ivClose = ivClose;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTakeSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogTakeSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_take_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTakeSurveyBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnSurvey;
      TextView btnSurvey = rootView.findViewById(id);
      if (btnSurvey == null) {
        break missingId;
      }

      id = R.id.ivClose;
      TextView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = rootView.findViewById(id);
      if (tvTips == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout. Another root type throws a ClassCastException
      // here.
      return new DialogTakeSurveyBinding((RelativeLayout) rootView, btnSurvey, ivClose, tvTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
