/*
 * Binds ten views from the preview layout to final typed fields under a RelativeLayout root. They
 * include a PhotoView, a TextureView, a VideoPlayControlView, an AVLoadingIndicatorView, backBtn,
 * tvContainer and four views named for a watermark. Both inflate methods pass the inflated root to
 * bind. bind looks up each id in order and either constructs the object with all views or throws,
 * naming the first id not found.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;
import com.wang.avi.AVLoadingIndicatorView;

import prilaren.com.pack.view.VideoPlayControlView;

import uk.co.senab.photoview.PhotoView;

public final class ActivityPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ImageView ivWatermarkClose;

  @NonNull
  public final AVLoadingIndicatorView loadingView;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final RelativeLayout tabWatermark;

  @NonNull
  public final FrameLayout tabWatermarkClick;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final RelativeLayout tvContainer;

  @NonNull
  public final ImageView ivFullWatermark;

  @NonNull
  public final VideoPlayControlView videoPlayControl;

  private ActivityPreviewBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backBtn,
      @NonNull ImageView ivWatermarkClose, @NonNull AVLoadingIndicatorView loadingView,
      @NonNull PhotoView photoView, @NonNull RelativeLayout tabWatermark,
      @NonNull FrameLayout tabWatermarkClick, @NonNull TextureView textureView,
      @NonNull RelativeLayout tvContainer, @NonNull ImageView ivFullWatermark,
      @NonNull VideoPlayControlView videoPlayControl) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.ivWatermarkClose = ivWatermarkClose;
    this.loadingView = loadingView;
    this.photoView = photoView;
    this.tabWatermark = tabWatermark;
    this.tabWatermarkClick = tabWatermarkClick;
    this.textureView = textureView;
    this.tvContainer = tvContainer;
    this.ivFullWatermark = ivFullWatermark;
    this.videoPlayControl = videoPlayControl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the returned view is the layout root that bind searches and casts. The
    // parent, if any, only supplies layout parameters before addView.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      // Runs before bind, so a missing view throws with root already added to parent. A null
      // parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id at the first missing view in this order. For
    // example, if only textureView is absent, backBtn through tabWatermarkClick are found and the
    // message names textureView.
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.ivWatermarkClose;
      ImageView ivWatermarkClose = rootView.findViewById(id);
      if (ivWatermarkClose == null) {
        break missingId;
      }

      // The id is loading_view while the field is loadingView; only the id spelling has to match
      // the layout.
      id = R.id.loading_view;
      AVLoadingIndicatorView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.photoView;
      // Cast to PhotoView at assignment, so a different view class under this id throws
      // ClassCastException instead of reaching the break.
      PhotoView photoView = rootView.findViewById(id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.tabWatermark;
      RelativeLayout tabWatermark = rootView.findViewById(id);
      if (tabWatermark == null) {
        break missingId;
      }

      id = R.id.tabWatermarkClick;
      FrameLayout tabWatermarkClick = rootView.findViewById(id);
      if (tabWatermarkClick == null) {
        break missingId;
      }

      id = R.id.textureView;
      TextureView textureView = rootView.findViewById(id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.tvContainer;
      RelativeLayout tvContainer = rootView.findViewById(id);
      if (tvContainer == null) {
        break missingId;
      }

      // Looked up under the id tvFullWatermark but stored in the ImageView field ivFullWatermark.
      id = R.id.tvFullWatermark;
      ImageView ivFullWatermark = rootView.findViewById(id);
      if (ivFullWatermark == null) {
        break missingId;
      }

      id = R.id.videoPlayControl;
      VideoPlayControlView videoPlayControl = rootView.findViewById(id);
      if (videoPlayControl == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast requires the layout root to be a
      // RelativeLayout.
      return new ActivityPreviewBinding((RelativeLayout) rootView, backBtn, ivWatermarkClose,
          loadingView, photoView, tabWatermark, tabWatermarkClick, textureView, tvContainer,
          ivFullWatermark, videoPlayControl);
    }
    // Converts the failing id to its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
