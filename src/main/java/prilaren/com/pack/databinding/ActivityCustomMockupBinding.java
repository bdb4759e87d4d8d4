/*
 * Binds the 23 child views of the activity_custom_mockup layout, plus its LinearLayout root, into
 * one object of final typed fields. Callers get an instance in one of two ways: inflate creates
 * the layout and hands the new root to bind, or bind is called on a view that is already inflated.
 * bind looks up each id under the root in a fixed order and builds the object only when every
 * lookup succeeds. At the first absent id it stops and throws, naming that id. Instances hold only
 * references to the views, and getRoot returns the same root that bind received.
 */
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

import prilaren.com.pack.view.DrawView;
import prilaren.com.pack.view.MagnifyView;
import prilaren.com.pack.view.MockupCustomTipsView;
import prilaren.com.pack.view.TouchPointView;

/**
 * Holds the views of the activity_custom_mockup layout. Every field is non-null, because bind()
 * throws before constructing if any view is absent.
 */
public final class ActivityCustomMockupBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers see it typed as LinearLayout rather
   * than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final TextView btnNext;

  @NonNull
  public final LinearLayout btnRedo;

  @NonNull
  public final LinearLayout btnUndo;

  @NonNull
  public final FrameLayout canvasContainer;

  @NonNull
  public final DrawView drawView;

  @NonNull
  public final RelativeLayout editContainer;

  @NonNull
  public final TextView ivRedo;

  @NonNull
  public final TextView ivUndo;

  @NonNull
  public final MagnifyView magnifyView;

  @NonNull
  public final LinearLayout menuBar;

  /**
   * Typed as plain View, so bind accepts any view class carrying the overlayView id, while the
   * other fields require a matching class.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final FrameLayout panelContainer;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final TextView tab3d;

  @NonNull
  public final TextView tabBlend;

  @NonNull
  public final TextView tabErase;

  @NonNull
  public final TextView tabMesh;

  @NonNull
  public final FrameLayout textureContainer;

  @NonNull
  public final MockupCustomTipsView tipsView;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final FrameLayout touchContainer;

  @NonNull
  public final TouchPointView touchPointView;

  /**
   * Only bind calls this, after every lookup has returned non-null. Arguments are positional and
   * many share a type (seven TextViews and five FrameLayouts), so reordering them here or in
   * bind's call still compiles but puts views in the wrong fields.
   */
  private ActivityCustomMockupBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull TextView btnNext, @NonNull LinearLayout btnRedo,
      @NonNull LinearLayout btnUndo, @NonNull FrameLayout canvasContainer, @NonNull DrawView drawView,
      @NonNull RelativeLayout editContainer, @NonNull TextView ivRedo, @NonNull TextView ivUndo,
      @NonNull MagnifyView magnifyView, @NonNull LinearLayout menuBar, @NonNull View overlayView,
      @NonNull FrameLayout panelContainer, @NonNull FrameLayout previewContainer,
      @NonNull TextView tab3d, @NonNull TextView tabBlend, @NonNull TextView tabErase,
      @NonNull TextView tabMesh, @NonNull FrameLayout textureContainer,
      @NonNull MockupCustomTipsView tipsView, @NonNull LinearLayout topBar,
      @NonNull FrameLayout touchContainer, @NonNull TouchPointView touchPointView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnNext = btnNext;
    this.btnRedo = btnRedo;
    this.btnUndo = btnUndo;
    this.canvasContainer = canvasContainer;
    this.drawView = drawView;
    this.editContainer = editContainer;
    this.ivRedo = ivRedo;
    this.ivUndo = ivUndo;
    this.magnifyView = magnifyView;
    this.menuBar = menuBar;
    this.overlayView = overlayView;
    this.panelContainer = panelContainer;
    this.previewContainer = previewContainer;
    this.tab3d = tab3d;
    this.tabBlend = tabBlend;
    this.tabErase = tabErase;
    this.tabMesh = tabMesh;
    this.textureContainer = textureContainer;
    this.tipsView = tipsView;
    this.topBar = topBar;
    this.touchContainer = touchContainer;
    this.touchPointView = touchPointView;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, matching the cast done in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the layout root gets no layout params from a container and nothing is
   * attached.
   */
  @NonNull
  public static ActivityCustomMockupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityCustomMockupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_custom_mockup, parent, false);
    if (attachToParent) {
      // Runs before bind, so if a view is missing the exception comes after root has already been
      // added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomMockupBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    // Each step first stores the id it is about to look up, so after a break id still names the
    // failed lookup. Example: with tabBlend absent, the fifteen lookups before it succeed, id
    // equals R.id.tabBlend at the break, and the last seven are never tried. The return at the end
    // of the block is reached only when all 23 are found.
    missingId: {
      id = R.id.bottomBar;
      // findViewById searches rootView and its descendants, and its generic result is cast at this
      // assignment, so a view with this id but another class throws ClassCastException instead of
      // breaking out.
      LinearLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnNext;
      TextView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnRedo;
      LinearLayout btnRedo = rootView.findViewById(id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      LinearLayout btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.canvasContainer;
      FrameLayout canvasContainer = rootView.findViewById(id);
      if (canvasContainer == null) {
        break missingId;
      }

      id = R.id.drawView;
      // The same cast applies to the app's own view types: a view carrying the drawView id that is
      // not a DrawView fails here.
      DrawView drawView = rootView.findViewById(id);
      if (drawView == null) {
        break missingId;
      }

      id = R.id.editContainer;
      RelativeLayout editContainer = rootView.findViewById(id);
      if (editContainer == null) {
        break missingId;
      }

      id = R.id.ivRedo;
      TextView ivRedo = rootView.findViewById(id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.ivUndo;
      TextView ivUndo = rootView.findViewById(id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.magnifyView;
      MagnifyView magnifyView = rootView.findViewById(id);
      if (magnifyView == null) {
        break missingId;
      }

      id = R.id.menuBar;
      LinearLayout menuBar = rootView.findViewById(id);
      if (menuBar == null) {
        break missingId;
      }

      id = R.id.overlayView;
      View overlayView = rootView.findViewById(id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.panelContainer;
      FrameLayout panelContainer = rootView.findViewById(id);
      if (panelContainer == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      FrameLayout previewContainer = rootView.findViewById(id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.tab3d;
      TextView tab3d = rootView.findViewById(id);
      if (tab3d == null) {
        break missingId;
      }

      id = R.id.tabBlend;
      TextView tabBlend = rootView.findViewById(id);
      if (tabBlend == null) {
        break missingId;
      }

      id = R.id.tabErase;
      TextView tabErase = rootView.findViewById(id);
      if (tabErase == null) {
        break missingId;
      }

      id = R.id.tabMesh;
      TextView tabMesh = rootView.findViewById(id);
      if (tabMesh == null) {
        break missingId;
      }

      id = R.id.textureContainer;
      FrameLayout textureContainer = rootView.findViewById(id);
      if (textureContainer == null) {
        break missingId;
      }

      id = R.id.tipsView;
      MockupCustomTipsView tipsView = rootView.findViewById(id);
      if (tipsView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.touchContainer;
      FrameLayout touchContainer = rootView.findViewById(id);
      if (touchContainer == null) {
        break missingId;
      }

      id = R.id.touchPointView;
      TouchPointView touchPointView = rootView.findViewById(id);
      if (touchPointView == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivityCustomMockupBinding((LinearLayout) rootView, bottomBar, btnNext, btnRedo,
          btnUndo, canvasContainer, drawView, editContainer, ivRedo, ivUndo, magnifyView, menuBar,
          overlayView, panelContainer, previewContainer, tab3d, tabBlend, tabErase, tabMesh,
          textureContainer, tipsView, topBar, touchContainer, touchPointView);
    }
    // getResourceName gives the full name in package:type/entry form, so the message shows the
    // missing id, such as one ending in id/tabBlend.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException carrying that name, so bind never returns a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
