/*
 * Binds the 15 child views of the activity_retouch layout, among them two SeekBars, an ImageView
 * and several TextViews, plus its LinearLayout root, into one object of final typed fields.
 * inflate creates the layout and hands the new root to bind, and bind can also be called on a view
 * inflated elsewhere. bind checks each id under the root in a fixed order and constructs the
 * object only when all are found. Otherwise it throws, naming the first absent id.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the activity_retouch layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class ActivityRetouchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout controlPanel;

  /**
   * Typed as plain View, so any view class with the imageBackground id passes, while every other
   * field needs its exact class or a subclass.
   */
  @NonNull
  public final View imageBackground;

  @NonNull
  public final FrameLayout imageContainer;

  @NonNull
  public final TextView ivCancel;

  @NonNull
  public final TextView ivCompare;

  @NonNull
  public final TextView ivDone;

  @NonNull
  public final ImageView ivLoupe;

  @NonNull
  public final TextView ivRedo;

  @NonNull
  public final TextView ivUndo;

  @NonNull
  public final RelativeLayout previewArea;

  @NonNull
  public final RelativeLayout rlLoupe;

  @NonNull
  public final SeekBar sbBrushSize;

  @NonNull
  public final SeekBar sbStrength;

  @NonNull
  public final TextView tabRestore;

  @NonNull
  public final TextView tabRetouch;

  /**
   * Called only from bind once every view is non-null. Seven parameters are TextViews, two are
   * RelativeLayouts and two are SeekBars, so swapping two arguments of one type still compiles but
   * binds the wrong views.
   */
  private ActivityRetouchBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout controlPanel,
      @NonNull View imageBackground, @NonNull FrameLayout imageContainer,
      @NonNull TextView ivCancel, @NonNull TextView ivCompare, @NonNull TextView ivDone,
      @NonNull ImageView ivLoupe, @NonNull TextView ivRedo, @NonNull TextView ivUndo,
      @NonNull RelativeLayout previewArea, @NonNull RelativeLayout rlLoupe,
      @NonNull SeekBar sbBrushSize, @NonNull SeekBar sbStrength, @NonNull TextView tabRestore,
      @NonNull TextView tabRetouch) {
    this.rootView = rootView;
    this.controlPanel = controlPanel;
    this.imageBackground = imageBackground;
    this.imageContainer = imageContainer;
    this.ivCancel = ivCancel;
    this.ivCompare = ivCompare;
    this.ivDone = ivDone;
    this.ivLoupe = ivLoupe;
    this.ivRedo = ivRedo;
    this.ivUndo = ivUndo;
    this.previewArea = previewArea;
    this.rlLoupe = rlLoupe;
    this.sbBrushSize = sbBrushSize;
    this.sbStrength = sbStrength;
    this.tabRestore = tabRestore;
    this.tabRetouch = tabRetouch;
  }

  /**
   * Returns the LinearLayout that bind cast from its argument, and the override narrows
   * ViewBinding's View type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRetouchBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static ActivityRetouchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_retouch, parent, false);
    if (attachToParent) {
      // Attached before bind runs, so a missing view throws only after root is already a child of
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRetouchBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    // id is set before each lookup, so a break leaves it naming the view not found. Example: if
    // sbStrength is absent, the twelve lookups before it succeed, id equals R.id.sbStrength at the
    // break, and tabRestore and tabRetouch are never looked up.
    missingId: {
      id = R.id.controlPanel;
      LinearLayout controlPanel = rootView.findViewById(id);
      if (controlPanel == null) {
        break missingId;
      }

      id = R.id.imageBackground;
      View imageBackground = rootView.findViewById(id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      FrameLayout imageContainer = rootView.findViewById(id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      TextView ivCancel = rootView.findViewById(id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivCompare;
      TextView ivCompare = rootView.findViewById(id);
      if (ivCompare == null) {
        break missingId;
      }

      id = R.id.ivDone;
      TextView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivLoupe;
      // The generic findViewById result is cast at this assignment, so a view with the ivLoupe id
      // that is not an ImageView throws ClassCastException rather than reaching the break.
      ImageView ivLoupe = rootView.findViewById(id);
      if (ivLoupe == null) {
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

      id = R.id.previewArea;
      RelativeLayout previewArea = rootView.findViewById(id);
      if (previewArea == null) {
        break missingId;
      }

      id = R.id.rlLoupe;
      RelativeLayout rlLoupe = rootView.findViewById(id);
      if (rlLoupe == null) {
        break missingId;
      }

      id = R.id.sbBrushSize;
      SeekBar sbBrushSize = rootView.findViewById(id);
      if (sbBrushSize == null) {
        break missingId;
      }

      id = R.id.sbStrength;
      SeekBar sbStrength = rootView.findViewById(id);
      if (sbStrength == null) {
        break missingId;
      }

      id = R.id.tabRestore;
      TextView tabRestore = rootView.findViewById(id);
      if (tabRestore == null) {
        break missingId;
      }

      id = R.id.tabRetouch;
      TextView tabRetouch = rootView.findViewById(id);
      if (tabRetouch == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new ActivityRetouchBinding((LinearLayout) rootView, controlPanel, imageBackground,
          imageContainer, ivCancel, ivCompare, ivDone, ivLoupe, ivRedo, ivUndo, previewArea,
          rlLoupe, sbBrushSize, sbStrength, tabRestore, tabRetouch);
    }
    // Resolves the stored id to its full name in package:type/entry form, so the message shows
    // which layout id is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
