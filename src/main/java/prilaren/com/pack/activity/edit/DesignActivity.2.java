package prilaren.com.pack.activity.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Pair;
import android.view.TextureView;
import android.view.View;
import androidx.annotation.Nullable;

import com.prilaren.vavcomposition.utils.entity.AreaF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.activity.BaseActivity;
import prilaren.com.pack.activity.panel.BrushPanel;
import prilaren.com.pack.activity.panel.EditColorPanel;
import prilaren.com.pack.activity.panel.EditDoodlePanel;
import prilaren.com.pack.analytics.ResultCallback;
import prilaren.com.pack.bean.CGPointF;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.databinding.ActivityDesignBinding;
import prilaren.com.pack.event.CutoutImageEvent;
import prilaren.com.pack.helper.history.ClipOperator;
import prilaren.com.pack.preview.DesignPresenter;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.PermissionHelper;
import prilaren.com.pack.utils.ViewAnimHelper;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Undo/redo buttons use an inverted selected state throughout: selected means the action is
 * unavailable.
 */
public class DesignActivity extends BaseActivity implements TextureView.SurfaceTextureListener, DesignPresenter.LayerEditorListener {
    static float minScale = 0.1f;

    ActivityDesignBinding binding;

    private final Map<Integer, View> viewCache = new HashMap<>();
    private PermissionHelper fileHelper;
    private boolean vipResult;
    private Intent launchIntent;
    private Intent pendingIntent;
    Design design;

    private DesignPresenter editor;
    private ClipOperator historyManager;
    private TextureView textureView;
    private boolean eraserMode;
    private boolean finishing = false;
    private Bitmap cachedBitmap;
    private boolean canRedo;
    private int currentMode;
    private int activityType;
    private List<Animator> animators = new ArrayList<>();
    private CutoutImageEvent cutoutEvent;
    private boolean hasChanges;
    private BrushPanel stickerPanel2;
    private EditColorPanel colorPanel;

    @Nullable
    private Project project;

    @Nullable
    private ClipBase selectedClip;
    @Nullable
    private StickerView selectedSticker;
    private boolean isDirty;
    private EditDoodlePanel doodlePanel;

    // Lays out the default sticker of an image box clip, either inside its parent group's area
    // (honouring the box's fill mode, placeholder scale and offset) or inside the clip's own area.
    private void fitDefaultStickerArea(ImageClip clip, boolean inParentBox, float aspect) {
        // Requires the clip's parent to be a ClipGroup. The sticker step at the end casts on every
        // path, so the clip must also be an ImageBoxClip; otherwise a ClassCastException is
        // thrown.
        AreaF area = ((ClipGroup) clip.getParent()).visibilityParams.area;
        GeometryUtils.FloatRect rect;
        if (inParentBox && clip.isDefault()) {
            ImageBoxClip boxClip = (ImageBoxClip) clip;
            MeshData meshData = clip.getMeshData();
            String fillMode = boxClip.fillMode;
            // A null fillMode throws NullPointerException in a string switch. Any value other than
            // "fill" or "scale" takes the default branch.
            switch (fillMode) {
                case "fill":
                    if (meshData != null) {
                        // The float cast comes before the division. With integer division, 800 by
                        // 600 would give 1 instead of about 1.33. A zero originHeight gives
                        // Infinity, or NaN for 0/0, rather than an exception.
                        rect = GeometryUtils.centerCropRect(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        rect = GeometryUtils.centerCropRect(area.w, area.h, aspect);
                    }
                    break;
                case "scale":
                    // "scale" covers the whole area and ignores the aspect ratio.
                    rect = new GeometryUtils.FloatRect(0.0F, 0.0F, area.w, area.h);
                    break;
                default:
                    if (meshData != null) {
                        rect = GeometryUtils.centerFitRect(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        rect = GeometryUtils.centerFitRect(area.w, area.h, aspect);
                    }
                    break;
            }
            float placeHolderScale = boxClip.placeHolderScale;
            float width = rect.width;
            float scaledWidth = width * placeHolderScale;
            float scaledHeight = rect.height * placeHolderScale;
            CGPointF positionOffset = boxClip.positionOffset;
            // Shrinks the rect about its centre, then adds the optional offset. For a 200x100 rect
            // and scale 0.8, the size becomes 160x80, x grows by 20 and y by 10. rect.height is
            // read before it is overwritten, so the order of these assignments matters.
            rect.x += (width - scaledWidth) / 2.0F + (positionOffset == null ? 0.0F : positionOffset.x());
            rect.y += (rect.height - scaledHeight) / 2.0F + (positionOffset == null ? 0.0F : positionOffset.y());
            rect.width = scaledWidth;
            rect.height = scaledHeight;
        } else {
            if (!inParentBox) {
                // Only the local reference changes. The sticker below is then placed relative to
                // the clip's own origin instead of the parent's.
                area = clip.visibilityParams.area;
            }
            MeshData meshData = clip.getMeshData();
            if (meshData != null) {
                rect = GeometryUtils.centerFitRect(area.w, area.h, (float) meshData.originWidth / meshData.originHeight);
                float width = rect.width;
                float scaledWidth = width * 1.0F;
                float height = rect.height;
                float scaledHeight = 1.0F * height;
                rect.x += (width - scaledWidth) / 2.0F;
                rect.y += (height - scaledHeight) / 2.0F;
                rect.width = scaledWidth;
                rect.height = scaledHeight;
            } else {
                // Without mesh data, the caller's aspect is used. Inside the parent box the result
                // is enlarged by 4% about its centre: 100x50 becomes 104x52, with x moved by -2
                // and y by -1. Default clips in the parent box never reach this branch.
                rect = GeometryUtils.centerCropRect(area.w, area.h, aspect);
                if (inParentBox) {
                    float width = rect.width;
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
        // The clip keeps its position and takes only the new size. The default sticker gets the
        // absolute position (area origin plus rect offset), the same size and the clip's rotation.
        // Its area must be complete before applyVisibilityParams runs.
        AreaF clipArea = clip.getVisibilityParams().area;
        clipArea.setSize(rect.width, rect.height);
        ImageBoxClip boxClip = (ImageBoxClip) clip;
        AreaF stickerArea = boxClip.defaultSticker.area;
        stickerArea.x = area.x + rect.x;
        stickerArea.y = area.y + rect.y;
        stickerArea.setSize(rect.width, rect.height);
        stickerArea.r = clipArea.r;
        applyVisibilityParams(clip, boxClip.defaultSticker);
    }

    private void bindStickerPanelListener() {
        if (stickerPanel2 == null) {
            return;
        }
        stickerPanel2.setListener(new BrushPanel.BrushPanelListener() {
            // Before-state for the undo entry, taken when the panel opens with a sticker. It is
            // kept between openings and is read only when an existing sticker is updated.
            private ClipBase previousClip;

            @Override
            public void onVisibilityChanged(boolean isChecked) {
                setPanelBottomMargin(isChecked, stickerPanel2.panelHeight());
                setLayerButtonVisible(!isChecked);

                if (isChecked) {
                    if (stickerPanel2.getSticker() != null) {
                        Sticker sticker = stickerPanel2.getSticker().getSticker();
                        previousClip = sticker.clip.clone();
                        // The layer stays hidden while brushing. Every close path for an existing
                        // sticker makes it visible again.
                        editor.setLayerVisible(false, sticker.layer);
                    }
                    toggleLayerList(false, false);
                    binding.layerStickers.setEditable(false);
                    binding.topBar.setVisibility(View.GONE);
                } else {
                    binding.topBar.setVisibility(View.VISIBLE);
                    updateUndoRedoState();
                    binding.layerStickers.setEditable(true);
                    resetCanvasTransform();
                }
            }

            @Override
            public void onUndoRedoStateChanged(boolean canUndo, boolean canRedo) {
                // Updates while the panel is hidden are dropped, so they don't overwrite the main
                // undo/redo buttons.
                if (stickerPanel2 == null || !stickerPanel2.isShowing()) {
                    return;
                }
                binding.btnUndo.setSelected(!canUndo);
                binding.btnRedo.setSelected(!canRedo);
            }
            @Override
            public float onScaleChanged(float scale) {
                return zoomCanvasBy(scale);
            }

            @Override
            public Pair<PointF, Integer> queryTouchOffset(float dx, float dy) {
                return moveCanvasWithSnap(dx, dy);
            }

            @Override
            public void onBrushApplied(@Nullable String maskPath, @Nullable GeometryUtils.FloatRect rect, @Nullable StickerView sticker) {
                if (editor == null) return;
                if (maskPath != null && rect != null) {
                    // A new sticker is recorded with a null before-state, as an addition. If
                    // addBrushSticker returns null, no history is recorded.
                    if (sticker == null) {
                        selectedSticker = editor.addBrushSticker(maskPath, rect, success -> {
                            saveDesign2();
                        });
                        updateLayerList();
                        if (selectedSticker != null) {
                            historyManager.recordClipChange(null, selectedSticker.getSticker().clip.clone());
                        }
                    } else {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        editor.updateBrushSticker(maskPath, rect, sticker, true);
                        historyManager.recordClipChange(previousClip, sticker.getSticker().clip.clone());
                    }
                } else {
                    if (sticker != null) {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        if (editor.getSelectedSticker() != null) {
                            editor.getSelectedSticker().setSelectable(true);
                        }
                    }
                    if (maskPath != null && sticker != null) {
                        editor.refreshSticker(sticker, true);
                    }
                }
                // The sticker becomes selectable again whatever the outcome.
                if (sticker != null) {
                    sticker.setSelectable(true);
                }
            }

            @Override
            public void onDrawingStateChanged(boolean isDrawing) {
                // Undo and redo are visible only while drawing.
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
        List<View> targets = new ArrayList<>();
        View mainView = binding.mainMenu;
        targets.add(mainView);
        View symbolView = binding.symbolMenu;
        targets.add(symbolView);
        View graphicsView = binding.graphicsMenu;
        targets.add(graphicsView);
        // Iterate over a copy. end() on a running animator calls its onAnimationEnd right away,
        // which removes it from animators, and removing from the list being iterated would throw
        // ConcurrentModificationException. Ending also jumps any half-finished slide to its final
        // state before new ones start.
        List<Animator> oldAnimators = new ArrayList<Animator>(animators);
        for (Animator animator : oldAnimators) {
            animator.end();
        }
        animators.clear();
        View target;
        // Any mode other than 1 or 2 falls back to the main menu.
        switch (mode) {
            case 1:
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
        targets.remove(target);
        for (View v : targets) {
            if (v.getVisibility() == View.VISIBLE) {
                // Showing menus other than the target slide down by the bottom menu's height and
                // become GONE when done. The last argument collects the started animators so a
                // later switch can end them; its parameter shadows the field, hence
                // DesignActivity.this.
                ViewAnimHelper.animateTranslationAndAlpha(v, 0f, 0f, 0f, binding.bottomMenu.getHeight(), 1f, 1f, 200L, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setVisibility(View.GONE);
                        animators.remove(animation);
                    }
                }, animators -> DesignActivity.this.animators.addAll(animators));
            }
        }
        // A target that is already visible is left alone, so switching to the current mode plays
        // no animation and skips resizeLayerItems.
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
        updateLayerList();

        // The layer button shows only on the main menu.
        setLayerButtonVisible(mode == 0);

    }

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

                // Null when no sticker is selected. Then no snapshot is taken and nothing is
                // recorded on close.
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
                        // clearOverlay or applyOverlay runs. Non-graphic clips get the history
                        // entry without either call.
                        if (previousClip != null && !previousClip.isOverlayDataSame(currentClip)) {
                            if (currentClip instanceof GraphicClip) {
                                // No metadata and color 0 count as no overlay, so the overlay is
                                // cleared instead of applied. setOriginal sets exactly color 0.
                                boolean resetState = currentClip.overlayMetadata == null && currentClip.overlayColor == 0;
                                if (resetState) {
                                    editor.clearOverlay(selectedSticker);
                                } else {
                                    editor.applyOverlay(selectedSticker);
                                }
                            }
                            historyManager.recordOverlayChange(previousClip, current);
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

            @Override
            public void setColorPicking(boolean picking) {
                if (picking) {
                    // The previous frame is recycled before a new one is grabbed. The initial
                    // color is read at query point (0.5, 0.5). The picker marker starts at half of
                    // tabContent's width and height, e.g. 540 on a 1080-pixel-wide tab.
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
                editor.setOverlayColor(color, selectedSticker, true);
            }

            @Override
            public void setOriginal() {
                editor.setOverlayColor(0, selectedSticker, true);
            }

            @Override
            public void setSource(int index, ImageSource source) {
                editor.setOverlayImage(source.getImagePath(), selectedSticker, true);
            }
        });
    }

    /**
     * Null and any other clip type go to the main menu, since instanceof is false for null.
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
     * The helper is created once and reused. Each call replaces its callback, so only the latest
     * request is answered. Result code 0 counts as granted, and a null callback is allowed.
     */
    private void checkStoragePermission(ResultCallback<Boolean> callback) {
        if (fileHelper == null) {
            fileHelper = new PermissionHelper(this);
        }
        fileHelper.setCallback(code -> {
            boolean granted = code == 0;
            if (callback != null) {
                callback.onResult(granted);
            }
        });
        fileHelper.requestPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
    }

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
                    // Snapshot for the undo before-state. The layer stays hidden until the doodle
                    // is saved or cancelled.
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

            @Override
            public Pair<PointF, Integer> pickColorAt(float x, float y) {
                return moveCanvasWithSnap(x, y);
            }

            @Override
            public void onDoodleSaved(@Nullable String maskPath, @Nullable GeometryUtils.FloatRect rect, @Nullable StickerView sticker) {
                if (editor == null) return;
                // A null sticker adds a doodle recorded with a null before-state. An existing one
                // is updated and recorded against the snapshot. A missing mask or rect cancels the
                // edit.
                if (maskPath != null && rect != null) {
                    if (sticker == null) {
                        selectedSticker = editor.addDoodleSticker(maskPath, rect, success -> {
                            saveDesign2();
                        });
                        updateLayerList();
                        if (selectedSticker != null) {
                            historyManager.recordClipChange(null, selectedSticker.getSticker().clip.clone());
                        }
                    } else {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        editor.updateDoodleSticker(maskPath, rect, sticker, true);
                        historyManager.recordClipChange(previousClip, sticker.getSticker().clip.clone());
                    }
                } else {
                    if (sticker != null) {
                        editor.setLayerVisible(true, sticker.getSticker().layer);
                        if (editor.getSelectedSticker() != null) {
                            editor.getSelectedSticker().setSelectable(true);
                        }
                    }
                    if (maskPath != null && sticker != null) {
                        editor.refreshSticker(sticker, true);
                    }
                }
                if (sticker != null) {
                    sticker.setSelectable(true);
                }
            }

            @Override
            public void setTouchEnabled(boolean enabled) {
                if (enabled) {
                    // Undo and redo are visible only while touch is enabled.
                    binding.btnUndo.setVisibility(View.VISIBLE);
                    binding.btnRedo.setVisibility(View.VISIBLE);
                } else {
                    binding.btnUndo.setVisibility(View.INVISIBLE);
                    binding.btnRedo.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
