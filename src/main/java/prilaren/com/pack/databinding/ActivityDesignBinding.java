/*
 * Gives typed access to the views of the activity_design layout, so callers never look up ids
 * themselves. The two inflate overloads inflate that layout and hand the root to bind. bind finds
 * each required view under the root in a fixed order and stops at the first id that has no view,
 * then throws with that id's resource name. When every lookup succeeds, bind passes all references
 * to the private constructor, which stores them in final fields. They stay fixed for the life of
 * the binding, and getRoot returns the layout root.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.mockupfor.everything.R;

import prilaren.com.pack.view.FontTextView;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.PreviewDesignButton;
import prilaren.com.pack.view.TextColorPickerView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.OkStickersRelativeLayoutGrand;

/**
 * Holds one inflated instance of the layout. It can only be obtained through bind or inflate,
 * because the constructor is private, so every field is set from a successful lookup.
 */
public final class ActivityDesignBinding implements ViewBinding {
  /**
   * This is the same object as rootContainer, because bind passes the cast root for both
   * arguments.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as plain View, so the layout may declare any view class under this id without breaking
   * the binding. The capitalised name follows the id as written.
   */
  @NonNull
  public final View SpareLayout;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final RelativeLayout bottomMenu;

  @NonNull
  public final ImageView btnBack;

  /**
   * A TextView rather than an ImageView like the other top buttons, so callers can set text on it.
   */
  @NonNull
  public final TextView btnCanvasSize;

  @NonNull
  public final ImageView btnContrast;

  @NonNull
  public final ImageView btnCopy;

  @NonNull
  public final LinearLayout btnEditAdjust;

  @NonNull
  public final LinearLayout btnEditAdjustSymbol;

  @NonNull
  public final LinearLayout btnEditBg;

  /**
   * A RelativeLayout, unlike the other btnEdit fields, which are LinearLayouts. Code that casts or
   * replaces it must use this type.
   */
  @NonNull
  public final RelativeLayout btnEditBrush;

  @NonNull
  public final LinearLayout btnEditColor;

  @NonNull
  public final LinearLayout btnEditColorGraphics;

  @NonNull
  public final LinearLayout btnEditCrop;

  @NonNull
  public final LinearLayout btnEditCropSymbol;

  @NonNull
  public final LinearLayout btnEditDoodle;

  @NonNull
  public final LinearLayout btnEditEraser;

  @NonNull
  public final LinearLayout btnEditEraserSymbol;

  @NonNull
  public final LinearLayout btnEditFeatherGraphics;

  @NonNull
  public final LinearLayout btnEditFeatherSymbol;

  @NonNull
  public final LinearLayout btnEditFilters;

  @NonNull
  public final LinearLayout btnEditFiltersSymbol;

  @NonNull
  public final LinearLayout btnEditGraphic;

  @NonNull
  public final LinearLayout btnEditOpacity;

  @NonNull
  public final LinearLayout btnEditOpacityGraphics;

  @NonNull
  public final LinearLayout btnEditOutlineGraphics;

  @NonNull
  public final LinearLayout btnEditOutlineSymbol;

  @NonNull
  public final LinearLayout btnEditReplace;

  @NonNull
  public final LinearLayout btnEditReplaceGraphics;

  @NonNull
  public final LinearLayout btnEditShadowGraphics;

  @NonNull
  public final LinearLayout btnEditShadowSymbol;

  @NonNull
  public final LinearLayout btnEditText;

  @NonNull
  public final ImageView btnHFlip;

  @NonNull
  public final ImageView btnLayer;

  @NonNull
  public final ImageView btnRedo;

  @NonNull
  public final ImageView btnSave;

  @NonNull
  public final LinearLayout btnSaveVip;

  @NonNull
  public final ImageView btnUndo;

  /**
   * A custom view type. If the layout declared a different class for this id, bind would fail with
   * a ClassCastException rather than the missing-view message.
   */
  @NonNull
  public final TextColorPickerView colorPickerView;

  /**
   * The layout's sticker container, typed as the project's own RelativeLayout subclass. The same
   * cast rule as colorPickerView applies.
   */
  @NonNull
  public final OkStickersRelativeLayoutGrand container;

  @NonNull
  public final RelativeLayout containerUndo;

  @NonNull
  public final LinearLayout graphicsMenu;

  @NonNull
  public final LinearLayout graphicsMenuBack;

  @NonNull
  public final ImageView ivBrushNew;

  @NonNull
  public final ImageView ivSaveVip;

  /**
   * Also a project view type, checked by the same implicit cast in bind.
   */
  @NonNull
  public final OkStickersLayout layerStickers;

  @NonNull
  public final LineAssistView lineAssistView;

  @NonNull
  public final LinearLayout llEditBrush;

  @NonNull
  public final LinearLayout llGraphicsEdit;

  @NonNull
  public final LinearLayout llSymbolEdit;

  @NonNull
  public final LinearLayout mainMenu;

  /**
   * Found under the id preview_design_button, which is written in snake case, not under a
   * camel-case id matching the field name.
   */
  @NonNull
  public final PreviewDesignButton previewDesignButton;

  /**
   * Not looked up by id. bind casts the root view itself, so this and getRoot return the same
   * object.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  /**
   * The RecyclerView has no adapter or layout manager set here; callers must attach both before it
   * shows anything.
   */
  @NonNull
  public final RecyclerView rvListLayers;

  /**
   * The binding sets no range, progress or listener on this SeekBar; whatever the layout declares
   * is what callers receive.
   */
  @NonNull
  public final SeekBar sbFunction;

  @NonNull
  public final LinearLayout symbolMenu;

  @NonNull
  public final LinearLayout symbolMenuBack;

  @NonNull
  public final RelativeLayout tabContent;

  @NonNull
  public final RelativeLayout tabEditContent;

  @NonNull
  public final RelativeLayout tabShowLayer;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final FontTextView tvSaveVip;

  /**
   * Typed as plain View, like SpareLayout, so only View methods are available without a cast.
   */
  @NonNull
  public final View vEditBg;

  /**
   * Only bind calls this. The arguments are positional, and many neighbouring ones share the type
   * LinearLayout, so swapping two in either list still compiles while wiring the wrong view to a
   * field. Keep this parameter order and the call in bind in step.
   */
  private ActivityDesignBinding(@NonNull RelativeLayout rootView, @NonNull View SpareLayout,
      @NonNull FrameLayout bottomBar, @NonNull RelativeLayout bottomMenu,
      @NonNull ImageView btnBack, @NonNull TextView btnCanvasSize, @NonNull ImageView btnContrast,
      @NonNull ImageView btnCopy, @NonNull LinearLayout btnEditAdjust,
      @NonNull LinearLayout btnEditAdjustSymbol, @NonNull LinearLayout btnEditBg,
      @NonNull RelativeLayout btnEditBrush, @NonNull LinearLayout btnEditColor,
      @NonNull LinearLayout btnEditColorGraphics, @NonNull LinearLayout btnEditCrop,
      @NonNull LinearLayout btnEditCropSymbol, @NonNull LinearLayout btnEditDoodle,
      @NonNull LinearLayout btnEditEraser, @NonNull LinearLayout btnEditEraserSymbol,
      @NonNull LinearLayout btnEditFeatherGraphics, @NonNull LinearLayout btnEditFeatherSymbol,
      @NonNull LinearLayout btnEditFilters, @NonNull LinearLayout btnEditFiltersSymbol,
      @NonNull LinearLayout btnEditGraphic, @NonNull LinearLayout btnEditOpacity,
      @NonNull LinearLayout btnEditOpacityGraphics, @NonNull LinearLayout btnEditOutlineGraphics,
      @NonNull LinearLayout btnEditOutlineSymbol, @NonNull LinearLayout btnEditReplace,
      @NonNull LinearLayout btnEditReplaceGraphics, @NonNull LinearLayout btnEditShadowGraphics,
      @NonNull LinearLayout btnEditShadowSymbol, @NonNull LinearLayout btnEditText,
      @NonNull ImageView btnHFlip, @NonNull ImageView btnLayer, @NonNull ImageView btnRedo,
      @NonNull ImageView btnSave, @NonNull LinearLayout btnSaveVip, @NonNull ImageView btnUndo,
      @NonNull TextColorPickerView colorPickerView,
      @NonNull OkStickersRelativeLayoutGrand container, @NonNull RelativeLayout containerUndo,
      @NonNull LinearLayout graphicsMenu, @NonNull LinearLayout graphicsMenuBack,
      @NonNull ImageView ivBrushNew, @NonNull ImageView ivSaveVip,
      @NonNull OkStickersLayout layerStickers, @NonNull LineAssistView lineAssistView,
      @NonNull LinearLayout llEditBrush, @NonNull LinearLayout llGraphicsEdit,
      @NonNull LinearLayout llSymbolEdit, @NonNull LinearLayout mainMenu,
      @NonNull PreviewDesignButton previewDesignButton, @NonNull RelativeLayout rootContainer,
      @NonNull RecyclerView rvListLayers, @NonNull SeekBar sbFunction,
      @NonNull LinearLayout symbolMenu, @NonNull LinearLayout symbolMenuBack,
      @NonNull RelativeLayout tabContent, @NonNull RelativeLayout tabEditContent,
      @NonNull RelativeLayout tabShowLayer, @NonNull LinearLayout topBar,
      @NonNull FontTextView tvSaveVip, @NonNull View vEditBg) {
    // No null checks happen here. The @NonNull promises rest on bind having rejected every missing
    // view before construction.
    this.rootView = rootView;
    this.SpareLayout = SpareLayout;
    this.bottomBar = bottomBar;
    this.bottomMenu = bottomMenu;
    this.btnBack = btnBack;
    this.btnCanvasSize = btnCanvasSize;
    this.btnContrast = btnContrast;
    this.btnCopy = btnCopy;
    this.btnEditAdjust = btnEditAdjust;
    this.btnEditAdjustSymbol = btnEditAdjustSymbol;
    this.btnEditBg = btnEditBg;
    this.btnEditBrush = btnEditBrush;
    this.btnEditColor = btnEditColor;
    this.btnEditColorGraphics = btnEditColorGraphics;
    this.btnEditCrop = btnEditCrop;
    this.btnEditCropSymbol = btnEditCropSymbol;
    this.btnEditDoodle = btnEditDoodle;
    this.btnEditEraser = btnEditEraser;
    this.btnEditEraserSymbol = btnEditEraserSymbol;
    this.btnEditFeatherGraphics = btnEditFeatherGraphics;
    this.btnEditFeatherSymbol = btnEditFeatherSymbol;
    this.btnEditFilters = btnEditFilters;
    this.btnEditFiltersSymbol = btnEditFiltersSymbol;
    this.btnEditGraphic = btnEditGraphic;
    this.btnEditOpacity = btnEditOpacity;
    this.btnEditOpacityGraphics = btnEditOpacityGraphics;
    this.btnEditOutlineGraphics = btnEditOutlineGraphics;
    this.btnEditOutlineSymbol = btnEditOutlineSymbol;
    this.btnEditReplace = btnEditReplace;
    this.btnEditReplaceGraphics = btnEditReplaceGraphics;
    this.btnEditShadowGraphics = btnEditShadowGraphics;
    this.btnEditShadowSymbol = btnEditShadowSymbol;
    this.btnEditText = btnEditText;
    this.btnHFlip = btnHFlip;
    this.btnLayer = btnLayer;
    this.btnRedo = btnRedo;
    this.btnSave = btnSave;
    this.btnSaveVip = btnSaveVip;
    this.btnUndo = btnUndo;
    this.colorPickerView = colorPickerView;
    this.container = container;
    this.containerUndo = containerUndo;
    this.graphicsMenu = graphicsMenu;
    this.graphicsMenuBack = graphicsMenuBack;
    this.ivBrushNew = ivBrushNew;
    this.ivSaveVip = ivSaveVip;
    this.layerStickers = layerStickers;
    this.lineAssistView = lineAssistView;
    this.llEditBrush = llEditBrush;
    this.llGraphicsEdit = llGraphicsEdit;
    this.llSymbolEdit = llSymbolEdit;
    this.mainMenu = mainMenu;
    this.previewDesignButton = previewDesignButton;
    this.rootContainer = rootContainer;
    this.rvListLayers = rvListLayers;
    this.sbFunction = sbFunction;
    this.symbolMenu = symbolMenu;
    this.symbolMenuBack = symbolMenuBack;
    this.tabContent = tabContent;
    this.tabEditContent = tabEditContent;
    this.tabShowLayer = tabShowLayer;
    this.topBar = topBar;
    this.tvSaveVip = tvSaveVip;
    this.vEditBg = vEditBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the inflated layout root, never the parent passed to inflate, because the inflater
    // is always told not to attach.
    return rootView;
  }

  @NonNull
  public static ActivityDesignBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent. With a null parent, LayoutInflater has nothing to build layout params
    // from, so the root's layout_ attributes are not turned into params until someone adds the
    // view to a parent.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityDesignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. The false flag
    // keeps the returned view as the layout root, which bind needs, instead of the parent that an
    // attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_design, parent, false);
    if (attachToParent) {
      // Attaching happens here, after inflation, so the root is added to the parent exactly once.
      parent.addView(root);
    }
    // bind runs after any attach. Its lookups search only the root's subtree, so the parent's
    // other children never match.
    return bind(root);
  }

  /**
   * Works on any view tree that holds these ids, not only one made by inflate. The root itself
   * must be a RelativeLayout, or the cast for rootContainer throws ClassCastException.
   */
  @NonNull
  public static ActivityDesignBinding bind(@NonNull View rootView) {
    // Every required view must be found; the first missing id is reported below.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the constructor call and
    // landing on the throw below. Because id is updated before every lookup, it still holds the id
    // that failed. For example, if SpareLayout, bottomBar and bottomMenu are found but btnBack is
    // not, id is R.id.btnBack when the break runs, and the exception names btnBack.
    missingId: {
      id = R.id.SpareLayout;
      // findViewById searches the root and its descendants and returns null when nothing under the
      // root carries the id. That null is the only case the break handles.
      View SpareLayout = rootView.findViewById(id);
      if (SpareLayout == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      // The generic findViewById casts to the declared local type on assignment. A view with this
      // id but another class throws ClassCastException here instead of taking the missing-id path.
      FrameLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottomMenu;
      RelativeLayout bottomMenu = rootView.findViewById(id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCanvasSize;
      TextView btnCanvasSize = rootView.findViewById(id);
      if (btnCanvasSize == null) {
        break missingId;
      }

      id = R.id.btnContrast;
      ImageView btnContrast = rootView.findViewById(id);
      if (btnContrast == null) {
        break missingId;
      }

      id = R.id.btnCopy;
      ImageView btnCopy = rootView.findViewById(id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.btnEditAdjust;
      LinearLayout btnEditAdjust = rootView.findViewById(id);
      if (btnEditAdjust == null) {
        break missingId;
      }

      id = R.id.btnEditAdjustSymbol;
      LinearLayout btnEditAdjustSymbol = rootView.findViewById(id);
      if (btnEditAdjustSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditBg;
      LinearLayout btnEditBg = rootView.findViewById(id);
      if (btnEditBg == null) {
        break missingId;
      }

      // Looked up as RelativeLayout to match the field. Changing the layout's class for this id
      // means changing both the field and this local.
      id = R.id.btnEditBrush;
      RelativeLayout btnEditBrush = rootView.findViewById(id);
      if (btnEditBrush == null) {
        break missingId;
      }

      id = R.id.btnEditColor;
      LinearLayout btnEditColor = rootView.findViewById(id);
      if (btnEditColor == null) {
        break missingId;
      }

      id = R.id.btnEditColorGraphics;
      LinearLayout btnEditColorGraphics = rootView.findViewById(id);
      if (btnEditColorGraphics == null) {
        break missingId;
      }

      id = R.id.btnEditCrop;
      LinearLayout btnEditCrop = rootView.findViewById(id);
      if (btnEditCrop == null) {
        break missingId;
      }

      id = R.id.btnEditCropSymbol;
      LinearLayout btnEditCropSymbol = rootView.findViewById(id);
      if (btnEditCropSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditDoodle;
      LinearLayout btnEditDoodle = rootView.findViewById(id);
      if (btnEditDoodle == null) {
        break missingId;
      }

      id = R.id.btnEditEraser;
      LinearLayout btnEditEraser = rootView.findViewById(id);
      if (btnEditEraser == null) {
        break missingId;
      }

      id = R.id.btnEditEraserSymbol;
      LinearLayout btnEditEraserSymbol = rootView.findViewById(id);
      if (btnEditEraserSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditFeatherGraphics;
      LinearLayout btnEditFeatherGraphics = rootView.findViewById(id);
      if (btnEditFeatherGraphics == null) {
        break missingId;
      }

      id = R.id.btnEditFeatherSymbol;
      LinearLayout btnEditFeatherSymbol = rootView.findViewById(id);
      if (btnEditFeatherSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditFilters;
      LinearLayout btnEditFilters = rootView.findViewById(id);
      if (btnEditFilters == null) {
        break missingId;
      }

      id = R.id.btnEditFiltersSymbol;
      LinearLayout btnEditFiltersSymbol = rootView.findViewById(id);
      if (btnEditFiltersSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditGraphic;
      LinearLayout btnEditGraphic = rootView.findViewById(id);
      if (btnEditGraphic == null) {
        break missingId;
      }

      id = R.id.btnEditOpacity;
      LinearLayout btnEditOpacity = rootView.findViewById(id);
      if (btnEditOpacity == null) {
        break missingId;
      }

      id = R.id.btnEditOpacityGraphics;
      LinearLayout btnEditOpacityGraphics = rootView.findViewById(id);
      if (btnEditOpacityGraphics == null) {
        break missingId;
      }

      id = R.id.btnEditOutlineGraphics;
      LinearLayout btnEditOutlineGraphics = rootView.findViewById(id);
      if (btnEditOutlineGraphics == null) {
        break missingId;
      }

      id = R.id.btnEditOutlineSymbol;
      LinearLayout btnEditOutlineSymbol = rootView.findViewById(id);
      if (btnEditOutlineSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditReplace;
      LinearLayout btnEditReplace = rootView.findViewById(id);
      if (btnEditReplace == null) {
        break missingId;
      }

      id = R.id.btnEditReplaceGraphics;
      LinearLayout btnEditReplaceGraphics = rootView.findViewById(id);
      if (btnEditReplaceGraphics == null) {
        break missingId;
      }

      id = R.id.btnEditShadowGraphics;
      LinearLayout btnEditShadowGraphics = rootView.findViewById(id);
      if (btnEditShadowGraphics == null) {
        break missingId;
      }

      id = R.id.btnEditShadowSymbol;
      LinearLayout btnEditShadowSymbol = rootView.findViewById(id);
      if (btnEditShadowSymbol == null) {
        break missingId;
      }

      id = R.id.btnEditText;
      LinearLayout btnEditText = rootView.findViewById(id);
      if (btnEditText == null) {
        break missingId;
      }

      id = R.id.btnHFlip;
      ImageView btnHFlip = rootView.findViewById(id);
      if (btnHFlip == null) {
        break missingId;
      }

      id = R.id.btnLayer;
      ImageView btnLayer = rootView.findViewById(id);
      if (btnLayer == null) {
        break missingId;
      }

      id = R.id.btnRedo;
      ImageView btnRedo = rootView.findViewById(id);
      if (btnRedo == null) {
        break missingId;
      }

      id = R.id.btnSave;
      ImageView btnSave = rootView.findViewById(id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSaveVip;
      LinearLayout btnSaveVip = rootView.findViewById(id);
      if (btnSaveVip == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      ImageView btnUndo = rootView.findViewById(id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.colorPickerView;
      // Custom view classes are checked by the same implicit cast, so a renamed or moved class in
      // the layout shows up as a ClassCastException.
      TextColorPickerView colorPickerView = rootView.findViewById(id);
      if (colorPickerView == null) {
        break missingId;
      }

      id = R.id.container;
      OkStickersRelativeLayoutGrand container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.containerUndo;
      RelativeLayout containerUndo = rootView.findViewById(id);
      if (containerUndo == null) {
        break missingId;
      }

      id = R.id.graphicsMenu;
      LinearLayout graphicsMenu = rootView.findViewById(id);
      if (graphicsMenu == null) {
        break missingId;
      }

      id = R.id.graphicsMenuBack;
      LinearLayout graphicsMenuBack = rootView.findViewById(id);
      if (graphicsMenuBack == null) {
        break missingId;
      }

      id = R.id.ivBrushNew;
      ImageView ivBrushNew = rootView.findViewById(id);
      if (ivBrushNew == null) {
        break missingId;
      }

      id = R.id.ivSaveVip;
      ImageView ivSaveVip = rootView.findViewById(id);
      if (ivSaveVip == null) {
        break missingId;
      }

      id = R.id.layerStickers;
      OkStickersLayout layerStickers = rootView.findViewById(id);
      if (layerStickers == null) {
        break missingId;
      }

      id = R.id.lineAssistView;
      LineAssistView lineAssistView = rootView.findViewById(id);
      if (lineAssistView == null) {
        break missingId;
      }

      id = R.id.llEditBrush;
      LinearLayout llEditBrush = rootView.findViewById(id);
      if (llEditBrush == null) {
        break missingId;
      }

      id = R.id.llGraphicsEdit;
      LinearLayout llGraphicsEdit = rootView.findViewById(id);
      if (llGraphicsEdit == null) {
        break missingId;
      }

      id = R.id.llSymbolEdit;
      LinearLayout llSymbolEdit = rootView.findViewById(id);
      if (llSymbolEdit == null) {
        break missingId;
      }

      id = R.id.mainMenu;
      LinearLayout mainMenu = rootView.findViewById(id);
      if (mainMenu == null) {
        break missingId;
      }

      // The id constant differs in style from the field name; renaming either one alone will not
      // break the other, but renaming the layout id requires changing this line.
      id = R.id.preview_design_button;
      PreviewDesignButton previewDesignButton = rootView.findViewById(id);
      if (previewDesignButton == null) {
        break missingId;
      }

      // The cast happens between lookups and does not touch id, so a later missing view is still
      // reported under its own name. No null check is needed, because rootView is a non-null
      // argument.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      id = R.id.rvListLayers;
      RecyclerView rvListLayers = rootView.findViewById(id);
      if (rvListLayers == null) {
        break missingId;
      }

      id = R.id.sbFunction;
      SeekBar sbFunction = rootView.findViewById(id);
      if (sbFunction == null) {
        break missingId;
      }

      id = R.id.symbolMenu;
      LinearLayout symbolMenu = rootView.findViewById(id);
      if (symbolMenu == null) {
        break missingId;
      }

      id = R.id.symbolMenuBack;
      LinearLayout symbolMenuBack = rootView.findViewById(id);
      if (symbolMenuBack == null) {
        break missingId;
      }

      id = R.id.tabContent;
      RelativeLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      id = R.id.tabEditContent;
      RelativeLayout tabEditContent = rootView.findViewById(id);
      if (tabEditContent == null) {
        break missingId;
      }

      id = R.id.tabShowLayer;
      RelativeLayout tabShowLayer = rootView.findViewById(id);
      if (tabShowLayer == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvSaveVip;
      FontTextView tvSaveVip = rootView.findViewById(id);
      if (tvSaveVip == null) {
        break missingId;
      }

      // This is the last lookup. Reaching the return below means all 62 id lookups found a view.
      id = R.id.vEditBg;
      View vEditBg = rootView.findViewById(id);
      if (vEditBg == null) {
        break missingId;
      }

      // rootContainer is passed twice, first as the root and later as the rootContainer field,
      // which is why those two fields always refer to the same view.
      return new ActivityDesignBinding(rootContainer, SpareLayout, bottomBar, bottomMenu, btnBack,
          btnCanvasSize, btnContrast, btnCopy, btnEditAdjust, btnEditAdjustSymbol, btnEditBg,
          btnEditBrush, btnEditColor, btnEditColorGraphics, btnEditCrop, btnEditCropSymbol,
          btnEditDoodle, btnEditEraser, btnEditEraserSymbol, btnEditFeatherGraphics,
          btnEditFeatherSymbol, btnEditFilters, btnEditFiltersSymbol, btnEditGraphic,
          btnEditOpacity, btnEditOpacityGraphics, btnEditOutlineGraphics, btnEditOutlineSymbol,
          btnEditReplace, btnEditReplaceGraphics, btnEditShadowGraphics, btnEditShadowSymbol,
          btnEditText, btnHFlip, btnLayer, btnRedo, btnSave, btnSaveVip, btnUndo, colorPickerView,
          container, containerUndo, graphicsMenu, graphicsMenuBack, ivBrushNew, ivSaveVip,
          layerStickers, lineAssistView, llEditBrush, llGraphicsEdit, llSymbolEdit, mainMenu,
          previewDesignButton, rootContainer, rvListLayers, sbFunction, symbolMenu, symbolMenuBack,
          tabContent, tabEditContent, tabShowLayer, topBar, tvSaveVip, vEditBg);
    }
    // Reached only through a break. getResourceName turns the numeric id into the full
    // package:type/entry name, using the resources of the view being bound.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException thrown at bind time, not as a null field
    // found later. Callers that need to tolerate a partial layout must catch it around bind or
    // inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
