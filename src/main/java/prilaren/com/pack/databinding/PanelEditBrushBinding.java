/*
 * Binds the panel_edit_brush view tree to nine typed final fields: one LinearLayout, four
 * TextViews, two RecyclerViews and two SeekBars. Both inflate overloads end in bind, which looks
 * up each id under the root. It calls the private constructor only once every lookup has found a
 * view. Nothing is stored beyond these references.
 */
package prilaren.com.pack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

/**
 * Holds the views of the panel_edit_brush layout. Every field is non-null, because bind() throws
 * before constructing if any view is absent.
 */
public final class PanelEditBrushBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout brushOptions;

  /**
   * ivClose, ivDone and ivEraser are declared as TextView, so the views under those ids must be
   * TextViews or subclasses for bind to succeed.
   */
  @NonNull
  public final TextView ivClose;

  @NonNull
  public final TextView ivDone;

  @NonNull
  public final TextView ivEraser;

  @NonNull
  public final RecyclerView rvBrushes;

  @NonNull
  public final RecyclerView rvGroups;

  @NonNull
  public final SeekBar sbOpacity;

  @NonNull
  public final SeekBar sbSize;

  @NonNull
  public final TextView tvTitle;

  private PanelEditBrushBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout brushOptions,
      @NonNull TextView ivClose, @NonNull TextView ivDone, @NonNull TextView ivEraser,
      @NonNull RecyclerView rvBrushes, @NonNull RecyclerView rvGroups, @NonNull SeekBar sbOpacity,
      @NonNull SeekBar sbSize, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.brushOptions = brushOptions;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.ivEraser = ivEraser;
    this.rvBrushes = rvBrushes;
    this.rvGroups = rvGroups;
    this.sbOpacity = sbOpacity;
    this.sbSize = sbSize;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root passed to bind after its cast to LinearLayout, so a layout whose root
    // changes type breaks bind, not this getter.
    return rootView;
  }

  @NonNull
  public static PanelEditBrushBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent without attaching, so layout params on the XML root are dropped;
    // callers that need them should pass the parent through the three-argument overload.
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated unattached so bind runs on the layout root, and parent only supplies
   * layout params. parent must be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PanelEditBrushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.panel_edit_brush, parent, false);
    if (attachToParent) {
      // parent is dereferenced only here, so a null parent is accepted when attachToParent is
      // false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelEditBrushBinding bind(@NonNull View rootView) {
    // On the first missing view, jumps out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in field order, and each found reference stays local until every check passes,
      // so a failure partway leaves no binding behind.
      id = R.id.brushOptions;
      LinearLayout brushOptions = rootView.findViewById(id);
      if (brushOptions == null) {
        break missingId;
      }

      id = R.id.ivClose;
      TextView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDone;
      TextView ivDone = rootView.findViewById(id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.ivEraser;
      TextView ivEraser = rootView.findViewById(id);
      if (ivEraser == null) {
        break missingId;
      }

      id = R.id.rvBrushes;
      // findViewById returns the first match in a depth-first walk of the tree, so if two
      // descendants share this id, the one reached first is bound.
      RecyclerView rvBrushes = rootView.findViewById(id);
      if (rvBrushes == null) {
        break missingId;
      }

      id = R.id.rvGroups;
      RecyclerView rvGroups = rootView.findViewById(id);
      if (rvGroups == null) {
        break missingId;
      }

      id = R.id.sbOpacity;
      SeekBar sbOpacity = rootView.findViewById(id);
      if (sbOpacity == null) {
        break missingId;
      }

      id = R.id.sbSize;
      SeekBar sbSize = rootView.findViewById(id);
      if (sbSize == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout. Another root type throws a ClassCastException here.
      return new PanelEditBrushBinding((LinearLayout) rootView, brushOptions, ivClose, ivDone,
          ivEraser, rvBrushes, rvGroups, sbOpacity, sbSize, tvTitle);
    }
    // id holds the value assigned just before the break, which is the first absent view; if only
    // sbSize is missing, every earlier check passed and the message names sbSize.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
