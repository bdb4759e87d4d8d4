package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the dialog_edit_screenshot layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class DialogEditScreenshotBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bgView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView ivLock;

  @NonNull
  public final ImageView ivScreenshot;

  @NonNull
  public final TextView watermarkButton;

  private DialogEditScreenshotBinding(@NonNull FrameLayout rootView, @NonNull View bgView,
      @NonNull TextView btnClose, @NonNull TextView btnSave, @NonNull FrameLayout imageContainer,
      @NonNull TextView ivLock, @NonNull ImageView ivScreenshot,
      @NonNull TextView watermarkButton) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.btnClose = btnClose;
    this.btnSave = btnSave;
    this.imageContainer = imageContainer;
    this.ivLock = ivLock;
    this.ivScreenshot = ivScreenshot;
    this.watermarkButton = watermarkButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditScreenshotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogEditScreenshotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_screenshot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditScreenshotBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      id = R.id.bgView;
      View bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.btnClose;
      TextView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.ivLock;
      TextView ivLock = rootView.findViewById(id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.ivScreenshot;
      ImageView ivScreenshot = rootView.findViewById(id);
      if (ivScreenshot == null) {
        break missingId;
      }

      id = R.id.watermarkButton;
      TextView watermarkButton = rootView.findViewById(id);
      if (watermarkButton == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout. Another root type throws a ClassCastException here.
      return new DialogEditScreenshotBinding((FrameLayout) rootView, bgView, btnClose, btnSave,
          imageContainer, ivLock, ivScreenshot, watermarkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
