/*
 * Keeps an editable design preview in step across two threads: a GL scene graph under rootLayer,
 * built and drawn on the PreviewController's render thread, and one StickerView per editable clip
 * in an OkStickersLayout on the main thread. init builds the scene from the Project through
 * initClips, which creates template elements, adjust layers and free stickers and counts the
 * pending asynchronous steps until renderReady lets renderPreview draw. Edits from the views or
 * the public methods change the clip models on the calling thread, pass layer changes to
 * runOnRender and then call requestRender to wake the controller. The surface callbacks create and
 * release the controller, and the snapshot, screenshot and ClipManager methods swap, capture or
 * save the current state.
 */
package prilaren.com.pack.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.Pair;
import android.util.SizeF;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import prilaren.com.pack.callback.Action;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;

import com.weltetec.blend.BlendEffect;
import gl.EglCore;
import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import app.view.text.LayerContainer;
import app.view.text.StyledText;
import app.render.video.ClearRenderer;
import app.render.video.EffectRenderer;
import app.render.video.VideoRenderer;
import app.preview.PreviewController;
import app.render.effect2.EffectGroup;
import app.render.effect2.SceneGroup;
import app.render.effect2.SceneItem;
import app.render.effect2.SceneNode;
import app.util.AspectUtil;

import com.weltetec.blend.BlendMode;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshColorInfo;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Pos;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import prilaren.com.pack.bean.Adjust;
import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BgAdjustClip;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.IClipParent;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.MediaClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.design.ClipDesign;
import prilaren.com.pack.bean.design.Design;
import prilaren.com.pack.bean.logo.Logo;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.helper.ClipManager;
import prilaren.com.pack.helper.TextLayoutHelper;
import prilaren.com.pack.template.render.TemplateRenderer;
import prilaren.com.pack.edit3d.Edit3DRenderer;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.utils.Triple;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Passed to the PreviewController created in startRendering as its render target, so init,
 * renderPreview, destroy and isInitialized are the overrides the controller is given. Every other
 * public method is called from the editing screen and works through runOnRender and requestRender.
 */
public class Previewer2 implements PreviewController.RenderTarget {
    /**
     * Context for every StickerView that createStickerView makes.
     */
    private final Activity activity;
    /**
     * Shared model: clips are read and written here, and prw/prh hold the preview size that all
     * clip and sticker coordinates are measured in. initClips and resizeProject rescale the scene
     * when that size changes.
     */
    private final Project project;
    /**
     * Source of the preview size: init, initClips and reloadPreview size the scene from its width
     * and height, and free stickers snap to its centre.
     */
    private final TextureView textureView;
    /**
     * Holds the StickerViews in touch order. findSticker walks it from the last child down, so
     * later children are hit first, and swapViews keeps its order in step with the clip order.
     */
    private final OkStickersLayout stickersLayout;
    /**
     * Receives every change the previewer reports. Calls made from render-thread work such as
     * onPreviewReady and onBoxSelected are posted to the main thread first, while onClipsChanged
     * from notifyEditChanged runs on whatever thread calls it.
     */
    private final EditListener editListener;

    /**
     * Picks the renderer that draws one leaf clip. Coloured image and background clips draw their
     * media when they have some and otherwise clear to their colour. Picture boxes and plain
     * images draw through BaseFilter when a mesh is attached. Plain colour clips only clear. Every
     * media renderer gets an area capped by clampArea. ImageBoxClip is tested before ImageClip,
     * and bindStickerMedia handles a box as an ImageClip, so this order decides which branch a box
     * takes.
     */
    private EffectRenderer createContent(ClipBase clip) {
        int maxArea;
        if (clip instanceof ImageColorClip) {
            ImageColorClip item = (ImageColorClip) clip;
            MediaMetadata mediaItem = item.getMediaMetadata();
            if (mediaItem != null) {
                AreaF area = item.visibilityParams.area;
                maxArea = clampArea(area.area());
                return new VideoRenderer(null, maxArea, mediaItem);
            } else {
                return new ClearRenderer(item.getColor());
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip item = (ImageBgClip) clip;
            MediaMetadata mediaItem = item.getMediaMetadata();
            if (mediaItem != null) {
                AreaF area = item.visibilityParams.area;
                maxArea = clampArea(area.area());
                return new VideoRenderer(null, maxArea, mediaItem);
            } else {
                return new ClearRenderer(item.getColor());
            }
        } else if (clip instanceof ImageBoxClip) {
            ImageBoxClip item = (ImageBoxClip) clip;
            MediaMetadata mediaItem = item.getMediaMetadata();
            AreaF area = item.visibilityParams.area;
            BaseFrameFilter boxFilter;
            MeshData meshData = item.meshData;
            if (meshData != null) {
                // A meshed box returns BaseFilter at once. Only a mesh-less box gets the
                // BaseFrameFilter with its 0.02 margin ratio.
                return new BaseFilter(null, clampArea(area.area()), mediaItem, meshData);
            } else {
                boxFilter = new BaseFrameFilter(null, clampArea(area.area()), mediaItem);
                boxFilter.setMarginRatio(0.02f);
            }
            return boxFilter;
        } else if (clip instanceof ColorClip) {
            ColorClip item = (ColorClip) clip;
            return new ClearRenderer(item.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip item = (ImageClip) clip;
            MediaMetadata mediaItem = item.getMediaMetadata();
            AreaF area = item.visibilityParams.area;
            MeshData meshData = item.meshData;
            if (meshData != null)
                return new BaseFilter(null, clampArea(area.area()), mediaItem, meshData);
            else
                return new VideoRenderer(null, clampArea(area.area()), mediaItem);
        } else {
            // addLayer sends every non-group clip through this method, so a new leaf clip type
            // needs its own branch before it can appear in the scene.
            throw new RuntimeException("??? " + clip.getClass());
        }
    }

    /**
     * Multiplies a layer subtree's size and position by scaleX and scaleY, which resizeProject
     * needs when the preview size changes. Text scales its content box and offset and keeps its
     * anchor on the text point. Other layers scale their size and position and re-centre the
     * anchor. Effect groups recurse into their children. For example, a 400×300 layer scaled by 2
     * becomes 800×600 and asks its layout for level clampArea(480000).
     */
    private void scaleLayer(SceneNode layer, float scaleX, float scaleY, boolean init) {
        if (layer == null) return;
        if (layer instanceof StyledText) {
            StyledText text = (StyledText) layer;
            float width = text.getContentWidth() * scaleX;
            float height = text.getContentHeight() * scaleY;
            float x = text.getOffsetX() * scaleX;
            float y = text.getOffsetY() * scaleY;
            text.setContentSize(width, height);
            text.setOffset(x, y);
            text.setAnchor(text.getTextX(), text.getTextY());
            // Text redrawn at a new size is anti-aliased. updateTextSticker switches it off again
            // after a relayout.
            text.setAntiAlias(true);
        } else {
            float width = layer.getWidth() * scaleX;
            float height = layer.getHeight() * scaleY;
            float x = layer.getPosX() * scaleX;
            float y = layer.getPosY() * scaleY;
            layer.setSize(width, height);
            layer.setPosition(x, y);
            layer.setAnchor(width / 2f, height / 2f);
            if (layer instanceof EffectGroup) {
                for (SceneNode child : ((EffectGroup) layer).getChildNodes()) {
                    scaleLayer(child, scaleX, scaleY, init);
                }
            } else if (layer instanceof LayerContainer) {
                LayerContainer container = (LayerContainer) layer;
                if (container.getLayout() != null) {
                    // With init the level is clampArea(Integer.MAX_VALUE), which is the smaller of
                    // the template area and DrawSize.useSize.maxArea(). captureScreenshot resizes
                    // with init set, so the capture decodes at that cap rather than at the
                    // on-screen size.
                    container.getLayout().setLevel(clampArea(init ? Integer.MAX_VALUE : width * height));
                }
            }
        }
    }

    /**
     * Returns the parent's visibility, or null for a clip without a parent. The parent, when
     * present, must be a ClipGroup because of the cast. Callers use its area as the offset between
     * a clip's relative area and view coordinates.
     */
    @Nullable
    private VisibilityParams getParentVisibility(ClipBase clip) {
        ClipGroup parent = (ClipGroup) clip.getParent();
        if (parent == null) return null;
        return parent.getVisibilityParams();
    }

    /**
     * Callbacks from the previewer to the editing screen: selection, edits, layer swaps and the
     * assist lines drawn over the preview.
     */
    public interface EditListener {
        /**
         * Sent through notifyEditChanged whenever an edit was made with its notify or isCut flag
         * set.
         */
        void onClipsChanged();

        /**
         * Returns whether the change was recorded, and onMoveEnd marks an edit only when it is
         * true. The type is 0 from onMoveEnd, 1 from removeSticker and 2 from onLayerClick. clip2
         * is null when a free sticker is removed.
         */
        boolean onClipSwapped(ClipBase clip1, ClipBase clip2, int type);

        /**
         * Sent when a saved box image is restored during init, with the file path now shown.
         */
        void onImageChanged(String path);

        /**
         * Posted to the main thread after each background, colour-layer or sticker media rebind
         * has run on the render thread.
         */
        void onPreviewReady();

        /**
         * Posted once the scene is ready. It carries whether a background and any colour layers
         * exist, the clip of the box at selectedIndex (null when there is none) and the template's
         * box count.
         */
        void onBoxSelected(boolean hasBg, boolean hasColor, @Nullable ImageBoxClip currentBox, int boxCount);

        void onStickerSelected(StickerView view);

        /**
         * Sent instead of a layer swap when the layer button is pressed on a non-default image
         * that has a mesh.
         */
        void onStickerMeshEdit(StickerView view);

        void onStickerDeleted(StickerView view);

        void onStickerFocused(StickerView view);

        /**
         * Consulted by the delete button; when it returns false, removeSticker is not called.
         */
        boolean canEditSticker(StickerView sticker);

        /**
         * centerH is set for a move or rotate, centerV for a rotate or scale, and showGuide for
         * box gestures. All three false with a null guide hides the lines.
         */
        void onAssistLineChanged(boolean centerH, boolean centerV, boolean showGuide, LineAssistView.Guide guide);

        /**
         * Sent when a tap on the selected sticker lands on another sticker or on none, with that
         * sticker or null.
         */
        void onStickerMoved(StickerView view);
    }

    /**
     * Root of the scene graph. It is null before init and after destroy, and isInitialized reports
     * exactly that.
     */
    private CompositeLayer rootLayer;
    /**
     * Group holding the layers of free stickers. initClips adds it last so it draws over the
     * template, and setAdjust inserts new adjust layers just below it.
     */
    private CompositeLayer stickerLayer;

    /**
     * Index of the current picture box. It is the shared key into imageBoxStickers, clipLayers and
     * colorLayers, and the colour setters and setAdjust act on it.
     */
    private int selectedIndex;
    /**
     * Made only for animated projects without a model template. renderPreview has it draw the
     * template group at a seek time.
     */
    private TemplateRenderer animateRenderer;
    /**
     * Made only for ModelTemplate projects. Adjust layers are bound to it, and updateColorLayer
     * passes colour changes on to it.
     */
    private prilaren.com.pack.edit3d.TemplateRenderer modelRenderer;

    /**
     * Window surface wrapping the TextureView's SurfaceTexture. It is replaced in
     * onSurfaceTextureAvailable and passed to the controller.
     */
    private Surface surface;
    /**
     * Gate for renderPreview, which draws nothing while it is false. completeCallback in initClips
     * sets it once no init step is pending, and destroy and reloadPreview clear it.
     */
    private volatile boolean renderReady = false;
    /**
     * Controller of the render thread. It is null until startRendering and again after
     * onSurfaceTextureDestroyed. While it is null, runOnRender runs nothing, requestRender only
     * marks the frame and addStickerView returns null.
     */
    @Nullable
    private PreviewController renderThread;
    /**
     * Kept so onSurfaceTextureDestroyed can remove it from the controller.
     */
    private PreviewController.PreviewListener renderListener;
    /**
     * Framebuffer pool received in init. Every layer, group and filter made here draws through it.
     */
    private FramebufferPool glContext;

    /**
     * The background image clip and its layer, or null when the template has no background element
     * with an image clip.
     */
    private Pair<ImageBgClip, DrawGroup> backgroundPair;
    /**
     * Widget index to the colour clip and its layer, filled by initTemplateElements.
     */
    private Map<Integer, Pair<ImageColorClip, DrawGroup>> colorLayers;
    /**
     * Widget index to that widget's image clip, the BgAdjustClip tied to it and the adjust layer.
     * The last two stay null until updateAdjustClips or setAdjust fills them.
     */
    private Map<Integer, Triple<ImageClip, ClipBase, DrawGroup>> clipLayers;
    /**
     * Picture-box index to its StickerView, filled on the main thread as boxes are created.
     * Indexes run 0, 1, … in template order, which selectBoxIndex relies on when it checks an
     * index against the map size.
     */
    private Map<Integer, StickerView> imageBoxStickers;

    /**
     * Colour state saved per widget while switchSnapshot shows defaults. It is null at other
     * times.
     */
    private Map<Integer, Triple<MediaMetadata, Integer, Boolean>> colorSnapshot;
    /**
     * Media, clip params and view-space sticker params saved per non-default box during a
     * snapshot, keyed by box index.
     */
    private Map<Integer, Triple<MediaMetadata, VisibilityParams, VisibilityParams>> boxSnapshot;
    /**
     * Media, colour and empty flag of a non-default background saved during a snapshot.
     */
    private Triple<MediaMetadata, Integer, Boolean> bgSnapshot;

    /**
     * Sticker that currently holds the selection. selectSticker is the only method that changes
     * it, and it makes the previous one unselectable.
     */
    @Nullable
    private StickerView selectedSticker;
    /**
     * Optional store of per-box state. initTemplateElements restores from it, saveToProjectHelper
     * writes to it and reloadPreview takes the clamped box index from it.
     */
    @Nullable
    private ClipManager clipManager;

    public boolean loaded;
    /**
     * Called with true after every on-screen frame that renderPreview draws.
     */
    private ResultCallback<Boolean> readyCallback;
    /**
     * Set by requestRender. switchSnapshot clears it first, so the value passed to its callback
     * tells whether any step since then asked for a frame.
     */
    private boolean frameDirty;

    /**
     * Timestamp of the latest hint from showAssistHint. A delayed hide runs only if it still
     * matches.
     */
    private long assistTime;

    private Edit3DRenderer.ProgressListener progressListener;

    /**
     * Clip id to its scene node, filled by addLayer and createLayerGroup. updateBackground uses it
     * to reach the back-shadow layers.
     */
    private final SparseArray<SceneNode> layersById = new SparseArray<>();
    /**
     * When set, the next renderPreview draws the scene off screen into a bitmap, hands it here,
     * clears the field and draws nothing on screen.
     */
    private ResultCallback<Bitmap> screenshotCallback;

    /**
     * Asks completeCallback to clear the selection once the next init finishes.
     */
    public boolean clearSelectionPending = false;
    /**
     * Group holding all template elements. initTemplateElements releases and rebuilds it, and
     * renderPreview hides it while an animator draws it at a time.
     */
    private CompositeLayer templateLayer;

    /**
     * Makes the next animated renderPreview take the seek path even when the controller did not
     * pass seek.
     */
    public boolean seekPending = false;

    public Previewer2(
            Activity activity,
            Project project,
            TextureView textureView,
            OkStickersLayout stickersLayout,
            EditListener editListener
    ) {
        this.activity = activity;
        this.project = project;
        this.textureView = textureView;
        this.stickersLayout = stickersLayout;
        this.editListener = editListener;

        // The maps are created here, but initClips clears them and reloadPreview replaces them.
        // The scene itself is built later in init.
        colorLayers = new HashMap<>();
        clipLayers = new HashMap<>();
        imageBoxStickers = new HashMap<>();
    }

    /**
     * Caps a requested pixel area at the template's own area and at DrawSize.useSize.maxArea(),
     * then rounds it. For a 1000×800 template and a maxArea of 2,000,000, an area of 1,200,000
     * gives 800,000, and 500,000.4 gives 500,000.
     */
    private int clampArea(float area) {
        Template template = this.project.template;
        float maxArea = template.width * template.height;
        maxArea = Float.min(maxArea, DrawSize.useSize.maxArea());
        return Math.round(Float.min(maxArea, area));
    }

    /**
     * Makes the touch overlay for one clip, wires its gestures to the clip and scene, and inserts
     * it into stickersLayout at index. Box stickers hide the layer button, show an edit icon when
     * they have a mesh and snap to the box centre. Other stickers show the layer button, enabled
     * unless the clip is lowest in its parent, and snap to the view centre. A non-box clip must
     * already have its parent set.
     */
    private StickerView createStickerView(ClipBase clip, int index) {
        StickerView stickerView = new StickerView(activity);
        if (clip instanceof ImageBoxClip) {
            stickerView.setLayerVisible(false);
            ImageBoxClip imageClip = (ImageBoxClip) clip;
            if (imageClip.getMeshData() != null) {
                stickerView.setLayerState(true, R.drawable.edit_image_edit);
            }
            RectF rect = getBoxRect(imageClip);
            stickerView.setSnapCenter(new PointF(rect.centerX(), rect.centerY()));
        } else {
            stickerView.setLayerVisible(true);
            stickerView.setLayerEnabled(clip.getParent().indexOfChild(clip) > 0);
            stickerView.setSnapCenter(new PointF(textureView.getWidth() / 2f, textureView.getHeight() / 2f));
        }
        stickerView.setListener(new StickerView.StickerViewListenerAdapter() {
            // Hit-tests stickersLayout from the topmost child down. It returns the first
            // StickerView that contains the point within its clip and is either selectable, or
            // both touch-enabled and enabled. It returns null when none qualifies.
            @Nullable
            private StickerView findSticker(float x, float y) {
                StickerView stickerView = null;
                for (int i = stickersLayout.getChildCount() - 1; i >= 0; i--) {
                    View view = stickersLayout.getChildAt(i);
                    if (view instanceof StickerView) {
                        StickerView stickerView1 = (StickerView) view;
                        if (!OkStickersLayout.containsPoint(stickerView1, x, y)) continue;
                        if (!stickerView1.isInsideClip(x, y)) continue;
                        if (stickerView1.isSelectable()) {
                            stickerView = stickerView1;
                            break;
                        }
                        if (stickerView1.isTouchEnabled() && stickerView1.isEnabled()) {
                            stickerView = stickerView1;
                            break;
                        }
                    }
                }
                return stickerView;
            }

            @Override
            public void onDoubleTap(StickerView stickerView) {
                super.onDoubleTap(stickerView);
                onStickerEdited(stickerView);
            }

            @Override
            public void onDelete(StickerView stickerView) {
                // When the listener refuses, the sticker stays as it is.
                if (!editListener.canEditSticker(stickerView)) return;
                removeSticker(stickerView, true);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                super.onEdit(stickerView);
                onStickerEdited(stickerView);
            }

            // A tap on the already selected sticker hit-tests the point again. If the same sticker
            // is a default box, its editor opens; if another sticker or none is found, that one
            // takes the selection. A tap on any other sticker selects it, and the select flag
            // records this for the box handling below.
            @Override
            public void onBodyTap(StickerView stickerView, float x, float y) {
                super.onBodyTap(stickerView, x, y);
                boolean select = false;
                if (stickerView == selectedSticker) {
                    StickerView view2 = findSticker(x, y);
                    if (view2 == stickerView) {
                        ClipBase clipBase = stickerView.getSticker().clip;
                        if (clipBase instanceof ImageBoxClip && ((ImageBoxClip) clipBase).isDefault()) {
                            EventTracker.track("编辑页面", "Logo图片");
                            onStickerEdited(stickerView);
                        }
                    } else {
                        // view2 can be null when no sticker qualifies, and selectSticker(null)
                        // then clears the selection.
                        editListener.onStickerMoved(view2);
                        selectSticker(view2);
                    }
                } else {
                    select = true;
                    selectSticker(stickerView);
                }
                // A newly selected lone box opens the editor while it is still default and
                // otherwise becomes selectable. A newly selected box among several goes through
                // selectBox on the main thread. An already selected box is selectable only when it
                // holds a user image. Other stickers are raised to the top of the clip list, the
                // view stack and, on the render thread, the scene.
                if (selectedSticker != null) {
                    Sticker sticker = selectedSticker.getSticker();
                    if (sticker.clip instanceof ImageBoxClip) {
                        if (select) {
                            if (imageBoxStickers.size() == 1) {
                                if (((ImageBoxClip) sticker.clip).isDefault()) {
                                    EventTracker.track("编辑页面", "Logo图片");
                                    onStickerEdited(stickerView);
                                } else {
                                    selectedSticker.setSelectable(!((ImageBoxClip) sticker.clip).isDefault());
                                }
                            } else {
                                ThreadUtil.runOnMainThread(() -> {
                                    selectBox(((ImageBoxClip) sticker.clip).index);
                                });
                            }
                        } else {
                            selectedSticker.setSelectable(!((ImageBoxClip) sticker.clip).isDefault());
                        }
                    } else {
                        selectedSticker.setSelectable(true);
                        sticker.clip.bringToFront();
                        selectedSticker.bringToFront();
                        // Raising can move the clip off the bottom of its parent, so the layer
                        // button is enabled again from its new place.
                        if (sticker.clip.getParent() != null)
                            selectedSticker.setLayerEnabled(sticker.clip.getParent().indexOfChild(sticker.clip) > 0);
                        runOnRender(() -> {
                            sticker.layer.bringToFront();
                            requestRender();
                        });
                    }
                }
            }

            // Moves the sticker one step down. A non-default meshed image opens mesh editing
            // instead. The clip swaps with the one below in its parent, is reported as type 2, and
            // its view swaps with that clip's view. At the bottom a toast is shown and the clip
            // stays put, but the scene layer is still swapped down if it is not first in its
            // group.
            @Override
            public void onLayerClick(StickerView stickerView) {
                super.onLayerClick(stickerView);
                Sticker sticker = stickerView.getSticker();
                EventTracker.track("编辑页面", "多图层按钮_点击");
                if (sticker.clip instanceof ImageClip) {
                    ImageClip imageClip = (ImageClip) sticker.clip;
                    if (imageClip.getMeshData() != null && !imageClip.isDefault()) {
                        editListener.onStickerMeshEdit(stickerView);
                        return;
                    }
                }
                IClipParent parent = sticker.clip.getParent();
                int index = parent.indexOfChild(sticker.clip);
                ClipBase swapClip = null;
                if (index > 0) {
                    swapClip = parent.getChildAt(index - 1);
                    if (parent.swapChildren(sticker.clip, swapClip)) {
                        // --index is the clip's new position, so the button is disabled once the
                        // clip reaches position 0.
                        stickerView.setLayerEnabled(--index > 0);
                        if (swapClip != null)
                            editListener.onClipSwapped(swapClip, clip, 2);
                    }
                } else {
                    EventTracker.track("编辑页面", "多图层按钮_点击_最底层");
                    ToastUtil.showRes(R.string.layer_already_at_bottom);
                }
                SceneGroup parent1 = sticker.layer.getParent();
                // The scene index is read now, but the swap runs later on the render thread
                // against the neighbour found then.
                int indexOf = parent1.indexOf(sticker.layer);
                if (indexOf > 0) {
                    runOnRender(() -> {
                        boolean swapped = parent1.swapChildren(sticker.layer, parent1.getChildAt(indexOf - 1));
                        if (swapped) {
                            requestRender();
                        }
                    });
                }
                final ClipBase finalSwapClip = swapClip;
                if (finalSwapClip != null) {
                    stickersLayout.swapViews(stickerView, findStickerView(finalSwapClip.id));
                }
            }
        });
        // Tracks one gesture. onTransformStart clones the clip so onMoveEnd can report the before
        // and after states, and transformed marks the first onTransforming after a start.
        stickerView.setStickerListener(new StickerView.StickerCallback() {
            private ClipBase clipSnapshot;
            private boolean transformed;

            @Override
            public void onTransforming(Sticker sticker, boolean moving, boolean scaling, boolean rotating, int touchCount) {
                // Only the first update of a gesture is checked for a three-touch event; later
                // updates skip the check.
                if (transformed) {
                    if (touchCount == 3) {
                        EventTracker.track("编辑页面", "图片_编辑/缩放");
                    }
                    transformed = false;
                }
                if (editListener != null) {
                    // Free stickers get a guide covering the whole view and no snapping. Boxes get
                    // their box bounds from getStickerAssistLine and snap during any move, scale
                    // or rotate.
                    LineAssistView.Guide guide = new LineAssistView.Guide(new RectF(0, 0, textureView.getWidth(), textureView.getHeight()), 0);
                    boolean snap = false;
                    if (sticker.clip instanceof ImageBoxClip) {
                        guide = getStickerAssistLine(sticker);
                        snap = moving || rotating || scaling;
                    }
                    editListener.onAssistLineChanged(moving || rotating, rotating || scaling, snap, guide);
                }
                // Text layers are kept anti-aliased while they are being transformed.
                runOnRender(() -> {
                    if (sticker.clip instanceof TextClip) {
                        SceneNode layer = sticker.layer;
                        if (layer instanceof StyledText) {
                            ((StyledText) layer).setAntiAlias(true);
                        }
                    }
                });
                // Each gesture step pushes the sticker's view-space params into the clip and, on
                // the render thread, into the layer.
                applyVisibility(sticker.layer, sticker.clip, sticker.params, null);
            }

            @Override
            public void onTransformStart(Sticker sticker) {
                transformed = true;
                clipSnapshot = sticker.clip.clone();
            }

            @Override
            public void onTransformEnd(Sticker sticker) {
                // The final params are applied once more and the assist lines are hidden.
                applyVisibility(sticker.layer, sticker.clip, sticker.params, null);
                if (editListener != null) {
                    editListener.onAssistLineChanged(false, false, false, null);
                }
                stickerView.resetRotationSnap();
            }

            // After a pinch, the layout level is recomputed from the layer's new size so the
            // content decodes for that size. A layer now 600×600 asks for clampArea(360000).
            @Override
            public void onScaleEnd(Sticker sticker) {
                SceneNode layer = sticker.layer;
                if (layer instanceof LayerContainer) {
                    runOnRender(() -> {
                        LayerContainer container = (LayerContainer) layer;
                        if (container.getLayout() != null) {
                            container.getLayout().setLevel(clampArea(layer.getWidth() * layer.getHeight()));
                        }
                    });
                    requestRender();
                }
                if (editListener != null) {
                    editListener.onAssistLineChanged(false, false, false, null);
                }
                stickerView.resetRotationSnap();
            }

            // Reports the clone from onTransformStart and a fresh clone as type 0. Only a true
            // answer marks the edit. A move without a start has no snapshot and is not reported.
            @Override
            public void onMoveEnd(Sticker sticker) {
                ClipBase newClipSnapshot = sticker.clip.clone();
                if (clipSnapshot != null && newClipSnapshot != null) {
                    if (editListener.onClipSwapped(clipSnapshot, newClipSnapshot, 0)) {
                        notifyEditChanged();
                    }
                }
                if (editListener != null) {
                    editListener.onAssistLineChanged(false, false, false, null);
                }
                stickerView.resetRotationSnap();
            }
        });
        // index is a child position in stickersLayout. initTemplateElements passes the box's own
        // index so boxes keep template order, and addStickerView appends.
        stickersLayout.addView(stickerView, index);
        return stickerView;
    }

    /**
     * Rescales the whole scene from the current preview size to width×height and stores the new
     * size. Going from 1080 wide to 2160 gives scaleX 2. Only layers and prw/prh change, not the
     * clip models. captureScreenshot uses it both to enlarge and, from its screenshot callback, to
     * restore.
     */
    private void resizeProject(float width, float height, boolean init) {
        if (project == null) return;
        float scaleX = width / project.prw;
        float scaleY = height / project.prh;
        project.prw = (int) width;
        project.prh = (int) height;
        scaleLayer(rootLayer, scaleX, scaleY, init);
    }

    /**
     * Writes view-space params into the clip through applyAreaToClip on the calling thread. On the
     * render thread it then copies the clip onto its layer and passes callback the clip copy that
     * applyAreaToClip returned.
     */
    private void applyVisibility(SceneNode layer, ClipBase clip, VisibilityParams visibilityParams, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams params = applyAreaToClip(clip, visibilityParams);
        runOnRender(() -> {
            applyLayerParams(layer, clip);
            if (callback != null)
                callback.onResult(params);
        });
        requestRender();
    }

    /**
     * Rescales every aid clip and rebuilds a layer for each BgAdjustClip whose widget has an
     * image. total is raised and lowered around each clip, so it ends where it began. Each
     * BgAdjustClip still reports the current count to completeCallback, so the ready steps run
     * here when nothing else is pending. It must run after initTemplateElements, which puts the
     * widget images in clipLayers.
     */
    private void updateAdjustClips(float scaleX, float scaleY, int[] total, ResultCallback<Integer> completeCallback) {
        if (project == null) return;
        ClipGroup group = project.clipAidStickers;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ClipBase clip = group.getChildAt(i);
            if (clip == null) {
                continue;
            }
            total[0]++;
            clip.updateSizeParams(scaleX, scaleY);
            if (!(clip instanceof BgAdjustClip)) {
                total[0]--;
                continue;
            }
            final BgAdjustClip adjustClip = (BgAdjustClip) clip;
            Triple<ImageClip, ClipBase, DrawGroup> t = clipLayers.get(adjustClip.index);
            if (t == null || t.first == null) {
                completeCallback.onResult(--total[0]);
                continue;
            }
            // The adjust layer draws the widget's image, so the adjust clip takes that media
            // before its layer is made.
            adjustClip.setMediaMetadata(t.first.mediaMetadata);
            // Appended to rootLayer after templateLayer, so it draws above the template and below
            // the sticker group that initStickers adds next.
            SceneNode pair = createLayer(rootLayer, adjustClip);
            DrawGroup adjustGroup = null;
            if (pair instanceof DrawGroup) {
                pair.setDebugName("adjust");
                adjustGroup = (DrawGroup) pair;
                AdjustFilter2 adjustFilter = new AdjustFilter2();
                adjustFilter.setAdjust(adjustClip.adjust);
                adjustGroup.setEffect(adjustFilter);
                // On model templates the adjust layer is drawn through the model renderer. If it
                // cannot be bound, the layer is emptied and hidden.
                if (this.project.template instanceof ModelTemplate) {
                    if (modelRenderer == null || !modelRenderer.bindToWidgetLayer(adjustGroup)) {
                        adjustGroup.setLayout(new ClearRenderer(0));
                        adjustGroup.setVisible(false);
                    }
                }
            }
            // Keeps the widget image and stores the adjust clip and group under the same index,
            // where setAdjust and setBoxesVisible find them.
            Triple<ImageClip, ClipBase, DrawGroup> value = Triple.of(t.first, adjustClip, adjustGroup);
            clipLayers.put(adjustClip.index, value);
            completeCallback.onResult(--total[0]);
            continue;
        }
    }

    /**
     * Builds the scene for the current TextureView size. Clips were last laid out at the old
     * prw×prh, so each is rescaled by the ratio of the sizes. Template elements, adjust clips and
     * free stickers are created in that order. Each asynchronous step raises total and lowers it
     * through completeCallback, and the last line reports what is left after the synchronous work.
     */
    private void initClips() {
        int oldWidth = project.prw;
        int oldHeight = project.prh;

        project.prw = textureView.getWidth();
        project.prh = textureView.getHeight();

        LogUtil.log("Previewer", "initClip: " + project.prw + "," + project.prh);

        // A project last laid out at 540 wide and shown at 1080 gives scaleX 2.
        float scaleX = (float) project.prw / oldWidth;
        float scaleY = (float) project.prh / oldHeight;

        // Without a background clip, a clear layer fills the root at index 0: white, or the model
        // template's background colour when that is non-zero.
        ClipBase backgroundClip = project.getBackgroundClip();
        if (backgroundClip == null) {
            int color = Color.WHITE;
            if (project.template instanceof ModelTemplate) {
                if (((ModelTemplate) project.template).getBgColorValue() != 0) {
                    color = ((ModelTemplate) project.template).getBgColorValue();
                }
            }
            DrawGroup drawBg = new DrawGroup(glContext, new ClearRenderer(color));
            drawBg.setSize(project.prw, project.prh);
            drawBg.setDebugName("rootBg");
            this.rootLayer.addChildAt(0, drawBg);
        }
        // Both template renderers go to index 1 of the root and are made only once. reloadPreview
        // drops them so they are created again.
        if (project.isAnimated && !(project.template instanceof ModelTemplate) && animateRenderer == null) {
            animateRenderer = new TemplateRenderer(project, glContext);
            animateRenderer.setDebugName("animateTemplate");
            rootLayer.addChildAt(1, animateRenderer);
        }
        if (project.template instanceof ModelTemplate && modelRenderer == null) {
            modelRenderer = new prilaren.com.pack.edit3d.TemplateRenderer(project, glContext, progressListener, "edit");
            modelRenderer.setDebugName("TShirtTemplate");
            this.rootLayer.addChildAt(1, modelRenderer);
        }

        // Counter of unfinished steps, held in an array so lambdas can change it.
        int[] total = {0};

        // Runs the ready steps on every report of zero or less, not only once. It marks
        // renderReady, applies a pending deselect, drops the shared-init data, requests a frame,
        // rewinds playback and posts onBoxSelected with the box at selectedIndex.
        ResultCallback<Integer> completeCallback = ret -> {
            if (ret <= 0) {
                renderReady = true;
                if (this.clearSelectionPending) {
                    this.clearSelectionPending = false;
                    selectSticker(null);
                }
                this.project.needInitFromShared = false;
                this.project.shareVpMap = null;
                requestRender();
                resetPlayback();
                // The box is looked up before posting, so the report names the box present at this
                // point.
                StickerView boxView = imageBoxStickers.get(selectedIndex);
                ThreadUtil.runOnMainThread(() -> {
                    editListener.onBoxSelected(
                            backgroundPair != null,
                            colorLayers.size() != 0,
                            imageBoxStickers.size() != 0 && boxView != null ? (ImageBoxClip) boxView.getSticker().clip : null,
                            this.project.template.boxCount
                    );
                });
            }
        };

        // Cleared before rebuilding, so lookups made during creation see only the new elements.
        backgroundPair = null;
        colorLayers.clear();
        clipLayers.clear();
        imageBoxStickers.clear();

        // The order matters. updateAdjustClips needs the widget images that initTemplateElements
        // put in clipLayers, and the sticker group must be added last to draw on top.
        initTemplateElements(scaleX, scaleY, total, completeCallback);
        updateAdjustClips(scaleX, scaleY, total, completeCallback);
        initStickers(scaleX, scaleY, total, completeCallback);

        // Handles the case with nothing asynchronous left. A count of 0 runs the ready steps at
        // once; otherwise the last pending step does.
        completeCallback.onResult(total[0]);
    }

    /**
     * Copies a clip's visibility onto its scene layer: flags, opacity, rotation and area. Text
     * layers take the area as content box and offset, with the anchor on the text point. Other
     * layers take position and size with a centred anchor. A null layer, a null clip or a clip
     * without an area leaves the layer unchanged.
     */
    private void applyLayerParams(SceneNode layer, ClipBase clip) {
        if (layer == null || clip == null) {
            return;
        }

        // Works on a copy, so the clip's own params are only read.
        VisibilityParams visibilityParams = new VisibilityParams(clip.getVisibilityParams());
        AreaF area = visibilityParams.area;
        if (area == null) {
            return;
        }
        layer.setLocked(visibilityParams.hFlip);
        layer.setDisabled(visibilityParams.vFlip);
        layer.setOpacity(visibilityParams.opacity);
        layer.setScaleX(area.r());
        if (clip instanceof TextClip && layer instanceof StyledText) {
            StyledText text = (StyledText) layer;
            text.setContentSize(area.w(), area.h());
            text.setOffset(area.x(), area.y());
            text.setAnchor(text.getTextX(), text.getTextY());
        } else {
            layer.setPosition(area.x(), area.y());
            layer.setSize(area.w(), area.h());
            layer.setAnchor(area.w() / 2f, area.h() / 2f);
        }
    }

    /**
     * Recreates the sticker group at preview size and queues one StickerView per free sticker on
     * the main thread. Each sticker raises total now and lowers it when addStickerView's
     * render-thread callback reports the new layer. The views start unselectable, so no handles
     * show after a rebuild.
     */
    private void initStickers(float scaleX, float scaleY, int[] total, ResultCallback<Integer> completeCallback) {
        if (project == null) return;
        ClipGroup clipStickers = project.clipStickers;
        clipStickers.updateClipParams(0f, 0f, project.prw, project.prh);
        stickerLayer = (CompositeLayer) createGroupLayer(rootLayer, clipStickers);
        stickerLayer.setDebugName("sticker");
        int count = clipStickers.getChildCount();
        for (int i = 0; i < count; i++) {
            ClipBase clip = clipStickers.getChildAt(i);
            if (clip == null) continue;
            clip.setParent(clipStickers);
            // The parent is set before the view is made, because createStickerView reads the
            // clip's place in its parent.
            clip.updateClipParams(scaleX, scaleY);
            total[0]++;
            ThreadUtil.runOnMainThread(() -> {
                StickerView view = addStickerView(clip, ret -> completeCallback.onResult(--total[0]));
                if (view != null) {
                    view.setSelectable(false);
                }
            });
        }
    }

    /**
     * On the render thread, auto-hide is switched off before hiding and on only after showing, so
     * it is never on while the root is hidden. callback then receives true.
     */
    public void setRootVisible(boolean visible, ResultCallback<Boolean> callback) {
        runOnRender(() -> {
            if (!visible) rootLayer.setAutoHide(visible);
            rootLayer.setVisible(visible);
            if (visible) rootLayer.setAutoHide(visible);
            if (callback != null) {
                callback.onResult(true);
            }
        });
        requestRender();
    }

    /**
     * Walks the template's elements in order, skipping those without a clip, and rescales each
     * clip. It builds each element's layers under a fresh templateLayer. Widgets and boxes get
     * indexes 0, 1, … in element order, which the layer and sticker maps use as keys. State saved
     * in clipManager is restored over the template defaults. Picture boxes also make their
     * StickerViews on the main thread and stay counted in total until their media is bound.
     */
    private void initTemplateElements(float scaleX, float scaleY, int[] total, ResultCallback<Integer> completeCallback) {
        if (project == null || project.template == null)
            return;
        Template template = project.template;
        int[] boxCount = {0};
        int[] widgetCount = {0};
        int elementCount = template.elements.size();

        // The previous template group's resources are released before a new group is built.
        if (templateLayer != null) {
            templateLayer.releaseResources();
            templateLayer = null;
        }
        ClipGroup clipGroup = new ClipGroup();
        clipGroup.updateClipParams(0, 0, project.prw, project.prh);
        templateLayer = (CompositeLayer) createGroupLayer(rootLayer, clipGroup);
        templateLayer.setAutoHide(false);
        templateLayer.setDebugName("templateLayer");

        for (int i = 0; i < elementCount; i++) {
            Template.Element element = template.elements.get(i);
            ClipBase clip = project.getClipByElementId(element.elementId);
            if (clip == null) {
                continue;
            }
            clip.updateClipParams(scaleX, scaleY);
            clip.updateShowClipParams(scaleX, scaleY);

            // The element type string picks the layer structure. Types other than these four get
            // no layer.
            switch (element.type) {
                case "background": {
                    ClipGroup group = (ClipGroup) clip;
                    SceneGroup bgGroup = createGroupLayer(templateLayer, group);
                    if (bgGroup instanceof LayerContainer) {
                        if (element.blendMode != null) {
                            bgGroup.setDebugName("background");
                            ((LayerContainer) bgGroup).setEffect(new BlendEffect(element.blendMode));
                        }
                    }
                    // Children are read by position: the image first, then a mask when the element
                    // names one. pos counts how many were used.
                    ImageBgClip imageClip = (ImageBgClip) group.getChildAt(0);
                    int pos = 0;
                    if (imageClip != null) {
                        imageClip.setParent(group);
                        imageClip.updateClipParams(scaleX, scaleY);
                        DrawGroup drawGroup = (DrawGroup) createLayer(bgGroup, imageClip);
                        backgroundPair = Pair.create(imageClip, drawGroup);
                        // A background saved in clipManager replaces the template's image and
                        // colour. Its id is adopted only once clipManager reports ready.
                        if (clipManager != null) {
                            ClipBase savedClip = clipManager.getBackgroundClip();
                            if (savedClip instanceof ImageBgClip) {
                                imageClip.setImageColor(
                                        ((ImageBgClip) savedClip).mediaMetadata,
                                        ((ImageBgClip) savedClip).color,
                                        ((ImageBgClip) savedClip).isNoColor()
                                );
                                if (clipManager.isReady()) {
                                    imageClip.id = savedClip.id;
                                }
                            }
                        }
                        // Applied without notify, since loading is not an edit. This also sizes
                        // the image within its group.
                        updateBackground(imageClip.getMediaMetadata(), imageClip.getColor(), imageClip.isNoColor(), false);
                        pos++;
                    }
                    if (element.maskImageName != null) {
                        ClipBase mask = group.getChildAt(pos);
                        if (mask != null) {
                            pos++;
                            mask.setParent(group);
                            mask.updateClipParams(scaleX, scaleY);
                            DrawGroup maskGroup = (DrawGroup) createLayer(bgGroup, mask);
                        }
                    }
                    LogUtil.log("Previewer", "initClip: BACKGROUND " + pos);
                    break;
                }
                case "overlay": {
                    // An overlay is a single layer, given the element's blend effect when it has
                    // one.
                    SceneNode layer = createLayer(templateLayer, clip);
                    if (layer instanceof LayerContainer) {
                        if (element.blendMode != null) {
                            layer.setDebugName("overlay");
                            ((LayerContainer) layer).setEffect(new BlendEffect(element.blendMode));
                        }
                    }
                    break;
                }
                case "widget": {
                    ClipGroup widgetClipGroup = (ClipGroup) clip;
                    SceneGroup widgetGroup = createGroupLayer(templateLayer, widgetClipGroup);
                    if (widgetGroup instanceof LayerContainer) {
                        if (element.blendMode != null) {
                            widgetGroup.setDebugName("widget");
                            ((LayerContainer) widgetGroup).setEffect(new BlendEffect(element.blendMode));
                        }
                    }

                    // Children by position: an optional image, then the colour clip, then a mask
                    // when the element names one. The mask is read only when a colour clip exists.
                    ImageClip imageClip = (ImageClip) widgetClipGroup.getChildAt(0);
                    int pos = 0;
                    if (imageClip != null) {
                        imageClip.setParent(widgetClipGroup);
                        imageClip.updateClipParams(scaleX, scaleY);
                        DrawGroup drawGroup = (DrawGroup) createLayer(widgetGroup, imageClip);
                        pos++;
                    }
                    ImageColorClip imageColorClip = (ImageColorClip) widgetClipGroup.getChildAt(pos);
                    if (imageColorClip != null) {
                        pos++;
                        imageColorClip.setParent(widgetClipGroup);
                        imageColorClip.updateClipParams(scaleX, scaleY);
                        // Widget indexes are handed out only to widgets that have a colour clip.
                        imageColorClip.index = widgetCount[0]++;
                        DrawGroup drawGroup = (DrawGroup) createLayer(widgetGroup, imageColorClip);
                        int index = imageColorClip.index;

                        if (element.maskImageName != null) {
                            ClipBase mask = widgetClipGroup.getChildAt(pos);
                            if (mask != null) {
                                pos++;
                                mask.setParent(widgetClipGroup);
                                mask.updateClipParams(scaleX, scaleY);
                                DrawGroup maskGroup = (DrawGroup) createLayer(widgetGroup, mask);
                                maskGroup.setEffect(new MaskPass());
                            }
                        }
                        if (imageClip != null) {
                            Triple<ImageClip, ClipBase, DrawGroup> old = clipLayers.get(index);
                            // An existing entry's adjust clip and group are kept; only the image
                            // is set.
                            Triple<ImageClip, ClipBase, DrawGroup> value = old != null ? Triple.of(imageClip, old.second, old.third) : Triple.of(imageClip, null, null);
                            clipLayers.put(index, value);
                        }
                        colorLayers.put(index, Pair.create(imageColorClip, drawGroup));
                        ClipBase blendCopy = null;
                        if (clipManager != null) {
                            // Single-box templates keep one saved widget under clipManager's
                            // current index, and others keep one per widget index.
                            // saveToProjectHelper writes it the same way when there is one colour
                            // layer.
                            ClipBase savedClip = clipManager.getWidgetClip(template.boxCount == 1 ? clipManager.getCurrentIndex() : index);
                            if (savedClip instanceof ImageColorClip) {
                                final ImageColorClip imageColorClip1 = (ImageColorClip) savedClip;
                                imageColorClip.setImageColor(
                                        imageColorClip1.mediaMetadata,
                                        imageColorClip1.color,
                                        imageColorClip1.isNoColor()
                                );
                                if (clipManager.isReady()) {
                                    imageColorClip.id = savedClip.id;
                                }
                            }
                            blendCopy = savedClip;
                        }
                        // On model templates whose submesh info forbids image changes, or for
                        // template id 737, a saved image is replaced by the submesh fill colour.
                        if (template instanceof ModelTemplate) {
                            SubmeshColorInfo colorInfo = ((ModelTemplate) template).getSubmeshColorInfo();
                            if (colorInfo != null &&
                                    (!colorInfo.canChangeImage || template.templateId == 737)
                            ) {
                                if (blendCopy instanceof ImageColorClip) {
                                    if (((ImageColorClip) blendCopy).getMediaMetadata() != null) {
                                        imageColorClip.setImageColor(null, colorInfo.getFillColor(), imageColorClip.isNoColor());
                                    }
                                }
                            }
                        }
                        // Applies the result without notify, which also shows or hides the widget
                        // group and sets its blend effect.
                        updateColorLayer(imageColorClip.getMediaMetadata(), imageColorClip.getColor(), imageColorClip.isNoColor(), imageColorClip.index, false);
                    }
                    LogUtil.log("Previewer", "initClip: WIDGET " + pos);
                    break;
                }
                case "pictureBox": {
                    ClipGroup boxClipGroup = (ClipGroup) clip;
                    // Picture boxes use createBlendGroup, which makes a ContextFilter group
                    // instead of a plain CompositeLayer.
                    SceneGroup boxGroup = createBlendGroup(templateLayer, boxClipGroup);
                    if (boxGroup instanceof LayerContainer) {
                        if (element.blendMode != null) {
                            boxGroup.setDebugName("pictureBox");
                            ((LayerContainer) boxGroup).setEffect(new BlendEffect(element.blendMode));
                        }
                    }

                    // A transparent layer the size of the box group is added first, below the box
                    // image and its masks.
                    DrawGroup blendLayer = new DrawGroup(glContext, new ClearRenderer(Color.TRANSPARENT));
                    blendLayer.setSize(boxClipGroup.visibilityParams.area.w, boxClipGroup.visibilityParams.area.h);
                    boxGroup.addChild(blendLayer);

                    ImageBoxClip imageClip = (ImageBoxClip) boxClipGroup.getChildAt(0);
                    int pos = 0;
                    if (imageClip != null) {
                        imageClip.setParent(boxClipGroup);
                        imageClip.updateClipParams(scaleX, scaleY);
                        // The box index is the number of boxes seen so far, so the first box is 0.
                        imageClip.index = boxCount[0];
                        final DrawGroup drawGroup = (DrawGroup) createLayer(boxGroup, imageClip);
                        // positionOffset is rescaled with the clip only when the project's
                        // template version is 44 or above; for lower versions it keeps its stored
                        // value.
                        if (imageClip.positionOffset != null && project.templateVersion >= 44) {
                            imageClip.positionOffset.scale(scaleX, scaleY);
                        }
                        // A reshape turns the box image into a quad warp. Corner points are made
                        // relative to the element box: with element x=100, y=50, w=200, h=100, the
                        // point (300,150) becomes (1,1). With a reshape size, ratioX and ratioY
                        // are the share of the element that the fitRatio rectangle of that aspect
                        // covers. The filter is set only when there are exactly four points.
                        if (element.reshapeInfo != null) {
                            float ratioX = 1.0f, ratioY = 1;
                            if (element.reshapeSize != null) {
                                CGPointF size = element.reshapeSizePF();
                                float ratio = size.x() / size.y();
                                GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(element.w, element.h, ratio);
                                ratioX = rect.width / element.w;
                                ratioY = rect.height / element.h;
                            }
                            List<CGPointF> points = element.reshapeInfoPFs();
                            List<PointF> newPoints = new ArrayList<>(points.size());
                            for (CGPointF point : points) {
                                float x = point.x() - element.x;
                                float y = point.y() - element.y;
                                newPoints.add(new PointF(x / element.w, y / element.h));
                            }
                            if (newPoints.size() == 4) {
                                QuadWarpFilter perspective = new QuadWarpFilter(ratioX, ratioY, newPoints);
                                drawGroup.setEffect(perspective);
                            }
                        }
                        pos++;

                        // One count per box, released once when its media has been bound below.
                        total[0]++;
                        // finalBoxCount is both this box's index and its position in
                        // stickersLayout.
                        int finalBoxCount = boxCount[0]++;
                        // The StickerView is built on the main thread, while the layer drawGroup
                        // already exists in the scene.
                        ThreadUtil.runOnMainThread(() -> {

                            StickerView view = createStickerView(imageClip, finalBoxCount);
                            imageBoxStickers.put(imageClip.index, view);
                            view.setSelectable(false);

                            // The box at selectedIndex takes the selection, which may have come
                            // from clipManager in reloadPreview.
                            if (imageClip.index == selectedIndex) {
                                selectSticker(view);
                            }

                            VisibilityParams vpParams = new VisibilityParams(imageClip.visibilityParams);
                            Sticker defaultSticker = new Sticker(vpParams, imageClip, drawGroup);

                            // Shared-init projects recompute the default placement here the same
                            // way replaceStickerMedia does for default boxes. They then store it
                            // as the box's defaults, which removeSticker and snapshots return to.
                            if(project.needInitFromShared){
                                AreaF boxPar = ((ClipGroup) imageClip.getParent()).visibilityParams.area;
                                MeshData meshData = imageClip.getMeshData();

                                MediaMetadata mediaMetadata = imageClip.defaultMediaMetadata;
                                BitmapFactory.Options options = BitmapUtil.decodeBoundsWithSource(mediaMetadata.filePath, mediaMetadata.fileFrom);
                                String fillMode = imageClip.fillMode;
                                GeometryUtils.FloatRect rect;
                                // "fill" uses fitAspect and "scale" the whole box, and any other
                                // mode uses fitRatio. The aspect is the mesh's origin size when
                                // there is a mesh, and otherwise the decoded bounds of the
                                // placeholder image.
                                switch (fillMode) {
                                    case "fill":
                                        if (meshData != null) {
                                            rect = GeometryUtils.fitAspect(boxPar.w, boxPar.h, (float) meshData.originWidth / meshData.originHeight);
                                        } else {
                                            rect = GeometryUtils.fitAspect(boxPar.w, boxPar.h, (float) options.outWidth / options.outHeight);
                                        }
                                        break;
                                    case "scale":
                                        rect = new GeometryUtils.FloatRect(0, 0, boxPar.w, boxPar.h);
                                        break;
                                    default:
                                        if (meshData != null) {
                                            rect = GeometryUtils.fitRatio(boxPar.w, boxPar.h, (float) meshData.originWidth / meshData.originHeight);
                                        } else {
                                            rect = GeometryUtils.fitRatio(boxPar.w, boxPar.h, (float) options.outWidth / options.outHeight);
                                        }
                                        break;
                                }
                                // placeHolderScale resizes the rectangle about its centre, and
                                // positionOffset then moves it. 400×300 at (0,0) with scale 0.5
                                // becomes 200×150 at (100,75) before the offset.
                                float scale = imageClip.placeHolderScale;
                                float newWidth = rect.width * scale;
                                float newHeight = rect.height * scale;
                                rect.x += (rect.width - newWidth) / 2f + (imageClip.positionOffset == null ? 0 : imageClip.positionOffset.x());
                                rect.y += (rect.height - newHeight) / 2f + (imageClip.positionOffset == null ? 0 : imageClip.positionOffset.y());
                                rect.width = newWidth;
                                rect.height = newHeight;

                                VisibilityParams visibilityParams = imageClip.getVisibilityParams();
                                visibilityParams.area.setSize(rect.width, rect.height);
                                visibilityParams.area.setPos(rect.x, rect.y);
                                VisibilityParams params = defaultSticker.params;
                                // Sticker params are in view space, so the box group's origin is
                                // added to the relative rectangle.
                                params.area.x = boxPar.x + rect.x;
                                params.area.y = boxPar.y + rect.y;
                                params.area.setSize(rect.width, rect.height);
                                // write data to default
                                imageClip.defaultVisibilityParams = new VisibilityParams(imageClip.getVisibilityParams());
                                imageClip.defaultSticker = defaultSticker.params;
                            }

                            // A default box is laid out from its default media. A box holding a
                            // user image keeps its stored params in the else branch.
                            if (imageClip.isDefault()) {
                                view.setSticker(defaultSticker);
                                // A non-zero defaultAngle becomes a crop matrix rotating about the
                                // filter's centre. It is kept on the clip, so bindStickerMedia
                                // applies it again after each rebind.
                                if(defaultSticker.layer instanceof DrawGroup && !AspectUtil.FloatUtils.isEqual(imageClip.defaultAngle, 0.0f)) {
                                    EffectRenderer layout = ((DrawGroup) defaultSticker.layer).getLayout();
                                    if(layout instanceof BaseFilter) {
                                        BaseFilter filter = (BaseFilter) layout;
                                        //calculate rotation matrix
                                        Matrix matrix = new Matrix();
                                        matrix.setRotate(imageClip.defaultAngle, filter.getWidth()/2f, filter.getHeight()/2f);
                                        float[] values = new float[9];
                                        matrix.getValues(values);
                                        imageClip.setCropRect(new PosTransform(values));
                                    }
                                }
                                // Lays out the default media. The rest runs in the bind callback
                                // on the render thread, once the new layout exists.
                                replaceStickerMedia(view, imageClip.getMediaMetadata(), false, b -> {
                                    imageClip.initBox(
                                            new VisibilityParams(imageClip.getVisibilityParams()),
                                            new VisibilityParams(view.getSticker().params)
                                    );
                                    view.setRotationOffset(imageClip.defaultVisibilityParams.area.r);
                                    view.setAssistLine(getStickerAssistLine(defaultSticker));
                                    // A saved non-default box is brought back. Its design is
                                    // duplicated under this clip's id, with the image file copied
                                    // when the path differs. It is bound with the saved clip and
                                    // sticker params when clipManager is ready and has them, and
                                    // laid out afresh otherwise. Each path here ends with exactly
                                    // one completeCallback decrement.
                                    if (clipManager != null) {
                                        ClipBase savedClip = clipManager.getPictureBoxClip(template.boxCount == 1 ? clipManager.getCurrentIndex() : imageClip.index);
                                        if (savedClip instanceof ImageBoxClip) {
                                            ImageBoxClip savedBox = (ImageBoxClip) savedClip;
                                            if (clipManager.isReady()) {
                                                imageClip.id = savedBox.id;
                                            }
                                            if (!savedBox.isDefault()) {
                                                MediaMetadata mediaMetadata = savedBox.mediaMetadata;
                                                ClipDesign design = savedBox.clipDesign;
                                                if (design != null) {
                                                    ClipDesign designCopy = design.duplicateDesign();
                                                    if (designCopy != null) {
                                                        designCopy.clipId = imageClip.id;
                                                        String newFile = designCopy.getImagePath();
                                                        // Runs inside the bind callback on the render
                                                        // thread, before the media is rebuilt from the
                                                        // copied file.
                                                        if (!newFile.equals(mediaMetadata.filePath)) {
                                                            FileUtils.copyFile(mediaMetadata.filePath, newFile);
                                                        }
                                                        designCopy.saveDesignInfo();
                                                        imageClip.setClipDesign(designCopy);
                                                        mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, newFile);
                                                    }
                                                }
                                                final MediaMetadata mediaMetadata1 = mediaMetadata;
                                                // The rebind is posted to the main thread because it
                                                // changes the StickerView.
                                                ThreadUtil.runOnMainThread(() -> {
                                                    Pair<VisibilityParams, VisibilityParams> savedVisibility = clipManager.getVisibility(savedBox.id);
                                                    if (clipManager.isReady() && savedVisibility != null) {
                                                        bindStickerMedia(view, mediaMetadata1,
                                                                new VisibilityParams(savedVisibility.first),
                                                                new VisibilityParams(savedVisibility.second), false, c -> {
                                                                    completeCallback.onResult(--total[0]);
                                                                });
                                                    } else {
                                                        replaceStickerMedia(view, mediaMetadata1, false, c -> {
                                                            completeCallback.onResult(--total[0]);
                                                        });
                                                    }
                                                    if (editListener != null) {
                                                        editListener.onImageChanged(mediaMetadata1.filePath);
                                                    }
                                                });
                                            } else {
                                                completeCallback.onResult(--total[0]);
                                            }
                                        } else {
                                            completeCallback.onResult(--total[0]);
                                        }
                                    } else {
                                        completeCallback.onResult(--total[0]);
                                    }
                                });
                            } else {
                                // A shared-init project takes the box's params from shareVpMap,
                                // rescales them and makes them relative to the box group by
                                // subtracting the group's origin.
                                if(this.project.needInitFromShared){
                                    imageClip.visibilityParams.copyValue(this.project.shareVpMap.get(element.elementId));
                                    imageClip.updateClipParams(scaleX,scaleY);
                                    imageClip.visibilityParams.area.move(
                                            -((ClipGroup)imageClip.getParent()).visibilityParams.area.x,
                                            -((ClipGroup)imageClip.getParent()).visibilityParams.area.y
                                    );
                                    vpParams = new VisibilityParams(imageClip.visibilityParams);
                                    defaultSticker.setParams(vpParams);
                                }

                                // The sticker area in view space is the box group's origin plus
                                // the box image's relative area, with the same size.
                                AreaF boxParentArea = ((ClipGroup) imageClip.getParent()).visibilityParams.area;
                                VisibilityParams visibilityParams = imageClip.getVisibilityParams();
                                AreaF boxArea = visibilityParams.area;
                                AreaF defaultStickerArea = vpParams.area;
                                //calculate area
                                defaultStickerArea.x = boxParentArea.x + boxArea.x;
                                defaultStickerArea.y = boxParentArea.y + boxArea.y;
                                defaultStickerArea.setSize(boxArea.w, boxArea.h);
                                view.setSticker(defaultSticker);

                                view.setRotationOffset(imageClip.defaultVisibilityParams.area.r);
                                view.setAssistLine(getStickerAssistLine(defaultSticker));
                                bindStickerMedia(view, imageClip.getMediaMetadata(), visibilityParams, vpParams, false, b -> {
                                    // After a rebuild, only the first box keeps its handles.
                                    ThreadUtil.runOnMainThread(() -> view.setSelectable(imageClip.index == 0));
                                    completeCallback.onResult(--total[0]);
                                });
                            }
                        });
                    }

                    // A mask child, when the element names one, is drawn through MaskPass.
                    if (element.maskImageName != null) {
                        ClipBase mask = boxClipGroup.getChildAt(pos);
                        if (mask != null) {
                            pos++;
                            mask.setParent(boxClipGroup);
                            mask.updateClipParams(scaleX, scaleY);
                            DrawGroup maskGroup = (DrawGroup) createLayer(boxGroup, mask);
                            maskGroup.setEffect(new MaskPass());
                        }
                    }

                    // With an element image name, the next children are an avatar drawn through
                    // MockupFilter centred on the element's replace offset, then a top layer
                    // blended over it. Multiply or an unset mode uses MultiplyBurnLightFilter, and
                    // any other mode uses BlendFilter2 with setReversed(true).
                    if (element.imageName != null) {
                        ClipBase avatar = boxClipGroup.getChildAt(pos);
                        if(avatar != null) {
                            pos++;
                            avatar.setParent(boxClipGroup);
                            avatar.updateClipParams(scaleX, scaleY);
                            DrawGroup avatarLayer = (DrawGroup) createLayer(boxGroup, avatar);
                            CGPointF center = element.replaceOffsetPF();
                            avatarLayer.append(new PassThroughFilter());
                            MockupFilter filter = new MockupFilter(element.w, element.h, center.x(), center.y());
                            avatarLayer.setEffect(filter);
                        }

                        ClipBase blend = boxClipGroup.getChildAt(pos);
                        if(blend != null) {
                            pos++;
                            blend.setParent(boxClipGroup);
                            blend.updateClipParams(scaleX, scaleY);
                            DrawGroup blendTopLayer = (DrawGroup) createLayer(boxGroup, blend);
                            BlendMode blendMode = element.blendMode;
                            if (blendMode == null || blendMode == BlendMode.MULTIPLY) {
                                blendTopLayer.setEffect(new MultiplyBurnLightFilter());
                            } else {
                                BlendFilter2 blendFilter = new BlendFilter2(blendMode);
                                blendFilter.setReversed(true);
                                blendTopLayer.setEffect(blendFilter);
                            }
                        }
                    }

                    LogUtil.log("Previewer", "initClip: PICTURE_BOX " + pos);
                    break;
                }
            }
        }
    }

    /**
     * true saves a non-default background and shows the empty state; false restores what was
     * saved. A default background is neither saved nor changed, so the later false call finds no
     * snapshot.
     */
    private void toggleBackgroundSnapshot(boolean snapshot) {
        if (backgroundPair != null) {
            final ImageBgClip clip = backgroundPair.first;
            if (snapshot) {
                if (clip.isDefault()) return;
                bgSnapshot = Triple.of(
                        clip.getMediaMetadata(),
                        clip.getColor(),
                        clip.isNoColor()
                );
                refreshBackground(true, false);
            } else {
                if (bgSnapshot == null) return;
                updateBackground(bgSnapshot.first, bgSnapshot.second, bgSnapshot.third, false);
                bgSnapshot = null;
            }
        }
    }

    /**
     * Does the same for every widget colour layer, skipping default ones. The saved triple always
     * holds false for noColor, so the restore shows each layer's colour.
     */
    private void toggleColorSnapshot(boolean snapshot) {
        if (colorLayers == null) return;
        if (snapshot) {
            colorSnapshot = new HashMap<>();
            for (Map.Entry<Integer, Pair<ImageColorClip, DrawGroup>> entry : colorLayers.entrySet()) {
                Pair<ImageColorClip, DrawGroup> pair = entry.getValue();
                ImageColorClip clip = pair.first;
                if (clip.isDefault()) continue;
                colorSnapshot.put(entry.getKey(), Triple.of(clip.getMediaMetadata(), clip.getColor(), Boolean.FALSE));
                refreshColorLayer(true, false, clip.index);
            }
        } else {
            if (colorSnapshot == null) return;
            for (Map.Entry<Integer, Triple<MediaMetadata, Integer, Boolean>> entry : colorSnapshot.entrySet()) {
                Triple<MediaMetadata, Integer, Boolean> value = entry.getValue();
                if (value != null) {
                    updateColorLayer(value.first, value.second, value.third, entry.getKey(), false);
                }
            }
            colorSnapshot = null;
        }
    }

    /**
     * true saves the media and both param sets of each non-default box and rebinds the box
     * defaults. false rebinds the saved state and reapplies the crop matrix. The callback receives
     * frameDirty at the map's last entry in iteration order: at once for a default or unsaved box,
     * and after its bind runs on the render thread otherwise.
     */
    private void toggleBoxSnapshot(boolean snapshot, ResultCallback<Boolean> callback) {
        if (imageBoxStickers == null) {
            callback.onResult(frameDirty);
            return;
        }
        int count = 0;
        if (snapshot) {
            boxSnapshot = new HashMap<>();
            for (Map.Entry<Integer, StickerView> entry : imageBoxStickers.entrySet()) {
                StickerView stickerView = entry.getValue();
                Sticker sticker = stickerView.getSticker();
                count++;
                final ImageBoxClip clip = (ImageBoxClip) sticker.clip;
                if (!clip.isDefault()) {
                    boxSnapshot.put(clip.index, Triple.of(
                            clip.getMediaMetadata(),
                            new VisibilityParams(clip.getVisibilityParams()),
                            new VisibilityParams(stickerView.getSticker().params))
                    );
                    bindStickerMedia(stickerView, clip.defaultMediaMetadata, clip.defaultVisibilityParams, clip.defaultSticker, false,
                            count == imageBoxStickers.size() ? b -> {
                                if (callback != null) {
                                    callback.onResult(frameDirty);
                                }
                            } : null);
                } else {
                    if (count == imageBoxStickers.size()) {
                        callback.onResult(frameDirty);
                    }
                }
            }
        } else {
            if (boxSnapshot == null) {
                callback.onResult(frameDirty);
                return;
            }
            for (Map.Entry<Integer, StickerView> entry : imageBoxStickers.entrySet()) {
                StickerView stickerView = entry.getValue();
                Sticker sticker = stickerView.getSticker();
                count++;
                final ImageBoxClip clip = (ImageBoxClip) sticker.clip;
                Triple<MediaMetadata, VisibilityParams, VisibilityParams> triple = boxSnapshot.get(clip.index);
                if (triple == null) {
                    if (count == imageBoxStickers.size()) {
                        callback.onResult(frameDirty);
                    }
                    continue;
                }

                int finalCount = count;
                bindStickerMedia(stickerView, triple.first, triple.second, triple.third, false, b -> {
                    SceneNode layer = sticker.layer;
                    if (layer instanceof DrawGroup) {
                        DrawGroup group = (DrawGroup) layer;
                        Pos param = clip.getCropRect();
                        if (param instanceof PosTransform && group.getLayout() instanceof BaseFilter) {
                            float[] matrix = ((PosTransform) param).points;
                            ((BaseFilter) group.getLayout()).setMatrix(matrix);
                            group.markCacheDirty();
                        }
                    }

                    if (finalCount == imageBoxStickers.size()) {
                        callback.onResult(frameDirty);
                    }
                });
            }
            boxSnapshot = null;
        }
    }

    /**
     * Replaces the view's Sticker with one over params, clip and node. A default clip is never
     * selectable, and other clips are selectable only on the selected view. The params are then
     * pushed into the clip and the layer.
     */
    private void bindSticker(StickerView stickerView, SceneNode node, ImageClip clip, VisibilityParams params, ResultCallback<VisibilityParams> callback) {
        stickerView.setSticker(new Sticker(params, clip, node));
        if(clip.isDefault()){
            stickerView.setSelectable(false);
        }else{
            stickerView.setSelectable(stickerView == this.selectedSticker);
        }
        applyVisibility(node, clip, params, callback);
    }

    /**
     * Appends the new layer after the parent's current children.
     */
    private SceneNode createLayer(SceneGroup parent, ClipBase clip) {
        return addLayer(parent, clip, parent.getChildCount());
    }

    /**
     * Groups go to createLayerGroup. Leaves get a DrawGroup with createContent's renderer, the
     * clip's params, a debug name from its id and a layersById entry. position is the child index
     * in parent.
     */
    private SceneNode addLayer(SceneGroup parent, ClipBase clip, int position) {
        if (clip instanceof ClipGroup) {
            return createGroupLayer(parent, clip);
        } else {
            DrawGroup layer = new DrawGroup(glContext, createContent(clip));
            applyLayerParams(layer, clip);
            layer.setDebugName(clip.id + "");
            parent.addChildAt(position, layer);
            // A later layer for the same clip id replaces the entry.
            layersById.put(clip.id, layer);
            return layer;
        }
    }

    private SceneGroup createGroupLayer(SceneGroup parent, ClipBase clip) {
        return createLayerGroup(parent, clip, parent.getChildCount(), false);
    }

    /**
     * Text clips become StyledText laid out from a copy of their TextExtra. Other clips become a
     * CompositeLayer, or a ContextFilter when makeContext is set, which only createBlendGroup does
     * for picture boxes.
     */
    private SceneGroup createLayerGroup(SceneGroup parent, ClipBase clip, int position, boolean makeContext) {
        CompositeLayer layer;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            layer = new StyledText(glContext);
            TextLayoutHelper.updateTextClip((StyledText) layer, textClip, new TextExtra(textClip.textExtra));
        } else {
            layer = makeContext ? new ContextFilter(glContext) : new CompositeLayer(glContext);
        }
        applyLayerParams(layer, clip);
        layer.setDebugName(clip.id + "");
        parent.addChildAt(position, layer);
        layersById.put(clip.id, layer);
        return layer;
    }

    private SceneGroup createBlendGroup(SceneGroup parent, ClipBase clip) {
        return createLayerGroup(parent, clip, parent.getChildCount(), true);
    }

    /**
     * Logs an event for the clip type and hands the sticker to onStickerSelected. Box stickers
     * fall under the ImageClip branch.
     */
    private void onStickerEdited(StickerView stickerView) {
        ClipBase clip = stickerView.getSticker().clip;
        if (clip instanceof TextClip) {
            EventTracker.track("编辑页面", "文字_编辑");
        } else if (clip instanceof DoodleClip) {
            EventTracker.track("编辑页面", "涂鸦_编辑");
        } else if (clip instanceof ImageClip) {
            EventTracker.track("编辑页面", "添加图片_替换");
        }
        editListener.onStickerSelected(stickerView);
    }

    /**
     * Boxes are never removed: their design and crop are cleared and the default media and params
     * are rebound. Other stickers lose their view, their clip in project.clipStickers and, on the
     * render thread, their layer. With notify, the before and after clips go to onClipSwapped as
     * type 1, with null as the after clip for removed stickers.
     */
    public void removeSticker(StickerView stickerView, boolean notify) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        SceneNode layer = sticker.layer;

        if (clip instanceof TextClip) {
            EventTracker.track("编辑页面", "文字_删除");
        } else if (clip instanceof DoodleClip) {
            EventTracker.track("编辑页面", "涂鸦_删除");
        } else if (clip instanceof ImageClip) {
            EventTracker.track("编辑页面", "添加图片_删除");
        }

        if (clip instanceof ImageBoxClip) {
            ImageBoxClip imageBoxClip = (ImageBoxClip) sticker.clip;

            ImageBoxClip oldClip = imageBoxClip.clone();
            imageBoxClip.setClipDesign(null);
            imageBoxClip.setCropRect(null);
            // isCut true makes bindStickerMedia call notifyEditChanged once the rebind has run.
            toggleSticker(imageBoxStickers.get(selectedIndex), imageBoxClip.defaultMediaMetadata, imageBoxClip.defaultVisibilityParams, imageBoxClip.defaultSticker, true);

            if (notify) {
                // The after clone is given the default params and media explicitly.
                ImageBoxClip newClip = imageBoxClip.clone();
                if (oldClip != null && newClip != null) {
                    newClip.visibilityParams = newClip.defaultVisibilityParams;
                    newClip.mediaMetadata = newClip.defaultMediaMetadata;
                    editListener.onClipSwapped(oldClip, newClip, 1);
                }
            }
            stickerView.setSelectable(false);
        } else {
            if (notify) {
                editListener.onClipSwapped(sticker.clip.clone(), null, 1);
            }
            stickersLayout.removeView(stickerView);
            project.clipStickers.removeChild(sticker.clip);
            runOnRender(() -> {
                if (layer != null)
                    layer.removeFromParent(true);
            });
        }

        // Selection is cleared after the removal, and the removed view is made unselectable
        // through selectSticker.
        if(stickerView == selectedSticker){
            selectSticker(null);
        }
        requestRender();
        editListener.onStickerDeleted(stickerView);
    }

    /**
     * Moves the controller to 0 and, for animated projects, restarts playback from 0 through
     * seekTo.
     */
    public void resetPlayback() {
        if (renderThread != null) {
            renderThread.seekTo(0);
        }
        seekTo(0);
    }

    public Triple<ImageClip, ClipBase, DrawGroup> getCurrentBox() {
        return getBoxLayer(selectedIndex);
    }

    /**
     * Writes the background, colour layers and boxes into clipManager. With exactly one colour
     * layer or one box, it is stored under clipManager's current index; otherwise each is stored
     * under its own index. Nothing is written without a clipManager.
     */
    public void saveToProjectHelper() {
        if (clipManager == null) return;
        if (backgroundPair != null) {
            clipManager.setBackgroundClip(backgroundPair.first);
        }
        if (colorLayers != null) {
            for (Map.Entry<Integer, Pair<ImageColorClip, DrawGroup>> entry : colorLayers.entrySet()) {
                Pair<ImageColorClip, DrawGroup> pair = entry.getValue();
                if (colorLayers.size() == 1) {
                    clipManager.setWidgetClip(clipManager.getCurrentIndex(), pair.first);
                } else {
                    clipManager.setWidgetClip(entry.getKey(), pair.first);
                }
            }
        }
        if (imageBoxStickers != null) {
            for (Map.Entry<Integer, StickerView> entry : imageBoxStickers.entrySet()) {
                Sticker sticker = entry.getValue().getSticker();
                ClipBase clip = sticker.clip;
                if (imageBoxStickers.size() == 1) {
                    clipManager.setPictureBoxClip(clipManager.getCurrentIndex(), clip);
                } else {
                    clipManager.setPictureBoxClip(entry.getKey(), clip);
                }
                // Both the clip's relative params and the view-space sticker params are saved by
                // clip id, and initTemplateElements reads them back with getVisibility.
                clipManager.putVisibility(clip.id, new VisibilityParams(clip.visibilityParams), new VisibilityParams(sticker.params));
            }
        }
        // With exactly one box, the current index is left as clipManager already had it.
        if (imageBoxStickers != null && imageBoxStickers.size() != 1) {
            clipManager.setCurrentIndex(selectedIndex);
        }
    }

    public Triple<ImageClip, ClipBase, DrawGroup> getBoxLayer(int index) {
        return clipLayers.get(index);
    }

    @Nullable
    public StickerView getSelectedSticker() {
        return selectedSticker;
    }

    /**
     * Pauses playback, moves the controller to time and sets seekPending, so the next
     * renderPreview has the animator draw that frame.
     */
    public void seekAnimation(long time) {
        if (!project.isAnimated) return;
        seekPending = true;
        if (renderThread != null) {
            renderThread.pause();
            renderThread.seekTo(time);
        }
    }

    /**
     * Template duration × 1,000,000; a duration of 5 gives 5,000,000.
     */
    public long getDurationUs() {
        return (project.template.duration) * 1000000L;
    }

    /**
     * Only makes the previous sticker unselectable; making the new one selectable is left to the
     * caller.
     */
    public void selectSticker(StickerView stickerView) {
        StickerView current = this.selectedSticker;
        if (stickerView == current) {
            return;
        }
        if (current != null) {
            current.setSelectable(false);
        }
        this.selectedSticker = stickerView;
    }

    /**
     * The layer change is queued on the render thread, and a frame is requested at once.
     */
    public void setNodeVisible(boolean visible, SceneNode layer) {
        runOnRender(() -> layer.setVisible(visible));
        requestRender();
    }

    /**
     * Builds the root group at the TextureView's size and the whole scene under it. The lock it
     * shares with startRendering is described there.
     */
    @Override
    public synchronized void init(EglCore eglCore, FramebufferPool glContext) {
        this.glContext = glContext;
        this.rootLayer = new CompositeLayer(glContext);
        this.rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        this.rootLayer.setDebugName("Root");
        initClips();
    }

    /**
     * Frees the scene and clears renderReady so renderPreview stops drawing, then posts a refresh
     * of stickersLayout to its thread.
     */
    @Override
    public void destroy(EglCore eglCore, FramebufferPool glContext) {
        if (this.rootLayer != null) {
            this.rootLayer.releaseResources();
            this.rootLayer = null;
        }
        renderReady = false;
        stickersLayout.post(stickersLayout::refresh);
    }

    /**
     * Rebinds without a completion callback. isCut decides whether the rebind reports an edit.
     */
    public void toggleSticker(final StickerView stickerView, MediaMetadata mediaMetadata, VisibilityParams visibilityParams, VisibilityParams params, boolean isCut) {
        bindStickerMedia(stickerView, mediaMetadata, visibilityParams, params, isCut, null);
    }

    /**
     * Binds new media and params to a sticker's clip and layer. The clip's params come from
     * visibilityParams, with their area then placed from the view-space params. The layer gets a
     * new renderer on the render thread, and callback runs there afterwards. A null stickerView
     * does nothing, and the sticker's clip must be an ImageClip with a DrawGroup layer.
     */
    public void bindStickerMedia(final StickerView stickerView, MediaMetadata mediaMetadata, VisibilityParams visibilityParams, VisibilityParams params, boolean isCut, @Nullable ResultCallback<Boolean> callback) {
        if (stickerView == null) {
            return;
        }

        final Sticker sticker = stickerView.getSticker();
        // Copies are made, so the caller's objects are not changed here.
        VisibilityParams clipParams = new VisibilityParams(visibilityParams);
        VisibilityParams stickerParams = new VisibilityParams(params);
        applyAreaToClip(sticker.clip, stickerParams);

        final ImageClip imageClip = (ImageClip) sticker.clip;
        imageClip.setMediaMetadata(mediaMetadata);
        // The given params replace the clip's own, and applyVisibility then rewrites their area
        // position, size and rotation from stickerParams.
        imageClip.visibilityParams = clipParams;
        final DrawGroup layer = (DrawGroup) sticker.layer;
        bindSticker(stickerView, layer, imageClip, stickerParams, vpIgnored -> {
            // Runs on the render thread. A new renderer is made for the new media, which drops any
            // matrix the old one held, so the clip's crop matrix is set again below.
            layer.setLayout(createContent(imageClip));
            if (imageClip instanceof ImageBoxClip) {
                // A default box is hidden unless its defaultVisible flag is set.
                layer.setVisible(!imageClip.isDefault() || ((ImageBoxClip) imageClip).defaultVisible);
            }
            Pos param = imageClip.getCropRect();
            if(param instanceof PosTransform && layer.getLayout() instanceof BaseFilter){
                float[] matrix = ((PosTransform) param).points;
                ((BaseFilter) layer.getLayout()).setMatrix(matrix);
                layer.markCacheDirty();
            }
            // The editor is told on the main thread that the preview shows the new media.
            ThreadUtil.runOnMainThread(editListener::onPreviewReady);
            if (callback != null) {
                callback.onResult(true);
            }
            if (isCut) {
                notifyEditChanged();
            }
        });
    }

    /**
     * Replaces the image without a completion callback; see replaceStickerImage.
     */
    public void replaceStickerPath(final StickerView stickerView, String path, int orientation, boolean isCut) {
        replaceStickerImage(stickerView, path, orientation, isCut, null);
    }

    /**
     * Draws one frame, or nothing before renderReady. A pending screenshot takes the whole call,
     * and the screen is not drawn then. Otherwise the animated template is arranged for time, the
     * root is drawn to screen and readyCallback is told.
     */
    @Override
    public void renderPreview(EglCore eglCore, FramebufferPool glContext, Framebuffer2 screen, long time, boolean seek) {
        if (!renderReady) {
            return;
        }

        if (screenshotCallback != null) {
            final int w = project.prw;
            final int h = project.prh;

            Bitmap sb = null;
            try {
                final Framebuffer fb = glContext.obtainFramebuffer(1, w, h);
                if (fb == null) throw new NullPointerException("acquire FrameBuffer fb null");
                fb.bind();
                GlHelper.clear(0);
                fb.unbind();

                // The scene is drawn into fb at prw×prh, which captureScreenshot has just set to
                // the capture size.
                rootLayer.renderFullSize(fb);

                final Framebuffer fbRet = glContext.obtainFramebuffer(1, w, h);
                if (fbRet == null) throw new NullPointerException("acquire FrameBuffer fbRet null");
                fbRet.bind();
                GlHelper.clear(0);
                fbRet.unbind();

                // A second pass through AntiAliasBlackMaskFilter copies fb into fbRet with the
                // vertex matrix flipped in Y, and fbRet is read back as the bitmap.
                AntiAliasBlackMaskFilter filter = new AntiAliasBlackMaskFilter();
                filter.ensureInitialized();
                filter.setViewport(0, 0, w, h);
                filter.useProgram();
                filter.bindTexture(filter.getInputTextureName(), fb.getTexture());
                final GlBuffer buffer = filter.getVertexMatrix();
                buffer.setIdentity();
                buffer.flipY();
                filter.runWithState(fbRet);
                sb = fbRet.toBitmap();
                glContext.recycleFramebuffer(fb);
                glContext.recycleFramebuffer(fbRet);
                filter.unbindProgram();
                filter.destroy();
            } catch (Throwable ex) {
                // On any failure sb stays null and the callback still runs, so each capture ends
                // with exactly one result.
                Log.e("Previewer", "render screenShot: ", ex);
            }

            // This is the wrapper set by captureScreenshot, which restores the old size and
            // requests a fresh frame before passing the bitmap on.
            screenshotCallback.onResult(sb);
            screenshotCallback = null;

            return;
        }

        // On a seek the template group is hidden and marked dirty, and the animator draws it at
        // time. Otherwise the static group draws and the animator is hidden. A model renderer,
        // when there is no animator, draws the group at time on every frame.
        if (this.project.isAnimated) {
            if (animateRenderer != null) {
                if (seek || seekPending) {
                    seekPending = false;
                    templateLayer.setVisible(false);
                    templateLayer.markCacheDirty();
                    animateRenderer.setVisible(true);
                    animateRenderer.prepareFrame(templateLayer, time);
                } else {
                    templateLayer.setVisible(true);
                    animateRenderer.setVisible(false);
                }
            } else if (modelRenderer != null) {
                templateLayer.setVisible(false);
                templateLayer.markCacheDirty();
                modelRenderer.setVisible(true);
                modelRenderer.seekToTime(templateLayer, time);
            }
        }

        rootLayer.renderFullSize(screen);

        // Fires after every on-screen frame, not only the first.
        if (readyCallback != null) {
            readyCallback.onResult(true);
        }
    }

    /**
     * Places new media in a sticker and binds it. A default box is laid out by its fill mode and
     * placeholder scale inside the box group, as at init. A box holding a user image, or a plain
     * image sticker, is fitted inside the box group or in its own current area. Sizes go into the
     * clip and view-space positions into the sticker params before bindStickerMedia.
     */
    public void replaceStickerMedia(final StickerView stickerView, MediaMetadata mediaMetadata, boolean isCut, @Nullable ResultCallback<Boolean> callback) {
        final Sticker sticker = stickerView.getSticker();

        final ImageClip imageClip = (ImageClip) sticker.clip;
        boolean isStickerBox = imageClip instanceof ImageBoxClip;

        imageClip.setMediaMetadata(mediaMetadata);

        BitmapFactory.Options options = BitmapUtil.decodeBoundsWithSource(mediaMetadata.filePath, mediaMetadata.fileFrom);

        AreaF boxPar = ((ClipGroup) imageClip.getParent()).visibilityParams.area;
        GeometryUtils.FloatRect rect = null;

        // A default box uses the same placement as the shared-init branch of initTemplateElements.
        if (isStickerBox && imageClip.isDefault()) {
            ImageBoxClip box = (ImageBoxClip) imageClip;
            MeshData meshData = imageClip.getMeshData();
            String fillMode = box.fillMode;

            switch (fillMode) {
                case "fill":
                    if (meshData != null) {
                        rect = GeometryUtils.fitAspect(boxPar.w, boxPar.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        rect = GeometryUtils.fitAspect(boxPar.w, boxPar.h, (float) options.outWidth / options.outHeight);
                    }
                    break;
                case "scale":
                    rect = new GeometryUtils.FloatRect(0, 0, boxPar.w, boxPar.h);
                    break;
                default:
                    if (meshData != null) {
                        rect = GeometryUtils.fitRatio(boxPar.w, boxPar.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        rect = GeometryUtils.fitRatio(boxPar.w, boxPar.h, (float) options.outWidth / options.outHeight);
                    }
                    break;
            }
            // 400×300 at (0,0) with placeholder scale 0.5 becomes 200×150 at (100,75), before the
            // position offset is added.
            float scale = box.placeHolderScale;
            float newWidth = rect.width * scale;
            float newHeight = rect.height * scale;
            rect.x += (rect.width - newWidth) / 2f + (box.positionOffset == null ? 0 : box.positionOffset.x());
            rect.y += (rect.height - newHeight) / 2f + (box.positionOffset == null ? 0 : box.positionOffset.y());
            rect.width = newWidth;
            rect.height = newHeight;
        } else {
            // A plain image sticker fits the media inside its own current area instead of a box
            // group.
            if (!isStickerBox) {
                boxPar = imageClip.visibilityParams.area;
            }
            MeshData meshData = imageClip.getMeshData();
            if (meshData != null) {
                rect = GeometryUtils.fitRatio(boxPar.w, boxPar.h, (float) meshData.originWidth / meshData.originHeight);
                // A scale of 1 leaves the mesh rectangle as fitRatio returned it.
                float sacle = 1;
                float newWidth = rect.width * sacle;
                float newHeight = rect.height * sacle;
                rect.x += (rect.width - newWidth) / 2f;
                rect.y += (rect.height - newHeight) / 2f;
                rect.width = newWidth;
                rect.height = newHeight;
            } else {
                // Model templates use fitRatio and others fitAspect, both at the image's decoded
                // aspect.
                if (project.template instanceof ModelTemplate) {
                    rect = GeometryUtils.fitRatio(boxPar.w, boxPar.h, (float) options.outWidth / options.outHeight);
                } else {
                    rect = GeometryUtils.fitAspect(boxPar.w, boxPar.h, (float) options.outWidth / options.outHeight);
                }
                if (isStickerBox) {
                    // A mesh-less box image is enlarged by 4% about its centre: 400×300 at (0,0)
                    // becomes 416×312 at (-8,-6).
                    float sacle = 1.04f;
                    float newWidth = rect.width * sacle;
                    float newHeight = rect.height * sacle;
                    rect.x += (rect.width - newWidth) / 2f;
                    rect.y += (rect.height - newHeight) / 2f;
                    rect.width = newWidth;
                    rect.height = newHeight;
                }
            }
        }

        // Only the size goes into the clip's params here; bindStickerMedia then sets the position
        // from the view-space params below.
        VisibilityParams vp = imageClip.getVisibilityParams();
        vp.area.setSize(rect.width, rect.height);
        //calculate area
        VisibilityParams params = sticker.params;
        // The view-space position is the box group's origin, or the sticker's own origin for plain
        // images, plus the fitted offset.
        params.area.x = boxPar.x + rect.x;
        params.area.y = boxPar.y + rect.y;
        params.area.setSize(rect.width, rect.height);

        bindStickerMedia(stickerView, mediaMetadata, vp, params, isCut, callback);
    }

    /**
     * Loads a static image with its orientation and then selects the sticker and makes it
     * selectable, so handles show on the new image.
     */
    public void replaceStickerImage(final StickerView stickerView, String path, int orientation, boolean isCut, ResultCallback<Boolean> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path, orientation);
        replaceStickerMedia(stickerView, mediaMetadata, isCut, callback);
        selectSticker(stickerView);
        stickerView.setSelectable(true);
    }

    /**
     * Shows or hides every free sticker, both its view and its layer. Box stickers are left as
     * they are. Each change requests its own frame.
     */
    public void setStickersVisible(boolean visible) {
        int count = stickersLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = stickersLayout.getChildAt(i);
            if (!(view instanceof StickerView))
                continue;
            StickerView stickerView = (StickerView) view;
            Sticker sticker = stickerView.getSticker();
            if (sticker.clip instanceof ImageBoxClip)
                continue;
            stickerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            runOnRender(() -> sticker.layer.setVisible(visible));
            requestRender();
        }
    }

    /**
     * On the render thread: save the current size, install a callback that restores it, and scale
     * the scene to the requested size with maximum decode levels. The next frame is the
     * screenshot; without a window surface it is drawn off screen at once.
     */
    public void captureScreenshot(float prw, float prh, ResultCallback<Bitmap> callback) {
        // Before the scene is built nothing can be drawn: the callback gets null at once, as after
        // a failed capture.
        if (!isRendering()) {
            callback.onResult(null);
            return;
        }
        runOnRender(() -> {
            final int oldWidth = project.prw;
            final int oldHeight = project.prh;

            // Runs inside renderPreview on the render thread after the capture, so the scene
            // returns to its old size before the next visible frame.
            screenshotCallback = sb -> {
                resizeProject(oldWidth, oldHeight, false);
                requestRender();
                callback.onResult(sb);
            };
            // Resizing with init set asks every container for the highest decode level that
            // clampArea allows.
            resizeProject(prw, prh, true);
            // The controller draws no frame without a window surface; the capture frame only
            // needs the frame pool.
            if (surface == null) {
                renderPreview(null, glContext, null, 0, false);
            }
        });
        requestRender();
    }

    @Override
    public boolean isInitialized() {
        // True from init until destroy.
        return rootLayer != null;
    }

    /**
     * The controller started by startRendering takes the surface; otherwise a new one is
     * created for it. The previous surface is released first.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        LogUtil.log("Previewer", "onSurfaceTextureAvailable: " + w + "," + h);
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(st);
        startRendering();
        // startRendering has just made sure a controller exists, so the surface always has one to
        // go to.
        renderThread.setPreviewSurface(surface, w, h);
    }

    /**
     * Starts the controller before any surface exists, once the TextureView has its size. The
     * scene, the box and sticker views and scene tasks are then ready even where no surface ever
     * comes; frames are drawn once onSurfaceTextureAvailable hands the surface over. The
     * controller posts init to its render thread at once; init waits on this lock until
     * renderThread is set, so the tasks initClips hands to runOnRender are not dropped.
     */
    public synchronized void startRendering() {
        if (renderThread == null) {
            // Later calls keep the running controller.
            renderThread = new PreviewController(this, null);
        }
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        LogUtil.log("Previewer", "onSurfaceTextureDestroyed: ");
        if (surface != null) {
            surface.release();
        }
        if (renderThread != null) {
            // The listener is detached and the surface withdrawn before the controller is released
            // through the main handler. The SurfaceTexture is released once that finishes, or at
            // once when there is no controller.
            renderThread.removeListener(renderListener);
            renderThread.setPreviewSurface(null, 0, 0);
            renderThread.releaseAsync(ThreadUtil.getMainHandler(), st == null ? null : st::release);
        } else if (st != null) {
            st.release();
        }
        // A later onSurfaceTextureAvailable starts a new controller through startRendering.
        renderThread = null;
        // Returning false keeps TextureView from releasing the SurfaceTexture while the render
        // thread may still draw into it; it is released above once the controller has stopped.
        return false;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }

    /**
     * Passes the new size to the controller with the current surface; without a controller nothing
     * happens.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
        LogUtil.log("Previewer", "onSurfaceTextureSizeChanged: " + w + "," + h);
        if (renderThread != null) {
            renderThread.setPreviewSurface(surface, w, h);
        }
    }

    /**
     * Frames are drawn in renderPreview, so this override is left empty.
     */
    @Override
    public void renderFrame(long time) {
    }

    /**
     * The inverse of applyAreaToClip: it adds the parent group's origin to a copy of the clip's
     * params. A clip at (200,150) in a group at (100,50) gives (300,200). A clip without a parent
     * keeps its position.
     */
    public VisibilityParams getAbsoluteParams(ClipBase clip) {
        VisibilityParams parentVisibility = getParentVisibility(clip);

        VisibilityParams result = new VisibilityParams(clip.visibilityParams);
        if (parentVisibility != null) {
            AreaF parentArea = parentVisibility.area;
            result.area.setPos(clip.visibilityParams.area.x() + parentArea.x(),
                    clip.visibilityParams.area.y() + parentArea.y());
        } else {
            result.area.setPos(clip.visibilityParams.area.x(),
                    clip.visibilityParams.area.y());
        }
        return result;
    }

    /**
     * Turns view-space params into the clip's area relative to its parent and returns a copy of
     * the clip's params. Params at (300,200) in a group at (100,50) give the clip (200,150), with
     * the same size and rotation.
     */
    public VisibilityParams applyAreaToClip(ClipBase clip, VisibilityParams params) {
        AreaF area = clip.visibilityParams.area;
        // Rotation moves to the clip, and params get the same value back at the end, so params
        // leave unchanged.
        area.r(params.area.r());
        params.area.r(0.0F);
        VisibilityParams parentVisibility = getParentVisibility(clip);
        if (parentVisibility != null) {
            AreaF parentArea = parentVisibility.area;
            area.setPos(params.area.x() - parentArea.x(), params.area.y() - parentArea.y());
        } else {
            area.setPos(params.area.x(), params.area.y());
        }
        area.setSize(params.area.w(), params.area.h());
        params.area.r(area.r());
        return new VisibilityParams(clip.getVisibilityParams());
    }

    /**
     * Also kept so onSurfaceTextureDestroyed can remove it. Only the controller running at the
     * time of this call gets it.
     */
    public void setRenderListener(PreviewController.PreviewListener renderListener) {
        if (renderThread != null) {
            renderThread.addListener(renderListener);
        }
        this.renderListener = renderListener;
    }

    /**
     * Swaps a plain image sticker's image and keeps its centre. The new size is fitted within half
     * the preview at the image's fixed aspect, and x moves by half the width change: 400 wide
     * shrinking to 300 adds 50. The layer's renderer and params follow on the render thread.
     */
    public void replaceImageSticker(String path, StickerView stickerView, boolean isCut) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);

        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(project.prw / 2f, project.prh / 2f, (float) mediaMetadata.fixedW() / mediaMetadata.fixedH());
        Sticker sticker = stickerView.getSticker();
        ImageClip clip = (ImageClip) sticker.clip;
        AreaF area = clip.visibilityParams.area;
        area.x += (area.w - rect.width) / 2f;
        area.y += (area.h - rect.height) / 2f;
        area.setSize(rect.width, rect.height);
        clip.setMediaMetadata(mediaMetadata);

        // The sticker takes a copy of the new params before the view is refreshed.
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createContent(clip));
            applyLayerParams(layer, clip);
            sticker.setLayer(layer);
            if (isCut) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * Creates an image clip and fits it within half the preview at the image's fixed aspect. The
     * half-size box has its corner at a quarter of the preview, so it is centred: a 1000×800
     * preview gives a 500×400 box at (250,200), moved by rect.x and rect.y. The view is appended
     * and selected.
     */
    @Nullable
    public StickerView addImageSticker(String path, @Nullable ResultCallback<SceneNode> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clip = project.createImageSticker(mediaMetadata);

        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(project.prw / 2f, project.prh / 2f, (float) mediaMetadata.fixedW() / mediaMetadata.fixedH());
        clip.updateClipParams(project.prw / 2f / 2f + rect.x, project.prh / 2f / 2f + rect.y, rect.width, rect.height);

        StickerView stickerView = addStickerView(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * Lays the text out again from textExtra on the render thread, then updates the Sticker's
     * params and, on the main thread, the view. A sticker without a clip is ignored.
     */
    public void updateTextSticker(TextExtra textExtra, StickerView stickerView, boolean notify) {
        Sticker sticker = stickerView.getSticker();
        TextClip clip = (TextClip) sticker.clip;
        if (clip == null) {
            return;
        }
        runOnRender(() -> {
            StyledText styledText = (StyledText) sticker.layer;
            TextLayoutHelper.updateTextClip(styledText, clip, textExtra);
            // Anti-aliasing is off after a relayout and is switched back on while the sticker is
            // transformed or rescaled.
            styledText.setAntiAlias(false);
            sticker.setLayer(styledText);
            sticker.setParams(new VisibilityParams(clip.visibilityParams));
            // The StickerView is updated on the main thread, after the relayout has set the clip's
            // new params.
            ThreadUtil.runOnMainThread(() -> {
                stickerView.setSticker(sticker);
            });
            if (notify) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * Creates a text clip sized from the measured curved text. fitOrScale places that size within
     * the whole preview, and the new view is appended and selected.
     */
    @Nullable
    public StickerView addTextSticker(TextExtra textExtra, @Nullable ResultCallback<SceneNode> callback) {
        SizeF[] sizes = TextLayoutHelper.measureCurvedSize(textExtra);
        ClipBase clip = project.createTextSticker(textExtra);

        GeometryUtils.FloatRect rect = GeometryUtils.fitOrScale(project.prw, project.prh, sizes[0].getWidth(), sizes[0].getHeight());
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addStickerView(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * Marks the frame dirty and resumes the controller. Without a controller only the flag
     * changes.
     */
    public void requestRender() {
        frameDirty = true;
        if (renderThread != null) {
            renderThread.resume();
        }
    }

    /**
     * 画笔
     */
    public void updateBrushSticker(String path, VisibilityParams area, StickerView stickerView, boolean update) {
        // Moves and resizes a brush sticker to area's rectangle and rotation and swaps its image;
        // stickers of any other type are ignored. The clip and view change now, and the layer's
        // renderer and params change on the render thread, where update decides whether an edit is
        // reported.
        final Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof BrushClip)) {
            return;
        }

        final BrushClip brushClip = (BrushClip) clip;
        final AreaF target = area.area;
        brushClip.updateClipParams(target.x, target.y, target.w, target.h, target.r);
        brushClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(brushClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createContent(brushClip));
            applyLayerParams(layer, brushClip);
            sticker.setLayer(layer);
            if (update) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * Same steps as updateBrushSticker with an unrotated rectangle.
     */
    public void resetBrushSticker(String path, GeometryUtils.FloatRect rect, StickerView stickerView, boolean notify) {
        final Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof BrushClip)) {
            return;
        }

        final BrushClip brushClip = (BrushClip) clip;
        brushClip.updateClipParams(rect.x, rect.y, rect.width, rect.height, 0);
        brushClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(brushClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createContent(brushClip));
            applyLayerParams(layer, brushClip);
            sticker.setLayer(layer);
            if (notify) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * Stores a clone of cropRect, or null, on the clip. On the render thread it passes the raw
     * points to the layer's BaseFilter; other renderers are left as they are. update is forwarded
     * to setMatrixValues.
     */
    public void setCropRect(MediaClip mediaClip, DrawGroup drawGroup, @Nullable PosTransform cropRect, boolean update) {
        mediaClip.setCropRect(cropRect == null ? null : cropRect.clone());

        runOnRender(() -> {
            EffectRenderer layout = drawGroup.getLayout();
            if(layout instanceof BaseFilter){
                BaseFilter filter = (BaseFilter) layout;
                filter.setMatrixValues(cropRect == null ? null : cropRect.points, update);
                drawGroup.markCacheDirty();
            }
        });
        requestRender();
    }

    /**
     * Same steps as updateBrushSticker for a DoodleClip. The sticker must hold one, since the clip
     * is cast without a check.
     */
    public void updateDoodleSticker(String path, VisibilityParams area, StickerView stickerView, boolean isCut) {
        final Sticker sticker = stickerView.getSticker();
        DoodleClip doodleClip = (DoodleClip) sticker.clip;
        AreaF target = area.area;
        doodleClip.updateClipParams(target.x, target.y, target.w, target.h, target.r);
        doodleClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(doodleClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createContent(doodleClip));
            applyLayerParams(layer, doodleClip);
            sticker.setLayer(layer);
            if (isCut) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * Same as updateDoodleSticker with an unrotated rectangle.
     */
    public void resetDoodleSticker(String path, GeometryUtils.FloatRect rect, StickerView stickerView, boolean isCut) {
        final Sticker sticker = stickerView.getSticker();
        DoodleClip doodleClip = (DoodleClip) sticker.clip;
        doodleClip.updateClipParams(rect.x, rect.y, rect.width, rect.height, 0);
        doodleClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, path, 0));
        sticker.setParams(new VisibilityParams(doodleClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createContent(doodleClip));
            applyLayerParams(layer, doodleClip);
            sticker.setLayer(layer);
            if (isCut) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * Crops only media clips whose layer is a DrawGroup, with update false. A null view does
     * nothing.
     */
    public void applyCropRect(StickerView stickerView, @Nullable PosTransform cropRect) {
        if (stickerView != null) {
            final Sticker sticker = stickerView.getSticker();
            SceneNode layer = sticker.layer;
            if (layer instanceof DrawGroup) {
                ClipBase clip = sticker.clip;
                if (clip instanceof MediaClip) {
                    setCropRect((MediaClip) clip, (DrawGroup) layer, cropRect, false);
                }
            }
        }
    }

    /**
     * rect is already in view coordinates and is used as given. The new view is appended and
     * selected.
     */
    @Nullable
    public StickerView addBrushSticker(String path, GeometryUtils.FloatRect rect, @Nullable ResultCallback<SceneNode> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clip = project.createBrushSticker(mediaMetadata);

        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addStickerView(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * 涂鸦
     */
    @Nullable
    public StickerView addDoodleSticker(String path, GeometryUtils.FloatRect rect, @Nullable ResultCallback<SceneNode> callback) {
        // Same as addBrushSticker with a doodle clip.
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clip = project.createDoodleSticker(mediaMetadata);

        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addStickerView(clip, callback);
        selectSticker(stickerView);
        return stickerView;
    }

    /**
     * Also pauses playback; switchSnapshot calls it only for that. Non-animated projects, or no
     * controller, give 0.
     */
    public long getPlaybackPosition() {
        if (!project.isAnimated) return 0;
        if (renderThread != null) {
            renderThread.pause();
            return renderThread.getCurrentTime();
        }
        return 0;
    }

    /**
     * Returns null without calling callback when no controller exists. Otherwise the view is
     * appended to stickersLayout now, and the layer is created in stickerLayer on the render
     * thread, where callback receives it. Until then the Sticker has no layer.
     */
    @Nullable
    public StickerView addStickerView(ClipBase clip, @Nullable ResultCallback<SceneNode> callback) {
        if (renderThread == null) {
            return null;
        }
        StickerView stickerView = createStickerView(clip, stickersLayout.getChildCount());

        VisibilityParams v = new VisibilityParams(clip.visibilityParams);
        Sticker sticker = new Sticker(v, clip);
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            SceneNode layer = createLayer(stickerLayer, clip);
            sticker.setLayer(layer);
            if (callback != null) {
                callback.onResult(layer);
            }
        });
        requestRender();
        return stickerView;
    }

    /**
     * Kept off the main thread because it copies the logo image into a new ClipDesign file and
     * saves the design info. The clip is placed as in addImageSticker; adding a view for it is
     * left to the caller.
     */
    @WorkerThread
    public ImageClip createLogoSticker(Logo logo) {
        ImageClip imageClip = project.createImageSticker(new MediaMetadata());
        ClipDesign design = new ClipDesign(logo, project.id, imageClip.id, System.nanoTime());
        FileUtils.copyFile(logo.logoSources.getImagePath(logo.isCutoutTemplate), design.getImagePath());
        design.saveDesignInfo();
        imageClip.setClipDesign(design);

        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, design.getImagePath());
        imageClip.setMediaMetadata(mediaMetadata);
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(project.prw / 2f, project.prh / 2f, (float) mediaMetadata.fixedW() / mediaMetadata.fixedH());
        imageClip.updateClipParams(project.prw / 2f / 2f + rect.x, project.prh / 2f / 2f + rect.y, rect.width, rect.height);
        return imageClip;
    }

    /**
     * Animated projects only: once the controller's target is initialized, playback restarts at
     * time with the end at the template duration in microseconds.
     */
    public void seekTo(long time) {
        if (!project.isAnimated) {
            return;
        }

        if (renderThread != null && renderThread.isRenderTargetInitialized()) {
            renderThread.startPlayback(time, project.template.duration * 1000000L, 50, 0, 0, false);
        }
    }

    /**
     * Like createLogoSticker for a saved design. When no design copy is made, the media has a null
     * path.
     */
    @WorkerThread
    public ImageClip createStickerFromDesign(Design design) {
        ImageClip imageClip = project.createImageSticker(new MediaMetadata());
        final ClipDesign copy = design.copyToClipDesign(project.id, imageClip.id, System.nanoTime());
        imageClip.setClipDesign(copy);

        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, copy == null ? null : copy.getImagePath());
        imageClip.setMediaMetadata(mediaMetadata);
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(project.prw / 2f, project.prh / 2f, (float) mediaMetadata.fixedW() / mediaMetadata.fixedH());
        imageClip.updateClipParams(project.prw / 2f / 2f + rect.x, project.prh / 2f / 2f + rect.y, rect.width, rect.height);
        return imageClip;
    }

    /**
     * Rebuilds the scene on the render thread. Every root child is removed and released, the maps
     * are replaced, and the template renderers are dropped so initClips makes them again.
     * selectedIndex is clamped to the template's box count. onInit runs after the teardown and
     * before initClips. renderReady stays false until the new init finishes. Nothing happens
     * before init.
     */
    public void reloadPreview(Action onInit) {
        if (rootLayer == null) {
            return;
        }
        runOnRender(() -> {
            renderReady = false;
            for (int i = rootLayer.getChildNodes().size() - 1; i >= 0; i--) {
                SceneNode node = rootLayer.removeChildAt(i);
                if (node != null) node.releaseResources();
            }
            clipLayers = new HashMap<>();
            colorLayers = new HashMap<>();
            imageBoxStickers = new HashMap<>();
            rootLayer.setSize(textureView.getWidth(), textureView.getHeight());

            animateRenderer = null;
            modelRenderer = null;

            if (clipManager != null) {
                selectedIndex = clipManager.getClampedIndex(project.template.boxCount);
            }
            if (onInit != null) {
                onInit.execute();
            }
            initClips();
        });
    }

    /**
     * Box group bounds in view coordinates, or null when the parent is not a ClipGroup.
     */
    public RectF getBoxRect(ImageBoxClip clip) {
        RectF result = null;
        if (clip.getParent() instanceof ClipGroup) {
            AreaF area = ((ClipGroup) clip.getParent()).getVisibilityParams().area;
            result = new RectF(area.x, area.y, area.x + area.w, area.y + area.h);
        }
        return result;
    }

    /**
     * Uses the parent group's show params when present, otherwise its plain params, and takes
     * their out* bounds as the guide rectangle.
     */
    public LineAssistView.Guide computeAssistLine(ImageBoxClip clip) {
        LineAssistView.Guide guide = new LineAssistView.Guide();
        if (clip.getParent() instanceof ClipGroup) {
            ClipGroup parent = (ClipGroup) clip.getParent();
            AreaF area = parent.getShowVisibilityParams() != null ? parent.getShowVisibilityParams().area : parent.getVisibilityParams().area;
            guide.bounds = new RectF(area.outX, area.outY, area.outX + area.outW, area.outY + area.outH);
        }
        return guide;
    }

    /**
     * Boxes only; other stickers give null.
     */
    public LineAssistView.Guide getStickerAssistLine(Sticker sticker) {
        LineAssistView.Guide result = null;
        if (sticker.clip instanceof ImageBoxClip) {
            result = computeAssistLine((ImageBoxClip) sticker.clip);
        }
        return result;
    }

    /**
     * Toggles the adjust layers held in clipLayers; entries without one are skipped.
     */
    public void setBoxesVisible(boolean visible) {
        for (Map.Entry<Integer, Triple<ImageClip, ClipBase, DrawGroup>> entry : clipLayers.entrySet()) {
            Triple<ImageClip, ClipBase, DrawGroup> value = entry.getValue();
            if (value != null && value.third != null) {
                runOnRender(() -> value.third.setVisible(visible));
                requestRender();
            }
        }
    }

    /**
     * Clears any image and shows the solid colour.
     */
    public void setBackgroundColor(int color, boolean notify) {
        updateBackground(null, color, false, notify);
    }

    /**
     * On the render thread, sets the background's image, colour and empty flag and resizes it. An
     * image is fitted with fitAspect to its decoded aspect inside the group; without an image the
     * background fills the group. Back-shadow layers are hidden while the background colour is
     * transparent. Nothing happens when there is no background.
     */
    public void updateBackground(@Nullable MediaMetadata metadata, int color, boolean empty, boolean notify) {
        runOnRender(() -> {
            Pair<ImageBgClip, DrawGroup> pair = backgroundPair;
            if (pair == null) {
                return;
            }

            ImageBgClip backgroundClip = pair.first;
            DrawGroup background = pair.second;

            backgroundClip.setImageColor(metadata, color, empty);
            AreaF area = backgroundClip.visibilityParams.area;

            AreaF parentArea = ((ClipBase) backgroundClip.getParent()).visibilityParams.area;

            GeometryUtils.FloatRect rect;
            if (metadata != null) {
                // Only the image bounds are decoded to get its aspect.
                BitmapFactory.Options options = BitmapUtil.decodeBoundsWithSource(metadata.filePath, metadata.fileFrom);
                rect = GeometryUtils.fitAspect(parentArea.w, parentArea.h, (float) options.outWidth / options.outHeight);
            } else {
                rect = new GeometryUtils.FloatRect(0, 0, parentArea.w, parentArea.h);
            }
            area.setSize(rect.width, rect.height);
            applyLayerParams(background, backgroundClip);
            background.setLayout(createContent(backgroundClip));

            // Each template element flagged as a back shadow follows this flag, through
            // layersById.
            boolean transparent = backgroundClip.isTransparentColor();

            int size = project.template.elements.size();
            for (int i = 0; i < size; i++) {
                Template.Element element = project.template.elements.get(i);
                if (element.isBackShadow) {
                    ClipBase clip1 = project.getClipByElementId(element.elementId);
                    if (clip1 != null) {
                        SceneNode layer = getLayerById(clip1.id);
                        if (layer != null) {
                            layer.setVisible(!transparent);
                        }
                    }
                }
            }

            ThreadUtil.runOnMainThread(editListener::onPreviewReady);

            if (notify) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * On the render thread, sets one widget's image or colour and resizes it within the widget
     * group, like updateBackground. noColor hides the whole widget group and removes the layer's
     * effect. Otherwise the group is shown, with the clip's blend mode or MultiplyBurnLightFilter.
     * A model renderer also gets the new colour. Unknown indexes are ignored.
     */
    public void updateColorLayer(@Nullable MediaMetadata metadata, int color, boolean noColor, int index, boolean notify) {
        runOnRender(() -> {
            Map<Integer, Pair<ImageColorClip, DrawGroup>> map = colorLayers;
            if (map == null) {
                return;
            }

            Pair<ImageColorClip, DrawGroup> pair = map.get(index);
            if (pair == null) {
                return;
            }

            ImageColorClip clip = pair.first;
            DrawGroup drawGroup = pair.second;

            clip.setImageColor(metadata, color, noColor);
            // The widget group's visibility carries the no-colour state, and auto-hide is turned
            // off before it is set.
            SceneItem parent = (EffectGroup) drawGroup.getParent();
            parent.setAutoHide(false);
            if (noColor) {
                parent.setVisible(false);
                drawGroup.setEffect(null);
            } else {
                parent.setVisible(true);
                if (clip.getBlendMode() != null) {
                    drawGroup.setEffect(new BlendEffect(clip.getBlendMode()));
                } else {
                    drawGroup.setEffect(new MultiplyBurnLightFilter());
                }
            }
            AreaF area = clip.visibilityParams.area;

            ClipBase parent1 = (ClipBase) clip.getParent();
            AreaF parentArea = parent1.visibilityParams.area;

            GeometryUtils.FloatRect rect;
            if (metadata != null) {
                BitmapFactory.Options options = BitmapUtil.decodeBoundsWithSource(metadata.filePath, metadata.fileFrom);
                rect = GeometryUtils.fitAspect(parentArea.w, parentArea.h, (float) options.outWidth / options.outHeight);
            } else {
                rect = new GeometryUtils.FloatRect(0, 0, parentArea.w, parentArea.h);
            }
            area.setSize(rect.width, rect.height);
            applyLayerParams(drawGroup, clip);
            drawGroup.setLayout(createContent(clip));

            ThreadUtil.runOnMainThread(editListener::onPreviewReady);
            if (notify) {
                notifyEditChanged();
            }
            if (modelRenderer != null) {
                modelRenderer.updateSubmeshColor(clip);
            }
        });
        requestRender();
    }

    /**
     * Colour 0 with no image; noColor decides whether the background is empty.
     */
    public void refreshBackground(boolean noColor, boolean notify) {
        updateBackground(null, 0, noColor, notify);
    }

    /**
     * A null path clears the image and uses colour 0.
     */
    public void setBackgroundImagePath(String path, boolean notify) {
        updateBackground(path == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, path), 0, false, notify);
    }

    @Nullable
    public ImageBgClip getBackgroundClip() {
        return backgroundPair == null ? null : backgroundPair.first;
    }

    /**
     * Colour 0 with no image for the widget at index; noColor decides whether it is hidden.
     */
    public void refreshColorLayer(boolean noColor, boolean notify, int index) {
        updateColorLayer(null, 0, noColor, index, notify);
    }

    /**
     * Looks up the view of each clip and swaps the clips in their parent, the layers on the render
     * thread and the views in stickersLayout. Either clip null, or either view missing, does
     * nothing. view1's layer button stays enabled unless clip2 is first in project.clipStickers.
     */
    public void swapStickerOrder(ClipBase clip1, ClipBase clip2) {
        if (clip1 == null || clip2 == null) return;
        StickerView view1 = findStickerView(clip2.id);
        if (view1 == null) return;
        Sticker sticker1 = view1.getSticker();
        final StickerView view2 = findStickerView(clip1.id);
        if (view2 == null) return;
        final Sticker sticker2 = view2.getSticker();
        IClipParent parent = sticker1.clip.getParent();
        boolean success = parent.swapChildren(sticker1.clip, clip1);
        if (success) {
            view1.setLayerEnabled(project.clipStickers.getChildren().indexOf(clip2) != 0);
        }
        SceneGroup parent1 = sticker1.layer.getParent();
        runOnRender(() -> {
            parent1.swapChildren(sticker1.layer, sticker2.layer);
        });
        requestRender();
        stickersLayout.swapViews(view1, view2);
    }

    /**
     * Linear scan by clip id; the first match wins.
     */
    @Nullable
    public StickerView findStickerView(int id) {
        for (int i = 0, len = stickersLayout.getChildCount(); i < len; i++) {
            View view = stickersLayout.getChildAt(i);
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                if (stickerView.getSticker().clip.id == id) {
                    return stickerView;
                }
            }
        }
        return null;
    }

    @Nullable
    public StickerView getCurrentStickerView() {
        return imageBoxStickers.get(selectedIndex);
    }

    /**
     * Colour only, for the widget at selectedIndex.
     */
    public void setCurrentColor(int color, boolean notify) {
        updateCurrentColor(null, color, false, notify);
    }

    /**
     * A null path clears the image of the widget at selectedIndex.
     */
    public void setCurrentImagePath(String path, boolean notify) {
        updateCurrentColor(path == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, path), 0, false, notify);
    }

    public void setCurrentBackground(boolean noColor, boolean notify) {
        updateCurrentColor(null, 0, noColor, notify);
    }

    /**
     * Colour clip of the widget at selectedIndex, or null when there is none.
     */
    @Nullable
    public ImageColorClip getColorClip() {
        if (colorLayers == null || colorLayers.get(selectedIndex) == null) return null;
        return colorLayers.get(selectedIndex).first;
    }

    public void selectBox(int index) {
        selectBoxIndex(index, false);
    }

    /**
     * True only while a controller exists and has initialized this target, the same condition
     * runOnRender needs.
     */
    public boolean isRendering() {
        return renderThread != null && renderThread.isRenderTargetInitialized();
    }

    /**
     * Selects the box at index when it is within 0 to the box count and hides the assist lines.
     * force re-selects the current box. A default box shows the guide hint among several boxes and
     * is made unselectable when it is alone. A box with a user image is made selectable.
     */
    public void selectBoxIndex(int index, boolean force) {
        if (index >= 0 && index < imageBoxStickers.size()) {
            StickerView view = imageBoxStickers.get(index);
            if (editListener != null)
                editListener.onAssistLineChanged(false, false, false, null);
            if (selectedIndex != index || force) {
                selectedIndex = index;
                selectSticker(view);
                if (editListener != null) {
                    editListener.onStickerFocused(view);
                }
            }
            if (view != null) {
                ClipBase sticker = view.getSticker().clip;
                if (sticker instanceof ImageBoxClip) {
                    if (((ImageBoxClip) sticker).isDefault()) {
                        if (project.template.boxCount > 1) {
                            showAssistHint();
                        } else {
                            view.setSelectable(false);
                        }
                    } else {
                        view.setSelectable(true);
                    }
                }
            }
        }
    }

    /**
     * Acts on the widget at selectedIndex.
     */
    public void updateCurrentColor(@Nullable MediaMetadata metadata, int color, boolean empty, boolean notify) {
        updateColorLayer(metadata, color, empty, selectedIndex, notify);
    }

    @Nullable
    public SceneNode getLayerById(int id) {
        return layersById.get(id);
    }

    /**
     * Shows the current box's guide for 1.5 seconds. Each call stores its timestamp in assistTime,
     * and the delayed hide runs only if no newer hint has replaced it.
     */
    public void showAssistHint() {
        LineAssistView.Guide guide = getAssistLine();
        if (editListener != null && guide != null) {
            long current = System.currentTimeMillis();
            assistTime = current;
            editListener.onAssistLineChanged(false, false, true, guide);
            ThreadUtil.runOnMainThreadDelayed(() -> {
                if (assistTime == current) {
                    if (editListener != null) {
                        editListener.onAssistLineChanged(false, false, false, null);
                    }
                }
            }, 1500L);
        }
    }

    public LineAssistView.Guide getAssistLine() {
        StickerView view = getCurrentStickerView();
        if (view != null) {
            return getStickerAssistLine(view.getSticker());
        }
        return null;
    }

    /**
     * Read when initClips creates the model renderer, so it reaches only renderers made after this
     * call.
     */
    public void setCallback(Edit3DRenderer.ProgressListener callback) {
        this.progressListener = callback;
    }

    /**
     * null turns off restoring in initTemplateElements and saving in saveToProjectHelper.
     */
    public void setClipHelper(@Nullable ClipManager clipHelper) {
        clipManager = clipHelper;
    }

    public void setRenderCallback(ResultCallback<Boolean> callback) {
        readyCallback = callback;
    }

    /**
     * Posts to the render thread only once the controller's target is initialized. Before that, or
     * without a controller, the task is not run. Model changes made before the call are kept
     * either way.
     */
    public void runOnRender(Runnable runnable) {
        if (renderThread != null && renderThread.isRenderTargetInitialized()) {
            renderThread.runOnRenderThread(runnable);
        }
    }

    /**
     * Pushes the sticker's params into its clip and layer again.
     */
    public void reapplySticker(Sticker sticker) {
        applyVisibility(sticker.layer, sticker.clip, sticker.params, null);
    }

    public boolean isAnimationRunning() {
        return project.isAnimated && renderThread != null && renderThread.isPlaying();
    }

    /**
     * Sets the adjust values of the widget at selectedIndex. Widgets without an image, or an
     * unchanged adjust, are skipped. On the render thread an existing adjust layer is reused, with
     * a filter added if it lacks one. Otherwise an aid clip covering the preview is created and
     * its layer inserted just below the sticker group. callback receives the group, which can be
     * null.
     */
    public void setAdjust(Adjust adjust, boolean notify, @Nullable ResultCallback<SceneNode> callback) {
        Triple<ImageClip, ClipBase, DrawGroup> t = clipLayers.get(selectedIndex);
        if (t == null || t.first == null) {
            return;
        }
        if (t.second instanceof BgAdjustClip && Objects.equals(adjust, t.second.getAdjust())) {
            return;
        }
        runOnRender(() -> {
            Adjust newAdjust = adjust;
            final ImageClip resultClip1 = t.first;
            if (newAdjust == null) {
                // A null adjust is treated as a fresh Adjust.
                newAdjust = new Adjust();
            }
            ClipBase clip;
            DrawGroup group;
            if (t.second != null && t.third != null) {
                clip = t.second;
                group = t.third;
                if (group.getEffect() == null) {
                    AdjustFilter2 adjustFilter = new AdjustFilter2();
                    group.setEffect(adjustFilter);
                }
            } else {
                MediaMetadata oldMedia = resultClip1.getMediaMetadata();
                MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, oldMedia.filePath);
                ClipBase adjustClip = project.createBgAdjustAid(mediaMetadata, selectedIndex, newAdjust);
                adjustClip.updateClipParams(0, 0, project.prw, project.prh);
                int index = rootLayer.indexOf(stickerLayer);
                SceneNode pair = addLayer(rootLayer, adjustClip, index);
                DrawGroup adjustGroup = null;
                if (pair instanceof DrawGroup) {
                    adjustGroup = (DrawGroup) pair;
                    AdjustFilter2 adjustFilter = new AdjustFilter2();
                    adjustGroup.setEffect(adjustFilter);
                    // On model templates the new layer must bind to the model renderer; otherwise
                    // it is emptied and hidden, as in updateAdjustClips.
                    if (this.project.template instanceof ModelTemplate) {
                        if (modelRenderer == null || !modelRenderer.bindToWidgetLayer(adjustGroup)) {
                            adjustGroup.setLayout(new ClearRenderer(0));
                            adjustGroup.setVisible(false);
                        }
                    }
                }
                clip = adjustClip;
                group = adjustGroup;
                clipLayers.put(selectedIndex, Triple.of(resultClip1, adjustClip, adjustGroup));
            }
            clip.setAdjust(newAdjust);
            if (group != null && group.getEffect() != null) {
                if (group.getEffect() instanceof AdjustFilter2) {
                    ((AdjustFilter2) group.getEffect()).setAdjust(newAdjust);
                }
            }
            if (callback != null) {
                callback.onResult(group);
            }
            if (notify) {
                notifyEditChanged();
            }
        });
        requestRender();
    }

    /**
     * true pauses playback, hides the adjust layers and free stickers, and puts every background,
     * colour and box back to its defaults; false undoes all of that. frameDirty is cleared first,
     * and toggleBoxSnapshot passes its value to callback once the boxes are done.
     */
    public void switchSnapshot(boolean snapshot, ResultCallback<Boolean> callback) {
        if(snapshot){
            getPlaybackPosition();
        }
        frameDirty = false;
        setBoxesVisible(!snapshot);
        setStickersVisible(!snapshot);
        toggleBackgroundSnapshot(snapshot);
        toggleColorSnapshot(snapshot);
        toggleBoxSnapshot(snapshot, callback);

        // Restoring ends with a frame request; entering the snapshot relies on the frames its
        // steps request.
        if(!snapshot){
            requestRender();
        }
    }

    /**
     * Runs on the caller's thread, which is the render thread when a runOnRender task calls it.
     */
    private void notifyEditChanged(){
        editListener.onClipsChanged();
    }
}
