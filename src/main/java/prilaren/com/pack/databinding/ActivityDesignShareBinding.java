/*
 * Binds the views of the activity_design_share layout to typed final fields, named by role rather
 * than by id. Either inflate overload builds the tree and hands its root to bind. bind looks up
 * eleven children by id in a fixed order and passes them to the private constructor. The first
 * missing id ends the search with a NullPointerException naming it, so a binding exists only when
 * all are present. The root must be a LinearLayout, since bind casts it.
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

public final class ActivityDesignShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView homeButton;

  @NonNull
  public final ImageView resultImage;

  /**
   * Declared a TextView though it is found under R.id.ivView; the layout must put a TextView or
   * subclass there, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView viewText;

  @NonNull
  public final LinearLayout shareTab;

  @NonNull
  public final TextView facebookLabel;

  @NonNull
  public final TextView instagramLabel;

  @NonNull
  public final TextView shareLabel;

  @NonNull
  public final TextView tipsLabel;

  @NonNull
  public final TextView whatsappLabel;

  /**
   * Private so that only bind creates instances, after each view has passed its null check.
   */
  private ActivityDesignShareBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout container, @NonNull ImageView backButton,
      @NonNull ImageView homeButton, @NonNull ImageView resultImage, @NonNull TextView viewText,
      @NonNull LinearLayout shareTab, @NonNull TextView facebookLabel,
      @NonNull TextView instagramLabel, @NonNull TextView shareLabel, @NonNull TextView tipsLabel,
      @NonNull TextView whatsappLabel) {
    this.rootView = rootView;
    this.container = container;
    this.backButton = backButton;
    this.homeButton = homeButton;
    this.resultImage = resultImage;
    this.viewText = viewText;
    this.shareTab = shareTab;
    this.facebookLabel = facebookLabel;
    this.instagramLabel = instagramLabel;
    this.shareLabel = shareLabel;
    this.tipsLabel = tipsLabel;
    this.whatsappLabel = whatsappLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDesignShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the root is inflated detached, without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDesignShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adds the root manually after inflating with false, so the binding wraps the layout root, not
    // parent; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_design_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDesignShareBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any break jumps past the return to the error path with id left on the failed lookup; if
    // ivBack is absent, container was already found, id is R.id.ivBack, and the later ids are
    // never checked.
    missingId: {
      id = R.id.container;
      RelativeLayout container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.ivHome;
      ImageView homeButton = rootView.findViewById(id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.ivResult;
      ImageView resultImage = rootView.findViewById(id);
      if (resultImage == null) {
        break missingId;
      }

      id = R.id.ivView;
      TextView viewText = rootView.findViewById(id);
      if (viewText == null) {
        break missingId;
      }

      id = R.id.tabShare;
      LinearLayout shareTab = rootView.findViewById(id);
      if (shareTab == null) {
        break missingId;
      }

      id = R.id.tvFacebook;
      TextView facebookLabel = rootView.findViewById(id);
      if (facebookLabel == null) {
        break missingId;
      }

      id = R.id.tvInstagram;
      TextView instagramLabel = rootView.findViewById(id);
      if (instagramLabel == null) {
        break missingId;
      }

      id = R.id.tvShare;
      TextView shareLabel = rootView.findViewById(id);
      if (shareLabel == null) {
        break missingId;
      }

      id = R.id.tvTips2;
      TextView tipsLabel = rootView.findViewById(id);
      if (tipsLabel == null) {
        break missingId;
      }

      id = R.id.tvWhatsapp;
      TextView whatsappLabel = rootView.findViewById(id);
      if (whatsappLabel == null) {
        break missingId;
      }

      // Casting here throws ClassCastException when the root is not a LinearLayout.
      return new ActivityDesignShareBinding((LinearLayout) rootView, container, backButton,
          homeButton, resultImage, viewText, shareTab, facebookLabel, instagramLabel, shareLabel,
          tipsLabel, whatsappLabel);
    }
    // getResourceName gives the failed id's package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
