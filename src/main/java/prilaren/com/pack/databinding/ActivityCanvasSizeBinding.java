/*
 * Binds the activity_canvas_size layout to typed fields: color strip containers, image views, four
 * RecyclerViews, a ScrollView, tab containers and text views. inflate creates the view tree and
 * passes its root to bind, and bind can also wrap a tree inflated elsewhere. bind resolves each
 * required id in declaration order and stops at the first that is missing, throwing a
 * NullPointerException that names it. No partially filled binding is ever returned. The root view
 * doubles as rootContainer, so it must be a RelativeLayout.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

public final class ActivityCanvasSizeBinding implements ViewBinding {
  /**
   * Returned by getRoot and always the same instance as rootContainer.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final HorizontalScrollView colorContainer;

  @NonNull
  public final LinearLayout colorLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCanvas;

  @NonNull
  public final ImageView ivModulation;

  @NonNull
  public final ImageView ivOriginalSelect;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final LinearLayout newColorLayout;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final RecyclerView rvGradient;

  @NonNull
  public final RecyclerView rvPattern;

  @NonNull
  public final RecyclerView rvSize;

  @NonNull
  public final RecyclerView rvTheme;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final FrameLayout tabCanvas;

  @NonNull
  public final RelativeLayout tabOriginal;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final TextView tvCanvasSize;

  @NonNull
  public final TextView tvNext;

  /**
   * Private, so instances exist only after bind has found every required view; the fields are
   * final and never change afterwards.
   */
  private ActivityCanvasSizeBinding(@NonNull RelativeLayout root,
      @NonNull HorizontalScrollView colorContainer, @NonNull LinearLayout colorLayout,
      @NonNull ImageView ivBack, @NonNull ImageView ivCanvas, @NonNull ImageView ivModulation,
      @NonNull ImageView ivOriginalSelect, @NonNull LinearLayout mainContainer,
      @NonNull LinearLayout newColorLayout, @NonNull RelativeLayout rootContainer,
      @NonNull RecyclerView rvGradient, @NonNull RecyclerView rvPattern,
      @NonNull RecyclerView rvSize, @NonNull RecyclerView rvTheme, @NonNull ScrollView scrollView,
      @NonNull FrameLayout tabCanvas, @NonNull RelativeLayout tabOriginal,
      @NonNull RelativeLayout topBar, @NonNull TextView tvCanvasSize, @NonNull TextView tvNext) {
    this.root = root;
    this.colorContainer = colorContainer;
    this.colorLayout = colorLayout;
    this.ivBack = ivBack;
    this.ivCanvas = ivCanvas;
    this.ivModulation = ivModulation;
    this.ivOriginalSelect = ivOriginalSelect;
    this.mainContainer = mainContainer;
    this.newColorLayout = newColorLayout;
    this.rootContainer = rootContainer;
    this.rvGradient = rvGradient;
    this.rvPattern = rvPattern;
    this.rvSize = rvSize;
    this.rvTheme = rvTheme;
    this.scrollView = scrollView;
    this.tabCanvas = tabCanvas;
    this.tabOriginal = tabOriginal;
    this.topBar = topBar;
    this.tvCanvasSize = tvCanvasSize;
    this.tvNext = tvNext;
  }

  /**
   * Gives the top of the inflated tree, which the host sets as its content or attaches itself.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Convenience form: no parent, no attaching, so the root's layout params are not derived from
   * any parent.
   */
  @NonNull
  public static ActivityCanvasSizeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is always inflated with attach false and added by hand only when attachToParent is
   * true. In that case parent must not be null, or addView fails.
   */
  @NonNull
  public static ActivityCanvasSizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_canvas_size, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated tree whose ids match this layout, not only on views made by
   * inflate.
   */
  @NonNull
  public static ActivityCanvasSizeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error thrown below.
    int id;
    // Each lookup first stores its id, so a break leaves the failing id in id for the error below;
    // lookups after the first missing one are never made.
    missingId: {
      id = R.id.colorContainer;
      HorizontalScrollView colorContainer = rootView.findViewById(id);
      if (colorContainer == null) {
        break missingId;
      }

      id = R.id.colorLayout;
      LinearLayout colorLayout = rootView.findViewById(id);
      if (colorLayout == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCanvas;
      ImageView ivCanvas = rootView.findViewById(id);
      if (ivCanvas == null) {
        break missingId;
      }

      id = R.id.ivModulation;
      ImageView ivModulation = rootView.findViewById(id);
      if (ivModulation == null) {
        break missingId;
      }

      id = R.id.ivOriginalSelect;
      ImageView ivOriginalSelect = rootView.findViewById(id);
      if (ivOriginalSelect == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      LinearLayout mainContainer = rootView.findViewById(id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.newColorLayout;
      LinearLayout newColorLayout = rootView.findViewById(id);
      if (newColorLayout == null) {
        break missingId;
      }

      // Taken straight from rootView instead of by id; if the root is another type, this cast
      // throws before any later lookup.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.rvGradient;
      RecyclerView rvGradient = rootView.findViewById(id);
      if (rvGradient == null) {
        break missingId;
      }

      id = R.id.rvPattern;
      RecyclerView rvPattern = rootView.findViewById(id);
      if (rvPattern == null) {
        break missingId;
      }

      id = R.id.rvSize;
      RecyclerView rvSize = rootView.findViewById(id);
      if (rvSize == null) {
        break missingId;
      }

      id = R.id.rvTheme;
      RecyclerView rvTheme = rootView.findViewById(id);
      if (rvTheme == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tabCanvas;
      FrameLayout tabCanvas = rootView.findViewById(id);
      if (tabCanvas == null) {
        break missingId;
      }

      id = R.id.tabOriginal;
      RelativeLayout tabOriginal = rootView.findViewById(id);
      if (tabOriginal == null) {
        break missingId;
      }

      id = R.id.topBar;
      RelativeLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvCanvasSize;
      TextView tvCanvasSize = rootView.findViewById(id);
      if (tvCanvasSize == null) {
        break missingId;
      }

      id = R.id.tvNext;
      TextView tvNext = rootView.findViewById(id);
      if (tvNext == null) {
        break missingId;
      }

      // Only reachable when every lookup found its view; the first argument and rootContainer are
      // the same view.
      return new ActivityCanvasSizeBinding((RelativeLayout) rootView, colorContainer, colorLayout,
          ivBack, ivCanvas, ivModulation, ivOriginalSelect, mainContainer, newColorLayout,
          rootContainer, rvGradient, rvPattern, rvSize, rvTheme, scrollView, tabCanvas,
          tabOriginal, topBar, tvCanvasSize, tvNext);
    }
    // Uses the resources of the root view to turn the failing numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown whenever any required view is absent, so a layout edit that removes or renames an id
    // fails here at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
