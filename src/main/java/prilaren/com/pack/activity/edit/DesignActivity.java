/*
 * Runs the layered design editor. loadDesignData reads the design off the main thread, and
 * setupDesign then builds a TextureView renderer (DesignPresenter) and the sticker layer. Clicks
 * open effect panels on the selected sticker. Most panel listeners clone the selected clip when
 * the panel opens, then record that clone and a fresh clone as one entry in the shared
 * ClipOperator history. Its ClipEditListener replays undo and redo by finding live stickers by
 * clip id. Gallery, crop and cutout results arrive through launcher callbacks, or through EventBus
 * events that wait in pending fields until onLayoutChanged. onEdited autosaves on a HandlerThread,
 * and saveDesign exports before overwriting or duplicating.
 */
package prilaren.com.pack.activity.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.render.effect2.SceneNode;
import app.util.AspectUtil;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.mockupfor.everything.R;
import com.prilaren.utils.JsonUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import gl.render.GlBuffer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import render.ignorable.IgnorableRenderer;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.CropActivity;
import prilaren.com.pack.activity.DesignShareActivity;
import prilaren.com.pack.activity.activitylauncher.ActivityLauncher;
import prilaren.com.pack.activity.gallery.GalleryActivity;
import prilaren.com.pack.activity.gallery.GalleryPhotoActivity;
import prilaren.com.pack.activity.mesh.BezierMeshActivity;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.DesignBackgroundPanel;
import prilaren.com.pack.activity.panel.EditAdjustPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.activity.panel.EditEraserPanel;
import prilaren.com.pack.activity.panel.EditTextPanel;
import prilaren.com.pack.activity.panel.FeatherPanel;
import prilaren.com.pack.activity.panel.FilterPanel;
import prilaren.com.pack.activity.panel.OpacityPanel;
import prilaren.com.pack.activity.panel.OutlinePanel;
import prilaren.com.pack.activity.panel.ShadowEditPanel;
import prilaren.com.pack.activity.vip.CreditsPurchaseActivity;
import prilaren.com.pack.activity.vip.PurchaseCreditsDialog;
import prilaren.com.pack.activity.vip.VipActivity;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.bean.Adjust;
import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.bean.CanvasSize;
import prilaren.com.pack.bean.ClipPos;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.SourcePathManager;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ClipThumbCache;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.cutout.MediaInfo;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.design.TempDesign;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.file.FileItem;
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.billing.BillingManager;
import prilaren.com.pack.callback.Action;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.data.FilterTextureCache;
import prilaren.com.pack.data.StorageDirs;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.dialog.AskCloseDialog;
import prilaren.com.pack.dialog.AskDialog;
import prilaren.com.pack.dialog.DesignPreviewDialog;
import prilaren.com.pack.dialog.EditDialog;
import prilaren.com.pack.dialog.GuideEraserDialog;
import prilaren.com.pack.dialog.LoadingDialog;
import prilaren.com.pack.dialog.ProgressDialog2;
import prilaren.com.pack.dialog.RepeatToastDialog;
import prilaren.com.pack.event.CropDataEvent;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.event.DesignChooseImageDataEvent;
import prilaren.com.pack.event.DesignCutoutDataEvent;
import prilaren.com.pack.event.PurchaseEvent;
import prilaren.com.pack.helper.ActivityTracker;
import prilaren.com.pack.helper.LogoTemplateExporter;
import prilaren.com.pack.helper.StateHolder;
import prilaren.com.pack.helper.StringSetHolder;
import prilaren.com.pack.helper.background.SourceTransformHistory;
import prilaren.com.pack.helper.history.ClipAction;
import prilaren.com.pack.helper.history.ClipEditListener;
import prilaren.com.pack.helper.history.ClipListAction;
import prilaren.com.pack.helper.history.adjust.AdjustUndoManager;
import prilaren.com.pack.helper.history.eraser.EraserUndoManager;
import prilaren.com.pack.helper.history.feather.FeatherHistory;
import prilaren.com.pack.helper.history.filter.FilterHistory;
import prilaren.com.pack.helper.history.floats.FloatHistory;
import prilaren.com.pack.helper.history.image.ImageEditHistory;
import prilaren.com.pack.helper.history.outline.OutlineHistory;
import prilaren.com.pack.helper.history.shadow.ShadowHistory;
import prilaren.com.pack.helper.history.text.TextDocumentHistory;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.preview.FeatherFilter;
import prilaren.com.pack.preview.MaskedEraserFilter;
import prilaren.com.pack.preview.OutlineFilter;
import prilaren.com.pack.preview.ShadowFilter;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.settings.UserManager;
import prilaren.com.pack.utils.AlignmentUtil;
import prilaren.com.pack.utils.AssetPackUtil;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.KeyboardUtils;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ThrottleUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.RoundOutlineProvider;
import prilaren.com.pack.view.TextColorPickerView;
import prilaren.com.pack.view.TextInputLayout;
import prilaren.com.pack.view.sticker.StickerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DesignActivity extends BaseActivity implements
        TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {
    /**
     * Bounds used by zoomCanvasBy. A computed scale of 0.05 is raised to 0.1, and 9.5 is lowered
     * to 8. The two fields are static and not final, so every instance of this activity shares
     * them, and a change made through one instance is seen by all.
     */
    static float minScale = 0.1F;
    static float maxScale = 8.0F;

    /**
     * Kept as a field so that onPurchaseEvent can reach a credits dialog that is still open. After
     * a credit purchase it switches that dialog to mode 2 and reports the success. It is replaced
     * each time showLogoSaveDialog builds a new dialog.
     */
    PurchaseCreditsDialog creditsDialog;

    /**
     * The panels from here on are created on first use by their open methods, which bind each
     * panel's listener in the same step. Later opens reuse the same instance and only load the
     * current clip's values, so each listener's fields (such as a saved clip) carry over between
     * openings.
     */
    private EditAdjustPanel adjustPanel;
    private EditEraserPanel eraserPanel;
    /**
     * Set by the VIP screen's callback from saveDesign() or saveOrDuplicateDesign(). onResume
     * copies it, and the copy decides whether the logo save dialog appears once the preview is
     * ready. onResume then resets the field to false, so each VIP visit is acted on once.
     */
    private boolean vipResult;

    /**
     * The sticker that every panel and history callback acts on. It is set by selectSticker,
     * onStickerFocused, onStickerSelected, onStickerTapped, the add paths and onCutoutImage. Null
     * means nothing is selected, and most open methods then clear the selection again and return.
     */
    @Nullable
    private StickerView selectedSticker;

    /**
     * Starts as the design's cutout template flag in setupDesign, and onCutoutImage sets it to
     * true. saveDesign() reads it only to choose the analytics event logged for a completed save
     * in mode 0 without a project.
     */
    private boolean cutoutMode;
    private boolean cutoutToolsShown;

    /**
     * Set by exitEditor after it has cleared the caches, so onDestroy, which runs after finish,
     * does not clear them a second time. onResume sets it back to false.
     */
    private boolean finishing = false;
    /**
     * Created in initPreviewTexture during setupDesign, so it is null while the design is still
     * loading. Methods that can run before then, such as selectSticker, saveDesign(Runnable),
     * onCutoutImage and the pending result handlers, check it before use.
     */
    private DesignPresenter editor;
    private TextureView textureView;

    /**
     * Filled on a background thread by loadDesignData and read on the main thread after its
     * callback. handleBack sets it to null when the user discards the project, and several
     * callbacks check for that null before acting.
     */
    Design design;
    ActivityDesignBinding binding;

    private int currentAspect;
    private LayerListAdapter layerAdapter;

    /**
     * Snapshot of the texture view that getPixelColorAt reads. Each straw mode recycles the old
     * snapshot before taking a new one, so at most one is held and its colours match the screen
     * when picking began. onDestroy recycles the last snapshot.
     */
    private Bitmap cachedBitmap;//用于取色

    /**
     * The designFromType intent extra. Value 2 takes the logo export path on save and sizes
     * imported photos to the canvas. Value 3 shows the preview button and can ask before
     * overwriting. Values 4 and 5 choose save analytics. Value 5 also records an initial eraser
     * entry in onLayoutChanged.
     */
    private int currentMode;

    /**
     * Gates both save paths rather than redo. It becomes true when the presenter's ready callback
     * fires, or in onResume when there is no editor yet, and false again in onStop. While it is
     * false, saveDesign() and saveOrDuplicateDesign() store nothing.
     */
    private boolean canRedo;

    /**
     * The preview dialog opened by onClickBtnPreview. onResume restarts its rendering while it
     * shows. A second preview dismisses the first before showing its own, and the secondary button
     * clears the field.
     */
    private DesignPreviewDialog confirmDialog;
    private PermissionHelper permissionHelper;
    private RepeatToastDialog repeatToastDialog;

    /**
     * Loaded only when the projectId extra is non-zero. Together with selectedClip it enables the
     * preview button's work and the mode 3 check in saveDesign() that looks for other projects
     * using the same design.
     */
    @Nullable private Project project;
    /**
     * The activityType extra. Values 3 and 4 make a save also write the image to the gallery and
     * open the share screen, and make onDestroy reset StateHolder. Value 4 also saves a draft copy
     * on back when nothing changed, and value 3 with a cutout template logs an edit event.
     */
    private int activityType;
    /**
     * Set by onEdited and by saveDesign(Runnable). When true, handleBack asks whether to save or
     * discard instead of leaving at once. onEdited also reads its old value to decide whether this
     * is the first change, which refreshes the cover.
     */
    private boolean hasChanges;

    // 从其它地方返回, 处理 intent
    @Nullable private Handler handler;
    /**
     * Gallery result delivered by DesignChooseImageDataEvent while the preview could not take it.
     * handlePendingIntents passes it to handleIntentImport and clears the field, so it is applied
     * once.
     */
    private Intent pendingIntent;
    /**
     * Crop result delivered by CropDataEvent. handlePendingIntents later applies it through
     * handleImageResult and clears it.
     */
    private Intent launchIntent;
    /**
     * Cutout result delivered by DesignCutoutDataEvent, with its clip id already copied in.
     * handlePendingIntents passes it to onCutoutImage and clears it.
     */
    private CutoutImageEvent cutoutEvent;

    /**
     * The project clip named by the clipId extra. It is not a sticker view. The preview button and
     * the overwrite check in saveDesign() look it up again by its id.
     */
    @Nullable private ClipBase selectedClip;

    private ClipBase replaceClip;
    /**
     * The ClipOperator singleton, assigned in setupDesign before setupTouchListeners sets its
     * listener. Panels record into it. onUndo and onRedo fall back to it when no panel is open,
     * and updateUndoRedoState reads its two stacks.
     */
    private ClipOperator historyManager;
    /**
     * Maps a clip id to the replace button added to the root view for that clip. onClipAdded fills
     * it, and onClipRemoved and onCutoutImage remove entries. onClick hides every button while an
     * edit panel is open, and restoreCutoutViews shows them all again.
     */
    private final Map<Integer, View> viewCache = new HashMap<>();
    /**
     * Menu animations started by switchPanel. Each animation removes itself when it ends, and the
     * next switch ends any that are still running before it starts its own, so the three menus
     * never keep animating against each other.
     */
    private List<Animator> animators = new ArrayList<>();

    // 基础的效果面板
    private EditColorPanel colorPanel;
    private OpacityPanel opacityPanel;

    private FilterPanel filterPanel;
    private OutlinePanel outlinePanel;

    private ShadowEditPanel shadowPanel;
    private EditTextPanel textPanel;
    private FeatherPanel featherPanel;
    private EditDoodlePanel doodlePanel;

    private BrushPanel brushPanel;
    private DesignBackgroundPanel backgroundPanel;
    private LoadingDialog loadingDialog;
    private ProgressDialog2 progressDialog;
    /**
     * True when a cutout is to be followed by the eraser. onCutoutImage then skips its own history
     * entry. The eraser's onExit records originalClip against the final clip as one entry, whether
     * or not the erase was applied, and then clears the flag.
     */
    private boolean eraserMode;
    private static final String TAG = "DesignActivity";
    /**
     * Request code compared in onActivityResult. onStickerTapped passes the same literal when it
     * opens the mesh editor, so an OK return from that screen reloads the selected image clip.
     */
    private static final int REPLACE_REQUEST_CODE = 3001;
    private boolean isDirty;
    /**
     * Clone of the sticker's clip taken by onCutoutImage before the cutout is applied. It is the
     * before state of the cutout's history entry, whether onCutoutImage records it directly or the
     * eraser's onExit does.
     */
    private ClipBase originalClip;
    /**
     * handleBack saves a draft copy for activityType 4 only while this is false.
     */
    private boolean draftSaved;
    /**
     * Source passed by the last openGallery call and forwarded as the fromType extra. Value 5
     * opens the photo picker for the background, 6 and 7 replace the selected sticker, and 4 adds
     * a new one. The permission callback reads the field, so a later call changes what an earlier
     * callback launches.
     */
    private int galleryFromType;

    /**
     * Builds FilterPanel and binds its listener on the first call only. Later calls load the
     * clip's current filter into the same panel. The source tag tells symbol clips apart from
     * every other clip type. With nothing selected the method returns before any panel work.
     */
    private void openFilterPanel() {
        if (selectedSticker == null) return;
        ClipBase clip = selectedSticker.getSticker().clip;
        Filter filter = clip.getFilter();
        if (filterPanel == null) {
            filterPanel = new FilterPanel(this, binding.rootContainer, new FilterHistory(), 2);
            bindFilterPanel();
        }
        if (clip instanceof SymbolClip) {
            filterPanel.setSourceTag("symbol");
        }else {
            filterPanel.setSourceTag("图片");
        }
        filterPanel.setFilter(filter);
        filterPanel.show();
    }


    /**
     * Toggles only the horizontal flip and passes the vertical flag unchanged. The clone taken
     * before flipSticker is the undo state. The clone taken in the callback is the redo state, and
     * it is recorded on the UI thread once the flip has been applied to the clip.
     */
    private void flipSelectedSticker() {
        if (selectedSticker == null) {
            // With nothing selected, the call clears the selection in the presenter again and
            // stops. The same pattern starts most panel openers below.
            selectSticker(null, false);
            return;
        }
        Sticker sticker = selectedSticker.getSticker();
        ClipBase clip = sticker.clip;
        if (clip != null) {
            EventTracker.track("编辑页面", "编二_翻转");
            ClipBase before = clip.clone();
            VisibilityParams params = clip.visibilityParams;
            editor.flipSticker(!params.hFlip, params.vFlip, sticker,
                    result -> runOnUiThread(() -> {
                        historyManager.recordFlip(before, clip.clone());
                    }));
        }
    }

    private void openOpacityPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        // Built and bound once. Later openings only load the current opacity.
        if (opacityPanel == null) {
            opacityPanel = new OpacityPanel(this, binding.rootContainer, new FloatHistory());
            bindOpacityPanel();
        }
        // A null clip leaves the panel built but hidden.
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            opacityPanel.setOpacity(clip.visibilityParams.opacity);
            opacityPanel.show();
        }
    }

    /**
     * Opens the outline panel for the selected clip. The page tag separates symbol clips from the
     * rest. Unlike the filter panel, show runs before setParams here, so the clip's outline
     * parameters are loaded into a panel that is already visible.
     */
    private void openOutlinePanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (outlinePanel == null) {
            outlinePanel = new OutlinePanel(this, binding.rootContainer, new OutlineHistory());
            bindOutlinePanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            if (clip instanceof SymbolClip) {
                outlinePanel.setPageTag("symbol");
            }else {
                outlinePanel.setPageTag("图片");
            }
            outlinePanel.show();
            outlinePanel.setParams(clip.outlineParams);
        }
    }

    /**
     * Same order as the outline panel: the tag is set, the panel is shown, and then the clip's
     * shadowParams are loaded. The panel's listener handles the enlargement of the sticker when
     * the panel opens.
     */
    private void openShadowPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (shadowPanel == null) {
            shadowPanel = new ShadowEditPanel(this, binding.rootContainer, new ShadowHistory());
            setupShadowPanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            if (clip instanceof SymbolClip) {
                shadowPanel.setPageName("symbol");
            }else {
                shadowPanel.setPageName("图片");
            }
            shadowPanel.show();
            shadowPanel.setParams(clip.shadowParams);
        }
    }

    /**
     * With a sticker, opens the edit panel on a clone of its TextExtra. With null, opens a text
     * input overlay for new text. A sticker is created only when the input is confirmed, so
     * backing out of the input creates nothing and records no history.
     */
    private void openTextPanel(@Nullable StickerView st) {
        if (st != null) {
            if (textPanel == null) {
                textPanel = new EditTextPanel(this, binding.rootContainer, TextDocumentHistory.getInstance(), 2);
                setupTextPanel();
            }
            // The cast assumes that st holds a TextClip. The clone keeps the panel from editing
            // the clip's own TextExtra object directly.
            TextExtra extra = ((TextClip) st.getSticker().clip).textExtra.clone();
            textPanel.setTextExtra(extra);
            textPanel.setEditing(false);
            textPanel.setStickerView(st);
            textPanel.show();
            return;
        }
        TextExtra newText = new TextExtra();
        TextInputLayout input = TextInputLayout.create(this);
        input.setCallback(new TextInputLayout.TextInputCallback() {
            @Override
            public void onBack() {
                EventTracker.track("编辑页面", "编二_文字_输入页返回");
                input.close();
            }

            @Override
            public void onDone(String text) {
                EventTracker.track("编辑页面", "编二_文字_输入页确定");
                KeyboardUtils.hideKeyboard(input.textView);
                input.close();
                if (textPanel == null) {
                    textPanel = new EditTextPanel(DesignActivity.this, binding.rootContainer,
                            TextDocumentHistory.getInstance(), 2);
                    setupTextPanel();
                }
                // newText takes the typed text and the alignment derived from the input's gravity
                // before any copy is made from it.
                newText.text = text;
                newText.alignment = AlignmentUtil.fromGravity(input.gravity);
                // addTextSticker returns the view only after it has taken the callback, so the
                // callback reads the view through this one-slot array. If the callback ran before
                // the assignment, holder[0] would still be null and the callback would do nothing.
                StickerView[] holder = new StickerView[1];
                ResultCallback<SceneNode> callback = node -> {
                    if (holder[0] != null) {
                        runOnUiThread(() -> {
                            textPanel.setStickerView(holder[0]);
                            editor.updateTextSticker(new TextExtra(newText), holder[0], true);
                        });
                    }
                };
                // Each call gets its own TextExtra built from newText. The sticker, the deferred
                // update and the panel's newText are therefore separate objects.
                holder[0] = editor.addTextSticker(new TextExtra(newText), callback);
                textPanel.setTextExtra(newText);
                textPanel.setEditing(true);
                textPanel.setStickerView(holder[0]);
                textPanel.show();
                // The layer list is collapsed without animation while the new text panel opens.
                toggleLayerList(false, false);
            }
        });
        // The input view takes the text alignment with Gravity.CENTER_VERTICAL cleared from the
        // gravity that AlignmentUtil gives back.
        int gravity = AlignmentUtil.toGravity(newText.alignment) & ~Gravity.CENTER_VERTICAL;
        input.applyGravity(gravity);
        input.textView.setText(newText.text);
        // The default text is selected in full before the input shows.
        input.textView.selectAll();
        input.show();
    }

    /**
     * Adds delta to the current scale and applies the clamped result to both the texture view and
     * the sticker layer, so the rendered image and the sticker overlay keep the same size.
     * Example: scale 1.0 with delta -0.95 gives 0.05, which is clamped to 0.1. A NaN delta returns
     * -1 and changes nothing. Child clipping is turned on so the enlarged canvas is cut at
     * tabContent's edges.
     */
    private float zoomCanvasBy(float delta) {
        if (Float.isNaN(delta)) {
            return -1;
        }
        float oldScale = binding.layerStickers.getScaleX(); // scale should be same
        float newScale = oldScale + delta;
        float clamp = Math.min(Math.max(minScale, newScale), maxScale);
        binding.tabContent.setClipChildren(true);
        textureView.setScaleX(clamp);
        textureView.setScaleY(clamp);
        binding.layerStickers.setScaleX(clamp);
        binding.layerStickers.setScaleY(clamp);
        return clamp;
    }

    /**
     * Adds the drag delta to the canvas translation. When the canvas centre comes within 10 dp of
     * the point at half the view's width and height, the centre snaps onto that point. The result
     * is the new translation and a code: 0 for no snap, 1 for horizontal, 2 for vertical. When
     * both axes snap the code is 2, because it is assigned last.
     */
    private Pair<PointF, Integer> moveCanvasWithSnap(float dx, float dy) {
        float newX = textureView.getTranslationX() + dx;
        float newY = textureView.getTranslationY() + dy;
        float centerX = textureView.getWidth() / 2F;
        float centerY = textureView.getHeight() / 2F;
        float distance = ScreenUtils.dpToPx(10F);// 对齐的时候, 10dp 就吸附
        int align = 0;
        float textureCenterX = textureView.getLeft() + textureView.getWidth() / 2F + newX;
        float textureCenterY = textureView.getTop() + textureView.getHeight() / 2F + newY;
        // Example with width 1000, left 0 and a 30 px threshold (density 3): a translation of 20
        // puts the centre at 520, 20 px from 500. newX becomes 0 and the code becomes 1.
        if (Math.abs(textureCenterX - centerX) < distance) {
            newX = centerX - textureView.getWidth() / 2F - textureView.getLeft();
            align = 1;
        }
        if (Math.abs(textureCenterY - centerY) < distance) {
            newY = centerY - textureView.getHeight() / 2F - textureView.getTop();
            align = 2;
        }

        // Both views get the same translation, as in zoomCanvasBy, so the overlay stays on the
        // image.
        binding.tabContent.setClipChildren(true);
        textureView.setTranslationX(newX);
        textureView.setTranslationY(newY);
        binding.layerStickers.setTranslationX(newX);
        binding.layerStickers.setTranslationY(newY);
        return Pair.create(new PointF(newX, newY), align);
    }

    /**
     * pos is normalised to 0..1 on each axis and is scaled to pixels by truncation. For example,
     * (0.5, 0.5) on an 800x600 snapshot reads pixel (400, 300). A snapshot is taken lazily if none
     * exists. A missing or recycled snapshot gives fully transparent white. A coordinate off the
     * bitmap, such as x = 1.0, which maps to column 800, gives opaque black.
     */
    private int getPixelColorAt(PointF pos) {
        if (cachedBitmap == null) {
            cachedBitmap = textureView.getBitmap();
        }
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            return 0x00FFFFFF;
        }
        int x = (int) (pos.x * cachedBitmap.getWidth());
        int y = (int) (pos.y * cachedBitmap.getHeight());

        if (x < 0 || x >= cachedBitmap.getWidth()) {
            return Color.BLACK;
        }
        if (y < 0 || y >= cachedBitmap.getHeight()) {
            return Color.BLACK;
        }
        return cachedBitmap.getPixel(x, y);
    }

    /**
     * Clears the history singleton and the shared thumbnail, background transform, text, image
     * edit and filter texture caches. exitEditor calls it before finishing, and onDestroy calls it
     * only when finishing is false, so a normal close clears these caches once.
     */
    private void clearCaches() {
        if (historyManager != null) {
            historyManager.clear();
        }
        ClipThumbCache.getIns().clearCache();
        SourceTransformHistory.getInstance().clear();
        TextDocumentHistory.getInstance().clear();
        ImageEditHistory.getInstance().clear();
        FilterTextureCache.getInstance().releaseAll();
    }

    /**
     * Undoes the zoom and pan from zoomCanvasBy and moveCanvasWithSnap on both views and turns
     * child clipping back off. The brush, doodle and eraser listeners call it when their panel
     * closes.
     */
    private void resetCanvasTransform() {
        binding.tabContent.setClipChildren(false);
        textureView.setScaleX(1);
        textureView.setScaleY(1);
        binding.layerStickers.setScaleX(1);
        binding.layerStickers.setScaleY(1);
        textureView.setTranslationX(0);
        textureView.setTranslationY(0);
        binding.layerStickers.setTranslationX(0);
        binding.layerStickers.setTranslationY(0);
    }

    /**
     * Applies results that waited while the editor could not take them, in the order gallery
     * import, crop, cutout. Each field is cleared after use, so a later onLayoutChanged does not
     * replay it.
     */
    private void handlePendingIntents() {
        if (pendingIntent != null) {
            handleIntentImport(pendingIntent);
            pendingIntent = null;
        }
        if (launchIntent != null) {
            handleImageResult(launchIntent);
            launchIntent = null;
        }
        if (cutoutEvent != null) {
            onCutoutImage(cutoutEvent);
            cutoutEvent = null;
        }
    }

    /**
     * Writes the preview, the design info and a full export bitmap, then runs complete on the UI
     * thread. Setting hasChanges and clearing the handler's queue first drops any autosave that
     * onEdited had posted and not yet run. Without a design or editor nothing is written, but
     * complete still runs, so callers still reach their completion step.
     */
    private void saveDesign(Runnable complete) {
        hasChanges = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (design == null
                || editor == null) {
            runOnUiThread(complete);
            return;
        }

        // 计算导出尺寸
        CanvasSize useSize = CanvasSize.useSize;
        // The export rectangle has the preview's ratio fitted to the original size. If its area
        // exceeds the canvas size's maxArea, it is scaled down to that area. Each side is then
        // rounded and kept at least 1, so a side of 0.4 becomes 1.
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(design.oriW, design.oriH,
                design.prw * 1f / design.prh);
        if (rect.width * rect.height > useSize.maxArea()) {
            rect = GeometryUtils.scaleToArea(rect.width, rect.height, useSize.maxArea());
        }
        float width = Math.max(Math.round(rect.width), 1);
        float height = Math.max(Math.round(rect.height), 1);

        // The export renders off screen at the export size for one frame, then the callback runs
        // complete on the UI thread.
        editor.screenshot(width, height, bitmap -> {
            // The preview thumbnail is read from the view inside the screenshot callback, at half
            // the texture view's size, with each side at least 1 px.
            Bitmap thumb = textureView.getBitmap(
                    Math.max(textureView.getWidth() / 2, 1),
                    Math.max(1, textureView.getHeight() / 2));
            design.savePreviewBitmap(thumb);
            design.saveDesignInfo();
            design.saveDesignBitmap(bitmap);
            design.saveDesignInfo();
            runOnUiThread(complete);
        });
    }

    /**
     * Callers pass a clip id here, and it goes to findStickerById. A miss passes null on, which
     * clears the selection and returns to the main menu.
     */
    private void selectStickerAt(int position) {
        StickerView sticker = editor.findStickerById(position);
        setCurrentSticker(sticker);
    }

    /**
     * Selects the sticker in the presenter, makes it selectable, and switches the bottom menu to
     * match it through onStickerFocused. Null returns to the main menu.
     */
    private void setCurrentSticker(@Nullable StickerView sticker) {
        editor.setSelected(sticker);
        if (sticker != null) {
            sticker.setSelectable(true);
        }
        onStickerFocused(sticker);
    }

    /**
     * Binds the adjust listener once the panel exists, and does nothing when the panel is null.
     * The listener keeps a clone of the clip from the moment the panel opens. Accept records that
     * clone with the current clip as one adjust entry. Cancel writes back the initial adjust the
     * panel saved and records nothing.
     */
    private void setupAdjustPanel() {
        if (adjustPanel != null) {
            adjustPanel.setListener(new EditAdjustPanel.AdjustPanelListener() {
                ClipBase backup;

                @Override
                public void onVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, adjustPanel.getPanelHeight());
                    setLayerButtonVisible(!visible);
                    if (visible) {
                        toggleLayerList(false, false);
                        binding.layerStickers.setEditable(false);
                        binding.topBar.setVisibility(View.GONE);
                        binding.btnContrast.setVisibility(View.VISIBLE);
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(false);
                            // If no sticker is selected when the panel opens, backup keeps its
                            // value from the previous opening.
                            backup = selectedSticker.getSticker().clip.clone();
                        }
                    } else {
                        binding.topBar.setVisibility(View.VISIBLE);
                        binding.btnContrast.setVisibility(View.INVISIBLE);
                        binding.layerStickers.setEditable(true);
                        updateUndoRedoState();
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(true);
                        }
                        // Replace buttons that onClick hid while the panel was open are shown
                        // again.
                        restoreCutoutViews();
                    }
                }

                @Override
                public void onHistoryChanged(boolean hasUndo, boolean hasRedo) {
                    binding.btnUndo.setSelected(!hasUndo);
                    binding.btnRedo.setSelected(!hasRedo);
                }

                @Override
                public void onFinish(boolean accepted) {
                    if (accepted) {
                        if (selectedSticker != null) {
                            ClipBase after = selectedSticker.getSticker().clip.clone();
                            // Nothing is recorded when either clone is missing.
                            if (backup != null && after != null) {
                                // 记录历史
                                historyManager.recordAdjust(backup, after);
                            }
                        }
                    } else {
                        editor.setAdjust(selectedSticker, adjustPanel.getInitialAdjust(), true);
                    }
                }

                @Override
                public void onAdjustChanged(Adjust adjust) {
                    if (selectedSticker == null) return;
                    editor.setAdjust(selectedSticker, adjust, true);
                }
            });
        }
    }

    /**
     * Binds the background callback once the panel exists. backup is the background clip as the
     * panel opened. On close, the live clip is compared with it, and if they differ one clip
     * history entry is recorded. An extra analytics event is logged when the ratio changed.
     */
    private void setupBackgroundPanel() {
        if (backgroundPanel != null) {
            backgroundPanel.setCallback(new DesignBackgroundPanel.BackgroundCallback() {
                private ImageColorClip backup; // 面板打开时的副本

                @Override
                public void setPanelVisible(boolean visible) {
                    ImageColorClip clip = editor.getBgClip();
                    if (clip == null) clip = null;

                    setPanelBottomMargin(visible, backgroundPanel.getPanelHeight());
                    setLayerButtonVisible(!visible);
                    if (visible) {
                        // 打开
                        if (clip != null) {
                            backup = clip.clone();
                        }
                        binding.topBar.setVisibility(View.GONE);
                        toggleLayerList(false, false);
                        binding.layerStickers.setEditable(false);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(false);
                        }
                    } else {
                        updateUndoRedoState();
                        binding.layerStickers.setEditable(true);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(true);
                        }
                        binding.topBar.setVisibility(View.VISIBLE);

                        // 关闭时记录历史
                        if (clip != null) {
                            ImageColorClip after = clip.clone();
                            // after is cloned before the comparison. isDataSame compares backup
                            // with the live clip itself, so an unchanged background records
                            // nothing.
                            if (backup != null && after != null && !backup.isDataSame(clip)) {
                                if (!AspectUtil.FloatUtils.isEqual(backup.bgRatio, clip.bgRatio)) {
                                    EventTracker.track("编辑页面", "编二_背景_比例_退出有更改");
                                }
                                historyManager.recordClip(backup, after);
                            }
                        }
                    }
                }

                @Override
                public void setUndoRedoState(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void setStrawPicking(boolean picking) {
                    // Entering straw mode recycles the old snapshot before taking a new one, so
                    // the colours match what is on screen now. The picker starts at the centre of
                    // tabContent and shows the centre pixel of the snapshot.
                    if (picking) {
                        // 取色开启
                        BitmapUtil.recycleSafely(cachedBitmap);
                        cachedBitmap = textureView.getBitmap();
                        PointF center = new PointF(0.5f, 0.5f);
                        int pixelColorAt = getPixelColorAt(center);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        binding.colorPickerView.center = new Point(
                                (int) (binding.tabContent.getWidth() / 2f),
                                (int) (binding.tabContent.getHeight() / 2f));
                        binding.colorPickerView.setColor(pixelColorAt);
                    } else {
                        // 取色关闭
                        BitmapUtil.recycleSafely(cachedBitmap);
                        // Leaving straw mode recycles the snapshot. getPixelColorAt returns
                        // transparent white for a recycled snapshot until the next straw mode
                        // takes a new one.
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void setColor(int color) {
                    // Colour, original, image and ratio choices are applied to the background as
                    // they arrive. History is written only when the panel closes.
                    editor.setBgColor(color, true);
                }

                @Override
                public void setOriginal() {
                    editor.setBgClear(true, true);
                }

                @Override
                public void setInteractive(boolean interactive) {
                }

                @Override
                public void setImageSource(int position, ImageSource source) {
                    editor.setBgImagePath(source.getImagePath(), true);
                }

                @Override
                public void requestImageReplace() {
                    // Type 5 opens the photo picker. Its result reaches handleIntentImport, which
                    // sets the picked image on both this panel and the background.
                    openGallery(5);
                }

                @Override
                public void setImagePath(String path) {
                    editor.setBgImagePath(path, true);
                }

                @Override
                public void setRatio(float ratio) {
                    changeCanvasRatio(ratio); // 设置背景比例有作用到画布
                }
            });
        }
    }


    // Lays out the default sticker of an image box clip, either inside its parent group's area
    // (honouring the box's fill mode, placeholder scale and offset) or inside the clip's own area.
    private void fitDefaultStickerArea(ImageClip clip, boolean inParentBox, float aspect) {
        // Requires the clip's parent to be a ClipGroup. The sticker step at the end runs only for
        // an ImageBoxClip; other clips only take the new size.
        AreaF area = ((ClipGroup) clip.getParent()).visibilityParams.area;
        // rect is in the coordinates of area, which is the parent group's area or, for a clip
        // outside a parent box, the clip's own area. area's origin is added only when the default
        // sticker is placed at the end.
        GeometryUtils.FloatRect rect;
        // The box layout applies only to a default clip in a parent box. The cast assumes that
        // every such clip is an ImageBoxClip.
        if (inParentBox && clip.isDefault()) {
            ImageBoxClip boxClip = (ImageBoxClip) clip;
            MeshData meshData = clip.getMeshData();
            String fillMode = boxClip.fillMode;
            // fillMode must not be null, because a switch on a null String throws
            // NullPointerException. The aspect comes from the mesh's original size when a mesh
            // exists, otherwise from the aspect argument. Mode scale takes the whole area, fill
            // uses fitAspect, and any other mode uses fitRatio.
            switch (fillMode) {
                case "fill":
                    if (meshData != null) {
                        rect = GeometryUtils.fitAspect(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        rect = GeometryUtils.fitAspect(area.w, area.h, aspect);
                    }
                    break;
                case "scale":
                    rect = new GeometryUtils.FloatRect(0.0F, 0.0F, area.w, area.h);
                    break;
                default:
                    if (meshData != null) {
                        rect = GeometryUtils.fitRatio(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        rect = GeometryUtils.fitRatio(area.w, area.h, aspect);
                    }
                    break;
            }
            // Shrinks the rect about its centre by placeHolderScale, then shifts it by
            // positionOffset. Example: a 400x300 rect at (0, 0) with scale 0.5 becomes 200x150 at
            // (100, 75), and an offset of (10, -5) moves it to (110, 70). A null offset shifts
            // nothing.
            float placeHolderScale = boxClip.placeHolderScale;
            float width = rect.width;
            float scaledWidth = width * placeHolderScale;
            float scaledHeight = rect.height * placeHolderScale;
            CGPointF positionOffset = boxClip.positionOffset;
            rect.x += (width - scaledWidth) / 2.0F + (positionOffset == null ? 0.0F : positionOffset.x());
            rect.y += (rect.height - scaledHeight) / 2.0F + (positionOffset == null ? 0.0F : positionOffset.y());
            rect.width = scaledWidth;
            rect.height = scaledHeight;
        } else {
            // Outside a parent box the clip's own area is used instead of the group's. Inside one,
            // a clip that is not default still measures against the group's area.
            if (!inParentBox) {
                area = clip.visibilityParams.area;
            }
            MeshData meshData = clip.getMeshData();
            if (meshData != null) {
                rect = GeometryUtils.fitRatio(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                float width = rect.width;
                // A factor of 1.0 leaves the rect as fitRatio returned it: the offsets are 0 and
                // the size is unchanged.
                float scaledWidth = width * 1.0F;
                float height = rect.height;
                float scaledHeight = 1.0F * height;
                rect.x += (width - scaledWidth) / 2.0F;
                rect.y += (height - scaledHeight) / 2.0F;
                rect.width = scaledWidth;
                rect.height = scaledHeight;
            } else {
                rect = GeometryUtils.fitAspect(area.w, area.h, aspect);
                if (inParentBox) {
                    float width = rect.width;
                    // Without a mesh inside a parent box, the rect grows 4% about its centre. For
                    // example, 400x300 at (0, 0) becomes 416x312 at (-8, -6).
                    float scaledWidth = width * 1.04F;
                    float height = rect.height;
                    float scaledHeight = 1.04F * height;
                    rect.x += (width - scaledWidth) / 2.0F;
                    rect.y += (height - scaledHeight) / 2.0F;
                    rect.width = scaledWidth;
                    rect.height = scaledHeight;
                }
            }
        }
        // Only the clip's size changes here. Its position stays as it was.
        AreaF clipArea = clip.getVisibilityParams().area;
        clipArea.setSize(rect.width, rect.height);
        // Clips that are not boxes stop here with their new size.
        if (!(clip instanceof ImageBoxClip)) {
            return;
        }
        ImageBoxClip boxClip = (ImageBoxClip) clip;
        // The default sticker gets absolute coordinates: area's origin plus the rect's offset, the
        // rect's size, and the clip's rotation. applyVisibilityParams then writes these back onto
        // the clip relative to its group.
        AreaF stickerArea = boxClip.defaultSticker.area;
        stickerArea.x = area.x + rect.x;
        stickerArea.y = area.y + rect.y;
        stickerArea.setSize(rect.width, rect.height);
        stickerArea.r = clipArea.r;
        applyVisibilityParams(clip, boxClip.defaultSticker);
    }

    /**
     * Binds the brush listener once. When the panel opens on an existing brush sticker, the clip
     * is cloned and its layer hidden. onBrushApplied adds a new sticker, updates the edited one,
     * or only shows the layer again, and records history in the first two cases.
     */
    private void bindBrushPanelListener() {
        if (brushPanel == null) {
            return;
        }
        brushPanel.setListener(new BrushPanel.BrushPanelListener() {
            private ClipBase previousClip;

            @Override
            public void onVisibilityChanged(boolean isChecked) {
                setPanelBottomMargin(isChecked, brushPanel.panelHeight());
                setLayerButtonVisible(!isChecked);

                if (isChecked) {
                    if (brushPanel.getSticker() != null) {
                        Sticker sticker = brushPanel.getSticker().getSticker();
                        // previousClip is the before state for the edit case of onBrushApplied.
                        // Opening without a sticker leaves the value from an earlier opening.
                        previousClip = sticker.clip.clone();
                        editor.setLayerVisible(false, sticker.layer);
                    }
                    toggleLayerList(false, false);
                    binding.layerStickers.setEditable(false);
                    binding.topBar.setVisibility(View.GONE);
                } else {
                    binding.topBar.setVisibility(View.VISIBLE);
                    updateUndoRedoState();
                    binding.layerStickers.setEditable(true);
                    // Zoom and pan applied while painting are removed when the panel closes.
                    resetCanvasTransform();
                }
            }

            @Override
            public void onUndoRedoStateChanged(boolean canUndo, boolean canRedo) {
                // Updates that arrive while the panel is hidden are dropped, so they do not
                // overwrite the main undo and redo state.
                if (brushPanel == null || !brushPanel.isShowing()) {
                    return;
                }
                binding.btnUndo.setSelected(!canUndo);
                binding.btnRedo.setSelected(!canRedo);
            }
            @Override
            public float onScaleChanged(float scale) {
                // Pinch and drag inside the panel move the whole canvas through the shared zoom
                // and snap helpers.
                return zoomCanvasBy(scale);
            }

            @Override
            public Pair<PointF, Integer> queryTouchOffset(float dx, float dy) {
                return moveCanvasWithSnap(dx, dy);
            }

            @Override
            public void onBrushApplied(@Nullable String maskPath, @Nullable GeometryUtils.FloatRect rect, @Nullable StickerView sticker) {
                if (editor == null) return;
                // A mask and a rect mean a stroke was saved. With no sticker, a new brush sticker
                // is added, selected, and recorded as an add with a null before state. With a
                // sticker, its layer is shown again, its rect updated, and the change recorded
                // from previousClip.
                if (maskPath != null && rect != null) {
                    if (sticker == null) {
                        selectedSticker = editor.addBrushSticker(maskPath, rect, success -> {
                            onEdited();
                        });
                        updateLayerList();
                        if (selectedSticker != null) {
                            historyManager.recordClip(null, selectedSticker.getSticker().clip.clone());
                        }
                    } else {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        editor.updateBrushStickerRect(maskPath, rect, sticker, true);
                        historyManager.recordClip(previousClip, sticker.getSticker().clip.clone());
                    }
                } else {
                    // Without a complete result, the edited layer is only shown again. A mask
                    // without a rect also refreshes the sticker.
                    if (sticker != null) {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        if (editor.getSelectedSticker() != null) {
                            editor.getSelectedSticker().setSelectable(true);
                        }
                    }
                    if (maskPath != null && sticker != null) {
                        editor.refreshSticker(sticker.getSticker());
                    }
                }
                // The edited sticker, when there is one, becomes selectable again in each of the
                // cases above.
                if (sticker != null) {
                    sticker.setSelectable(true);
                }
            }

            @Override
            public void onDrawingStateChanged(boolean isDrawing) {
                if (isDrawing) {
                    binding.btnUndo.setVisibility(View.VISIBLE);
                    binding.btnRedo.setVisibility(View.VISIBLE);
                    return;
                }
                binding.btnUndo.setVisibility(View.INVISIBLE);
                binding.btnRedo.setVisibility(View.INVISIBLE);
            }
        });
    }

    // mode: 0 = main menu, 1 = symbol menu, 2 = graphics menu
    private void switchPanel(int mode) {
        // Slides the chosen menu in and every other visible menu out. Running animations are ended
        // first, iterating over a copy, because ending an animation runs its onAnimationEnd, which
        // removes it from animators.
        List<View> targets = new ArrayList<>();
        View mainView = binding.mainMenu;
        targets.add(mainView);
        View symbolView = binding.symbolMenu;
        targets.add(symbolView);
        View graphicsView = binding.graphicsMenu;
        targets.add(graphicsView);
        List<Animator> oldAnimators = new ArrayList<Animator>(animators);
        for (Animator animator : oldAnimators) {
            animator.end();
        }
        animators.clear();
        View target;
        switch (mode) {
            case 1:
                // The symbol menu's colour button is refreshed before the menu is shown.
                updateColorButton();
                target = symbolView;
                break;
            case 2:
                target = graphicsView;
                break;
            default:
                target = mainView;
                break;
        }
        // Every other menu that is visible animates out over 200 ms, using the bottom menu's
        // height, and becomes GONE when its animation ends.
        targets.remove(target);
        for (View v : targets) {
            if (v.getVisibility() == View.VISIBLE) {
                ViewAnimHelper.animateTranslationAndAlpha(v, 0f, 0f, 0f, binding.bottomMenu.getHeight(), 1f, 1f, 200L, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        animators.remove(animation);
                    }
                }, animators -> DesignActivity.this.animators.addAll(animators));
            }
        }
        // The target is animated in only if it was not already visible. Its buttons are resized
        // for the mode before it appears.
        if (target.getVisibility() != View.VISIBLE) {
            target.setVisibility(View.VISIBLE);
            resizeLayerItems(mode);
            ViewAnimHelper.animateTranslationAndAlpha(target, 0f, 0f, binding.bottomMenu.getHeight(), 0f, 1f, 1f, 200L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.setVisibility(View.VISIBLE);
                    animators.remove(animation);
                }
            }, animators -> DesignActivity.this.animators.addAll(animators));
        }
        // The layer list and the flip and copy buttons are refreshed on every switch, even when
        // the target was already visible.
        updateLayerList();

        // The preview button is allowed only on the main menu, and setLayerButtonVisible limits it
        // further to mode 3.
        setLayerButtonVisible(mode == 0);

    }

    /**
     * Binds the colour listener once. previousClip is the clip as the panel opened. Closing
     * compares it with the live clip's overlay and records one colour entry if the overlay
     * changed.
     */
    private void bindColorPanelListener() {
        if (colorPanel == null) {
            return;
        }
        colorPanel.setCallback(new EditColorPanel.ColorEditCallback() {
            private ClipBase previousClip;

            @Override
            public void setEditing(boolean editing) {
                setPanelBottomMargin(editing, colorPanel.getPanelHeight());
                setLayerButtonVisible(!editing);

                // currentClip is read fresh on each call, so opening and closing each use the
                // sticker selected at that moment.
                ClipBase currentClip = selectedSticker != null
                        ? selectedSticker.getSticker().clip
                        : null;
                if (editing) {
                    if (currentClip != null) {
                        previousClip = currentClip.clone();
                    }
                    binding.layerStickers.setEditable(false);
                    if (selectedSticker != null) {
                        selectedSticker.setHandlesVisible(false);
                    }
                    toggleLayerList(false, false);
                    binding.topBar.setVisibility(View.GONE);
                } else {
                    if (currentClip != null) {
                        ClipBase current = currentClip.clone();
                        // History is written only when the overlay differs from the snapshot, and
                        // a null snapshot records nothing. The after-state is cloned before
                        // the layer thumbnail is dropped or cached again. Non-graphic clips get the
                        // history entry without either call.
                        if (previousClip != null && !previousClip.isOverlayDataSame(currentClip)) {
                            if (currentClip instanceof GraphicClip) {
                                // No metadata and color 0 count as no overlay, so the thumbnail is
                                // dropped instead of cached again. setOriginal sets exactly color 0.
                                boolean resetState = currentClip.overlayMetadata == null && currentClip.overlayColor == 0;
                                if (resetState) {
                                    editor.removeThumbnail(selectedSticker);
                                } else {
                                    editor.cacheThumbnail(selectedSticker);
                                }
                            }
                            historyManager.recordColor(previousClip, current);
                        }
                    }
                    binding.topBar.setVisibility(View.VISIBLE);
                    updateUndoRedoState();
                    binding.layerStickers.setEditable(true);
                    if (selectedSticker != null) {
                        selectedSticker.setHandlesVisible(true);
                    }
                }
            }

            @Override
            public void setDialogVisible(boolean visible) {
            }

            @Override
            public void setUndoRedoState(boolean canUndo, boolean canRedo) {
                binding.btnUndo.setSelected(!canUndo);
                binding.btnRedo.setSelected(!canRedo);
            }

            // Straw mode here also shows the replace buttons again when it ends, which the other
            // straw handlers do not do.
            @Override
            public void setColorPicking(boolean picking) {
                if (picking) {
                    BitmapUtil.recycleSafely(cachedBitmap);
                    cachedBitmap = textureView.getBitmap();
                    PointF query = new PointF(0.5f, 0.5f);
                    int initial = getPixelColorAt(query);
                    binding.colorPickerView.setVisibility(View.VISIBLE);
                    binding.colorPickerView.center = new Point((int) (binding.tabContent.getWidth() / 2f), (int) (binding.tabContent.getHeight() / 2f));
                    binding.colorPickerView.setColor(initial);
                } else {
                    BitmapUtil.recycleSafely(cachedBitmap);
                    binding.colorPickerView.setVisibility(View.INVISIBLE);
                    restoreCutoutViews();
                }
            }

            @Override
            public void setColor(int color) {
                // Colours, originals and image sources are applied to selectedSticker as it is
                // when each call arrives.
                editor.setStickerBgColor(color, selectedSticker, true);
            }

            @Override
            public void setOriginal() {
                editor.setStickerBgColor(0, selectedSticker, true);
            }

            @Override
            public void setSource(int index, ImageSource source) {
                editor.setStickerOverlayPath(source.getImagePath(), selectedSticker, true);
            }
        });
    }

    /**
     * Maps a clip to its menu: symbol clips to 1, graphic clips to 2, and anything else, including
     * null, to the main menu.
     */
    private void switchPanelForClip(ClipBase clip) {
        if (clip instanceof SymbolClip) {
            switchPanel(1);
        } else if (clip instanceof GraphicClip) {
            switchPanel(2);
        } else {
            switchPanel(0);
        }
    }

    /**
     * Each call replaces the helper's callback, so only the latest request reports back. Result
     * code 0 counts as granted. The activity forwards onRequestPermissionsResult to the helper,
     * which completes the request.
     */
    private void checkStoragePermission(ResultCallback<Boolean> callback) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.setCallback(code -> {
            boolean granted = code == 0;
            if (callback != null) {
                callback.onResult(granted);
            }
        });
        permissionHelper.requestPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
    }

    /**
     * Same flow as the brush listener, but with doodle stickers. Opening hides the edited layer,
     * onDoodleSaved adds, updates or only reveals it, and closing undoes zoom and pan.
     */
    private void bindDoodlePanelListener() {
        if (doodlePanel == null) {
            return;
        }
        doodlePanel.setListener(new EditDoodlePanel.DoodleListener() {
            private ClipBase previousClip;

            @Override
            public void setPanelActive(boolean active) {
                setPanelBottomMargin(active, doodlePanel.getPanelHeight());
                setLayerButtonVisible(!active);

                if (active) {
                    if (doodlePanel.getSticker() != null) {
                        Sticker sticker = doodlePanel.getSticker().getSticker();
                        previousClip = sticker.clip.clone();
                        editor.setLayerVisible(false, sticker.layer);
                    }
                    toggleLayerList(false, false);
                    binding.topBar.setVisibility(View.GONE);
                    binding.layerStickers.setEditable(false);
                } else {
                    binding.topBar.setVisibility(View.VISIBLE);
                    updateUndoRedoState();
                    binding.layerStickers.setEditable(true);
                    resetCanvasTransform();
                }
            }

            @Override
            public void updateUndoRedo(boolean canUndo, boolean canRedo) {
                binding.btnUndo.setSelected(!canUndo);
                binding.btnRedo.setSelected(!canRedo);
            }

            @Override
            public float computeScale(float scale) {
                return zoomCanvasBy(scale);
            }

            @Override
            public void setStrawMode(boolean straw) {
                if (straw) {
                    BitmapUtil.recycleSafely(cachedBitmap);
                    cachedBitmap = textureView.getBitmap();
                    PointF query = new PointF(0.5f, 0.5f);
                    int color = getPixelColorAt(query);
                    binding.colorPickerView.setVisibility(View.VISIBLE);
                    binding.colorPickerView.center = new Point((int) (binding.tabContent.getWidth() / 2f), (int) (binding.tabContent.getHeight() / 2f));
                    binding.colorPickerView.setColor(color);
                } else {
                    BitmapUtil.recycleSafely(cachedBitmap);
                    binding.colorPickerView.setVisibility(View.INVISIBLE);
                }
            }

            // Forwards to moveCanvasWithSnap, so the result is the canvas translation and snap
            // code, not a colour.
            @Override
            public Pair<PointF, Integer> pickColorAt(float x, float y) {
                return moveCanvasWithSnap(x, y);
            }

            // Follows onBrushApplied's three cases. It records an add for a new doodle and a
            // change from previousClip for an edited one.
            @Override
            public void onDoodleSaved(@Nullable String maskPath, @Nullable GeometryUtils.FloatRect rect, @Nullable StickerView sticker) {
                if (editor == null) return;
                if (maskPath != null && rect != null) {
                    if (sticker == null) {
                        selectedSticker = editor.addDoodleSticker(maskPath, rect, success -> {
                            onEdited();
                        });
                        updateLayerList();
                        if (selectedSticker != null) {
                            historyManager.recordClip(null, selectedSticker.getSticker().clip.clone());
                        }
                    } else {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        editor.updateDoodleStickerRect(maskPath, rect, sticker, true);
                        historyManager.recordClip(previousClip, sticker.getSticker().clip.clone());
                    }
                } else {
                    if (sticker != null) {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        if (editor.getSelectedSticker() != null) {
                            editor.getSelectedSticker().setSelectable(true);
                        }
                    }
                    if (maskPath != null && sticker != null) {
                        editor.refreshSticker(sticker.getSticker());
                    }
                }
                if (sticker != null) {
                    sticker.setSelectable(true);
                }
            }

            @Override
            public void setTouchEnabled(boolean enabled) {
                if (enabled) {
                    binding.btnUndo.setVisibility(View.VISIBLE);
                    binding.btnRedo.setVisibility(View.VISIBLE);
                } else {
                    binding.btnUndo.setVisibility(View.INVISIBLE);
                    binding.btnRedo.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Does nothing when eraserPanel is null. The callback's savedClip holds the selected clip as
     * it was when the panel last opened. If that clip is null, the value from an earlier opening
     * is kept.
     */
    private void setupEraserPanel() {
        // On opening, the eraser is reset on the sticker before the clone is taken, so savedClip
        // is the state after that reset. The sticker becomes unselectable and its effects are
        // enabled. On closing, the effects are disabled and, in the callback, the sticker's flags
        // are set.
        if (eraserPanel != null) {
            eraserPanel.setCallback(new EditEraserPanel.EraserCallback() {
                ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, eraserPanel.getPanelHeight());

                    setLayerButtonVisible(!visible);

                    if (visible) {
                        toggleLayerList(false, false);

                        binding.topBar.setVisibility(View.GONE);
                        // The compare button is shown only while the eraser is open. Holding it
                        // shows the image without erasing through applyPanelParamValue.
                        binding.btnContrast.setVisibility(View.VISIBLE);

                        binding.layerStickers.setEditable(false);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(false);
                            editor.resetEraser(selectedSticker, false);

                            ClipBase clip = selectedSticker.getSticker().clip;
                            if (clip != null) {
                                savedClip = clip.clone();
                            }
                            editor.setEffectsEnabled(selectedSticker.getSticker().layer, true);
                        }
                    } else {
                        updateUndoRedoState();

                        binding.topBar.setVisibility(View.VISIBLE);
                        binding.btnContrast.setVisibility(View.INVISIBLE);

                        binding.layerStickers.setEditable(true);
                        if (selectedSticker != null) {
                            selectedSticker.setSelectable(true);
                            editor.setEffectsEnabledWith(selectedSticker.getSticker().layer, false, () -> {
                                editor.setStickerFlags(selectedSticker.getSticker().layer, true, true);
                            });
                        }

                        // Closing drops the zoom and pan made while erasing.
                        resetCanvasTransform();

                        restoreCutoutViews();
                    }
                }

                @Override
                public void onStateChanged(boolean noUndo, boolean noRedo) {
                    binding.btnUndo.setSelected(!noUndo);
                    binding.btnRedo.setSelected(!noRedo);
                }

                @Override
                public float adjustRadius(float scale) {
                    return zoomCanvasBy(scale);
                }

                // Installs a mask callback on the layer's eraser filter for the new stroke. Each
                // mask bitmap it reports is saved into the panel with these params, but only while
                // the panel is shown.
                @Override
                public void onPathStart(EraserParams params) {
                    if (selectedSticker == null)
                        return;

                    editor.findEffectIn(selectedSticker.getSticker().layer, MaskedEraserFilter.class, item -> {
                        if (item instanceof MaskedEraserFilter) {
                            ((MaskedEraserFilter) item).setMaskCallback(bitmap -> {
                                if (eraserPanel != null && eraserPanel.isShown()) {
                                    eraserPanel.saveEraseResult(bitmap, params);
                                }
                            });
                        }
                    });
                }

                @Override
                public Pair<PointF, Integer> findTouchTarget(float worldX, float worldY) {
                    return moveCanvasWithSnap(worldX, worldY);
                }

                @Override
                public void onParamsChanged(EraserParams params, boolean realtime, boolean flipped) {
                    if (selectedSticker == null)
                        return;

                    // The horizontal flip in the params is cleared before they reach the editor.
                    // The reversed state is set on the filter afterwards, and only when the panel
                    // reports that it is flipped.
                    params.HFlip = false;
                    editor.setEraser(selectedSticker, params, false, realtime, target -> {
                        if (eraserPanel != null && eraserPanel.isFlipped()) {
                            target.setReversed(flipped);
                        }
                    });
                }

                // Renders the sticker at its layer size with every eraser filter ignored, saves
                // that unerased image to a file, and hands it to the panel with localStamp. The
                // progress dialog is built once. Cancelling it logs an event and calls bumpSession
                // on the panel.
                @Override
                public void onAutoFinish(EraserParams params, int localStamp) {
                    if (selectedSticker == null)
                        return;

                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog2(DesignActivity.this);
                        progressDialog.setCancelListener(() -> {
                            EventTracker.logCategoryEvent("编辑页面", "编二_图片_橡皮擦_Auto_取消加载");
                            if (eraserPanel != null)
                                eraserPanel.bumpSession();
                        });
                    }
                    progressDialog.show();

                    // The layer is captured here, so both render hooks below act on the layer
                    // selected when the automatic erase started.
                    SceneNode layer = selectedSticker.getSticker().layer;
                    editor.renderSticker(selectedSticker, (int) layer.getWidth(), (int) layer.getHeight(), (bitmap) -> {
                        // If the panel closed during the render, the bitmap is recycled and
                        // nothing else happens.
                        if (eraserPanel == null || !eraserPanel.isShown()) {
                            BitmapUtil.recycleSafely(bitmap);
                            return;
                        }

                        // The file name is the current time in milliseconds plus a fixed suffix.
                        String originPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "originPath");
                        boolean saved = BitmapUtil.saveToPath(bitmap, originPath);
                        // A failed write recycles the bitmap and dismisses the dialog on the UI
                        // thread without loading anything.
                        if (!saved) {
                            BitmapUtil.recycleAndGc(bitmap);
                            runOnUiThread(() -> {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            });
                            return;
                        }
                        BitmapUtil.recycleAndGc(bitmap);

                        // The dialog closes when the panel reports that the image has loaded. The
                        // stamp lets the panel match the load to the session that asked for it.
                        eraserPanel.loadImageAsync(originPath, ok -> {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }, localStamp);
                    }, () -> {
                        // Runs before the render. Every eraser filter child of the layer is set to
                        // ignored, so the image renders without erasing. Every child must be an
                        // IgnorableRenderer, because each one is cast before the instanceof test.
                        if (layer instanceof DrawGroup) {
                            DrawGroup drawGroup = (DrawGroup) layer;
                            for (int i = 0; i < drawGroup.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) drawGroup.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(true);
                                }
                            }
                        } else if (layer instanceof CompositeLayer) {
                            CompositeLayer compositeLayer = (CompositeLayer) layer;
                            for (int i = 0; i < compositeLayer.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) compositeLayer.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(true);
                                }
                            }
                        }
                    }, () -> {
                        // Runs after the render and clears the ignored flag that the first hook
                        // set, so the screen shows the erasing again.
                        if (layer instanceof DrawGroup) {
                            DrawGroup drawGroup = (DrawGroup) layer;
                            for (int i = 0; i < drawGroup.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) drawGroup.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(false);
                                }
                            }
                        } else if (layer instanceof CompositeLayer) {
                            CompositeLayer compositeLayer = (CompositeLayer) layer;
                            for (int i = 0; i < compositeLayer.getChildren().size(); i++) {
                                IgnorableRenderer filter = (IgnorableRenderer) compositeLayer.getChildren().get(i);
                                if (filter instanceof MaskedEraserFilter) {
                                    filter.setIgnore(false);
                                }
                            }
                        }
                    });
                }

                // Uses savedClip from the last opening as the before state. When applied, the
                // result is written to the sticker and, on the UI thread, recorded. A cutout
                // followed by erasing (eraserMode) becomes one clip entry from originalClip, and
                // otherwise an eraser entry is recorded from savedClip. Without apply, only a
                // pending cutout is recorded.
                @Override
                public void onExit(boolean applied, @Nullable EraserParams params) {
                    StickerView sticker = selectedSticker;
                    ClipBase clip = savedClip;
                    if (sticker == null)
                        return;

                    EraserParams resultParams = EraserParams.getResultParams(params);
                    editor.setEraser(sticker, resultParams, applied, !applied, target -> {
                        if (target != null) {
                            target.setReversed(false);
                        }

                        runOnUiThread(() -> {
                            if (applied && resultParams != null) {
                                ClipBase currentClip = sticker.getSticker().clip;
                                if (currentClip != null) {
                                    if (eraserMode) {
                                        historyManager.recordClip(originalClip, currentClip.clone());
                                        eraserMode = false;
                                    } else {
                                        historyManager.recordEraser(clip, currentClip.clone());
                                    }
                                }
                            } else {
                                if (eraserMode) {
                                    historyManager.recordClip(originalClip, sticker.getSticker().clip.clone());
                                    eraserMode = false;
                                }
                            }
                        });
                    });
                }
            });
        }
    }

    /**
     * Save button handler, run from the storage permission callback. It acts only with canRedo and
     * a design. A design that is all free is exported and stored; otherwise credits or the VIP
     * screen are offered. Storing duplicates an unstored design and overwrites a stored one, and
     * in mode 3 may ask the user first.
     */
    private void saveDesign() {
        checkStoragePermission((ok) -> {
            if (canRedo && design != null) {
                // 保存前才重置专业资源未解锁状态
                design.resetSourceProState();
                // isAllFree is read right after resetSourceProState, so it reflects the clips as
                // they are now.
                if (design.isAllFree()) {
                    // Analytics only: the event depends on currentMode, project and cutoutMode.
                    if (currentMode == 0 && project == null) {
                        if (cutoutMode) {
                            EventTracker.logEvent("抠图模板_总完成");
                        } else {
                            EventTracker.logEvent("首页_Logo_保存");
                        }
                    } else if (currentMode == 4) {
                        EventTracker.logEvent("首页_logo_创建_保存");
                        EventTracker.logEvent("首页_logo_创建_保存草稿");
                    } else if (currentMode == 5) {
                        EventTracker.logEvent("首页橡皮擦_保存");
                    }

                    EventTracker.logCategoryEvent("编辑页面", "编二_保存");
                    // resetEditPanels only shows the loading dialog. The finishing paths below
                    // dismiss it.
                    resetEditPanels();

                    saveDesign(() -> {
                        // Runs once the stored design is known. Activity types 3 and 4 decode the
                        // saved image, write it to the gallery, and open the share screen,
                        // finishing with the design id only if that screen returns OK. Other types
                        // finish at once with the id as the result.
                        ResultCallback<Design> saveFinishedCallback = newDesign -> {
                            if (activityType == 3 || activityType == 4) {
                                // Decoding and the gallery write run on whichever thread calls
                                // this callback. Only the dialog, the export counter and the
                                // launch move to the main thread.
                                Bitmap bitmap = BitmapUtil.decodeFile(newDesign.getImagePath());
                                BitmapUtil.saveToGallery(DesignActivity.this, bitmap, StorageDirs.getInstance().getSdcardMockupDir(), System.currentTimeMillis() + "result.png");

                                BitmapUtil.recycleSafely(bitmap);

                                ThreadUtil.runOnMainThread(() -> {
                                    StatusManager.getInstance().incrementExportSucceedNum();
                                    dismissLoading();

                                    Intent intent = new Intent(DesignActivity.this, DesignShareActivity.class);
                                    intent.putExtra("designId", newDesign.id);
                                    intent.putExtra("designFromType", currentMode);
                                    intent.putExtra("activityType", activityType);
                                    ActivityLauncher.forSupportActivity(DesignActivity.this).launch(intent, (resultCode, resultData) -> {
                                        if (resultCode == RESULT_OK) {
                                            Intent data = new Intent();
                                            data.putExtra("designId", newDesign.id);
                                            setResult(RESULT_OK, data);
                                            exitEditor();
                                        }
                                    });
                                });
                            } else {
                                ThreadUtil.runOnMainThread(() -> {
                                    dismissLoading();

                                    Intent data = new Intent();
                                    data.putExtra("designId", newDesign.id);
                                    setResult(RESULT_OK, data);
                                    exitEditor();
                                });
                            }
                        };

                        // Stores a duplicate of the current design as a new design. If
                        // duplicateDesign returns null, null is passed on to the callback.
                        Action doCreateNew = () -> {
                            Design newDesign = design.duplicateDesign();
                            if (newDesign != null) {
                                EventTracker.logCategoryEvent("编辑页面", "编二_保存_新建");
                                newDesign.saveDesignInfo();
                            }
                            saveFinishedCallback.onResult(newDesign);
                        };

                        // Acts only when the current design is a TempDesign. It is copied to a
                        // normal design, stored and updated in DataManager, and a failed copy
                        // falls back to a duplicate.
                        Action overwriteCurrent = () -> {
                            if (design instanceof TempDesign) {
                                Design newDesign = ((TempDesign) design).copyToNormalDesign();
                                if (newDesign != null) {
                                    EventTracker.logCategoryEvent("编辑页面", "编二_保存_复写");

                                    newDesign.saveDesignInfo();
                                    DataManager.getInstance().updateDesign(newDesign);
                                    saveFinishedCallback.onResult(newDesign);
                                } else {
                                    doCreateNew.execute();
                                }
                            }
                        };

                        // Mode 2 goes through the logo export dialog instead. Afterwards, a
                        // TempDesign is copied to a normal design, which replaces the entry with
                        // the same id in the loaded list. If no entry matches, the design is
                        // duplicated. Nothing later in this method runs.
                        if (currentMode == 2) {
                            LogoTemplateExporter.showExportDialog(DesignActivity.this, design, textureView.getBitmap(), newDesign -> {
                                runOnUiThread(this::dismissLoading);

                                if (design instanceof TempDesign) {
                                    Design normalDesign = ((TempDesign) design).copyToNormalDesign();
                                    if (normalDesign != null) {
                                        normalDesign.saveDesignInfo();
                                        DataManager.getInstance().loadDesigns(designs -> {
                                            int size = designs.size();
                                            for (int i = 0; i < size; i++) {
                                                Design oldDesign = designs.get(i);
                                                if (oldDesign != null && oldDesign.id == design.id) {
                                                    designs.set(i, normalDesign);
                                                    saveFinishedCallback.onResult(normalDesign);
                                                    return;
                                                }
                                            }

                                            doCreateNew.execute();
                                        });
                                    }
                                } else {
                                    doCreateNew.execute();
                                }
                            });

                            return;
                        }

                        // Looks the design up by id off the main thread, and duplicates it if it
                        // is not stored. A stored design is overwritten, except in mode 3 when the
                        // selected ImageClip's design is older than the stored one, for example
                        // editTime 100 against 200.
                        ThreadUtil.runInBackground(() -> DataManager.getInstance().findDesign(design.id, storedDesign -> {
                            if (storedDesign != null) {
                                if (currentMode == 3 && selectedClip instanceof ImageClip) {
                                    ImageClip imageClip = (ImageClip) selectedClip;
                                    if (imageClip.getClipDesign() != null && imageClip.getClipDesign().editTime < storedDesign.editTime) {
                                        // In that case every project is scanned for another clip
                                        // that uses the same design, skipping this very clip. The
                                        // first match asks whether to create a new design or
                                        // overwrite. With no match the design is overwritten.
                                        DataManager.getInstance().loadProjects(projects -> {
                                            for (Project project : projects) {
                                                Set<ImageClip> imageClips = project.getAllClipsByClass(ImageClip.class);
                                                for (ImageClip anotherClip : imageClips) {
                                                    Design clipDesign = anotherClip.getClipDesign();
                                                    if (clipDesign != null && clipDesign.id == storedDesign.id) {
                                                        // 判断是否是自己
                                                        if (this.project != null && project.id == this.project.id && anotherClip.id == selectedClip.id) {
                                                            continue;
                                                        }

                                                        runOnUiThread(() -> {
                                                            EventTracker.logCategoryEvent("编辑页面", "编二_保存_弹窗");

                                                            AskDialog askDialog = new AskDialog(DesignActivity.this);
                                                            askDialog.setCancelable(false);
                                                            askDialog.setCanceledOnTouchOutside(false);
                                                            askDialog.setTips(getString(R.string.Project_altered_new_overwrite));
                                                            askDialog.setListener(new AskDialogCallback(DesignActivity.this, askDialog, doCreateNew, overwriteCurrent));
                                                            askDialog.setSureText(getString(R.string.New));
                                                            askDialog.setCancelText(getString(R.string.Overwrite));
                                                            askDialog.show();
                                                        });
                                                        return;
                                                    }
                                                }
                                            }

                                            overwriteCurrent.execute();
                                        });

                                        return;
                                    }
                                }

                                overwriteCurrent.execute();
                            } else {
                                doCreateNew.execute();
                            }
                        }));
                    });
                } else {
                    // Not all free: with a non-zero credit balance and a design that credits can
                    // unlock, the logo save dialog opens. Otherwise the VIP screen opens, and its
                    // result lands in vipResult for onResume.
                    if (UserManager.getInstance().getCreditsManager().getCredits() != 0 && design.canUnlockByCredits(false)) {
                        showLogoSaveDialog();
                    } else {
                        VipActivity.launchWithCallback(this, true, vip -> vipResult = vip);
                    }
                }
            }

        });
    }

    /**
     * Binds the feather listener once. savedClip is the clip as the panel opened. Confirm records
     * a feather entry and autosaves only when the params differ. Cancel puts back a copy of the
     * saved params, or null, and applies them again.
     */
    private void setupFeatherPanel() {
        if (featherPanel != null) {
            featherPanel.setListener(new FeatherPanel.FeatherListener() {
                private ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, featherPanel.getPanelHeight());

                    setLayerButtonVisible(!visible);

                    if (visible) {
                        if (selectedSticker != null) {
                            savedClip = selectedSticker.getSticker().clip.clone();
                        }

                        toggleLayerList(false, false);

                        binding.topBar.setVisibility(View.GONE);

                        binding.layerStickers.setEditable(false);
                    } else {
                        updateUndoRedoState();

                        binding.topBar.setVisibility(View.VISIBLE);

                        binding.layerStickers.setEditable(true);

                        restoreCutoutViews();
                    }

                    if (selectedSticker != null) {
                        // The sticker cannot be selected while the panel is open, and can be again
                        // after it closes.
                        selectedSticker.setSelectable(!visible);
                    }
                }

                @Override
                public void onHistoryChanged(boolean noUndo, boolean noRedo) {
                    binding.btnUndo.setSelected(!noUndo);
                    binding.btnRedo.setSelected(!noRedo);
                }

                @Override
                public void onConfirm(boolean ok) {
                    if (selectedSticker != null) {
                        Sticker sticker = selectedSticker.getSticker();
                        if (ok) {
                            // Objects.equals also treats two null params as equal, so a clip that
                            // never had feathering records nothing.
                            if (!Objects.equals(sticker.clip.featherParams, savedClip.featherParams)) {
                                historyManager.recordFeather(savedClip, sticker.clip.clone());
                                onEdited();
                            }
                            editor.setStickerFlags(selectedSticker.getSticker().layer, false, false);
                        } else {
                            // Cancel copies the saved params rather than sharing them, so later
                            // edits to the live clip do not reach savedClip.
                            FeatherParams oldFeatherParams = savedClip.featherParams;
                            if (oldFeatherParams == null) {
                                sticker.clip.featherParams = null;
                            } else {
                                sticker.clip.featherParams = new FeatherParams(oldFeatherParams);
                            }
                            editor.setFeather(selectedSticker, sticker.clip.featherParams, false, () -> {
                                editor.setStickerFlags(selectedSticker.getSticker().layer, true, true);
                            });
                        }
                    }
                }

                @Override
                public void onParamsChanged(FeatherParams params) {
                    if (selectedSticker != null) {
                        // Live changes use the sticker selected when each change arrives. The
                        // callback checks the selection again, because it may have been cleared
                        // meanwhile.
                        editor.setFeather(selectedSticker, params, false, () -> {
                            if (selectedSticker != null) {
                                editor.setStickerFlags(selectedSticker.getSticker().layer, true, false);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Save path for the back dialog and the preview's primary button. Unlike saveDesign(), it does
     * not ask before overwriting. Designs that are not free first try to spend credits quietly: a
     * result of 2 or 3 opens the VIP screen, and any other result opens the logo save dialog.
     */
    private void saveOrDuplicateDesign() {
        if (!canRedo || design == null) {
            return;
        }
        design.resetSourceProState();
        if (!design.isAllFree()) {
            if (UserManager.getInstance().getCreditsManager().getCredits() != 0 && design.canUnlockByCredits(false)) {
                UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, integer -> ThreadUtil.runOnMainThread(() -> {
                    if (integer != 2 && integer != 3) {
                        showLogoSaveDialog();
                    } else {
                        VipActivity.launchWithCallback(this, true, isVip -> vipResult = isVip);
                    }
                }));
            } else {
                VipActivity.launchWithCallback(this, true, isVip -> vipResult = isVip);
            }
            return;
        }

        resetEditPanels();
        saveDesign(() -> {
            // Runs on the main thread. It dismisses loading, returns the design id as the result,
            // and exits.
            ResultCallback<Design> onSaveFinished = saved -> ThreadUtil.runOnMainThread(() -> {
                dismissLoading();

                Intent data = new Intent();
                data.putExtra("designId", saved.id);
                setResult(RESULT_OK, data);

                exitEditor();
            });

            Action create = () -> {
                Design newDesign = design.duplicateDesign();
                if (newDesign != null) {
                    newDesign.saveDesignInfo();
                }
                onSaveFinished.onResult(newDesign);
            };

            Action copy = () -> {
                if (design instanceof TempDesign) {
                    Design normalDesign = ((TempDesign) design).copyToNormalDesign();
                    if (normalDesign != null) {
                        normalDesign.saveDesignInfo();
                        DataManager.getInstance().updateDesign(normalDesign);
                        onSaveFinished.onResult(normalDesign);
                    } else {
                        create.execute();
                    }
                }
            };

            // The lambda's design parameter is the stored copy found by id and hides the field.
            // create and copy still use the field's design.
            ThreadUtil.runInBackground(() -> DataManager.getInstance().findDesign(design.id, design -> {
                if (design == null) {
                    create.execute();
                } else {
                    copy.execute();
                }
            }));
        });
    }

    /**
     * Binds the filter listener once. Opening hides the bottom menu and shows the strength bar
     * only for a real filter. Confirm records one filter entry. Cancel applies the panel's
     * original filter again and then refreshes the panels.
     */
    private void bindFilterPanel() {
        if (filterPanel != null) {
            filterPanel.setListener(new FilterPanel.FilterListener() {
                ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean open) {
                    setPanelBottomMargin(open, filterPanel.getPanelHeight());
                    setLayerButtonVisible(!open);
                    if (open) {
                        toggleLayerList(false, false);
                        binding.layerStickers.setEditable(false);

                        binding.bottomMenu.setVisibility(View.GONE);
                        binding.sbFunction.setVisibility(View.VISIBLE);
                        Filter originalFilter = filterPanel.getOriginalFilter();
                        if (originalFilter != null && !originalFilter.isNoneFilter()) {
                            binding.sbFunction.setVisibility(View.VISIBLE);
                            // Progress is the LUT percent times the bar's maximum, so 0.6 on a bar
                            // of 100 gives 60.
                            binding.sbFunction.setProgress((int) (binding.sbFunction.getMax() * originalFilter.currLutPercent));
                        } else {
                            binding.sbFunction.setVisibility(View.INVISIBLE);
                        }

                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(false);
                            Sticker sticker = selectedSticker.getSticker();
                            savedClip = sticker.clip.clone();
                        }

                    } else {
                        binding.bottomMenu.setVisibility(View.VISIBLE);
                        binding.sbFunction.setVisibility(View.INVISIBLE);
                        binding.sbFunction.setVisibility(View.INVISIBLE);
                        binding.layerStickers.setEditable(true);
                        updateUndoRedoState();
                        // After closing, the save button switches between normal and VIP to match
                        // the design's pro state.
                        updateSourcePro();
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(true);
                        }
                        restoreCutoutViews();
                    }
                }

                @Override
                public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void onConfirm(boolean b) {
                    if (b) {
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            ClipBase newClip = sticker.clip.clone();
                            if (savedClip != null && newClip != null) {
                                historyManager.recordFilters(savedClip, newClip);
                            }
                        }
                    } else {
                        if (selectedSticker == null) {
                            return;
                        }
                        // Cancel records nothing. The panels are refreshed on the UI thread once
                        // the editor has applied the original filter.
                        editor.setFilter(selectedSticker, filterPanel.getOriginalFilter(), true, result -> {
                            runOnUiThread(() -> closeAllPanels());
                        });
                    }
                }

                @Override
                public void onFilterChanged(Filter filter) {
                    if (selectedSticker == null) {
                        return;
                    }
                    if (filter != null && !filter.isNoneFilter()) {
                        binding.sbFunction.setProgress((int) (binding.sbFunction.getMax() * filter.currLutPercent));
                        binding.sbFunction.setVisibility(View.VISIBLE);
                    } else {
                        binding.sbFunction.setVisibility(View.INVISIBLE);
                    }
                    // A clone is sent, so the panel's filter object and the sticker's are
                    // separate. Null clears the filter.
                    editor.setEffectsFilter(selectedSticker, filter == null ? null : filter.clone(), true);
                }
            });
        }
    }

    /**
     * Copies each effect of ori onto clip: eraser, filter, adjust, shadow, feather, outline,
     * overlay and the original content rect. Effects are cloned or rebuilt, but the overlay
     * metadata is passed as is. A null ori resets them all to none. The return value is the image
     * file path of a media or symbol pair, and null for any other pair.
     */
    private String copyClipProperties(ClipBase clip, ClipBase ori) {
        if (ori != null && ori.getEraserParams() != null) {
            clip.eraserParams = ori.getEraserParams().clone();
        } else {
            clip.eraserParams = null;
        }
        String filePath = null;
        // Only the file path is kept, and the metadata is recreated as a static image of the same
        // file. For a symbol pair, canColor is copied as well.
        if (ori instanceof MediaClip && clip instanceof MediaClip) {
            ((MediaClip) clip).mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, ((MediaClip) ori).mediaMetadata.filePath);
            filePath = ((MediaClip) clip).mediaMetadata.filePath;
        } else if (ori instanceof SymbolClip && clip instanceof SymbolClip) {
            ((SymbolClip) clip).replaceMediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, ((SymbolClip) ori).replaceMediaMetadata.filePath);
            ((SymbolClip) clip).canColor = ((SymbolClip) ori).canColor;
            filePath = ((SymbolClip) clip).replaceMediaMetadata.filePath;
        }

        if (ori != null && ori.getFilter() != null) {
            clip.setFilter(ori.getFilter().clone());
        } else {
            clip.setFilter(null);
        }
        if (ori != null && ori.getAdjust() != null) {
            clip.setAdjust(ori.getAdjust().clone());
        } else {
            clip.setAdjust(null);
        }
        if (ori != null && ori.getShadowParams() != null) {
            clip.setShadowParams(new ShadowParams(ori.getShadowParams()));
        } else {
            clip.setShadowParams(null);
        }
        if (ori != null && ori.getFeatherParams() != null) {
            clip.setFeatherParams(new FeatherParams(ori.getFeatherParams()));
        } else {
            clip.setFeatherParams(null);
        }
        if (ori != null && ori.getOutlineParams() != null) {
            clip.setOutlineParams(new OutlineParams(ori.getOutlineParams()));
        } else {
            clip.setOutlineParams(null);
        }

        if (ori != null) {
            clip.setOverlayImageColor(ori.overlayMetadata, ori.overlayColor);
        } else {
            clip.setOverlayImageColor(null, 0);
        }

        // The content rect is copied into a new PosTransform rather than shared.
        if (ori != null && ori.oriContentRect != null) {
            PosTransform t = new PosTransform();
            t.copyValue(ori.oriContentRect);
            clip.setOriContentRect(t);
        } else {
            clip.setOriContentRect(null);
        }
        return filePath;
    }

    /**
     * Binds the opacity listener once. Confirm records an opacity entry without comparing the
     * before and after states. Cancel sets the sticker to whatever value the panel's getOpacity
     * returns.
     */
    private void bindOpacityPanel() {
        if (opacityPanel != null) {
            opacityPanel.setListener(new OpacityPanel.OpacityListener() {
                private ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean open) {
                    setPanelBottomMargin(open, opacityPanel.getPanelHeight());
                    setLayerButtonVisible(!open);
                    if (open) {
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            savedClip = sticker.clip.clone();
                        }
                        toggleLayerList(false, false);
                        binding.bottomMenu.setVisibility(View.GONE);
                        binding.layerStickers.setEditable(false);
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(false);
                        }
                    } else {
                        updateUndoRedoState();
                        binding.bottomMenu.setVisibility(View.VISIBLE);
                        binding.layerStickers.setEditable(true);
                        if (selectedSticker != null) {
                            selectedSticker.setHandlesVisible(true);
                        }
                        restoreCutoutViews();
                    }
                }

                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void onConfirm(boolean b) {
                    if (selectedSticker == null) {
                        return;
                    }
                    Sticker sticker = selectedSticker.getSticker();
                    if (b) {
                        historyManager.recordOpacity(savedClip, sticker.clip.clone());
                        if (savedClip instanceof SymbolClip) {
                            EventTracker.logEvent("编辑页面", "编二_图形_不透明度_确定");
                        } else if (savedClip instanceof GraphicClip) {
                            EventTracker.logEvent("编辑页面", "编二_图片_不透明度_确定");
                        }
                    } else {
                        editor.setStickerOpacity(selectedSticker, opacityPanel.getOpacity(), true);

                        if (savedClip instanceof SymbolClip) {
                            EventTracker.logEvent("编辑页面", "编二_图形_不透明度_取消");
                        } else if (savedClip instanceof GraphicClip) {
                            EventTracker.logEvent("编辑页面", "编二_图片_不透明度_取消");
                        }
                    }
                }

                @Override
                public void onOpacityChanged(float f) {
                    if (selectedSticker != null) {
                        editor.setStickerOpacity(selectedSticker, f, true);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the loading dialog was never created.
     */
    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Binds the outline listener once. When the panel opens on a sticker without an outline
     * filter, its content is scaled up by 1.24. Removing the outline scales by 0.8064516, which is
     * 1/1.24, so 100 px becomes 124 and then 100 again.
     */
    private void bindOutlinePanel() {
        if (outlinePanel != null) {
            outlinePanel.setListener(new OutlinePanel.OutlineListener() {
                private ClipBase savedClip;

                @Override
                public void onVisibilityChanged(boolean open) {
                    setPanelBottomMargin(open, outlinePanel.getPanelHeight());
                    setLayerButtonVisible(!open);
                    if (open) {
                        // Cleared on each opening, so a cancel after opening without a sticker
                        // returns early instead of using an older clone.
                        savedClip = null;
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            savedClip = sticker.clip.clone();

                            editor.findEffectIn(sticker.layer, OutlineFilter.class, result -> {
                                if (result == null) {
                                    // With no outline filter on the layer yet, the sticker has not
                                    // been enlarged. It grows by 1.24 here, and the removal
                                    // runnable in onConfirm shrinks it back.
                                    editor.scaleOriContent(sticker, sticker.clip, 1.24f);
                                    selectedSticker.setSticker(sticker);
                                }
                            });
                        }
                        toggleLayerList(false, false);
                        binding.bottomMenu.setVisibility(View.GONE);
                        binding.layerStickers.setEditable(false);
                    } else {
                        binding.bottomMenu.setVisibility(View.VISIBLE);
                        updateUndoRedoState();
                        binding.layerStickers.setEditable(true);
                        restoreCutoutViews();
                    }

                    if (selectedSticker != null) {
                        selectedSticker.setSelectable(!open);
                    }
                }

                @Override
                public void onStateChanged(boolean canUndo, boolean canRedo) {
                    binding.btnUndo.setSelected(!canUndo);
                    binding.btnRedo.setSelected(!canRedo);
                }

                @Override
                public void onConfirm(boolean b) {
                    if (selectedSticker == null) {
                        return;
                    }
                    final Sticker sticker = selectedSticker.getSticker();

                    // Undo the outline scaling and drop the outline filter from the layer
                    Runnable runnable = () -> {
                        editor.scaleOriContent(sticker, sticker.clip, 0.8064516f);
                        editor.removeEffect(sticker.layer, OutlineFilter.class, null);
                        editor.setStickerFlags(sticker.layer, true, true);
                        selectedSticker.setSticker(sticker);
                    };

                    ClipBase clip = sticker.clip;

                    if (!b) {
                        // Cancel puts back a copy of the saved outline. If there was none, or it
                        // was default, the filter is removed and the scale undone; otherwise the
                        // saved outline is applied again.
                        if (savedClip == null) {
                            return;
                        }
                        if (savedClip.outlineParams == null) {
                            clip.outlineParams = null;
                        } else {
                            clip.outlineParams = new OutlineParams(savedClip.outlineParams);
                        }
                        if (savedClip.outlineParams == null || savedClip.outlineParams.isDefault()) {
                            runnable.run();
                        } else {
                            editor.setOutline(selectedSticker, sticker.clip.outlineParams, false, result ->
                                    editor.setStickerFlags(sticker.layer, true, true));
                        }
                    } else {
                        // Confirm removes the filter and the scale when the final outline is empty
                        // or default, and otherwise sets the sticker flags to false, false. A
                        // changed outline is then recorded once, and the change triggers an
                        // autosave.
                        if (clip.outlineParams == null || clip.outlineParams.isDefault()) {
                            runnable.run();
                        } else {
                            editor.setStickerFlags(sticker.layer, false, false);
                        }

                        boolean changed = !Objects.equals(savedClip.outlineParams, clip.outlineParams);
                        if (changed) {
                            historyManager.recordOutline(savedClip, clip.clone());
                            onEdited();
                        }
                    }
                }

                @Override
                public void onStrawModeChanged(boolean isMosaic) {
                    if (isMosaic) {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        cachedBitmap = textureView.getBitmap();

                        PointF pos = new PointF(0.5f, 0.5f);
                        int color = getPixelColorAt(pos);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        binding.colorPickerView.center = new Point((int) (binding.tabContent.getWidth() / 2f), (int) (binding.tabContent.getHeight() / 2f));
                        binding.colorPickerView.setColor(color);
                    } else {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onParamsChanged(OutlineParams params) {
                    if (selectedSticker == null) {
                        return;
                    }

                    // A copy of the params is applied. The callback reads the selection again and
                    // applies the clip's replace flags after the outline has changed.
                    editor.setOutline(selectedSticker, new OutlineParams(params), false, result -> {
                        StickerView current = selectedSticker;
                        if (current == null) {
                            return;
                        }
                        Sticker sticker = current.getSticker();
                        editor.setStickerFlags(sticker.layer, true, false);

                        ClipBase clip = sticker.clip;
                        if (clip != null) {
                            editor.applyReplaceFlags(clip, clip.canReplace);
                        }
                    });
                }
            });
        }
    }

    /**
     * finishing is set before clearCaches, so onDestroy, which runs after finish, skips clearing
     * again.
     */
    private void exitEditor() {
        finishing = true;
        clearCaches();
        finish();
    }

    /**
     * Binds the shadow listener once, with the same pattern as the outline listener but a 1.6
     * enlargement that 0.625 (1/1.6) undoes, so 100 px becomes 160 and then 100. Cancel puts back
     * the saved shadow. Confirm removes the filter for an empty or default shadow and records a
     * changed one.
     */
    private void setupShadowPanel() {
        if (shadowPanel != null) {
            shadowPanel.setListener(new ShadowEditPanel.ShadowListener() {

                private ClipBase originalClip;
                @Override
                public void onActiveChanged(boolean active) {
                    setPanelBottomMargin(active, shadowPanel.getPanelHeight());
                    setLayerButtonVisible(!active);

                    if (active) {
                        // Reset on every opening, so a cancel when no sticker was selected at
                        // opening returns early.
                        originalClip = null;
                        if (selectedSticker != null) {
                            Sticker sticker = selectedSticker.getSticker();
                            originalClip = sticker.clip.clone();
                            editor.findEffectIn(sticker.layer, ShadowFilter.class, result -> {
                                if (result == null) {
                                    editor.scaleOriContent(sticker, sticker.clip, 1.6F);
                                    selectedSticker.setSticker(sticker);
                                }
                            });
                        }
                        toggleLayerList(false, false);
                        binding.topBar.setVisibility(View.GONE);
                        binding.layerStickers.setEditable(false);
                        editor.setStickerFlags(selectedSticker.getSticker().layer, true, true);
                    } else {
                        // On closing, the sticker's flags are set to false, false, the reverse of
                        // what opening set.
                        binding.topBar.setVisibility(View.VISIBLE);
                        updateUndoRedoState();
                        binding.layerStickers.setEditable(true);
                        if (selectedSticker != null) {
                            editor.setStickerFlags(selectedSticker.getSticker().layer, false, false);
                        }
                        restoreCutoutViews();
                    }
                    if (selectedSticker != null) {
                        selectedSticker.setSelectable(!active);
                    }
                }

                @Override
                public void onUndoRedoStateChanged(boolean undoEnabled, boolean redoEnabled) {
                    binding.btnUndo.setSelected(!undoEnabled);
                    binding.btnRedo.setSelected(!redoEnabled);
                }

                @Override
                public void onFinish(boolean apply) {
                    if (selectedSticker == null) return;
                    Sticker sticker = selectedSticker.getSticker();
                    Runnable clearMask = ()->{
                        editor.scaleOriContent(sticker, sticker.clip, 0.625f);
                        editor.removeEffect(sticker.layer, ShadowFilter.class, null);
                        selectedSticker.setSticker(sticker);
                    };

                    ClipBase clip = sticker.clip;
                    if (!apply) {
                        if (originalClip == null) return;
                        if(originalClip.shadowParams == null) {
                            clip.shadowParams = null;
                        }else{
                            clip.shadowParams = new ShadowParams(originalClip.shadowParams);
                        }
                        if ((originalClip.shadowParams == null || originalClip.shadowParams.isDefault())) {
                            clearMask.run();
                        } else {
                            editor.setShadow(selectedSticker, sticker.clip.shadowParams, false);
                        }
                    } else {
                        if ((clip.shadowParams == null || clip.shadowParams.isDefault())) {
                            clearMask.run();
                        }
                        if (!Objects.equals(originalClip.shadowParams, clip.shadowParams)) {
                            historyManager.recordShadow(originalClip, clip.clone());
                            onEdited();
                        }
                    }
                }

                @Override
                public void setStrawEnabled(boolean strawEnabled) {
                    // Straw mode as in the other panels: one snapshot at a time, with the picker
                    // starting at the centre.
                    if (strawEnabled) {
                        BitmapUtil.recycleSafely(cachedBitmap);// 释放上一次的资源
                        cachedBitmap = textureView.getBitmap();
                        PointF point = new PointF(0.5f, 0.5f);
                        int color = getPixelColorAt(point);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        PointF p = new PointF(binding.tabContent.getWidth() / 2f, binding.tabContent.getHeight() / 2f);
                        binding.colorPickerView.center = new Point((int) p.x, (int) p.y);
                        binding.colorPickerView.setColor(color);
                    } else {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }


                @Override
                public void onParamsChanged(ShadowParams params) {
                    if (selectedSticker == null) return;
                    ShadowParams p = new ShadowParams(params);
                    editor.setShadow(selectedSticker, p, false);
                }
            });
        }
    }

    /**
     * Returns the parent group's visibility, or null for a clip without a parent. A parent, when
     * present, must be a ClipGroup.
     */
    private VisibilityParams getGroupVisibilityParams(ClipBase clip) {
        ClipGroup parent = (ClipGroup) clip.getParent();
        return parent == null ? null : parent.getVisibilityParams();
    }

    /**
     * Binds the text listener once. originalClip is a clone of the edited sticker's clip when the
     * panel opens. A commit records a clip entry when the clip differs from that clone. A forced
     * commit is recorded as an add, with no before state.
     */
    private void setupTextPanel() {
        if (textPanel != null) {
            textPanel.setPanelListener(new EditTextPanel.PanelListener() {
                ClipBase originalClip;


                @Override
                public void onPanelVisibilityChanged(boolean visible) {
                    setPanelBottomMargin(visible, textPanel.getPanelHeight());
                    setLayerButtonVisible(!visible);
                    if (visible) {
                        // The panel must already hold a sticker view when it becomes visible,
                        // because its clip is cloned here.
                        originalClip = textPanel.getStickerView().getSticker().clip.clone();
                        binding.layerStickers.focusSticker(textPanel.getStickerView());
                        binding.topBar.setVisibility(View.GONE);
                        toggleLayerList(false, false);
                    } else {
                        binding.topBar.setVisibility(View.VISIBLE);
                        updateUndoRedoState();
                        updateSourcePro();
                        binding.layerStickers.setEditable(true);
                    }
                }

                @Override
                public void onStateChanged(boolean default_, boolean original) {
                    binding.btnUndo.setSelected(!default_);
                    binding.btnRedo.setSelected(!original);
                }

                @Override
                public void onTextCommitted(TextExtra textExtra, @Nullable StickerView view, boolean forced) {
                    if (view == null) return;
                    ClipBase newClip = view.getSticker().clip.clone();
                    if (newClip != null && (!newClip.equals(originalClip) || forced)) {
                        historyManager.recordClip(forced ? null : originalClip, newClip);
                    }
                }

                @Override
                public void onStrawModeChanged(boolean enabled) {
                    if (enabled) {
                        BitmapUtil.recycleSafely(cachedBitmap);// 释放上一次的资源
                        cachedBitmap = textureView.getBitmap();
                        PointF point = new PointF(0.5f, 0.5f);
                        int color = getPixelColorAt(point);
                        binding.colorPickerView.setVisibility(View.VISIBLE);
                        PointF p = new PointF(binding.tabContent.getWidth() / 2f, binding.tabContent.getHeight() / 2f);
                        binding.colorPickerView.center = new Point((int) p.x, (int) p.y);
                        binding.colorPickerView.setColor(color);
                    } else {
                        BitmapUtil.recycleSafely(cachedBitmap);
                        binding.colorPickerView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onTextChanged(TextExtra newText, StickerView sticker) {
                    // A pro typeface without any VIP is passed with false as the last argument,
                    // and any other text with true.
                    editor.updateTextSticker(new TextExtra(newText), sticker, !newText.typefacePro || BillingManager.hasAnyVip());
                }

            });
        }
    }

    /**
     * 反转实际堆叠的layers到显示List(最上面的是最后一个)
     */

    private List<ClipBase> reverseClipList(List<ClipBase> lists) {
        // Returns a new list even for null input, so callers never get null and the design's own
        // list is not reordered.
        List<ClipBase> reverseClips = new ArrayList<>();
        if (lists != null) {
            reverseClips.addAll(lists);
            Collections.reverse(reverseClips);
        }
        return reverseClips;
    }

    /**
     * Outside mode 3 the preview button is hidden, whatever visible says.
     */
    private void setLayerButtonVisible(boolean visible) {
        if (currentMode != 3) {
            binding.previewDesignButton.setVisibility(View.INVISIBLE);
        } else {
            binding.previewDesignButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Replaces the texture view and the presenter, after clearing any previous selection. The
     * ready callback sets canRedo once and removes itself. Sizing waits for the container's
     * layout: tabContent gets the preview ratio fitted into the container, at least 1 px each way,
     * and the texture view joins it with rounded 15 dp corners.
     */
    final void initPreviewTexture() {
        if (textureView != null) {
            binding.tabContent.removeView(textureView);
        }

        if (selectedSticker != null) {
            selectedSticker = null;
            onStickerFocused(null);
        }
        // The new-brush badge appears only for users who are not on a first install of this
        // version and have not used the brush yet.
        if (!StatusManager.getInstance().isFirstInstallOnCurrentVersion()) {
            if (StatusManager.getInstance().isFirstUseDesignWithBrush()) {
                binding.ivBrushNew.setVisibility(View.VISIBLE);
            }
        }

        textureView = new TextureView(this);

        editor = new DesignPresenter(this, design, textureView, binding.layerStickers, this, currentMode);
        editor.setReadyCallback(result -> {
            canRedo = true;
            editor.setReadyCallback(null);
        });
        binding.container.post(() -> {
            if (design == null) {
                return;
            }
            GeometryUtils.FloatRect bound = GeometryUtils.fitRatio(binding.container.getWidth(), binding.container.getHeight(), (float) design.prw / design.prh);

            ViewGroup.LayoutParams params = binding.tabContent.getLayoutParams();
            params.width = (int) Math.max(bound.width, 1);
            params.height = (int) Math.max(bound.height, 1);
            binding.tabContent.setLayoutParams(params);

            binding.vEditBg.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(15)));
            binding.vEditBg.setClipToOutline(true);
            textureView.setOpaque(false);
            textureView.setOutlineProvider(new RoundOutlineProvider(ScreenUtils.dpToPx(15)));
            textureView.setClipToOutline(true);
            textureView.setSurfaceTextureListener(this);
            // The layers are built once the texture has its size, whether or not a surface comes.
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Zero-size passes are ignored. The listener removes itself on the first real
                    // size, so startRendering runs once per texture view.
                    if (right - left <= 0 || bottom - top <= 0) {
                        return;
                    }
                    v.removeOnLayoutChangeListener(this);
                    editor.startRendering();
                }
            });
            binding.tabContent.addView(textureView, 1);
            binding.tabContent.post(() -> {
                // The edit background becomes visible only after the posted layout, once
                // tabContent has its new size.
                binding.vEditBg.setVisibility(View.VISIBLE);
            });
        });
    }

    /**
     * Backs the compare button. True shows the sticker without the open panel's effect, and false
     * puts the effect back. Only the first open panel among filter, adjust and eraser is affected.
     * With no selection nothing happens.
     */
    private void applyPanelParamValue(boolean resetParam) {
        if (selectedSticker == null) return;

        if (filterPanel != null && filterPanel.isShowing()) {
            if (resetParam) {
                editor.setEffectsFilter(selectedSticker, null, false);
            } else {
                editor.setEffectsFilter(selectedSticker, filterPanel.getCurrentFilter(), false);
            }
        } else if (adjustPanel != null && adjustPanel.isShown()) {
            if (resetParam) {
                editor.setAdjust(selectedSticker, null, false);
            } else {
                editor.setAdjust(selectedSticker, adjustPanel.getCurrentAdjust(), false);
            }
        } else if (eraserPanel != null && eraserPanel.isShown()) {
            // enableEffects sets the eraser filter to ignored, so the unerased image shows;
            // disableEffects clears that flag again.
            if (resetParam) {
                editor.enableEffects(selectedSticker.getSticker().layer, MaskedEraserFilter.class);
            } else {
                editor.disableEffects(selectedSticker.getSticker().layer, MaskedEraserFilter.class);
            }
        }
    }

    /**
     * Reads the intent on the main thread, then loads the design in the background. A JSON path is
     * read as a TempDesign; a read error is logged and leaves the design null. Mode 2 creates a
     * 3000 by 3000 design when none was read. With a project id, the project and the clip are
     * looked up before the callback runs.
     */
    private void loadDesignData(ResultCallback<Boolean> callback) {
        // This thread backs handler, which onEdited and saveDesign clear and post to. onDestroy
        // quits its looper.
        HandlerThread thread = new HandlerThread("designSaveThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        Intent intent = getIntent();
        currentMode = intent.getIntExtra("designFromType", 0);
        activityType = intent.getIntExtra("activityType", 0);
        String jsonPath = intent.getStringExtra("designJsonPath");
        long projectId = intent.getLongExtra("projectId", 0);
        int clipId = intent.getIntExtra("clipId", 0);
        isDirty = getIntent().getBooleanExtra("emptyDesign", false);
        if (currentMode == 1) {
            EventTracker.logEvent("设计历史项目_进入编辑页");
        } else if (currentMode == 0 && projectId == 0) {
            EventTracker.logEvent("首页_Logo_进入编辑页");
        } else if (currentMode == 5) {
            EventTracker.logEvent("首页橡皮擦_进入编辑页");
        }
        EventTracker.logCategoryEvent("编辑页面", "编二_进入");

        ThreadUtil.runInBackground(() -> {
            if (jsonPath != null) {
                File json = new File(jsonPath);
                try {
                    design = JsonUtils.readValue(json, TempDesign.class);
                } catch (IOException e) {
                    LogUtil.error("DesignActivity", "initData: ", e);
                }
            }
            if (currentMode == 2) {
                if (design == null) {
                    design = LogoTemplateExporter.createDesign(3000, 3000);
                } else {
                    LogoTemplateExporter.currentDesign = design;
                }
            }
            // The callback receives whether a design exists, and onCreate exits with an error
            // toast when it is false.
            if (projectId == 0) {
                callback.onResult(design != null);
            } else {
                DataManager.getInstance().findProject(projectId, result -> {
                    this.project = result;
                    ClipBase clip = this.project.getClipById(clipId);
                    this.selectedClip = clip;
                    callback.onResult(design != null);
                });
            }
        });
    }

    /**
     * Needs a design with logo sources. Credits are spent quietly, and the reported state picks
     * the dialog type: 0 gives 2, 2 gives 3, 3 gives 1, and any other state shows nothing. The
     * dialog shows the current canvas image.
     */
    private void showLogoSaveDialog() {
        if (design != null && design.logoSources != null) {
            int logoId = design.logoSources.logoId;
            UserManager.getInstance().getCreditsManager().consumeCreditsForItemQuietly("logo", true, state ->
                    ThreadUtil.runOnMainThread(() -> {
                        int type;
                        if (state == 0) {
                            type = 2;
                        } else if (state == 2) {
                            type = 3;
                        } else if (state == 3) {
                            type = 1;
                        } else {
                            return;
                        }
                        Bitmap bmp = textureView.getBitmap();
                        creditsDialog = new PurchaseCreditsDialog(this, type, "logo");
                        creditsDialog.setListener(new UnlockDialogCallback(this, "logo", logoId, bmp));
                        creditsDialog.addImage(bmp);
                        creditsDialog.show();
                    })
            );
        }
    }

    /**
     * The canvas size button is hidden here. Its click handler opens a two-field dialog filled
     * with the preview width and height.
     */
    private void setupSizeInput() {
        binding.btnCanvasSize.setVisibility(View.GONE);
        binding.btnCanvasSize.setOnClickListener(v -> {
            EditDialog dialog = new EditDialog(this);
            dialog.setTitle("输入画布宽高");
            dialog.setInputType(8192);
            dialog.setFirstText(design.prw + "");
            dialog.setSecondInputVisible(true);
            dialog.setSecondInputType(8192);
            dialog.setSecondText(design.prh + "");
            dialog.setListener(new EditDialogCallback(this, dialog));
            dialog.show();
        });
    }

    /**
     * Returns at once if the layer button already matches. The height is 70 dp per layer plus 10
     * dp, capped by tabShowLayer, so 3 layers at density 2 give 420 + 20 = 440 px. An animated
     * opening fills the list when the expansion ends. Without animation the height is set
     * directly, and it is 0 when closing.
     */
    private void toggleLayerList(boolean visible, boolean animate) {
        if (binding.btnLayer.isSelected() == visible) return;
        binding.btnLayer.setSelected(visible);
        int height = 0;
        if (visible) {
            height = ScreenUtils.dpToPx(70) * design.clipStickers.getChildCount() + ScreenUtils.dpToPx(10);
            height = Math.min(height, binding.tabShowLayer.getHeight());
            if (animate) {
                ViewAnimHelper.expandWithListener(binding.rvListLayers, 0, height, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layerAdapter.setClips(reverseClipList(design.clipStickers.getChildren()));
                    }
                });
            } else {
                binding.rvListLayers.setVisibility(View.VISIBLE);
                layerAdapter.setClips(reverseClipList(design.clipStickers.getChildren()));
            }
        } else {
            if (animate) {
                ViewAnimHelper.collapseView(binding.rvListLayers, binding.rvListLayers.getHeight(), 0);
            } else {
                binding.rvListLayers.setVisibility(View.GONE);
            }
        }

        if (!animate) {
            ViewGroup.LayoutParams params = binding.rvListLayers.getLayoutParams();
            params.height = height;
            binding.rvListLayers.setLayoutParams(params);
        }
    }

    /**
     * The adapter shows layers top first, the reverse of the design's order. A drag reorder takes
     * the order before and after setStickerOrder and records one layer order entry.
     */
    private void setupLayerList() {
        binding.rvListLayers.setHasFixedSize(true);
        binding.rvListLayers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        layerAdapter = new LayerListAdapter();
        layerAdapter.setListener(new LayerListAdapter.OnLayerActionListener() {
            @Override
            public void onSelectedClick(ClipBase clip, @NonNull int[] pivot) {
            }

            @Override
            public void onSelectionChanged(List<ClipBase> clips) {
            }

            @Override
            public void onLayerSelected(ClipBase clip) {
                selectStickerAt(clip.id);
            }

            @Override
            public void onOrderChanged(List<ClipBase> clips) {
                List<ClipBase> before = new ArrayList<>(design.clipStickers.getChildren());
                setStickerOrder(reverseClipList(clips));
                List<ClipBase> after = new ArrayList<>(design.clipStickers.getChildren());
                historyManager.recordLayerOrder(before, after);
            }
        });
        binding.rvListLayers.setAdapter(layerAdapter);
        List<ClipBase> data = reverseClipList(design.clipStickers.getChildren());
        layerAdapter.setClips(data);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(layerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(binding.rvListLayers);
    }

    /**
     * Only shows the loading dialog, without its animation. Callers dismiss it when their work
     * ends.
     */
    final void resetEditPanels() {
        showLoading(false);
    }

    /**
     * Wires the filter strength bar, the colour picker, the compare button and the history
     * listener. It must run after historyManager is assigned.
     */
    private void setupTouchListeners() {
        binding.sbFunction.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags preview the strength, so progress 30 of 100 previews 0.3.
                // Releasing the bar commits the same fraction.
                if (fromUser && filterPanel != null && filterPanel.isShowing()) {
                    filterPanel.previewLutPercent(1f * progress / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (filterPanel != null && filterPanel.isShowing()) {
                    filterPanel.setLutPercent(1f * seekBar.getProgress() / seekBar.getMax());
                }
            }
        });

        // Move and press show the pixel under the picker. Release sends the colour to the first
        // open panel, in the order text, doodle, background, shadow, outline, colour, and then
        // hides the picker.
        binding.colorPickerView.listener = new TextColorPickerView.ColorPickListener() {
            @Override
            public void onMove(Point screenPos, PointF normalizedPos) {
                int c = getPixelColorAt(normalizedPos);
                binding.colorPickerView.setColor(c);
            }

            @Override
            public void onRelease(Point screenPos, PointF normalizedPos) {
                int c = getPixelColorAt(normalizedPos);
                if (textPanel != null && textPanel.isEditing()) {
                    textPanel.setStrawColor(c);
                    textPanel.onColorPicked(c);
                } else if (doodlePanel != null && doodlePanel.isShowing()) {
                    doodlePanel.setStrawColor(c);
                    doodlePanel.addColor(c);
                } else if (backgroundPanel != null && backgroundPanel.isPanelShowing()) {
                    backgroundPanel.setStrawColor(c);
                    backgroundPanel.addRecentColor(c, true);
                    EventTracker.sendEvent("编辑页面", "编二_背景_纯色_取色器_确定");
                } else if (shadowPanel != null && shadowPanel.isActive()) {
                    shadowPanel.applyColor(c);
                    shadowPanel.updateStrawIcon(c);
                    shadowPanel.setColor(c, true);
                } else if (outlinePanel != null && outlinePanel.isShown()) {
                    outlinePanel.recordColor(c);
                    outlinePanel.updateStrawIcon(c);
                    outlinePanel.selectColor(c, true);
                } else if (colorPanel != null && colorPanel.isPanelShowing()) {
                    // 取色器
                    colorPanel.setStrawColor(c);
                    colorPanel.addRecentColor(c, true);
                    EventTracker.sendEvent("编辑页面", "编二_图形_颜色_纯色_取色器_确定");
                }
                binding.colorPickerView.setVisibility(View.GONE);
            }

            @Override
            public void onPress(Point screenPos, PointF normalizedPos) {
                int c = getPixelColorAt(normalizedPos);
                binding.colorPickerView.setColor(c);
            }
        };

        // Holding the button shows the sticker without the open effect, and releasing it restores
        // the effect. Returning true consumes every touch on the button.
        binding.btnContrast.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    binding.btnContrast.setImageResource(R.drawable.btn_contrast_selected);
                    applyPanelParamValue(true);
                    break;
                case MotionEvent.ACTION_UP:
                    binding.btnContrast.setImageResource(R.drawable.edit_btn_contrast);
                    applyPanelParamValue(false);
                    break;
            }
            return true;
        });

        // Every callback follows one rule. Undo restores action.oldClip and redo restores
        // action.newClip, and each looks up the live sticker by clip id.
        historyManager.listener = new ClipEditListener() {
            // Both directions do the same thing with the matching snapshot. The live clip, named
            // oldClip here, takes the snapshot's visibility and effects, and the returned image
            // path reloads the sticker. A missing sticker or a failed clone stops the call.
            @Override
            public void changeCrop(ClipAction action, boolean undo) {
                if (undo) {
                    if (action.oldClip != null) {
                        StickerView sv = editor.findStickerById(action.oldClip.id);
                        ClipBase clip = action.oldClip.clone();
                        if (sv == null || clip == null) {
                            return;
                        }
                        ClipBase oldClip = sv.getSticker().clip;

                        // 保留可见度
                        sv.getSticker().clip.visibilityParams = new VisibilityParams(clip.visibilityParams);
                        String name = copyClipProperties(oldClip, clip);

                        editor.replaceMediaSticker(name, false,
                                false, sv, true, null);

                    }
                } else {
                    if (action.newClip != null) {
                        StickerView sv = editor.findStickerById(action.newClip.id);
                        ClipBase clip = action.newClip.clone();
                        if (sv == null || clip == null) {
                            return;
                        }
                        ClipBase oldClip = sv.getSticker().clip;

                        // 保留可见度
                        sv.getSticker().clip.visibilityParams = new VisibilityParams(clip.visibilityParams);
                        String name = copyClipProperties(oldClip, clip);

                        editor.replaceMediaSticker(name, false, false,
                                sv, true, null);
                    }
                }
            }

            @Override
            public void changeBrush(ClipAction action, boolean undo) {
                if (action.oldClip != null && action.newClip != null) {
                    // 执行笔刷撤回
                    StickerView sv = editor.findStickerById(action.newClip.id);
                    if (sv == null) {
                        return;
                    }
                    BrushClip clip;
                    if (undo) {
                        clip = (BrushClip) action.oldClip;
                    } else {
                        clip = (BrushClip) action.newClip;
                    }
                    String path = clip.getMediaMetadata().filePath;
                    VisibilityParams visibilityParams = clip.visibilityParams;
                    editor.updateBrushSticker(path, visibilityParams, sv, true);
                    switchPanel(0);
                    return;
                }
                if (undo) {
                    if (action.oldClip == null) {
                        if (action.newClip != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerById(action.newClip.id);
                            if (sv != null) {
                                editor.removeSticker(sv, false);
                            }
                            switchPanel(0);
                        }
                        return;
                    }
                } else if (action.newClip == null) {
                    if (action.oldClip != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerById(action.oldClip.id);
                        if (sv != null) {
                            editor.removeSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                    return;
                }
                // 重新添加贴纸
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip.clone();
                } else {
                    clip = action.newClip.clone();
                }
                if (clip == null) {
                    return;
                }
                // The parent is cleared before design.addSticker, so the clone keeps no link to a
                // group from when the snapshot was taken.
                clip.setParent(null);
                design.addSticker(clip);
                StickerView sv = editor.addSticker(clip, suc -> onEdited());
                selectSticker(sv, true);
                switchPanel(0);
            }

            // Applies the chosen background again. The canvas ratio changes only when both
            // snapshots exist and their ratios differ.
            @Override
            public void changeBackground(ClipAction action, boolean undo) {
                ImageColorClip b = (ImageColorClip) action.oldClip;
                ImageColorClip c = (ImageColorClip) action.newClip;

                if (undo) {
                    if (b == null) {
                        return;
                    }
                    editor.setBgImage(b.mediaMetadata, b.color, b.isNoColor(), true);
                    // 设置画布比例回去
                    if (c != null) {
                        if (!AspectUtil.FloatUtils.isEqual(c.bgRatio, b.bgRatio)) {
                            changeCanvasRatio(b.bgRatio);
                        }
                    }
                } else {
                    if (c == null) {
                        return;
                    }
                    editor.setBgImage(c.mediaMetadata, c.color, c.isNoColor(), true);
                    // 设置画布比例
                    if (b != null) {
                        if (!AspectUtil.FloatUtils.isEqual(c.bgRatio, b.bgRatio)) {
                            changeCanvasRatio(c.bgRatio);
                        }
                    }
                }
            }

            @Override
            public void changeDoodle(ClipAction action, boolean undo) {
                // The same add, delete and edit split as changeBrush, with doodle files in place
                // of brush files.
                if (action.oldClip != null && action.newClip != null) {
                    // 执行撤回
                    StickerView sv = editor.findStickerById(action.newClip.id);
                    if (sv == null) {
                        return;
                    }
                    DoodleClip clip;
                    if (undo) {
                        clip = (DoodleClip) action.oldClip;
                    } else {
                        clip = (DoodleClip) action.newClip;
                    }
                    String path = clip.getMediaMetadata().filePath;
                    VisibilityParams visibilityParams = clip.visibilityParams;
                    editor.updateDoodleSticker(path, visibilityParams, sv, true);
                    switchPanel(0);
                    return;
                }
                if (undo) {
                    if (action.oldClip == null) {
                        if (action.newClip != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerById(action.newClip.id);
                            if (sv != null) {
                                editor.removeSticker(sv, false);
                            }
                            switchPanel(0);
                        }
                        return;
                    }
                } else if (action.newClip == null) {
                    if (action.oldClip != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerById(action.oldClip.id);
                        if (sv != null) {
                            editor.removeSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                    return;
                }
                // 重新添加贴纸
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip.clone();
                } else {
                    clip = action.newClip.clone();
                }
                if (clip == null) {
                    return;
                }
                clip.setParent(null);
                design.addSticker(clip);
                StickerView sv = editor.addSticker(clip, suc -> onEdited());
                selectSticker(sv, true);
                switchPanel(0);
            }

            // Like changeBrush, but for text. An edit applies a copy of the snapshot's TextExtra
            // again.
            @Override
            public void changeText(ClipAction action, boolean undo) {
                if (action.oldClip != null && action.newClip != null) {
                    // 执行文字撤回
                    StickerView sv = editor.findStickerById(action.newClip.id);
                    if (sv == null) {
                        return;
                    }
                    TextClip clip = undo ? (TextClip) action.oldClip : (TextClip) action.newClip;

                    editor.updateTextSticker(new TextExtra(clip.textExtra), sv, true);
                    switchPanel(0);
                    return;
                }
                if (undo) {
                    if (action.oldClip == null) {
                        if (action.newClip != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerById(action.newClip.id);
                            if (sv != null) {
                                editor.removeSticker(sv, false);
                            }
                            switchPanel(0);
                        }
                        return;
                    }
                } else if (action.newClip == null) {
                    if (action.oldClip != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerById(action.oldClip.id);
                        if (sv != null) {
                            editor.removeSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                    return;
                }
                // 重新添加文字贴纸
                TextClip clip;
                if (undo) {
                    clip = (TextClip) action.oldClip.clone();
                } else {
                    clip = (TextClip) action.newClip.clone();
                }
                if (clip == null) {
                    return;
                }
                clip.setParent(null);
                design.addSticker(clip);
                StickerView sv = editor.addSticker(clip, suc -> onEdited());
                selectSticker(sv, true);
                // After re-adding a text sticker, its text extra is applied to the new view
                // explicitly. The null check covers addSticker returning no view.
                if (sv != null) {
                    editor.updateTextSticker(new TextExtra(clip.textExtra), sv, true);
                }
                switchPanel(0);
            }

            // Moves the sticker to the snapshot's absolute placement. The sticker is found by the
            // new clip's id, so newClip must not be null. The clip and layer are kept, and only
            // the visibility params are replaced.
            @Override
            public void changePosition(ClipAction action, boolean undo) {
                VisibilityParams params;
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                    params = editor.getAbsoluteParams(action.oldClip);
                } else {
                    clip = action.newClip;
                    params = editor.getAbsoluteParams(action.newClip);
                }
                StickerView sv = editor.findStickerById(action.newClip.id);
                if (sv != null) {
                    Sticker s = new Sticker(new VisibilityParams(params),
                            sv.getSticker().clip, sv.getSticker().layer);
                    sv.setSticker(s);
                    selectSticker(sv, true);
                    editor.applyStickerVisibility(s);
                    switchPanelForClip(clip);
                }
            }

            // hadShadow is true when the live clip currently has no shadow or a default one, and
            // newNotShadow is the same test on the snapshot. A real shadow going to none shrinks
            // the sticker by 0.625 and removes the filter. None going to a real shadow grows it by
            // 1.6. Real to real only applies the params again. So 100 px becomes 160, and 160
            // becomes 100.
            @Override
            public void changeShadow(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerById(clip.id);
                if (sv == null) {
                    return;
                }
                Sticker s = sv.getSticker();
                boolean hadShadow = s.clip.shadowParams == null || s.clip.shadowParams.isDefault();
                boolean newNotShadow = clip.shadowParams == null || clip.shadowParams.isDefault();
                // The live clip takes copies of the snapshot's shadow and content rect before any
                // rescaling.
                if (clip.shadowParams != null) {
                    s.clip.shadowParams = new ShadowParams(clip.shadowParams);
                } else {
                    s.clip.shadowParams = null;
                }
                if (clip.oriContentRect != null) {
                    s.clip.oriContentRect = clip.oriContentRect.clone();
                } else {
                    s.clip.oriContentRect = null;
                }

                Runnable removeShadow = () -> {
                    // 阴影->无阴影，去掉filter，恢复无阴影时的贴纸缩放大小
                    editor.scaleSticker(s, 0.625f);
                    editor.removeEffect(s.layer, ShadowFilter.class, null);
                    sv.setSticker(s);
                    onEdited();
                };

                Runnable restoreToNoShadowSize = () -> {
                    // 无阴影->阴影，放大贴纸缩放大小
                    editor.scaleSticker(s, 1.6f);
                    sv.setSticker(s);
                };

                if (newNotShadow) {
                    if (!hadShadow) {
                        // 阴影->无阴影
                        removeShadow.run();
                    }
                } else {
                    if (hadShadow) {
                        // 无阴影->阴影
                        restoreToNoShadowSize.run();
                    }
                    editor.setShadowParams(sv, clip.shadowParams, true, suc -> editor.setStickerFlags(s.layer, true, true));
                }
            }

            // The history manager's own state is written straight into the buttons' selected
            // state.
            @Override
            public void updateState(boolean canUndo, boolean canRedo) {
                binding.btnUndo.setSelected(canUndo);
                binding.btnRedo.setSelected(canRedo);
            }

            // The sticker is found by the new clip's id and given the snapshot's filter.
            @Override
            public void changeFilters(ClipAction action, boolean undo) {
                StickerView sv = editor.findStickerById(action.newClip.id);
                Filter filter = undo ? action.oldClip.getFilter(): action.newClip.getFilter();
                editor.setEffectsFilter(sv, filter, true);
            }

            // Same as changeShadow, with the outline factors 1.24 and 0.8064516 (1/1.24).
            @Override
            public void changeOutline(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerById(clip.id);
                if (sv == null) {
                    return;
                }
                Sticker s = sv.getSticker();
                boolean hadOutline = s.clip.outlineParams == null || s.clip.outlineParams.isDefault();
                boolean newNotOutline = clip.outlineParams == null || clip.outlineParams.isDefault();
                if (clip.outlineParams != null) {
                    s.clip.outlineParams = new OutlineParams(clip.outlineParams);
                } else {
                    s.clip.outlineParams = null;
                }
                if (clip.oriContentRect != null) {
                    s.clip.oriContentRect = clip.oriContentRect.clone();
                } else {
                    s.clip.oriContentRect = null;
                }

                Runnable removeOutline = () -> {
                    // 描边->无描边，去掉filter，恢复无描边时的贴纸缩放大小
                    editor.scaleSticker(s, 0.8064516f);
                    editor.removeEffect(s.layer, OutlineFilter.class, null);
                    sv.setSticker(s);
                    onEdited();
                };

                Runnable restoreToNoOutlineSize = () -> {
                    // 无描边->描边，放大贴纸缩放大小
                    editor.scaleSticker(s, 1.24f);
                    sv.setSticker(s);
                };

                if (newNotOutline) {
                    if (!hadOutline) {
                        // 描边->无描边
                        removeOutline.run();
                    }
                } else {
                    if (hadOutline) {
                        // 无描边->描边
                        restoreToNoOutlineSize.run();
                    }
                    editor.setOutline(sv, clip.outlineParams, true, suc -> editor.setStickerFlags(s.layer, true, true));
                }
            }

            // Applies the snapshot's flip flags. No callback is passed, so nothing is recorded
            // here.
            @Override
            public void changeFlip(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerById(clip.id);
                if (sv == null) {
                    return;
                }
                editor.flipSticker(clip.visibilityParams.hFlip, clip.visibilityParams.vFlip, sv.getSticker(), null);
            }

            // Undo removes the copy only when the entry was an add, with no before state. Redo
            // adds a fresh clone back, selects it and shows its menu.
            @Override
            public void changeCopy(ClipAction action, boolean undo) {
                if (undo) {
                    // 替换前为空时，删除替换后的贴纸
                    if (action.oldClip == null) {
                        StickerView sv = editor.findStickerById(action.newClip.id);
                        if (sv != null) {
                            editor.removeSticker(sv, false);
                        }
                        switchPanel(0);
                    }
                } else {
                    // 重新添加替换后的贴纸
                    ClipBase clip = action.newClip.clone();
                    if (clip == null) {
                        return;
                    }
                    clip.setParent(null);
                    design.addSticker(clip);

                    StickerView sv = editor.addSticker(clip, suc -> onEdited());
                    selectSticker(sv, true);
                    switchPanelForClip(clip);
                }
            }

            // The sticker is looked up by the new clip's id in both directions.
            @Override
            public void changeSelection(ClipAction action, boolean undo) {
                StickerView sv = editor.findStickerById(action.newClip.id);
                if (sv != null) {
                    ClipBase clip;
                    if (undo) {
                        // Unlike the restore path, the whole clip is swapped on the existing view
                        // through replaceSticker, so the sticker keeps its place.
                        clip = action.oldClip.clone();
                    } else {
                        clip = action.newClip.clone();
                    }
                    if (clip == null) {
                        return;
                    }
                    editor.replaceSticker(sv, clip, true);
                    selectSticker(sv, true);
                    switchPanelForClip(clip);
                }
            }

            // No rescaling here. An empty or default snapshot removes the filter and autosaves,
            // and anything else applies a copy of the snapshot's params again.
            @Override
            public void changeFeather(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerById(clip.id);
                if (sv == null) {
                    return;
                }
                Sticker s = sv.getSticker();
                if (clip.featherParams != null) {
                    s.clip.featherParams = new FeatherParams(clip.featherParams);
                } else {
                    s.clip.featherParams = null;
                }
                if (clip.featherParams == null || clip.featherParams.isDefault()) {
                    // 有羽化->无羽化，去掉filter
                    editor.removeEffect(s.layer, FeatherFilter.class, p -> {
                        editor.setStickerFlags(s.layer, true, true);
                    });
                    onEdited();
                } else {
                    // 有羽化->有羽化、无羽化->有羽化，应用filter
                    editor.setFeather(sv, clip.featherParams, true, () -> editor.setStickerFlags(s.layer, true, true));
                }
            }

            // Copies the snapshot's opacity into the live clip and applies it to the sticker.
            @Override
            public void changeOpacity(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                StickerView sv = editor.findStickerById(clip.id);
                if (sv == null) {
                    return;
                }
                sv.getSticker().clip.visibilityParams.opacity = clip.visibilityParams.opacity;
                editor.setStickerOpacity(sv, clip.visibilityParams.opacity, true);
            }

            // The snapshot's adjust, which may be null, goes to the sticker found by the new
            // clip's id.
            @Override
            public void changeAdjust(ClipAction action, boolean undo) {
                StickerView sv = editor.findStickerById(action.newClip.id);
                Adjust adjust;
                if (undo) {
                    adjust = action.oldClip.getAdjust();
                } else {
                    adjust = action.newClip.getAdjust();
                }
                editor.setAdjust(sv, adjust, true);
            }

            // Each direction applies the stored full order again, so repeated undo and redo switch
            // between the same two orders.
            @Override
            public void changeLayerOrder(ClipAction action, boolean undo) {
                ClipListAction listAction = (ClipListAction) action;

                if (undo) {
                    setStickerOrder(new ArrayList<>(listAction.previousClips));
                } else {
                    setStickerOrder(new ArrayList<>(listAction.currentClips));
                }
            }

            @Override
            public void changeEraser(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                if (clip == null) {
                    return;
                }
                // No eraser params on the snapshot means null is passed to setEraser. Otherwise
                // a clone is passed.
                EraserParams params = null;
                if (clip.getEraserParams() != null) {
                    params = clip.getEraserParams().clone();
                }
                // setEraser's callback sets the sticker's flags once the eraser is applied.
                StickerView sv = editor.findStickerById(clip.id);
                if (sv != null) {
                    editor.setEraser(sv, params, true, true, newLayer -> {
                        editor.setStickerFlags(sv.getSticker().layer, true, true);
                    });
                }
            }

            // Three cases, like changeBrush. An edit restores the snapshot's visibility, crop,
            // eraser params, canReplace and effects onto the live clip, reloads the image from the
            // returned path, and refreshes the overlay thumbnail. Redoing an edit also drops the
            // new clip's replace button, and a replaceable clip without a button gets one again.
            @Override
            public void changeSymbol(ClipAction action, boolean undo) {
                if (action.oldClip != null && action.newClip != null) {
                    StickerView sv = editor.findStickerById(action.newClip.id);
                    if (sv == null) {
                        return;
                    }
                    ClipBase before = action.oldClip;
                    ClipBase after = action.newClip;
                    ClipBase clip = sv.getSticker().clip;
                    String name;
                    if (undo) {
                        if (before == null) {
                            return;
                        }
                        clip.visibilityParams = new VisibilityParams(before.visibilityParams);
                        clip.setCropRect(before.getCropRect());
                        clip.eraserParams = before.eraserParams;
                        clip.canReplace = before.canReplace;
                        name = copyClipProperties(clip, before);
                    } else {
                        if (after == null) {
                            return;
                        }
                        clip.canReplace = after.canReplace;
                        sv.getSticker().clip.visibilityParams = new VisibilityParams(after.visibilityParams);
                        clip.setCropRect(after.getCropRect());
                        clip.eraserParams = after.eraserParams;
                        name = copyClipProperties(clip, after);
                        onClipRemoved(after);
                    }

                    if (clip.canReplace && viewCache.get(clip.id) == null) {
                        onClipAdded(clip);
                    }

                    editor.replaceGraphicPath(name, false, sv, true, newClip -> {
                        // 图片更新cutout的依赖，不强刷相关依赖无法更新
                        refreshLayerOverlay(newClip);
                    });
                    selectSticker(sv, true);
                    if (clip instanceof SymbolClip) {
                        switchPanel(1);
                    } else {
                        switchPanel(2);
                    }
                    return;
                }
                if (undo) {
                    if (action.oldClip == null) {
                        if (action.newClip != null) {
                            // 撤销新增，删除贴纸
                            StickerView sv = editor.findStickerById(action.newClip.id);
                            if (sv != null) {
                                editor.removeSticker(sv, false);
                                // Removal here also drops the sticker's thumbnail.
                                editor.removeThumbnail(sv);
                            }
                        }
                        return;
                    }
                } else if (action.newClip == null) {
                    if (action.oldClip != null) {
                        // 重做删除，删除贴纸
                        StickerView sv = editor.findStickerById(action.oldClip.id);
                        if (sv != null) {
                            editor.removeSticker(sv, false);
                            editor.removeThumbnail(sv);
                        }
                    }
                    return;
                }
                // 重新添加贴纸
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip.clone();
                } else {
                    clip = action.newClip.clone();
                }
                if (clip == null) {
                    return;
                }
                clip.setParent(null);
                design.addSticker(clip);
                // The added clip is captured so that the callback refreshes the thumbnail of this
                // clip and not a later one.
                ClipBase addedClip = clip;
                StickerView sv = editor.addSticker(clip, suc -> {
                    onEdited();
                    refreshLayerOverlay(addedClip);
                });
                selectSticker(sv, true);
                if (sv == null) {
                    return;
                }
                if (sv.getSticker().clip instanceof SymbolClip) {
                    switchPanel(1);
                } else {
                    switchPanel(2);
                }
            }

            // Applies the snapshot's overlay and colour, then refreshes the layer thumbnail.
            @Override
            public void changeColor(ClipAction action, boolean undo) {
                ClipBase clip;
                if (undo) {
                    clip = action.oldClip;
                } else {
                    clip = action.newClip;
                }
                if (clip == null) {
                    return;
                }
                StickerView sv = editor.findStickerById(clip.id);
                if (sv == null) {
                    return;
                }
                editor.setStickerOverlay(clip.getOverlayMetadata(), clip.getOverlayColor(), sv, true);
                refreshLayerOverlay(clip);
            }
        };
    }

    /**
     * The dialog is built on first use and reused. isFake controls its animation.
     */
    private void showLoading(boolean isFake) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setAnimationVisible(isFake);
        loadingDialog.show();
    }

    /**
     * Shows every replace button again after a panel closes.
     */
    private void restoreCutoutViews() {
        for (View view : viewCache.values()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 模板全部免费时, 重新载入logo的字体和符号素材.
     */
    private void loadLogoSources() {
        // The font and symbol sets are loaded only when the design exists, has logo sources, and
        // is all free.
        if (!(design == null
                || design.logoSources == null
                || !design.isAllFree()
        )) {
            LogoSources sources = design.logoSources;
            StringSetHolder.setFirstSet(sources.getFontSource());
            StringSetHolder.setSecondSet(sources.getSymbolSource());
        }
    }

    /**
     * Builds the dialog once and reuses it for every message.
     */
    private void showRepeatToast(String toast) {
        if (repeatToastDialog == null) {
            repeatToastDialog = new RepeatToastDialog(this);
        }
        repeatToastDialog.showMessage(toast);
    }

    /**
     * Each symbol or graphics menu button gets screen width / 6.2, so 1080 px gives 174 px each.
     * Any other mode leaves the buttons as they are.
     */
    private void resizeLayerItems(int editMode) {
        float itemWidth = ScreenUtils.getScreenWidth() / 6.2F;
        LinearLayout container;
        switch (editMode) {
            case 1:
                container = binding.llSymbolEdit;
                break;
            case 2:
                container = binding.llGraphicsEdit;
                break;
            default:
                return;
        }

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = (int) itemWidth;
            child.setLayoutParams(layoutParams);
        }
    }

    final void showCreditsUnlockedDialog() {
        AskDialog unlocked = new AskDialog(this);
        unlocked.setTips(getString(R.string.credits_unlocked_logo_success));
        unlocked.setSureText(getString(R.string.Get_it));
        unlocked.show();
    }

    /**
     * Runs on the main thread after the design has loaded. The order matters: historyManager is
     * assigned before setupTouchListeners sets its listener, and initPreviewTexture creates editor
     * before anything uses it. One second later, the preview button animates for one second.
     */
    private void setupDesign() {
        design.setOriSize(design.prw, design.prh, true);
        historyManager = ClipOperator.getInstance();
        closeAllPanels();
        loadLogoSources();

        initPreviewTexture();
        showClipMovePopover();
        setupTouchListeners();
        setupLayerList();
        cutoutMode = design.isCutoutTemplate;
        if (activityType == 3
                && cutoutMode
        ) {
            EventTracker.trackEvent("抠图模板_总编辑");
        }
        setLayerButtonVisible(true);
        binding.previewDesignButton.postDelayed(() -> {
            ValueAnimator floatAnimator = ValueAnimator.ofFloat(0f, 1f);
            floatAnimator.setDuration(1000);
            floatAnimator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                binding.previewDesignButton.setAnimProgress(value);
            });
            floatAnimator.addListener(new DesignAnimatorListener(this));
            floatAnimator.start();
        }, 1000L);
        if (currentMode == 3) {
            EventTracker.trackCategoryEvent("编辑页面", "编二_有预览按钮");
        }
    }

    /**
     * Recomputes the pro state. An all-free design shows the normal save button and reloads the
     * logo sources; otherwise the VIP save button shows.
     */
    private void updateSourcePro() {
        if (design != null) {
            design.resetSourceProState();
            if (design.isAllFree()) {
                loadLogoSources();
                binding.btnSave.setVisibility(View.VISIBLE);
                binding.btnSaveVip.setVisibility(View.GONE);
            } else {
                binding.btnSave.setVisibility(View.GONE);
                binding.btnSaveVip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when either clip is text and the text panel is showing.
     */
    private boolean isEditingText(ClipBase oldClip, @Nullable ClipBase newClip) {
        if (oldClip instanceof TextClip
                ||
                newClip instanceof TextClip
        ) {
            return textPanel != null && textPanel.isShowing();
        }
        return false;
    }

    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * clips must be in bottom-to-top order. Each clip goes to slot i of the design after its
     * parent is cleared. The presenter then restacks the stickers, and the list and the autosave
     * are updated.
     */
    private void setStickerOrder(List<ClipBase> clips) {
        for (int i = 0, n = clips.size(); i < n; i++) {
            ClipBase clip = clips.get(i);
            clip.setParent(null);
            design.clipStickers.setChildAt(i, clip);
        }
        editor.bringToFront(clips);
        updateLayerList();
        onEdited();
    }

    /**
     * GraphicClip的覆盖层变化后, 更新贴纸并刷新图层列表.
     *
     * @param clip clip
     */
    private void refreshLayerOverlay(ClipBase clip) {
        // Only graphic clips have overlay thumbnails here. No overlay removes the thumbnail;
        // otherwise it is cached, and the visible list is redrawn when it is ready.
        if (!(clip instanceof GraphicClip)) {
            return;
        }
        boolean isOverlayNone = clip.isOverlayNone();
        StickerView sticker = editor.findStickerById(clip.id);
        if (isOverlayNone) {
            editor.removeThumbnail(sticker);
            if (binding.rvListLayers.getVisibility() == View.VISIBLE) {
                binding.rvListLayers.post(() -> layerAdapter.notifyDataSetChanged());
            }
        } else {
            editor.cacheStickerThumbnail(
                    sticker,
                    mediaPath -> ThreadUtil.runOnMainThread(() -> {
                        if (binding.rvListLayers.getVisibility() == View.VISIBLE) {
                            binding.rvListLayers.post(() -> layerAdapter.notifyDataSetChanged());
                        }
                    })
            );
        }
    }

    /**
     * Sizes the layer list as toggleLayerList does, disables the layer button when the list is
     * empty, and syncs the selection and the flip and copy buttons. It scrolls only when the
     * selected row is off screen: with rows 2 to 5 visible, row 7 scrolls.
     */
    private void updateLayerList() {
        if (design == null) {
            return;
        }
        int desiredHeight = ScreenUtils.dpToPx(70) * design.clipStickers.getChildCount() + ScreenUtils.dpToPx(10);
        int maxHeight = binding.tabShowLayer.getHeight();
        ViewGroup.LayoutParams params = binding.rvListLayers.getLayoutParams();
        params.height = Math.min(desiredHeight, maxHeight);
        binding.rvListLayers.setLayoutParams(params);

        final List<ClipBase> reverseList = reverseClipList(design.clipStickers.getChildren());
        if (reverseList.isEmpty()) {
            toggleLayerList(false, false);
            binding.btnLayer.setEnabled(false);
        } else {
            binding.btnLayer.setEnabled(true);
        }

        if (selectedSticker == null) {
            layerAdapter.setClipsWithSelection(reverseList, null);
            binding.btnHFlip.setEnabled(false);
            binding.btnCopy.setEnabled(false);
        } else {
            layerAdapter.setClipsWithSelection(reverseList, selectedSticker.getSticker().clip);
            binding.btnHFlip.setEnabled(true);
            binding.btnCopy.setEnabled(true);
        }

        // 如果选中的选项不可见,直接定位到选中的选项, 否则不需要滚动
        LinearLayoutManager manager = ((LinearLayoutManager) binding.rvListLayers.getLayoutManager());
        if (manager == null) {
            return;
        }
        int minVisibleIndex = manager.findFirstVisibleItemPosition();
        int maxVisibleIndex = manager.findLastVisibleItemPosition();
        int selectedIndex = layerAdapter.getSelectedIndex();
        if (selectedIndex < minVisibleIndex || selectedIndex > maxVisibleIndex) {
            binding.rvListLayers.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Applies a crop result. The sticker shows the picked, uncropped image at once. The crop is
     * then cut and saved in the background, the sticker's image replaced, and one crop entry
     * recorded.
     */
    private void handleImageResult(Intent data) {
        ClipPos resPos = data.getParcelableExtra("resPos");
        String croppedImagePath = data.getStringExtra("imagePath");
        int clipId = data.getIntExtra("clipId", -1);
        // Without a crop position, the error toast shows and nothing changes.
        if (resPos == null) {
            ToastUtil.showRes(R.string.Project_error);
            return;
        }
        final StickerView stickerView = editor.findStickerById(clipId);
        if (stickerView == null) {
            return;
        }
        selectSticker(stickerView, true);
        ClipBase clip = stickerView.getSticker().clip;
        // The clone is taken before the metadata below changes, so it holds the image as it was
        // before cropping.
        final ClipBase originClip = clip.clone();

        // 先回显图片
        if (clip instanceof GraphicClip) {
            ((GraphicClip) clip).setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, croppedImagePath, 0));
        } else if (clip instanceof SymbolClip) {
            ((SymbolClip) clip).setReplaceMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, croppedImagePath, 0));
        }
        resetEditPanels();

        ThreadUtil.runInBackground(() -> {
            Bitmap resultBitmap = BitmapUtil.clipBitmapFromPath(croppedImagePath, resPos);
            // Each result file is named from the current time, so repeated crops do not overwrite
            // each other.
            final String resultPath = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "layerImage");
            BitmapUtil.saveToPath(resultBitmap, resultPath);
            BitmapUtil.recycleSafely(resultBitmap);

            // 变更贴图
            ThreadUtil.runOnMainThread(() -> {
                dismissLoading();
                editor.replaceMediaSticker(resultPath, false, true, stickerView, true, resultClip -> ThreadUtil.runOnMainThread(() -> historyManager.recordCrop(originClip, resultClip.clone())));
            });
        });
    }

    /**
     * Centres view on the area in root coordinates: the container and tabContent offsets, plus the
     * area's centre, minus half the view. With area x 100, width 200 and a view 40 wide, this
     * gives 180 plus the offsets.
     */
    private void positionViewOnArea(@Nullable View view, @Nullable VisibilityParams params) {
        if (view == null || params == null || params.area == null) {
            return;
        }
        float centerX = 0f;
        centerX += binding.container.getX();
        centerX += binding.tabContent.getX();
        centerX += params.area.x + params.area.w / 2f - view.getWidth() / 2f;
        view.setX(centerX);

        float centerY = 0f;
        centerY += binding.container.getY();
        centerY += binding.tabContent.getY();
        centerY += params.area.y + params.area.h / 2f - view.getHeight() / 2f;
        view.setY(centerY);
    }

    /**
     * 抠图完成后, 把结果应用到对应的贴纸上.
     */
    private void onCutoutImage(CutoutImageEvent event) {
        // Applies a cutout to the sticker with event.clipId. The clip is saved into originalClip,
        // marked not replaceable, and its replace button removed. The image is updated from the
        // plain path or from mediaInfo. History is recorded unless the eraser follows, in which
        // case the eraser's exit records it.
        if (editor == null) {
            return;
        }
        this.selectedSticker = editor.findStickerById(event.clipId);
        if (selectedSticker == null) {
            return;
        }

        cutoutMode = true;
        eraserMode = event.enterEraser;
        StickerView stickerView = this.selectedSticker;
        Sticker sticker = stickerView.getSticker();
        ClipBase tempClip = sticker.clip.clone();
        originalClip = tempClip;
        // Only image clips take cutouts. Others stop after the snapshot, which still replaces
        // originalClip.
        if (!(tempClip instanceof ImageClip)) {
            return;
        }
        ImageClip clip = (ImageClip) sticker.clip;
        clip.canReplace = false;
        if (viewCache.get(clip.id) != null) {
            binding.getRoot().removeView(viewCache.get(clip.id));
            viewCache.remove(clip.id);
        }
        MediaInfo mediaInfo = event.mediaInfo;
        if (mediaInfo == null) {
            String originImagePath = event.originImagePath;
            editor.updateImageStickerFlip(originImagePath, selectedSticker, true, true, outputClip -> runOnUiThread(() -> {
                if (!eraserMode) {
                    historyManager.recordClip(originalClip, sticker.clip.clone());
                }
                switchPanel(2);
                if (event.enterEraser) {
                    // Posted to the sticker view, so the panel opens after the current UI work.
                    selectedSticker.post(DesignActivity.this::openEraserPanel);
                }
            }));
        } else {
            editor.updateImageStickerWithInfo(mediaInfo, selectedSticker, true, true, outputClip -> runOnUiThread(() -> {
                if (!eraserMode) {
                    historyManager.recordClip(originalClip, sticker.clip.clone());
                }
                switchPanel(2);
                if (event.enterEraser) {
                    selectedSticker.post(DesignActivity.this::openEraserPanel);
                }
            }));
        }
    }

    /**
     * Only symbol clips change the colour button. Other clips leave it as it was.
     */
    private void updateColorButton() {
        if (selectedSticker == null) {
            return;
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip instanceof SymbolClip) {
            boolean b = ((SymbolClip) clip).canColor;
            if (b) {
                binding.btnEditColor.setVisibility(View.VISIBLE);
            } else {
                binding.btnEditColor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the clip's adjust into the panel. The tag tells symbols apart from other clips.
     */
    private void showAdjustPanel() {
        if (selectedSticker == null) {
            return;
        }
        StickerView stickerView = this.selectedSticker;
        ClipBase clip = stickerView.getSticker().clip;
        Adjust adjust = clip.getAdjust();
        if (adjustPanel == null) {
            adjustPanel = new EditAdjustPanel(this, binding.rootContainer, new AdjustUndoManager(), 2);
            setupAdjustPanel();
        }
        if (clip instanceof SymbolClip) {
            adjustPanel.setPageName("symbol");
        } else {
            adjustPanel.setPageName("图片");
        }
        adjustPanel.setAdjust(adjust);
        adjustPanel.show();
    }

    /**
     * Lifts the undo and redo buttons above an open panel: a 600 px panel at density 3 gives 600 +
     * 45 = 645. When the panel is closed the margin is 107 dp.
     */
    private void setPanelBottomMargin(boolean visible, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.containerUndo.getLayoutParams();
        if (visible) {
            params.bottomMargin = height + ScreenUtils.dpToPx(15F);
        } else {
            params.bottomMargin = ScreenUtils.dpToPx(107F);
        }
        binding.containerUndo.setLayoutParams(params);
    }

    /**
     * The panel is built once and filled with the current background before it shows.
     */
    private void showBackgroundPanel() {
        if (backgroundPanel == null) {
            backgroundPanel = new DesignBackgroundPanel(this, binding.bottomBar, SourceTransformHistory.getInstance(), 2);
            setupBackgroundPanel();
        }
        ImageColorClip clip = editor.getBgClip();
        if (clip != null) {
            backgroundPanel.applyMediaMetadata(clip.mediaMetadata, clip.color, clip.isNoColor(), true);
            backgroundPanel.previewRatio(clip.bgRatio);
        }
        backgroundPanel.showPanel();
    }

    /**
     * Reads ClipOperator's two stacks directly. A non-empty stack makes its button selected.
     */
    private void updateUndoRedoState() {
        binding.btnUndo.setSelected(!this.historyManager.undoStack.empty());
        binding.btnRedo.setSelected(!this.historyManager.redoStack.empty());
    }

    /**
     * A fresh output path from the nanosecond clock is set on each opening. A null sticker starts
     * a new brush stroke.
     */
    private void openBrushPanel(@Nullable StickerView stickerView) {
        if (brushPanel == null) {
            brushPanel = new BrushPanel(this, binding.rootContainer, binding.tabEditContent, 2);
            bindBrushPanelListener();
        }
        if (editor != null) {
            binding.layerStickers.setEditable(false);
        }
        brushPanel.setSourcePath(SourcePathManager.getImageSourcesFilePath(System.nanoTime()));
        brushPanel.setClipSticker(stickerView);
        brushPanel.show();
    }

    /**
     * Closes nothing. It refreshes the pro state and the lists of open text, filter and brush
     * panels, and releases an open eraser panel.
     */
    final void closeAllPanels() {
        updateSourcePro();
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.refreshFontList();
        }
        if (filterPanel != null && filterPanel.isShowing()) {
            filterPanel.refreshList();
        }
        if (eraserPanel != null && eraserPanel.isShown()) {
            eraserPanel.release();
        }
        if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.refreshBrushList();
        }
    }

    /**
     * Loads the clip's overlay colour and metadata into the panel before entering it.
     */
    private void showColorPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (colorPanel == null) {
            colorPanel = new EditColorPanel(this, binding.bottomBar, ImageEditHistory.getInstance(), 2);
            bindColorPanelListener();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            colorPanel.applyMedia(clip.getOverlayColor(), clip.getOverlayMetadata(), true);
            if (clip instanceof SymbolClip) {
                colorPanel.setPageId("图形");
            } else {
                colorPanel.setPageId("图片");
            }
        }
        colorPanel.enterPanel();
    }

    /**
     * Copies the clip, moves it 50 dp right and down, gives it a replace button, adds and selects
     * it, and records an add entry.
     */
    private void copySticker() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        StickerView stickerView = selectedSticker;
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = design.copyClip(sticker.clip);
        if (clip == null) {
            return;
        }
        EventTracker.trackCategoryEvent("编辑页面", "编二_复制");
        AreaF area = clip.getVisibilityParams().area;
        area.setPos(area.x + ScreenUtils.dpToPx(50), area.y + ScreenUtils.dpToPx(50));
        onClipAdded(clip);
        selectSticker(editor.addSticker(clip, sv -> {
            onEdited();
            refreshLayerOverlay(clip);
        }), true);
        if (binding.btnLayer.isSelected()) {
            updateLayerList();
        }
        historyManager.recordCopy(null, clip.clone());
    }

    /**
     * Renders the clip into a file, hides it and opens CropActivity on it. The clip is shown again
     * in the crop result callback, whatever the result.
     */
    private void cropSelectedLayer() {
        // Clips without media stop early. The sticker renders at the texture view's size fitted to
        // its area ratio (an area of 300x150 gives ratio 2), with its render target cleared and
        // its effects on during the render.
        if (null == selectedSticker) {
            selectSticker(null, false);
            return;
        }
        ClipBase originClip = selectedSticker.getSticker().clip;
        int originClipId = originClip.id;
        resetEditPanels();
        AreaF area = originClip.visibilityParams.area;
        // stop when the clip has no media to crop
        if (originClip instanceof ImageClip) {
            if (((ImageClip) originClip).mediaMetadata == null) return;
        } else if (originClip instanceof SymbolClip) {
            if (((SymbolClip) originClip).replaceMediaMetadata == null) return;
        }
        if (area != null) {
            // store render target
            GlBuffer target = selectedSticker.getSticker().layer.getRenderTarget();
            float ratio = area.w * 1.0f / area.h;
            // fit to textureView.size
            GeometryUtils.FloatRect fit = GeometryUtils.fitRatio(textureView.getWidth(), textureView.getHeight(), ratio);
            editor.renderSticker(selectedSticker, fit.wInt(), fit.hInt(), bitmap -> {
                // Hidden once rendered: a hidden layer renders as nothing.
                editor.setLayerVisible(false, editor.getLayer(originClip.id));
                ThreadUtil.runInBackground(() -> {
                    String path = SourcePathManager.getImageSourcesFilePath(System.currentTimeMillis() + "layerImage");
                    BitmapUtil.saveToPath(bitmap, path);
                    BitmapUtil.recycleSafely(bitmap);
                    // The crop screen opens 200 ms after saving. Its callback shows the layer
                    // again, whatever the result. An OK result goes to handleImageResult when the
                    // preview is ready, and otherwise through CropDataEvent to
                    // handlePendingIntents. For any other result the sticker is selected again or,
                    // if it is gone, the selection is cleared.
                    ThreadUtil.runOnMainThreadDelayed(() -> {
                        dismissLoading();
                        Intent intent = new Intent(this, CropActivity.class);
                        intent.putExtra("bitmapPath", path);
                        intent.putExtra("activityType", 2);
                        if (originClip instanceof SymbolClip) {
                            intent.putExtra("clipName", "symbol");
                            EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762", "\u7f16\u4e8c_symbol_\u88c1\u526a");
                        } else {
                            intent.putExtra("clipName", "\u56fe\u7247");
                        }
                        ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
                            editor.setLayerVisible(true, editor.getLayer(originClip.id));
                            if (resultCode == RESULT_OK) {
                                data.putExtra("clipId", originClipId);
                                data.putExtra("imagePath", path);
                                if (!isDestroyed() && !isFinishing()) {
                                    DesignPresenter presenter = editor;
                                    if (presenter != null && presenter.isPreviewReady()) {
                                        handleImageResult(data);
                                        return;
                                    }
                                }
                                // the editor cannot take the result now, hand it over by event
                                EventBus.getDefault().post(new CropDataEvent(data));
                                return;
                            }
                            if (!isDestroyed() && !isFinishing()) {
                                DesignPresenter presenter = editor;
                                if (presenter != null) {
                                    StickerView sticker = presenter.findStickerById(originClipId);
                                    if (sticker == null) {
                                        selectSticker(null, true);
                                        switchPanel(0);
                                        return;
                                    }
                                    selectSticker(sticker, true);
                                }
                            }
                        });
                    }, 200L);
                });
            }, () -> {
                // Before the render: no render target and effects enabled. The second runnable
                // puts the target back and disables the effects.
                selectedSticker.getSticker().layer.setRenderTarget(null);
                editor.setEffectsEnabledSync(selectedSticker.getSticker().layer, true);
            }, () -> {
                selectedSticker.getSticker().layer.setRenderTarget(target);
                editor.setEffectsEnabledSync(selectedSticker.getSticker().layer, false);
            });
        }
    }

    /**
     * Hides the selected sticker's handles and starts the doodle panel with a fresh path. A null
     * sticker starts a new doodle.
     */
    private void openDoodlePanel(@Nullable StickerView sticker) {
        if (doodlePanel == null) {
            doodlePanel = new EditDoodlePanel(this, binding.rootContainer, binding.tabEditContent, 2);
            bindDoodlePanelListener();
        }
        DesignPresenter presenter = editor;
        if (presenter != null && presenter.getSelectedSticker() != null) {
            editor.getSelectedSticker().setHandlesVisible(false);
        }
        doodlePanel.setSavePath(SourcePathManager.getImageSourcesFilePath(System.nanoTime()));
        doodlePanel.setSticker(sticker);
        doodlePanel.show();
    }

    /**
     * Opens the eraser, then renders a small preview for face detection tagged with the panel's
     * session. The width is the layer width up to 200, and the height keeps the ratio: 800x600
     * gives 200x150, and 150x300 stays as it is. The face model is downloaded if it is not ready.
     */
    private void openEraserPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (eraserPanel == null) {
            eraserPanel = new EditEraserPanel(this, binding.rootContainer, binding.tabEditContent,
                    new EraserUndoManager());
            setupEraserPanel();
        }
        if (selectedSticker.getSticker().clip instanceof SymbolClip) {
            eraserPanel.setEditTag("symbol");
        } else {
            eraserPanel.setEditTag("\u56fe\u7247");
        }
        eraserPanel.setSticker(selectedSticker);
        eraserPanel.show();
        int requestId = eraserPanel.getSession();
        SceneNode layer = selectedSticker.getSticker().layer;
        // preview at most 200 px wide, keeping the layer's aspect ratio
        int width;
        if (200.0F > layer.getWidth()) {
            width = (int) layer.getWidth();
        } else {
            width = 200;
        }
        int height = (int) (width * (layer.getHeight() / layer.getWidth()));
        editor.renderStickerBitmap(selectedSticker, width, height, bitmap -> eraserPanel.detectFace(bitmap, requestId));
        if (!AssetPackUtil.isAssetPackReady("asset_face_detector_model")) {
            AssetPackUtil.downloadAssetPack("asset_face_detector_model");
        }
    }

    private void openFeatherPanel() {
        if (selectedSticker == null) {
            selectSticker(null, false);
            return;
        }
        if (featherPanel == null) {
            featherPanel = new FeatherPanel(this, binding.rootContainer,
                    new FeatherHistory());
            setupFeatherPanel();
        }
        ClipBase clip = selectedSticker.getSticker().clip;
        if (clip != null) {
            if (clip instanceof SymbolClip) {
                featherPanel.setSourceTag("symbol");
            } else {
                featherPanel.setSourceTag("\u56fe\u7247");
            }
            featherPanel.show();
            featherPanel.setParams(clip.featherParams);
        }
    }

    /**
     * Does nothing before editor exists. It sets the field and the presenter's selection without
     * switching menus, and showFrame shows the handles.
     */
    public void selectSticker(StickerView sticker, boolean showFrame) {
        DesignPresenter presenter = editor;
        if (presenter == null) {
            return;
        }
        selectedSticker = sticker;
        presenter.setSelected(sticker);
        if (sticker != null) {
            sticker.setHandlesVisible(showFrame);
        }
    }

    /**
     * Opens the gallery after the permission check. Types 6 and 7 need a selection and pass its
     * clip id to the result through the array. An OK result goes to handleIntentImport when the
     * preview is ready, and otherwise through DesignChooseImageDataEvent.
     */
    public void openGallery(int galleryFromType) {
        this.galleryFromType = galleryFromType;
        checkStoragePermission(granted -> {
            if (design == null) {
                return;
            }
            if (!granted) {
                ToastUtil.showText(getString(R.string.no_permission_to_read));
            } else {
                Intent intent;
                if (this.galleryFromType == 5) {
                    intent = new Intent(this, GalleryPhotoActivity.class);
                } else {
                    intent = new Intent(this, GalleryActivity.class);
                }
                intent.putExtra("fromType", this.galleryFromType);
                Design current = design;
                intent.putExtra("ratio", current.prw * 1.0F / current.prh);
                // id of the clip to replace, read in the result callback
                int[] clipId = {-1};
                int fromType = this.galleryFromType;
                if (fromType == 6 || fromType == 7) {
                    StickerView sticker = selectedSticker;
                    if (sticker == null) {
                        ToastUtil.showRes(R.string.something_wrong);
                        return;
                    }
                    clipId[0] = sticker.getSticker().clip.id;
                }
                ActivityLauncher.forSupportActivity(this).launch(intent, (resultCode, data) -> {
                    if (resultCode == RESULT_OK) {
                        data.putExtra("clipId", clipId[0]);
                        if (!isDestroyed() && !isFinishing()) {
                            DesignPresenter presenter = editor;
                            if (presenter != null && presenter.isPreviewReady()) {
                                handleIntentImport(data);
                                return;
                            }
                        }
                        EventBus.getDefault().post(new DesignChooseImageDataEvent(data));
                    }
                });
            }
        });
    }

    /**
     * Type 0 is recorded as a position entry and type 1 as a clip entry; other types record
     * nothing. False is returned, with nothing recorded, for type 0 or 2 while the text panel
     * shows for a text clip, and for type 1 only while that panel is also editing.
     */
    @Override
    public boolean onClipChanged(ClipBase oldClip, ClipBase newClip, int type) {
        if (type == 0) {
            if (isEditingText(oldClip, newClip)) {
                return false;
            }
            historyManager.recordPosition(oldClip, newClip);
        } else if (type == 1) {
            if (isEditingText(oldClip, newClip)) {
                EditTextPanel panel = textPanel;
                if (panel != null && panel.isEditing()) {
                    return false;
                }
            }
            historyManager.recordClip(oldClip, newClip);
        } else if (type == 2 && isEditingText(oldClip, newClip)) {
            return false;
        }
        return true;
    }

    /**
     * A text sticker cannot be taken while the text panel shows. A leave dialog appears and false
     * is returned. Confirming the dialog restores the panel's original text on that sticker.
     */
    @Override
    public boolean isSelectable(StickerView sticker) {
        if (sticker.getSticker().clip instanceof TextClip) {
            EditTextPanel panel = textPanel;
            if (panel != null && panel.isShowing()) {
                AskDialog dialog = new AskDialog(this);
                dialog.setListener(new AskDialog.OnActionListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        // drop the unsaved text changes
                        ((TextClip) sticker.getSticker().clip).textExtra = DesignActivity.this.textPanel.getOriginalTextExtra().clone();
                        DesignActivity.this.editor.updateTextSticker(((TextClip) sticker.getSticker().clip).textExtra, sticker, true);
                        dialog.dismiss();
                    }
                });
                dialog.setTips(getString(R.string.Sure_to_leave_without_saving));
                dialog.setCancelText(getString(R.string.Cancel));
                dialog.setSureText(getString(R.string.Leave));
                dialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Any removal clears the selection and returns to the main menu. A showing text panel is reset
     * when a text sticker was removed.
     */
    @Override
    public void onStickerRemoved(StickerView sticker) {
        if (sticker.getSticker().clip instanceof TextClip) {
            EditTextPanel panel = textPanel;
            if (panel != null && panel.isShowing()) {
                textPanel.resetPanel();
            }
        }
        selectedSticker = null;
        switchPanel(0);
        closeAllPanels();
    }

    /**
     * Shows the guide when either axis aligns, and hides it otherwise.
     */
    @Override
    public void updateAssistLine(boolean alignX, boolean alignY, boolean alignRotation, LineAssistView.Guide info) {
        if (alignX || alignY) {
            LineAssistView view = binding.lineAssistView;
            view.setDrawBorder(false);
            view.setAxes(alignY, alignX);
            view.setGuide(info);
            view.invalidate();
            binding.lineAssistView.show();
        } else {
            binding.lineAssistView.hide();
        }
    }

    /**
     * Handles a selected sticker by clip type. Text opens the text panel or its input. Doodle and
     * brush open their panels again without handles. Graphics and symbols open the gallery to
     * replace them. Other image clips do nothing, and any other type throws.
     */
    @Override
    public void onStickerSelected(StickerView sticker) {
        selectedSticker = sticker;
        Sticker data = sticker.getSticker();
        ClipBase clip = data.clip;
        if (clip instanceof TextClip) {
            EditTextPanel panel = textPanel;
            if (panel != null && panel.isShowing()) {
                textPanel.showTextInput();
            } else {
                openTextPanel(sticker);
            }
        } else if (clip instanceof DoodleClip) {
            openDoodlePanel(sticker);
            sticker.setHandlesVisible(false);
        } else if (clip instanceof BrushClip) {
            EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762", "\u7f16\u4e8c_\u7b14\u5237_\u4e8c\u6b21\u7f16\u8f91");
            openBrushPanel(sticker);
            sticker.setHandlesVisible(false);
        } else if (clip instanceof GraphicClip) {
            openGallery(7);
        } else if (!(clip instanceof ImageClip)) {
            if (!(clip instanceof SymbolClip)) {
                throw new RuntimeException("??? " + String.valueOf(data.clip.getClass()));
            }
            openGallery(6);
        }
    }

    /**
     * Opens the photo picker for a replacement, with fromType 10 and the design's human template
     * flag. The analytics event is sent whether or not access was granted.
     */
    @Override
    public void onReplaceRequested(ClipBase clip) {
        checkStoragePermission(granted -> {
            if (design == null) {
                return;
            }
            if (!granted) {
                ToastUtil.showText(getString(R.string.no_permission_to_read));
            } else {
                Intent intent = new Intent(this, GalleryPhotoActivity.class);
                intent.putExtra("fromType", 10);
                intent.putExtra("IS_HUMAN_TEMPLATE", design.isHumanTemplate);
                startActivity(intent);
            }
            EventTracker.trackEvent("\u62a0\u56fe\u6a21\u677f_\u9009\u56fe");
        });
    }

    /**
     * On back, a showing loading dialog is only dismissed. With changes, save goes through
     * saveOrDuplicateDesign, and discard deletes the design and exits. Without changes,
     * activityType 4 saves a draft copy first.
     */
    public void handleBack() {
        if (isLoadingShowing()) {
            dismissLoading();
            return;
        }
        if (hasChanges) {
            EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                    "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u89e6\u53d1");
            AskCloseDialog dialog = new AskCloseDialog(this);
            dialog.setTips(getString(R.string.exit_design_tips_for_save));
            dialog.setListener(new AskCloseDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u4fdd\u5b58");
                    DesignActivity.this.saveOrDuplicateDesign();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u4e0d\u4fdd\u5b58");
                    DataManager.getInstance().deleteDesign(DesignActivity.this.design);
                    DesignActivity.this.design = null;
                    DesignActivity.this.exitEditor();
                }

                @Override
                public void onClose() {
                    EventTracker.trackCategoryEvent("\u7f16\u8f91\u9875\u9762",
                            "\u7f16\u4e8c_\u4fdd\u5b58\u5386\u53f2\u9879\u76ee\u5f39\u7a97_\u53d6\u6d88");
                    dialog.dismiss();
                }
            });
            dialog.setSureText(getString(R.string.Save_Project));
            dialog.setCancelText(getString(R.string.Discard_Project));
            dialog.show();
        } else {
            if (activityType == 4 && !draftSaved) {
                EventTracker.trackEvent("\u9996\u9875_logo_\u521b\u5efa_\u4fdd\u5b58\u8349\u7a3f");
                resetEditPanels();
                saveDesign(() -> {
                    Design copy = design.duplicateDesign();
                    if (copy != null) {
                        copy.saveDesignInfo();
                    }
                    dismissLoading();
                    ToastUtil.showText(getString(R.string.auto_save_design));
                    exitEditor();
                });
                return;
            }
            exitEditor();
        }
    }

    /**
     * Hides the root, resizes to the ratio fitted into the container minus 80 dp, then shows the
     * root after tabContent's layout. A ratio of 0 means the original, so 1200x800 gives 1.5 for
     * fitting, while the raw 0 still goes to resizeCanvas.
     */
    public void changeCanvasRatio(float ratio) {
        editor.setRootVisible(false, result -> {
            Design current = design;
            if (current != null && editor != null) {
                // 0 stands for the design's original ratio
                float targetRatio = ratio == 0.0F ? current.oriW * 1.0F / current.oriH : ratio;
                GeometryUtils.FloatRect fit = GeometryUtils.fitRatio(binding.container.getWidth(),
                        binding.container.getHeight() - ScreenUtils.dpToPx(80.0F), targetRatio);
                editor.resizeCanvas(ratio, fit.wInt(), fit.hInt(), true, done -> ThreadUtil.runOnMainThread(() -> {
                    ViewGroup.LayoutParams layoutParams = binding.tabContent.getLayoutParams();
                    layoutParams.width = (int) fit.width;
                    layoutParams.height = (int) fit.height;
                    binding.tabContent.setLayoutParams(layoutParams);
                    binding.tabContent.post(() -> {
                        DesignPresenter presenter = editor;
                        if (presenter != null) {
                            presenter.setRootVisible(true, null);
                        }
                    });
                }));
            }
        });
    }

    /**
     * Writes params' area onto the clip relative to its group: a group at (100, 50) and params at
     * (300, 200) give (200, 150). The clip takes params' rotation; params' rotation is zeroed in
     * between and then restored. Returns a copy of the clip's visibility.
     */
    public VisibilityParams applyVisibilityParams(ClipBase clip, VisibilityParams params) {
        AreaF area = clip.visibilityParams.area;
        area.r(params.area.r());
        params.area.r(0.0F);
        VisibilityParams groupParams = getGroupVisibilityParams(clip);
        if (groupParams != null) {
            // position is kept relative to the group
            AreaF groupArea = groupParams.area;
            area.setPos(params.area.x() - groupArea.x(), params.area.y() - groupArea.y());
        } else {
            area.setPos(params.area.x(), params.area.y());
        }
        area.setSize(params.area.w(), params.area.h());
        params.area.r(area.r());
        return new VisibilityParams(clip.getVisibilityParams());
    }

    /**
     * Hides the background button when there is no background clip. It then records or selects,
     * refreshes the list, and applies any waiting results.
     */
    @Override
    public void onLayoutChanged() {
        if (editor.getBgClip() == null) {
            // The background button is removed when there is no background clip.
            binding.btnEditBg.setVisibility(View.GONE);
        }
        List<ClipBase> clips = layerAdapter.getClips();
        // designFromType 5 (the home eraser) records an erase on the first clip. The "before"
        // copy has no eraser params, so undo removes the erasing.
        if (currentMode == 5) {
            if (clips != null && clips.size() > 0) {
                ClipBase first = clips.get(0);
                ClipBase before = first.clone();
                ClipBase after = first.clone();
                if (before != null) {
                    before.setEraserParams(null);
                }
                historyManager.recordEraser(before, after);
            }
            new GuideEraserDialog(this).show();
        } else if (clips != null && clips.size() > 0) {
            // Each replaceable clip is selected in turn, so the last one in top-first order stays
            // selected.
            for (ClipBase clip : clips) {
                if (clip != null && clip.canReplace) {
                    selectStickerAt(clip.id);
                }
            }
        }
        updateLayerList();
        handlePendingIntents();
    }

    /**
     * True when none of the eraser, text, doodle, background, adjust, opacity, filter and colour
     * panels is showing.
     */
    public boolean areAllPanelsHidden() {
        EditEraserPanel eraser = eraserPanel;
        if (eraser != null && eraser.isShown()) {
            return false;
        }
        EditTextPanel text = textPanel;
        if (text != null && text.isShowing()) {
            return false;
        }
        EditDoodlePanel doodlePanel = this.doodlePanel;
        if (doodlePanel != null && doodlePanel.isShowing()) {
            return false;
        }
        DesignBackgroundPanel backgroundPanel = this.backgroundPanel;
        if (backgroundPanel != null && backgroundPanel.isPanelShowing()) {
            return false;
        }
        EditAdjustPanel adjustPanel = this.adjustPanel;
        if (adjustPanel != null && adjustPanel.isShown()) {
            return false;
        }
        OpacityPanel opacity = opacityPanel;
        if (opacity != null && opacity.isShown()) {
            return false;
        }
        FilterPanel filter = filterPanel;
        if (filter != null && filter.isShowing()) {
            return false;
        }
        EditColorPanel colorPanel = this.colorPanel;
        return colorPanel == null || !colorPanel.isPanelShowing();
    }

    /**
     * Applies a gallery result by fromType. Type 4 adds a sticker. Type 7 replaces the sticker's
     * image or swaps in a new symbol clip. Type 6 replaces the symbol or swaps in a graphic clip.
     * Type 5 sets the background. imageType 5 reads a symbol extra, and other image types read a
     * file item.
     */
    public void handleIntentImport(Intent data) {
        int fromType = data.getIntExtra("fromType", -1);
        int imageType = data.getIntExtra("imageType", -1);
        int stickerId = data.getIntExtra("clipId", -1);
        FileItem fileItem = null;
        Symbol symbol = null;
        String imagePath;
        if (imageType == 5) {
            symbol = data.getParcelableExtra("symbol");
        } else {
            fileItem = data.getParcelableExtra("fileItem");
        }
        if (fromType == 4) {
            if (imageType == 5) {
                EventTracker.sendEvent("编辑页面", "编二_选图_成功导入_图形素材");

                if (symbol != null) {
                    selectedSticker = editor.addSymbolSticker(symbol, done -> onEdited());
                    switchPanel(1);
                    if (selectedSticker != null) {
                        SymbolClip symbolClip = (SymbolClip) selectedSticker.getSticker().clip;
                        historyManager.recordClip(null, symbolClip.clone());
                    }
                }
            } else {
                EventTracker.sendEvent("编辑页面", "编二_选图_成功导入_相册选图");

                if (fileItem != null) {
                    imagePath = fileItem.getRealImagePath();

                    if (currentMode == 2) {
                        // In mode 2, the graphic gets the image's ratio fitted into the preview
                        // size.
                        BitmapFactory.Options options = BitmapUtil.decodeBounds(imagePath);
                        GeometryUtils.FloatRect photoSize = GeometryUtils.fitRatio(design.prw, design.prh, options.outWidth / (float) options.outHeight);
                        selectedSticker = editor.addGraphicStickerAt(imagePath, photoSize, done -> onEdited());
                    } else {
                        selectedSticker = editor.addGraphicSticker(imagePath, done -> onEdited());
                    }
                    //选择图片后自动打开编辑面板
                    switchPanel(2);

                    if (selectedSticker != null) {
                        GraphicClip graphicClip = (GraphicClip) selectedSticker.getSticker().clip;
                        historyManager.recordClip(null, graphicClip.clone());
                    }
                }
            }
        } else if (fromType == 7) {

            selectedSticker = editor.findStickerById(stickerId);
            if (selectedSticker == null) {
                return;
            } else {
                selectSticker(selectedSticker, true);
            }
            ClipBase oldClip = selectedSticker.getSticker().clip.clone();

            if (imageType == 2) {
                if (fileItem != null) {
                    EventTracker.sendEvent("编辑页面", "编二_选图_成功导入_相册选图");

                    String path = fileItem.getRealImagePath();
                    selectedSticker.getSticker().clip.canReplace = false;
                    editor.updateImageSticker(path, selectedSticker, true, done -> {
                        runOnUiThread(() -> historyManager.recordClip(oldClip, selectedSticker.getSticker().clip.clone()));
                        refreshLayerOverlay(selectedSticker.getSticker().clip);
                    });
                }
            } else {
                if (symbol != null && oldClip != null) {
                    EventTracker.sendEvent("编辑页面", "编二_选图_成功导入_图形素材");

                    SymbolClip symbolClip = new SymbolClip(oldClip.id, new MediaMetadata(MediaType.STATIC_IMAGE, symbol.getImagePath()),
                            symbol.canColor, !symbol.isFree());
                    // The replacement keeps the old clip's centre: area x 100 and width 200 give
                    // centre 200, so a new width of 100 starts at 150.
                    float cx = oldClip.visibilityParams.area.x + oldClip.visibilityParams.area.w / 2;
                    float cy = oldClip.visibilityParams.area.y + oldClip.visibilityParams.area.h / 2;

                    GeometryUtils.FloatRect size = editor.calcArea(symbolClip.replaceMediaMetadata);
                    symbolClip.updateClipParams(cx - size.width / 2.0f, cy - size.height / 2.0f, size.width, size.height);
                    editor.replaceClip(selectedSticker, symbolClip, true, done -> {
                        switchPanel(1);
                        historyManager.recordClip(oldClip, symbolClip.clone());
                    });
                }
            }

            // The old clip's replace button is removed once the replacement has started.
            onClipRemoved(oldClip);
        } else if (fromType == 6) {

            selectedSticker = editor.findStickerById(stickerId);
            if (selectedSticker == null) {
                return;
            } else {
                selectSticker(selectedSticker, true);
            }
            ClipBase oldClip = selectedSticker.getSticker().clip.clone();

            if (imageType == 5) {
                if (symbol != null) {
                    EventTracker.sendEvent("编辑页面", "编二_选图_成功导入_图形素材");

                    editor.replaceSymbol(symbol, selectedSticker, true, () -> {
                        runOnUiThread(() -> {
                            historyManager.recordClip(oldClip, selectedSticker.getSticker().clip.clone());
                            updateColorButton();
                        });
                        refreshLayerOverlay(selectedSticker.getSticker().clip);
                    });
                }
            } else {
                EventTracker.sendEvent("编辑页面", "编二_选图_成功导入_相册选图");

                if (fileItem != null) {
                    String path = fileItem.getRealImagePath();
                    GraphicClip graphicClip = new GraphicClip(oldClip.id, new MediaMetadata(MediaType.STATIC_IMAGE, path));
                    float cx = oldClip.visibilityParams.area.x + oldClip.visibilityParams.area.w / 2;
                    float cy = oldClip.visibilityParams.area.y + oldClip.visibilityParams.area.h / 2;

                    GeometryUtils.FloatRect size = editor.calcAreaForClip(graphicClip);
                    graphicClip.updateClipParams(cx - size.width / 2.0f, cy - size.height / 2.0f, size.width, size.height);
                    editor.replaceClip(selectedSticker, graphicClip, true, done -> {
                        historyManager.recordClip(oldClip, graphicClip.clone());
                        switchPanel(2);
                    });
                }
            }
        } else if (fromType == 5) {
            if (fileItem != null) {
                String path = fileItem.getRealImagePath();
                if (backgroundPanel != null) {
                    backgroundPanel.setImageAddPath(path, true);
                }
                editor.setBgImagePath(path, true);
            }
        }

        // An open layer list is filled again with the current stickers.
        if (binding.btnLayer.isSelected()) {
            layerAdapter.setClips(reverseClipList(design.clipStickers.getChildren()));
        }
    }

    /**
     * Only the mesh editor's OK result is handled. The selected image clip is reloaded from the
     * design.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REPLACE_REQUEST_CODE) {
            if (isDestroyed() || isFinishing() || design == null || editor == null) {
                return;
            }
            if (selectedSticker != null) {
                Sticker sticker = selectedSticker.getSticker();
                ImageClip clip = (ImageClip) design.getClipFromStickersById(sticker.clip.id);
                if (clip != null) {
                    editor.updateImageClip(clip, selectedSticker, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open eraser panel is closed first; otherwise back leaves the way btnBack does.
        if (eraserPanel != null && eraserPanel.isShown()) {
            eraserPanel.close();
        } else {
            handleBack();
        }
    }

    /**
     * Kept until handlePendingIntents runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChooseImageDataEvent(DesignChooseImageDataEvent chooseImageDataEvent) {
        pendingIntent = chooseImageDataEvent.chooseImageData;
    }

    public void onClick(View v) {
        // Returns early unless ThrottleUtil reports that 250 ms have elapsed, so rapid repeat taps
        // are dropped.
        if (!ThrottleUtil.isIntervalElapsed(250L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnBack:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_退出");

                handleBack();
                break;
            case R.id.SpareLayout:
                //有menu和panel存在时点空白处无效
                if (areAllPanelsHidden()) {
                    selectSticker(null, false);
                    switchPanel(0);
                }
                break;
            case R.id.btnEditDoodle:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_添加涂鸦");
                openDoodlePanel(null);
                break;
            case R.id.btnEditText:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_添加文字");
                openTextPanel(null);
                break;
            case R.id.btnCopy:
                copySticker();
                break;
            case R.id.btnHFlip:
                flipSelectedSticker();
                break;
            case R.id.btnLayer:
                if (v.isSelected()) {
                    EventTracker.sendEvent("编辑页面", "编二_收起图层");
                    toggleLayerList(false, true);
                } else {
                    EventTracker.sendEvent("编辑页面", "编二_展开图层");
                    toggleLayerList(true, true);
                }
                break;

            case R.id.btnEditBrush:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_笔刷");
                openBrushPanel(null);
                if (binding.ivBrushNew.getVisibility() == View.VISIBLE) {
                    binding.ivBrushNew.setVisibility(View.GONE);
                    StatusManager.getInstance().setFirstUseDesignWithBrush(false);
                }
                break;
            case R.id.graphicsMenuBack:
            case R.id.symbolMenuBack:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_退出二级");
                setCurrentSticker(null);
                break;
            case R.id.btnEditGraphic:
                openGallery(4);
                break;
            case R.id.btnEditReplaceGraphics:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_替换");
                openGallery(7);
                break;
            case R.id.btnEditReplace:
                EventTracker.sendEvent("编辑页面", "编二_图形_替换");
                openGallery(6);
                break;
            case R.id.btnEditEraser:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_橡皮擦");
                openEraserPanel();
                break;
            case R.id.btnEditFeatherGraphics:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_羽化");
                openFeatherPanel();
                break;
            case R.id.btnEditAdjust:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_调节");
                showAdjustPanel();
                break;
            case R.id.btnEditCrop:
                // The crop button is disabled for 50 ms.
                binding.btnEditCrop.setEnabled(false);
                ThreadUtil.runOnMainThreadDelayed(() -> binding.btnEditCrop.setEnabled(true), 50L);
                EventTracker.sendEvent("编辑页面", "编二_图片_裁剪");
                cropSelectedLayer();
                break;
            case R.id.btnEditCropSymbol:
                binding.btnEditCrop.setEnabled(false);
                ThreadUtil.runOnMainThreadDelayed(() -> binding.btnEditCrop.setEnabled(true), 50L);
                cropSelectedLayer();
                break;
            case R.id.btnEditColor:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图形_颜色");
                showColorPanel();
                break;
            case R.id.btnEditColorGraphics:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_颜色");
                showColorPanel();
                break;
            case R.id.btnEditOpacityGraphics:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_不透明度");
                openOpacityPanel();
                break;
            case R.id.btnEditOpacity:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图形_不透明度");
                openOpacityPanel();
                break;
            case R.id.btnEditFilters:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_滤镜");
                openFilterPanel();
                break;
            case R.id.btnEditOutlineGraphics:
            case R.id.btnEditOutlineSymbol:
                openOutlinePanel();
                break;
            case R.id.btnEditShadowGraphics:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_图片_阴影");
                openShadowPanel();
                break;
            case R.id.btnEditFiltersSymbol:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_symbol_滤镜");
                openFilterPanel();
                break;
            case R.id.btnEditEraserSymbol:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_symbol_橡皮擦");
                openEraserPanel();
                break;
            case R.id.btnEditFeatherSymbol:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_symbol_羽化");
                openFeatherPanel();
                break;
            case R.id.btnEditAdjustSymbol:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_symbol_调节");
                showAdjustPanel();
                break;
            case R.id.btnEditShadowSymbol:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_symbol_阴影");
                openShadowPanel();
                break;
            case R.id.btnSave:
            case R.id.btnSaveVip:
                saveDesign();
                break;
            case R.id.btnEditBg:
                //统计
                EventTracker.sendEvent("编辑页面", "编二_背景");
                showBackgroundPanel();
                break;
        }

        // Hide the cached overlay views while any edit panel is showing
        if ((filterPanel != null && filterPanel.isShowing())
                || (adjustPanel != null && adjustPanel.isShown())
                || (eraserPanel != null && eraserPanel.isShown())
                || (shadowPanel != null && shadowPanel.isActive())
                || (outlinePanel != null && outlinePanel.isShown())
                || (featherPanel != null && featherPanel.isShowing())
                || (opacityPanel != null && opacityPanel.isShown())
                || (colorPanel != null && colorPanel.isPanelShowing())
        ) {
            for (View value : viewCache.values()) {
                value.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Needs a project clip. A clone of the project gets the current canvas image as the edited
     * clip's media, laid out by fitDefaultStickerArea, and a preview dialog opens. Its primary
     * button saves.
     */
    @OnClick(R.id.preview_design_button)
    void onClickBtnPreview() {
        if (project == null || selectedClip == null) {
            return;
        }

        EventTracker.sendEvent("编辑页面", "编二_点击预览按钮");
        resetEditPanels();

        // Captured on the main thread before the background work starts.
        Bitmap dstBitmap = textureView.getBitmap();
        ThreadUtil.runInBackground(() -> {
            Project p = project.clone();

            if (p == null) {
                runOnUiThread(this::dismissLoading);
                return;
            }

            ClipBase editClip = p.getClipById(selectedClip.id);
            if (!(editClip instanceof MediaClip)) {
                runOnUiThread(this::dismissLoading);
                return;
            }

            ImageClip imageClip = (ImageClip) editClip;
            fitDefaultStickerArea(imageClip, imageClip instanceof ImageBoxClip,
                    (float) dstBitmap.getWidth() / dstBitmap.getHeight());
            imageClip.getMeshData();

            String dstPath = StorageDirs.getInstance().getCacheFile(System.currentTimeMillis() + ".png").getPath();
            BitmapUtil.writeToFile(dstBitmap, dstPath);

            BitmapUtil.recycleSafely(dstBitmap);

            MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, dstPath, 0);
            imageClip.setMediaMetadata(metadata);

            runOnUiThread(() -> {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                DesignPreviewDialog dialog = new DesignPreviewDialog(this, p);
                dialog.setPrimaryListener(view -> {
                    view.dismiss();

                    saveOrDuplicateDesign();
                    EventTracker.sendEvent("编辑页面", "编二_点击预览按钮_回mockup");
                });
                dialog.setSecondaryListener(view -> {
                    view.dismiss();

                    confirmDialog = null;
                    EventTracker.sendEvent("编辑页面", "编二_点击预览按钮_cancel");
                });
                confirmDialog = dialog;
                confirmDialog.show();
                dismissLoading();
            });
        });
    }

    /**
     * EventBus registration comes before loading, so results posted meanwhile are kept. The load
     * callback sets up the editor, or fails out, on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDesignBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        loadDesignData(result -> runOnUiThread(() -> {
            // main thread
            if (result) {
                setupDesign();
            } else {
                ToastUtil.showText(getString(R.string.Project_error));
                setResult(Activity.RESULT_CANCELED);
                exitEditor();
            }
        }));
        setupSizeInput();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCropDataEvent(CropDataEvent event) {
        launchIntent = event.data;
    }

    /**
     * The cutout event is stored together with its clip id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCutoutDataEvent(DesignCutoutDataEvent event) {
        cutoutEvent = event.cutoutData;
        cutoutEvent.clipId = event.clipId;
    }

    /**
     * Needs a selection. Without a ready editor, the event is posted again as a pending cutout,
     * which onCutoutDataEvent stores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCutoutImageEvent(CutoutImageEvent event) {
        if (selectedSticker == null) {
            return;
        }
        int clipId = selectedSticker.getSticker().clip.id;
        // the editor can't take the result now, so it is handed on as a pending cutout
        if (isDestroyed() || isFinishing() || editor == null || !editor.isInitialized()) {
            EventBus.getDefault().post(new DesignCutoutDataEvent(event, clipId));
        } else {
            event.setClipId(clipId);
            onCutoutImage(event);
        }
    }

    /**
     * Releases the dialogs, the snapshot, the EventBus registration and the save thread. The
     * caches are cleared unless exitEditor already did it.
     */
    @Override
    protected void onDestroy() {
        if (!finishing) {
            clearCaches();
        }
        if (repeatToastDialog != null) {
            repeatToastDialog.dismiss();
        }
        BitmapUtil.recycleSafely(cachedBitmap);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismissLoading();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.getLooper().quit();
        }
        if (activityType == 3 || activityType == 4) {
            StateHolder.reset();
        }
        StringSetHolder.clearAll();
        super.onDestroy();
    }

    /**
     * Any VIP refreshes the panels. A credit purchase while this activity is on top reports
     * success to an open credits dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(PurchaseEvent event) {
        if (BillingManager.hasAnyVip()) {
            closeAllPanels();
        }

        if (BillingManager.isCreditSku(event.getSku())
                && ActivityTracker.getInstance().getTopActivity() == this) {
            CreditsPurchaseActivity.showPurchaseSuccessDialog(event.getSku(), result -> {
                if (creditsDialog != null && creditsDialog.isShowing()) {
                    creditsDialog.setMode(2);
                    creditsDialog.reportPurchaseSuccess();
                }
            });
        }
    }

    /**
     * Redo goes to the first showing panel, in a fixed order. Otherwise it goes to the main
     * history, with a toast when there is nothing to redo. The panels are refreshed afterwards.
     */
    public void onRedo(View view) {
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.redo();
        } else if (doodlePanel != null && doodlePanel.isShowing()) {
            doodlePanel.redo();
        } else if (backgroundPanel != null && backgroundPanel.isPanelShowing()) {
            backgroundPanel.redo();
        } else if (colorPanel != null && colorPanel.isPanelShowing()) {
            colorPanel.redo();
        } else if (opacityPanel != null && opacityPanel.isShown()) {
            opacityPanel.redo();
        } else if (filterPanel != null && filterPanel.isShowing()) {
            filterPanel.redo();
        } else if (adjustPanel != null && adjustPanel.isShown()) {
            adjustPanel.redo();
        } else if (eraserPanel != null && eraserPanel.isShown()) {
            eraserPanel.redo();
        } else if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.redo();
        } else if (shadowPanel != null && shadowPanel.isActive()) {
            shadowPanel.redo();
        } else if (outlinePanel != null && outlinePanel.isShown()) {
            outlinePanel.redo();
        } else if (featherPanel != null && featherPanel.isShowing()) {
            featherPanel.redo();
        } else if (!historyManager.redo()) {
            showRepeatToast(getString(R.string.No_more_redos));
        } else {
            EventTracker.sendEvent("编辑页面", "编二_重做");
        }

        closeAllPanels();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restarts preview rendering and requests a render. vipResult is copied now and reset below,
     * so the ready callback uses this resume's value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.startRendering();
        }

        if (editor != null) {
            editor.requestRender();

            boolean originalResult = vipResult;
            editor.setReadyCallback(r -> {
                canRedo = true;
                int credits = UserManager.getInstance().getCreditsManager().getCredits();
                if (design != null
                        && originalResult && !BillingManager.hasAnyVip()
                        && design.canUnlockByCredits(false)
                        && credits != 0) {
                    textureView.post(this::showLogoSaveDialog);
                }
                editor.setReadyCallback(null);
            });
        } else {
            canRedo = true;
        }

        if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.checkVipPrompt();
        }

        closeAllPanels();

        finishing = false;
        vipResult = false;
    }

    private void showClipMovePopover() {
    }

    // SurfaceTextureListener

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface callbacks are passed to the presenter unchanged.
        editor.onSurfaceTextureAvailable(surfaceTexture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return editor.onSurfaceTextureDestroyed(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        editor.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        editor.onSurfaceTextureUpdated(surfaceTexture);
    }

    /**
     * Saves are refused after stop until the presenter is ready again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        canRedo = false;
    }

    /**
     * Mirror of onRedo, for undo.
     */
    public void onUndo(View view) {
        if (textPanel != null && textPanel.isShowing()) {
            textPanel.undo();
        } else if (doodlePanel != null && doodlePanel.isShowing()) {
            doodlePanel.undo();
        } else if (backgroundPanel != null && backgroundPanel.isPanelShowing()) {
            backgroundPanel.undo();
        } else if (colorPanel != null && colorPanel.isPanelShowing()) {
            colorPanel.undo();
        } else if (opacityPanel != null && opacityPanel.isShown()) {
            opacityPanel.undo();
        } else if (filterPanel != null && filterPanel.isShowing()) {
            filterPanel.undo();
        } else if (adjustPanel != null && adjustPanel.isShown()) {
            adjustPanel.undo();
        } else if (eraserPanel != null && eraserPanel.isShown()) {
            eraserPanel.undo();
        } else if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.undo();
        } else if (shadowPanel != null && shadowPanel.isActive()) {
            shadowPanel.undo();
        } else if (outlinePanel != null && outlinePanel.isShown()) {
            outlinePanel.undo();
        } else if (featherPanel != null && featherPanel.isShowing()) {
            featherPanel.undo();
        } else if (!historyManager.undo()) {
            showRepeatToast(getString(R.string.No_more_undos));
        } else {
            EventTracker.sendEvent("编辑页面", "编二_撤回");
        }

        closeAllPanels();
    }

    /**
     * Saves, then opens the mesh editor for the clip with request code 3001. onActivityResult
     * reloads the clip when the editor returns OK.
     */
    @Override
    public void onStickerTapped(StickerView sticker) {
        selectedSticker = sticker;
        resetEditPanels();

        // The sticker's thumbnail is destroyed only after the save finishes, just before the mesh
        // editor opens.
        saveDesign(() -> {
            Sticker sticker1 = sticker.getSticker();
            Intent meshActivity = new Intent(this, BezierMeshActivity.class);
            meshActivity.putExtra("designId", design.id);
            meshActivity.putExtra("clipId", sticker1.clip.id);

            editor.removeThumbnail(sticker);

            dismissLoading();

            startActivityForResult(meshActivity, 3001);
        });
    }

    /**
     * Null is ignored. The cache is changed only on the main thread.
     */
    @Override
    public void onClipRemoved(ClipBase clip) {
        if (clip == null) {
            return;
        }

        ThreadUtil.runOnMainThread(()->{
            // Removed from both the layout and the cache, so onClipAdded can create a fresh
            // button for this clip.
            if(viewCache.get(clip.id) != null){
                binding.getRoot().removeView(viewCache.get(clip.id));
                viewCache.remove(clip.id);
            }
        });

    }

    @Override
    public void onEdited() {
        // onEdited之前是否已经有过修改，用于判断是否需要更新封面和缩略图
        boolean originalHasChanges = hasChanges;
        // Only the first change since opening, made in a mode listed in DesignModeFlags.VALUES,
        // refreshes the cover. Arrays.binarySearch needs MODES sorted ascending, or it can miss a
        // listed mode.
        boolean isCoverDesign = !originalHasChanges && Arrays.binarySearch(DesignModeFlags.VALUES, currentMode) >= 0;
        hasChanges = true;

        // handler is null until loadDesignData runs, so earlier edits are not saved. Pending saves
        // are cleared, so only the latest edit's save stays queued.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);

            // The cover bitmap is read in the render callback, and the write then moves to the
            // save thread.
            editor.runOnRender(() -> {
                if (design == null) {
                    return;
                }

                Bitmap bitmap = null;
                if (isCoverDesign && textureView != null) {
                    try {
                        bitmap = textureView.getBitmap();
                    } catch (OutOfMemoryError err) {
                        Log.e(TAG, "onSaveDesign: ", err);
                    }
                }
                final Bitmap coverBitmap = bitmap;

                handler.post(() -> {
                    if (coverBitmap != null) {
                        design.saveDesign(coverBitmap);
                    }else {
                        design.saveDesignInfo();
                    }
                });
            });
        }
    }

    /**
     * Creates a replace button for a replaceable clip that has none yet, hidden until it is
     * positioned after layout. Tapping it selects the sticker and asks for a replacement.
     */
    @Override
    public void onClipAdded(ClipBase clip) {
        if (clip == null) {
            return;
        }

        ThreadUtil.runOnMainThread(()->{
            if (clip.canReplace && viewCache.get(clip.id) == null) {
                View replaceBtn = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_replace_btn, null);
                replaceBtn.setVisibility(View.INVISIBLE);

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                binding.getRoot().addView(replaceBtn, lp);
                viewCache.put(clip.id, replaceBtn);

                replaceBtn.setOnClickListener(v -> {
                    StickerView sticker = editor.findStickerById(clip.id);
                    if (sticker == null) {
                        return;
                    }
                    selectSticker(sticker, true);
                    Sticker sticker1 = sticker.getSticker();
                    onStickerFocused(sticker);
                    editor.refreshSticker(sticker1);
                    updateAssistLine(false, false, false,null);
                    sticker.resetRotationSnap();
                    onReplaceRequested(clip);
                });
            }

            binding.getRoot().post(()->{
                View btn = viewCache.get(clip.id);
                positionViewOnArea(btn, clip.visibilityParams);
                if (btn != null) {
                    btn.setVisibility(View.VISIBLE);
                }
            });


        });
    }

    /**
     * Sets the selection and switches the menu: symbol clips to 1, graphic clips to 2, anything
     * else to 0. Null also resets an open text panel.
     */
    @Override
    public void onStickerFocused(@Nullable StickerView sticker) {
        selectedSticker = sticker;

        if (null == sticker) {
            if (textPanel != null && textPanel.isShowing()) {
                textPanel.resetPanel();
            }

            switchPanel(0);
        } else {
            final ClipBase clip = sticker.getSticker().clip;
            if (clip instanceof SymbolClip) {
                switchPanel(1);
            } else if (clip instanceof GraphicClip) {
                switchPanel(2);
            } else {
                switchPanel(0);
            }
        }
    }
}
