/*
 * Keeps a GL scene tree for a design preview in step with the design's clip model and with a
 * layout of touchable sticker views. When the PreviewController calls init on its render thread, a
 * root composite gets a background draw group and a sticker composite, and readiness counts down
 * as each sticker's layer is built. Many edit methods change the clip model on the calling thread,
 * post the matching layer and effect-chain work through runOnRender, then call requestRender.
 * Effect chains are kept in one fixed type order, which findEffect uses to place inserts.
 * Screenshots and sticker bitmaps are drawn off-screen and returned through callbacks.
 */
package prilaren.com.pack.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SizeF;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.Nullable;

import gl.EglCore;
import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import app.render.pool.FramebufferPool;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import app.view.text.LayerContainer;
import app.view.text.LayerPanel;
import app.view.text.StyledText;
import render.ignorable.IgnorableRenderer;
import render.ignorable.OpacityRenderer;
import app.render.video.AsyncRenderer;
import app.render.video.ClearRenderer;
import app.render.video.EffectRenderer;
import app.render.video.VideoRenderer;
import app.preview.PreviewController;
import app.render.effect2.EffectGroup;
import app.render.effect2.SceneGroup;
import app.render.effect2.SceneNode;
import app.util.AspectUtil;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.entity.SizeF2;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;
import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.callback.Action;
import prilaren.com.pack.analytics.EventTracker;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.bean.Symbol;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ClipThumbCache;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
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
import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.bean.logo.LogoSources;
import prilaren.com.pack.data.FilterTextureCache;
import prilaren.com.pack.helper.SymbolClipBinder;
import prilaren.com.pack.helper.TextLayoutHelper;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.MatrixUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.view.LineAssistView;
import prilaren.com.pack.view.sticker.OkStickersLayout;
import prilaren.com.pack.view.sticker.StickerView;

/**
 * Render target for the controller. init, renderPreview and destroy run on the controller's
 * thread, while the public edit methods are called from the UI side, so layer and effect-chain
 * changes made there go through runOnRender.
 */
public class DesignPresenter implements PreviewController.RenderTarget {
    /**
     * Shared clip model. prw and prh hold the current preview size in pixels and are rewritten by
     * initClips, rescaleDesign and resizeCanvas, so placement code reads them as the live canvas
     * size.
     */
    private final Design design;
    /**
     * Supplies the preview size for initClips and init and the snap centre of sticker views; its
     * SurfaceTexture feeds the surface callbacks below.
     */
    private final TextureView textureView;
    /**
     * View container whose child order matches the sticker layers' order; lookups by clip id, hit
     * tests and bringToFront all walk its children.
     */
    private final OkStickersLayout stickersLayout;
    /**
     * Receives selection, undo and assist-line events; commitEdit routes each committed change to
     * its onEdited.
     */
    private final LayerEditorListener listener;
    /**
     * Framebuffer pool handed in by init. Layers, effect filters and renderSticker obtain and
     * return buffers through it, so nothing that builds layers can work before init.
     */
    private FramebufferPool pool;
    private final Activity activity;
    /**
     * Surface wrapping the TextureView's SurfaceTexture, replaced on each
     * onSurfaceTextureAvailable; screenshot checks it for null to decide whether a preview frame
     * will come.
     */
    private Surface surface;
    /**
     * Sticker view that currently holds selection. setSelected clears the previous one's
     * selectable flag, onBodyTap turns the flag on for the new one, and removeSticker resets this
     * to null when the selected view goes.
     */
    @Nullable
    private StickerView selectedSticker;

    /**
     * Only stores references; no layer, view or model work happens until the controller calls init
     * on its render thread.
     */
    public DesignPresenter(Activity a, Design design, TextureView texture, OkStickersLayout stickers, LayerEditorListener l, int sugSize) {
        activity = a;
        this.design = design;
        textureView = texture;
        stickersLayout = stickers;
        listener = l;
    }

    /**
     * Root of the scene tree, sized to the TextureView in init and released and nulled in destroy;
     * isInitialized is true exactly while it is non-null.
     */
    private CompositeLayer rootLayer;
    /**
     * Composite under the root holding one layer per sticker clip; replaceClip reuses a layer's
     * index here so the new layer keeps the old one's stacking slot.
     */
    private CompositeLayer stickerLayer;
    /**
     * One-shot hook set by screenshot. While it is non-null, the next renderPreview draws
     * off-screen, hands the bitmap to it and clears it instead of drawing to the target.
     */
    private ResultCallback<Bitmap> screenshotCallback;

    /**
     * Told true after each normal preview frame; the screenshot frame does not call it.
     */
    private ResultCallback<Boolean> readyCallback;
    /**
     * Gate for renderPreview: set by initClips once the pending sticker count reaches zero,
     * cleared by destroy.
     */
    private boolean ready = false;
    /**
     * Background clip and its draw group, created in applyBackground. When the design has no
     * usable background element it stays null and setBgImage does nothing.
     */
    private Pair<ImageColorClip, DrawGroup> bgClipPair;

    /**
     * Writes the sticker's params into the clip at once on the calling thread, then applies the
     * clip to the layer on the render thread; the callback gets a copy of the clip's params taken
     * before the layer moves.
     */
    private void updateLayerAsync(SceneNode layer, ClipBase clip, VisibilityParams params, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams resultParams = syncVisibility(clip, params);
        runOnRender(() -> {
            applyLayerTransform(layer, clip);
            if (callback != null) {
                callback.onResult(resultParams);
            }
        });
        requestRender();
    }

    /**
     * Finds where a renderer of a given type sits, or would sit, in a chain ranked overlay,
     * filter, adjust, eraser, feather, outline, shadow, opacity. It flags which of these eight
     * types are present, then counts the present types ranked below the renderer's own; that count
     * goes into outIndex2[0], and the return says whether the type is present. For a chain holding
     * a filter and a shadow, an outline gets index 1 and false, and a shadow gets index 1 and
     * true. The index points at the existing entry only while the chain is sorted this way with
     * one entry per type.
     */
    private boolean findEffect(List<IgnorableRenderer> ignorableRenderers, IgnorableRenderer renderer, int[] outIndex2) {
        // An empty chain puts any renderer at the front and reports it absent.
        if (ignorableRenderers.isEmpty()) {
            outIndex2[0] = 0;
            return false;
        }

        // One flag per type rank. Several entries of one type still set only one flag, and entries
        // of other types are not counted at all.
        boolean[] hasForward = new boolean[8];
        for (IgnorableRenderer ignorable : ignorableRenderers) {
            if (ignorable instanceof EffectFilter) {
                hasForward[0] = true;
            } else if (ignorable instanceof FilterRender) {
                hasForward[1] = true;
            } else if (ignorable instanceof AdjustFilter) {
                hasForward[2] = true;
            } else if (ignorable instanceof MaskedEraserFilter) {
                hasForward[3] = true;
            } else if (ignorable instanceof FeatherFilter) {
                hasForward[4] = true;
            } else if (ignorable instanceof OutlineFilter) {
                hasForward[5] = true;
            } else if (ignorable instanceof ShadowFilter) {
                hasForward[6] = true;
            } else if (ignorable instanceof OpacityRenderer) {
                hasForward[7] = true;
            }
        }
        // A renderer of none of the eight types keeps rank 0 and is reported absent, so inserts
        // place it at the front.
        int index = 0;
        boolean contains = false;
        if (renderer instanceof EffectFilter) {
            index = 0;
            contains = hasForward[0];
        } else if (renderer instanceof FilterRender) {
            index = 1;
            contains = hasForward[1];
        } else if (renderer instanceof AdjustFilter) {
            index = 2;
            contains = hasForward[2];
        } else if (renderer instanceof MaskedEraserFilter) {
            index = 3;
            contains = hasForward[3];
        } else if (renderer instanceof FeatherFilter) {
            index = 4;
            contains = hasForward[4];
        } else if (renderer instanceof OutlineFilter) {
            index = 5;
            contains = hasForward[5];
        } else if (renderer instanceof ShadowFilter) {
            index = 6;
            contains = hasForward[6];
        } else if (renderer instanceof OpacityRenderer) {
            index = 7;
            contains = hasForward[7];
        }

        // Example: flags set at ranks 1, 2 and 6 with a renderer of rank 5 count two lower ranks,
        // giving index 2.
        int fi = 0;
        for (int j = 0; j < index; j++) {
            if (hasForward[j]) {
                fi++;
            }
        }
        outIndex2[0] = fi;

        return contains;
    }

    /**
     * Same as updateLayerAsync but applies the layer transform on the current thread, so callers
     * must already be on the render thread, as resizeCanvas is.
     */
    private void updateLayerSync(SceneNode layer, ClipBase clip, VisibilityParams params, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams resultParams = syncVisibility(clip, params);
        applyLayerTransform(layer, clip);
        if (callback != null) {
            callback.onResult(resultParams);
        }
    }

    /**
     * Picks the base renderer for a clip by type. The first matching instanceof wins, so a clip
     * matching several branches takes the earliest one. Media renderers get their texture size
     * capped by clampArea of the clip's area. Any other clip type throws, so a new clip type needs
     * a branch here before it can get a layer.
     */
    private EffectRenderer createRenderer(ClipBase clip) {
        EffectRenderer base = null;
        if (clip instanceof ImageColorClip) {
            ImageColorClip colorClip = (ImageColorClip) clip;
            MediaMetadata metadata = colorClip.getMediaMetadata();
            // Without media the clip is drawn as a flat colour fill.
            if (metadata == null) {
                base = new ClearRenderer(colorClip.getColor());
            } else {
                base = new VideoRenderer(null, clampArea(colorClip.visibilityParams.area.area()), metadata);
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip colorClip = (ImageBgClip) clip;
            MediaMetadata metadata = colorClip.getMediaMetadata();
            if (metadata == null) {
                base = new ClearRenderer(colorClip.getColor());
            } else {
                base = new VideoRenderer(null, clampArea(colorClip.visibilityParams.area.area()), metadata);
            }
        } else if (clip instanceof ImageBoxClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata metadata = imageClip.getMediaMetadata();
            base = new BaseFrameFilter(null, clampArea(imageClip.visibilityParams.area.area()), metadata);
            ((BaseFrameFilter) base).setMarginRatio(0.02f);
        } else if (clip instanceof ColorClip) {
            ColorClip colorClip = (ColorClip) clip;
            base = new ClearRenderer(colorClip.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata metadata = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            // A clip with mesh data uses the mesh-aware BaseFilter; otherwise a VideoRenderer
            // whose vertical flip follows canReplace, the same flag applyReplaceFlags later
            // toggles.
            if (imageClip.meshData != null) {
                base = new BaseFilter(null, clampArea(area.area()), metadata, imageClip.meshData);
            } else {
                VideoRenderer videoRenderer = new VideoRenderer(null, clampArea(area.area()), metadata);
                videoRenderer.setFlipY(imageClip.canReplace);
                base = videoRenderer;
            }
        } else {
            throw new RuntimeException("??? " + clip.getClass());
        }

        // A stored crop rectangle is applied only to renderers that are AsyncRenderer; other base
        // renderers do not get it.
        if (base instanceof AsyncRenderer
                && clip.getCropRect() != null) {
            ((AsyncRenderer) base).setCustomCrop(clip.getCropRect());
        }
        return base;
    }

    /**
     * Copies the clip's params and pushes them onto the layer: the area's r value goes to
     * setScaleX, hFlip to setLocked and vFlip to setDisabled. Text layers are placed through
     * content size and offset with the anchor at the text point; other layers through position and
     * size with the anchor at the centre. A missing layer, clip or area leaves the layer
     * unchanged.
     */
    private void applyLayerTransform(SceneNode layer, ClipBase clip) {
        if (layer == null || clip == null) {
            return;
        }
        VisibilityParams params = new VisibilityParams(clip.getVisibilityParams());
        AreaF area = params.area;
        if (area == null) {
            return;
        }

        layer.setScaleX(area.r());
        layer.setLocked(params.hFlip);
        layer.setDisabled(params.vFlip);

        if (clip instanceof TextClip && layer instanceof StyledText) {
            StyledText textLayer = (StyledText) layer;
            textLayer.setContentSize(area.w(), area.h());
            textLayer.setOffset(area.x(), area.y());
            textLayer.setAnchor(textLayer.getTextX(), textLayer.getTextY());
        } else {
            layer.setPosition(area.x(), area.y());
            layer.setSize(area.w(), area.h());
            layer.setAnchor(area.w() / 2f, area.h() / 2f);
        }

        // When the clip has a PosTransform content rect, a uniform scale taken from its points
        // becomes the layer's render target matrix; otherwise null is set, which clears any matrix
        // left from an earlier transform.
        GlBuffer renderTarget = null;
        if (clip.getOriContentRect() instanceof PosTransform) {
            float oriScale = MatrixUtils.scaleOf2(((PosTransform) clip.getOriContentRect()).points);
            renderTarget = new GlBuffer();
            renderTarget.scale(oriScale, oriScale, 1, 0, 0, 0);
        }
        layer.setRenderTarget(renderTarget);
    }

    /**
     * Parent params of a clip inside a group, or null for a clip without a parent; the cast
     * assumes the parent is a ClipGroup.
     */
    @Nullable
    private VisibilityParams getParentParams(ClipBase clip) {
        ClipGroup parent = (ClipGroup) clip.getParent();
        return parent == null ? null : parent.getVisibilityParams();
    }

    /**
     * Builds new params for showing replacement media in a clip's box, leaving the clip itself
     * untouched. The box first takes the media's aspect from info.fixedCutA() through
     * AspectUtil.fitSize, given the box's area value, and is centred on the old centre. If that
     * box's centre lies on the canvas and it covers more than a quarter of the canvas, yet its out
     * rectangle crosses a canvas edge, it is refitted inside the original width and height
     * instead.
     */
    private VisibilityParams fitParamsToArea(float canvasW, float canvasH, ClipBase clip, MediaInfo info) {
        VisibilityParams oriParams = clip.getVisibilityParams();
        VisibilityParams params = new VisibilityParams(clip.getVisibilityParams());
        AreaF oriArea = oriParams.area;
        AreaF area = params.area;

        SizeF2 fitSize = AspectUtil.fitSize(area.area(), info.fixedCutA());
        area.setPos(oriArea.cx() - fitSize.getWidth() / 2, oriArea.cy() - fitSize.getHeight() / 2);
        area.setSize(fitSize.getWidth(), fitSize.getHeight());

        // Refit to the original box when the material is mostly inside the preview but crosses its edges.
        boolean inCanvas = area.cx() >= 0 && area.cy() >= 0 && area.cx() <= canvasW
                && area.cy() <= canvasH && area.area() > canvasW * canvasH / 4f;
        // Example: on a 1000×1000 canvas the quarter is 250000; a 600×600 box (360000) centred at
        // (800, 500) passes the first test, and if its out rectangle reaches past x = 1000 the box
        // is refitted inside the old one, centred where the old one was.
        boolean outOfBounds = area.outX < 0 || area.outY < 0
                || area.outX + area.outW > canvasW || area.outY + area.outH > canvasH;
        if (inCanvas && outOfBounds) {
            GeometryUtils.FloatRect rectF = GeometryUtils.fitRatio(oriArea.w, oriArea.h, (float) info.fixedCutA());
            area.setSize(rectF.width, rectF.height);
            area.setCenterPos(oriArea.cx(), oriArea.cy());
        }
        return params;
    }


    /**
     * Brings the saved design to the current TextureView size and starts building background and
     * sticker layers. Sizes are rescaled by the ratio of the new preview size to the size stored
     * in the design; 540 to 1080 wide gives scaleW 2. count[0] is a countdown shared with the
     * lambdas: applyStickers raises it once per sticker and each finished layer lowers it.
     * checkAllReady acts when it sees zero or less, so with no stickers the direct call at the end
     * sets ready at once.
     */
    private void initClips() {
        int oriW = design.prw;
        int oriH = design.prh;
        design.prw = textureView.getWidth();
        design.prh = textureView.getHeight();
        LogUtil.log("Designer", "initClip: " + design.prw + "," + design.prh);
        float scaleW = (float) design.prw / oriW;
        float scaleH = (float) design.prh / oriH;
        int[] count = new int[]{0};
        // Sets ready, asks for a frame, caches thumbnails on the render thread and tells the
        // listener the layout changed on the main thread.
        ResultCallback<Integer> checkAllReady = (Integer leftCount) -> {
            if (leftCount <= 0) {
                ready = true;
                requestRender();
                runOnRender(() -> {
                    // Only text clips and graphic clips whose overlay is not none get a cached
                    // thumbnail here; getLayer must already hold each such clip's layer.
                    design.clipStickers.forEachChild(clip -> {
                        if (clip instanceof TextClip) {
                            //save text thumbnail
                            ClipThumbCache.putBitmap(getLayer(clip.id), clip);
                        } else if (clip instanceof GraphicClip && !clip.isOverlayNone()) {
                            ClipThumbCache.putBitmap(getLayer(clip.id), clip);
                        }
                    });
                });
                ThreadUtil.runOnMainThread(listener::onLayoutChanged);
            }
        };
        applyBackground(scaleW, scaleH, count, checkAllReady);

        applyStickers(scaleW, scaleH, count, checkAllReady);

        checkAllReady.onResult(count[0]);
    }

    /**
     * Walks the design's logo source elements, scales each element's clip and builds the
     * background layer for elements of type background. The background layer is appended to the
     * root before applyStickers adds the sticker composite, so it comes first among the root's
     * children. A background element whose clip is not an ImageColorClip ends the walk, and
     * elements whose id matches no clip are skipped.
     */
    private void applyBackground(float scaleW, float scaleH, int[] count, ResultCallback<Integer> checkAllReady) {
        if (design == null) {
            return;
        }
        LogoSources backgrounds = design.logoSources;
        if (backgrounds == null) {
            return;
        }
        for (int i = 0, size = backgrounds.elements.size(); i < size; i++) {
            LogoSources.Element element = backgrounds.elements.get(i);
            ClipBase colorClip = design.getClipByElementId(element.elementId);
            if (colorClip == null) {
                continue;
            }

            colorClip.updateClipParams(scaleW, scaleH);

            switch (element.type) {
                case "background":
                    ImageColorClip bgClip = null;
                    if (colorClip instanceof ImageColorClip) {
                        bgClip = (ImageColorClip) colorClip;
                    }

                    if (bgClip == null) {
                        return;
                    }
                    SceneNode layerNode = createLayer(rootLayer, bgClip);
                    bgClipPair = Pair.create(bgClip, (DrawGroup) layerNode);
                    // Sizes and renders the background through the same path that later background
                    // edits use, without calling commitEdit.
                    setBgImage(bgClip.getMediaMetadata(), bgClip.getColor(), bgClip.isNoColor(), false);
                    break;
            }
        }
    }

    /**
     * Places the sticker group over the whole preview, builds its composite layer and creates one
     * sticker view per child clip. View creation is posted to the main thread; each layer's
     * callback lowers count[0] and runs checkAllReady. Views built here start unselectable, while
     * stickers added later by the add methods become the selected sticker.
     */
    private void applyStickers(float scaleW, float scaleH, int[] count, ResultCallback<Integer> checkAllReady) {
        if (design == null) {
            return;
        }
        ClipGroup clipStickers = design.clipStickers;
        clipStickers.updateClipParams(0, 0, design.prw, design.prh);

        stickerLayer = (CompositeLayer) buildGroup(rootLayer, clipStickers);

        for (int i = 0, len = clipStickers.getChildCount(); i < len; i++) {
            ClipBase clip = clipStickers.getChildAt(i);
            if (clip == null) {
                continue;
            }
            // The parent link is set here, since syncVisibility and getAbsoluteParams store and
            // read positions relative to it.
            clip.setParent(clipStickers);
            clip.updateClipParams(scaleW, scaleH);
            // Raised before the post, so the pending total includes this sticker before its layer
            // callback can lower it.
            count[0]++;
            ThreadUtil.runOnMainThread(() -> {
                StickerView stickerView = addSticker(clip, layer -> checkAllReady.onResult(--count[0]));
                if (stickerView != null) {
                    stickerView.setSelectable(false);
                }
            });
        }
    }

    /**
     * Caps a pixel area at DrawSize.useSize.maxArea() and rounds it; the result is the size hint
     * given to renderers and layer levels. With a limit of 2000000, a 1200×1000 box stays 1200000,
     * while 2000×1500 (3000000) becomes 2000000.
     */
    private int clampArea(float area) {
        float maxArea = DrawSize.useSize.maxArea();
        return Math.round(Math.min(maxArea, area));
    }

    /**
     * Creates the view for a clip, inserts it into the sticker layout at the given index and wires
     * two listeners: one for taps, edits and deletes, and one for transform gestures that keep the
     * clip, its layer and the undo history in step.
     */
    private StickerView createStickerView(ClipBase clip, int index) {
        StickerView stickerView = new StickerView(activity);
        stickerView.setLayerState(false, R.drawable.edit_image_edit);
        stickerView.setSnapCenter(new PointF(textureView.getWidth() / 2f, textureView.getHeight() / 2f));

        // Text, doodle and brush stickers keep the default edit icon; the others show the replace
        // icon.
        if (!(clip instanceof TextClip)
                && !(clip instanceof DoodleClip)
                && !(clip instanceof BrushClip)) {
            stickerView.setEditIcon(R.drawable.edit_image_btn_replace);
        }

        stickerView.setListener(new StickerView.StickerViewListenerAdapter() {
            @Nullable
            private StickerView findStickerAt(float x, float y) {
                // 找到当前触摸点下最上层的一个sticker view
                for (int i = stickersLayout.getChildCount() - 1; i >= 0; i--) {
                    View stickerChild = stickersLayout.getChildAt(i);
                    // A view counts as hit only when it is selectable, or else both touch-enabled
                    // and enabled.
                    if (stickerChild instanceof StickerView
                            && OkStickersLayout.containsPoint((StickerView) stickerChild, x, y)) {
                        StickerView above = (StickerView) stickerChild;
                        if (above.isSelectable()) {
                            return above;
                        } else if (above.isTouchEnabled() && above.isEnabled()) {
                            return above;
                        }
                    }
                }

                return null;
            }

            // Double tap and the edit icon both open the selection flow through notifySelected.
            @Override
            public void onDoubleTap(StickerView stickerView) {
                super.onDoubleTap(stickerView);
                notifySelected(stickerView);
            }

            // Deleting goes through removeSticker with an undo entry, and only when the listener
            // says this view may be selected.
            @Override
            public void onDelete(StickerView stickerView) {
                if (!listener.isSelectable(stickerView)) {
                    return;
                }
                removeSticker(stickerView, true);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                super.onEdit(stickerView);
                notifySelected(stickerView);
            }

            // Tapping the already selected sticker looks for the topmost hit view under the
            // finger. If that is the same view, only a default ImageBoxClip opens selection; if
            // another view or none is hit, focus and selection move to it and a replaceable clip
            // asks for replacement. Tapping an unselected sticker does the same for that sticker.
            // Whatever is selected afterwards is made selectable.
            @Override
            public void onBodyTap(StickerView stickerView, float x, float y) {
                super.onBodyTap(stickerView, x, y);
                if (stickerView == selectedSticker) {
                    StickerView view = findStickerAt(x, y);
                    boolean valid = view == stickerView;
                    if (valid) {
                        ClipBase clip = stickerView.getSticker().clip;
                        if (clip instanceof ImageBoxClip && ((ImageBoxClip) clip).isDefault()) {
                            notifySelected(stickerView);
                        }
                    } else {
                        listener.onStickerFocused(view);
                        setSelected(view);
                        if (view != null) {
                            ClipBase viewClip = view.getSticker().clip;
                            if (viewClip != null && viewClip.canReplace) {
                                listener.onReplaceRequested(viewClip);
                            }
                        }
                    }
                } else {
                    listener.onStickerFocused(stickerView);
                    setSelected(stickerView);
                    if (stickerView != null) {
                        ClipBase clip = stickerView.getSticker().clip;
                        if (clip != null && clip.canReplace) {
                            listener.onReplaceRequested(clip);
                        }
                    }
                }
                if (selectedSticker != null) {
                    selectedSticker.setSelectable(true);
                }
            }

            // onLayerClick is passed straight to onStickerTapped.
            @Override
            public void onLayerClick(StickerView stickerView) {
                super.onLayerClick(stickerView);
                listener.onStickerTapped(stickerView);
            }
        });
        stickerView.setStickerListener(new StickerView.StickerCallback() {
            // Clone of the clip taken when a gesture starts, paired in onMoveEnd with a clone of
            // the end state for the listener's undo record.
            private ClipBase startClip;

            @Override
            public void onTransformStart(Sticker sticker) {
                mDragging = true;
                startClip = sticker.clip.clone();
            }

            // Marks the first onTransforming of a gesture; that call alone may log the analytics
            // event, and only when its operation is 3.
            private boolean mDragging;

            // Runs at each gesture step. It shows assist lines against a guide covering the whole
            // TextureView (both lines while scaling), turns on anti-aliasing for text layers,
            // writes the sticker's params into clip and layer, and reports replaceable clips to
            // onClipAdded again.
            @Override
            public void onTransforming(Sticker sticker, boolean draggingX, boolean draggingY, boolean isScale, int operation) {
                if (mDragging) {
                    if (operation == 3) {
                        EventTracker.track("编辑页面", "编二_图片_编辑/缩放");
                    }
                    mDragging = false;
                }
                if (listener != null) {
                    int width = textureView.getWidth();
                    int height = textureView.getHeight();
                    LineAssistView.Guide guide = new LineAssistView.Guide(new RectF(0, 0, width, height), 0);
                    listener.updateAssistLine(isScale || draggingX, isScale || draggingY, false, guide);
                }
                ClipBase clip = sticker.clip;
                runOnRender(() -> {
                    if (clip instanceof TextClip) {
                        SceneNode layerItem = sticker.layer;
                        if (layerItem instanceof StyledText) {
                            ((StyledText) layerItem).setAntiAlias(true);
                        }
                    }
                });
                updateLayerAsync(sticker.layer, clip, sticker.params, null);
                if (listener != null && clip != null && clip.canReplace) {
                    listener.onClipAdded(sticker.clip);
                }
            }

            // Builds the undo pair from the gesture's start and end clones; commitEdit runs only
            // if the listener accepts the change. Assist lines and rotation snap are reset
            // afterwards.
            @Override
            public void onMoveEnd(Sticker sticker) {
                ClipBase endClip = sticker.clip.clone();
                if (startClip != null && endClip != null) {
                    if (listener.onClipChanged(startClip, endClip, 0)) {
                        commitEdit();
                    }
                }
                if (listener != null) {
                    listener.updateAssistLine(false, false, false, null);
                }
                stickerView.resetRotationSnap();
            }

            // Final sync of params into clip and layer, then assist lines and rotation snap are
            // cleared; no undo record is made here.
            @Override
            public void onTransformEnd(Sticker sticker) {
                updateLayerAsync(sticker.layer, sticker.clip, sticker.params, null);
                if (listener != null) {
                    listener.updateAssistLine(false, false, false, null);
                }
                stickerView.resetRotationSnap();
            }

            // After scaling, a layer with an effect gets its level recomputed from its new size
            // through clampArea on the render thread; a 400×300 layer asks for 120000, capped by
            // the area limit.
            @Override
            public void onScaleEnd(Sticker sticker) {
                if (listener != null) {
                    listener.updateAssistLine(false, false, false, null);
                }
                stickerView.resetRotationSnap();

                SceneNode layer = sticker.layer;
                if (layer instanceof LayerContainer) {
                    runOnRender(() -> {
                        LayerContainer container = (LayerContainer) layer;
                        if (container.getEffect() != null) {
                            container.getLayout().setLevel(clampArea(layer.getWidth() * layer.getHeight()));
                        }
                    });
                    requestRender();
                }
            }

        });
        stickersLayout.addView(stickerView, index);
        return stickerView;
    }

    /**
     * Forwards selection of this view to the listener.
     */
    private void notifySelected(StickerView stickerView) {
        ClipBase clip = stickerView.getSticker().clip;

        listener.onStickerSelected(stickerView);
    }


    /**
     * Single point through which each committed edit reaches the listener.
     */
    private void commitEdit() {
        listener.onEdited();
    }

    /**
     * Appends the clip's layer after the parent's existing children, matching a sticker view added
     * at the end of the layout.
     */
    private SceneNode createLayer(SceneGroup parent, ClipBase clip) {
        return buildLayer(parent, clip, parent.getChildCount());
    }

    /**
     * Scales a layer, and the children of effect groups other than LayerPanel, by scaleW and
     * scaleH. Text layers scale content size and offset and re-anchor at the text point; others
     * scale size and position and re-anchor at the centre, so 500 to 2000 wide gives scale 4 and
     * turns x 100, width 50 into 400 and 200. A LayerContainer with an effect gets a new level:
     * with isSizing it is clampArea of Integer.MAX_VALUE, which is the area limit itself,
     * otherwise the new width times height.
     */
    private void scaleLayer(SceneNode layer, float scaleW, float scaleH, boolean isSizing) {
        if (layer instanceof StyledText) {
            StyledText textLayer = (StyledText) layer;
            float nextW = textLayer.getContentWidth() * scaleW;
            float nextH = textLayer.getContentHeight() * scaleH;
            float nextOffsetX = textLayer.getOffsetX() * scaleW;
            float nextOffsetY = textLayer.getOffsetY() * scaleH;
            textLayer.setContentSize(nextW, nextH);
            textLayer.setOffset(nextOffsetX, nextOffsetY);
            textLayer.setAnchor(textLayer.getTextX(), textLayer.getTextY());
            textLayer.setAntiAlias(true);
        } else {
            float nextW = layer.getWidth() * scaleW;
            float nextH = layer.getHeight() * scaleH;
            float nextX = layer.getPosX() * scaleW;
            float nextY = layer.getPosY() * scaleH;
            layer.setSize(nextW, nextH);
            layer.setPosition(nextX, nextY);
            layer.setAnchor(nextW / 2f, nextH / 2f);
            if (layer instanceof EffectGroup && !(layer instanceof LayerPanel)) {
                List<SceneNode> children = ((EffectGroup) layer).getChildNodes();
                for (SceneNode child : children) {
                    scaleLayer(child, scaleW, scaleH, isSizing);
                }
            } else if (layer instanceof LayerContainer) {
                LayerContainer container = (LayerContainer) layer;
                if (container.getEffect() != null) {
                    container.getLayout().setLevel(clampArea(isSizing ? Integer.MAX_VALUE : nextW * nextH));
                }
            }
        }
    }

    /**
     * Builds a clip's layer at a given child index: ClipGroup clips become group layers, others a
     * DrawGroup over the base renderer from createRenderer. The layer is registered in layerMap
     * under the clip id, replacing any earlier entry for that id, and replaceable clips are
     * reported to onClipAdded. No effects are added here; callers follow up with applyEffects.
     */
    private SceneNode buildLayer(SceneGroup parent, ClipBase clip, int index) {
        if (clip instanceof ClipGroup) {
            return buildGroupLayer(parent, clip, index);
        }
        DrawGroup layer = new DrawGroup(pool, createRenderer(clip));
        applyLayerTransform(layer, clip);
        layer.setDebugName("" + clip.id);
        parent.addChildAt(index, layer);
        layerMap.put(clip.id, layer);
        if (listener != null && clip.canReplace) {
            listener.onClipAdded(clip);
        }
        return layer;
    }

    /**
     * Group layer appended at the end of the parent; initClips uses it for the sticker root.
     */
    private SceneGroup buildGroup(SceneGroup parent, ClipBase clip) {
        return buildGroupLayer(parent, clip, parent.getChildCount());
    }

    /**
     * Builds a composite layer for a group clip: text clips get a StyledText laid out from a new
     * TextExtra built from the clip's own, symbol clips get a LayerPanel whose overlay is bound
     * with a clamped area hint, and other clips get a plain CompositeLayer. It is registered in
     * layerMap like buildLayer, without the onClipAdded report.
     */
    private SceneGroup buildGroupLayer(SceneGroup parent, ClipBase clip, int index) {
        CompositeLayer layer;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            StyledText content = new StyledText(pool);
            layer = content;
            TextLayoutHelper.updateTextClip(content, textClip, new TextExtra(textClip.textExtra));
        } else if (clip instanceof SymbolClip) {
            SymbolClip symbolClip = (SymbolClip) clip;
            LayerPanel panel = new LayerPanel(pool);
            layer = panel;
            SymbolClipBinder.applyOverlay(symbolClip, panel, clampArea(symbolClip.visibilityParams.area.area()));
        } else {
            layer = new CompositeLayer(pool);
        }

        applyLayerTransform(layer, clip);
        layer.setDebugName("" + clip.id);
        parent.addChildAt(index, layer);
        layerMap.put(clip.id, layer);
        return layer;
    }

    /**
     * Rebuilds a layer's effect chain from the clip. The chain is drained, then entries are
     * appended in the rank order findEffect expects, each only when the clip has a setting for it:
     * the filter must not be the none filter, outline and shadow must not be default, and opacity
     * is added only when it is not 1. Draw groups also get an overlay entry first when the clip
     * has overlay media or a non-zero overlay colour; composite layers get none here.
     */
    private void applyEffects(SceneNode targetLayer, ClipBase clip) {
        if (targetLayer instanceof DrawGroup) {
            DrawGroup layerItem = (DrawGroup) targetLayer;
            layerItem.drainChildren();
            if (clip.overlayMetadata != null || clip.overlayColor != 0) {
                EffectFilter effectFilter = new EffectFilter();
                layerItem.append(effectFilter);
                // Overlay media becomes a video renderer with a clamped size hint; a colour alone
                // becomes a clear renderer.
                EffectRenderer renderer = clip.overlayMetadata == null ? new ClearRenderer(clip.getOverlayColor()) :
                        new VideoRenderer(null, clampArea(clip.visibilityParams.area.area()), clip.overlayMetadata);
                effectFilter.setEffect(renderer, pool);
            }

            Filter filter = clip.getFilter();
            if (filter != null && !filter.isNoneFilter()) {
                layerItem.append(new FilterRender(filter));
            }
            Adjust adjust = clip.getAdjust();
            if (adjust != null) {
                AdjustFilter adjustFilter = new AdjustFilter();
                layerItem.append(adjustFilter);
                adjustFilter.setAdjust(adjust);
            }
            EraserParams eraserParams = clip.getEraserParams();
            if (eraserParams != null) {
                MaskedEraserFilter maskedEraserFilter = new MaskedEraserFilter();
                layerItem.append(maskedEraserFilter);
                maskedEraserFilter.setParams(eraserParams);
            }
            FeatherParams featherParams = clip.featherParams;
            if (featherParams != null) {
                FeatherFilter featherFilter = new FeatherFilter();
                layerItem.append(featherFilter);
                featherFilter.setFeatherParams(featherParams);
            }
            OutlineParams outlineParams = clip.outlineParams;
            if (outlineParams != null && !outlineParams.isDefault()) {
                OutlineFilter outlineFilter = new OutlineFilter();
                // Draw-group outlines follow canReplace; composite outlines keep their default
                // mode.
                outlineFilter.setOutlineOnly(clip.canReplace);
                layerItem.append(outlineFilter);
                outlineFilter.setParams(clip.outlineParams);
            }
            ShadowParams shadowParams = clip.shadowParams;
            if (shadowParams != null && !shadowParams.isDefault()) {
                ShadowFilter shadowFilter = new ShadowFilter();
                layerItem.append(shadowFilter);
                shadowFilter.setParams(clip.shadowParams);
            }
            if (!AspectUtil.FloatUtils.isEqual(clip.visibilityParams.opacity, 1)) {
                layerItem.append(new OpacityRenderer(clip.visibilityParams.opacity));
            }
        } else if (targetLayer instanceof CompositeLayer) {
            CompositeLayer layerItem = (CompositeLayer) targetLayer;
            layerItem.drainChildren();
            Filter filter = clip.getFilter();
            if (filter != null && !filter.isNoneFilter()) {
                layerItem.append(new FilterRender(filter));
            }
            Adjust adjust = clip.getAdjust();
            if (adjust != null) {
                AdjustFilter adjustFilter = new AdjustFilter();
                layerItem.append(adjustFilter);
                adjustFilter.setAdjust(adjust);
            }
            EraserParams eraserParams = clip.getEraserParams();
            if (eraserParams != null) {
                MaskedEraserFilter maskedEraserFilter = new MaskedEraserFilter();
                layerItem.append(maskedEraserFilter);
                maskedEraserFilter.setParams(eraserParams);
            }
            FeatherParams featherParams = clip.featherParams;
            if (featherParams != null) {
                FeatherFilter featherFilter = new FeatherFilter();
                layerItem.append(featherFilter);
                featherFilter.setFeatherParams(featherParams);
            }
            OutlineParams outlineParams = clip.outlineParams;
            if (outlineParams != null && !outlineParams.isDefault()) {
                OutlineFilter outlineFilter = new OutlineFilter();
                layerItem.append(outlineFilter);
                outlineFilter.setParams(clip.outlineParams);
            }
            ShadowParams shadowParams = clip.shadowParams;
            if (shadowParams != null && !shadowParams.isDefault()) {
                ShadowFilter shadowFilter = new ShadowFilter();
                layerItem.append(shadowFilter);
                shadowFilter.setParams(clip.shadowParams);
            }
            if (!AspectUtil.FloatUtils.isEqual(clip.visibilityParams.opacity, 1)) {
                layerItem.append(new OpacityRenderer(clip.visibilityParams.opacity));
            }
        }
    }

    /**
     * Clip id to layer, filled by buildLayer and buildGroupLayer and read by getLayer, thumbnail
     * caching and the replace-flag methods.
     */
    private final SparseArray<SceneNode> layerMap = new SparseArray<>();

    /**
     * Inserts the renderer at its rank slot, replacing an existing entry of the same type.
     */
    private void addEffect(DrawGroup layerItem, IgnorableRenderer renderer) {
        insertEffect(layerItem, renderer, true);
    }

    /**
     * Puts a renderer at the slot findEffect computes. If the chain already holds that type,
     * replace removes the existing entry and inserts the new one in its place; without replace the
     * existing entry stays and the new one is dropped. Example: in a chain of filter then shadow,
     * an adjust goes to index 1, giving filter, adjust, shadow.
     */
    private void insertEffect(DrawGroup layerItem, IgnorableRenderer renderer, boolean replace) {
        int[] fi = new int[1];
        boolean has = findEffect(layerItem.getChildren(), renderer, fi);
        if (has) {
            if (replace) {
                layerItem.removeChild(layerItem.getChildren().get(fi[0]));
            } else {
                return;
            }
        }
        layerItem.addChild(fi[0], renderer);
    }

    /**
     * Same as addEffect for composite layers.
     */
    private void addEffectComposite(CompositeLayer layerItem, IgnorableRenderer renderer) {
        insertEffectComposite(layerItem, renderer, true);
    }

    /**
     * Composite-layer twin of insertEffect with the same slot rules.
     */
    private void insertEffectComposite(CompositeLayer layerItem, IgnorableRenderer renderer, boolean replace) {
        int[] fi = new int[1];
        boolean has = findEffect(layerItem.getChildren(), renderer, fi);
        if (has) {
            if (replace) {
                layerItem.removeChild(layerItem.getChildren().get(fi[0]));
            } else {
                return;
            }
        }
        layerItem.addChild(fi[0], renderer);
    }

    /**
     * Rescales the whole scene from the current preview size to newW by newH and stores the new
     * size, truncated to int; 1080 to 2160 wide gives factor 2. isSizing is passed on to
     * scaleLayer to pick effect levels.
     */
    private void rescaleDesign(float newW, float newH, boolean isSizing) {
        float scaleW = newW / design.prw, scaleH = newH / design.prh;
        design.prw = (int) newW;
        design.prh = (int) newH;
        scaleLayer(rootLayer, scaleW, scaleH, isSizing);
    }

    /**
     * Adds a symbol sticker inside a box half the preview's size and centred in it: for a 1000×800
     * preview the box is 500×400 at (250, 200), and the symbol's w:h aspect is fitted into it and
     * offset by the fit rectangle's x and y. The new view becomes the selected sticker; null comes
     * back before startRendering has made a controller.
     */
    @Nullable
    public StickerView addSymbolSticker(Symbol symbol, @Nullable ResultCallback<SceneNode> callback) {
        ClipBase clip = design.createSymbolSticker(symbol);
        float bw = design.prw / 2f;
        float bh = design.prh / 2f;
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(bw, bh, (float) symbol.w / symbol.h);
        clip.updateClipParams(bw / 2f + rect.x, bh / 2f + rect.y, rect.width, rect.height);
        StickerView stickerView = addSticker(clip, callback);
        setSelected(stickerView);
        return stickerView;
    }

    /**
     * Sets, changes or removes a sticker's colour filter on the render thread. A null filter
     * counts as the none filter, which removes any FilterRender; otherwise the existing
     * FilterRender is updated in place or a new one is inserted at its rank. The layer cache is
     * marked dirty, the clip gets the filter, and the callback gets the active FilterRender or
     * null. Layers that are neither draw groups nor composites are left alone, and so is the clip.
     */
    public void setFilter(StickerView stickerView, Filter filter, boolean isCommit, ResultCallback<FilterRender> callback) {
        if (stickerView == null) {
            return;
        }

        Filter targetFilter = filter == null ? Filter.getNoneFilter() : filter;
        runOnRender(() -> {
            Sticker sticker = stickerView.getSticker();
            SceneNode layerNode = sticker.layer;
            FilterRender targetRender = null;
            if (layerNode instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layerNode;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof FilterRender)) {
                        continue;
                    }
                    targetRender = targetFilter.isNoneFilter() ? null : (FilterRender) renderer;
                    if (targetFilter.isNoneFilter()) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (!targetFilter.isNoneFilter()) {
                    if (targetRender == null) {
                        targetRender = new FilterRender(targetFilter);
                        addEffect(layerItem, targetRender);
                    } else {
                        targetRender.setFilter(targetFilter);
                    }
                }
                layerItem.markCacheDirty();
            } else if (layerNode instanceof CompositeLayer) {
                CompositeLayer layerItem = (CompositeLayer) layerNode;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof FilterRender)) {
                        continue;
                    }
                    targetRender = targetFilter.isNoneFilter() ? null : (FilterRender) renderer;
                    if (targetFilter.isNoneFilter()) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (!targetFilter.isNoneFilter()) {
                    if (targetRender == null) {
                        targetRender = new FilterRender(targetFilter);
                        addEffectComposite(layerItem, targetRender);
                    } else {
                        targetRender.setFilter(targetFilter);
                    }
                }
                layerItem.markCacheDirty();
            } else {
                return;
            }
            sticker.clip.setFilter(targetFilter);
            if (callback != null) {
                callback.onResult(targetRender);
            }
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Stored hook called with true after each normal preview frame; setting null stops the calls.
     */
    public void setReadyCallback(ResultCallback<Boolean> readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * Adds a text sticker sized to the measured, possibly curved, text: the first measured size is
     * placed on the full preview with GeometryUtils.fitOrScale, and the view becomes selected.
     */
    @Nullable
    public StickerView addTextSticker(TextExtra textExtra, @Nullable ResultCallback<SceneNode> callback) {
        SizeF[] sizeFS = TextLayoutHelper.measureCurvedSize(textExtra);

        ClipBase clip = design.createTextSticker(textExtra);
        GeometryUtils.FloatRect rect = GeometryUtils.fitOrScale(design.prw, design.prh, sizeFS[0].getWidth(), sizeFS[0].getHeight());
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);

        StickerView stickerView = addSticker(clip, callback);
        setSelected(stickerView);
        return stickerView;
    }

    /**
     * Adds an image sticker fitted into the centred half-size box, like addSymbolSticker but
     * taking the aspect from the image's fixed width and height.
     */
    @Nullable
    public StickerView addGraphicSticker(String filePath, @Nullable ResultCallback<SceneNode> callback) {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, filePath);
        ClipBase clip = design.createGraphicSticker(metadata);
        float bw = design.prw / 2f;
        float bh = design.prh / 2f;
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(bw, bh, (float) metadata.fixedW() / metadata.fixedH());
        clip.updateClipParams(bw / 2f + rect.x, bh / 2f + rect.y, rect.width, rect.height);
        StickerView stickerView = addSticker(clip, callback);
        setSelected(stickerView);
        return stickerView;
    }

    /**
     * Sets a draw group's opacity on the render thread, reusing the chain's OpacityRenderer or
     * appending one; opacity has the last rank, so appending keeps the order findEffect relies on.
     */
    public void setDrawGroupOpacity(DrawGroup layerItem, float opacity, boolean isCommit) {
        runOnRender(() -> {
            OpacityRenderer render = null;
            for (IgnorableRenderer renderer : layerItem.getChildren()) {
                if (renderer instanceof OpacityRenderer) {
                    render = (OpacityRenderer) renderer;
                    break;
                }
            }
            if (render == null) {
                render = new OpacityRenderer();
                layerItem.append(render);
            }
            render.setOpacity(opacity);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * For image clips whose layer is a LayerContainer, flips the base video renderer vertically
     * and switches outlines to outline-only when visible is true and the clip is replaceable; with
     * visible false both are turned off. Runs on the calling thread.
     */
    public void applyReplaceFlags(ClipBase clip, boolean visible) {
        if (clip instanceof ImageClip) {
            SceneNode targetLayer = layerMap.get(clip.id);
            if (targetLayer instanceof LayerContainer) {
                LayerContainer layerItem = (LayerContainer) targetLayer;
                if (layerItem.getLayout() instanceof VideoRenderer) {
                    ((VideoRenderer) layerItem.getLayout()).setFlipY(visible && clip.canReplace);
                }
                for (int i = 0; i < layerItem.getChildren().size(); i++) {
                    IgnorableRenderer renderer = layerItem.getChildren().get(i);
                    if (renderer instanceof OutlineFilter) {
                        ((OutlineFilter) renderer).setOutlineOnly(visible && clip.canReplace && clip.outlineParams != null);
                    }
                }
            }
        }
    }

    public void replaceSticker(StickerView stickerView, ClipBase clip, boolean isCommit) {
        replaceClip(stickerView, clip, isCommit, null);
    }

    /**
     * Composite-layer version of setDrawGroupOpacity.
     */
    public void setCompositeOpacity(CompositeLayer layer, float opacity, boolean isCommit) {
        runOnRender(() -> {
            OpacityRenderer render = null;
            for (IgnorableRenderer renderer : layer.getChildren()) {
                if (renderer instanceof OpacityRenderer) {
                    render = (OpacityRenderer) renderer;
                    break;
                }
            }
            if (render == null) {
                render = new OpacityRenderer();
                layer.append(render);
            }
            render.setOpacity(opacity);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Adds a brush sticker at the given rectangle in preview coordinates and selects it.
     */
    @Nullable
    public StickerView addBrushSticker(String rawPath, GeometryUtils.FloatRect rect, @Nullable ResultCallback<SceneNode> callback) {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, rawPath);
        ClipBase clip = design.createBrushSticker(metadata);
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);
        StickerView stickerView = addSticker(clip, callback);
        setSelected(stickerView);
        return stickerView;
    }

    /**
     * Background from an image file, or no image with colour 0 when path is null.
     */
    public void setBgImagePath(String path, boolean isCommit) {
        setBgImage(path == null ? null : new MediaMetadata(MediaType.STATIC_IMAGE, path), 0, false, isCommit);
    }

    /**
     * Changes the background on the render thread: updateBgClip updates and places the clip, then
     * the draw group's base renderer is rebuilt from it. Nothing happens while no background layer
     * exists.
     */
    public void setBgImage(@Nullable MediaMetadata metadata, int color, boolean noColor, boolean isCommit) {
        runOnRender(() -> {
            Pair<ImageColorClip, DrawGroup> pair = bgClipPair;
            if (pair == null) {
                return;
            }
            ImageColorClip bgClip = pair.first;
            DrawGroup bgLayer = pair.second;
            updateBgClip(metadata, color, noColor);
            bgLayer.setLayout(createRenderer(bgClip));
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Writes media and colour into the background clip and resizes it: with media, the image's
     * aspect is fitted into the root's size; without media the clip covers the whole root. The
     * position moves only when the clip says it needs centring. The layer transform is applied on
     * the calling thread, so callers must be on the render thread with a background pair present.
     */
    public void updateBgClip(@Nullable MediaMetadata metadata, int color, boolean noColor) {
        Pair<ImageColorClip, DrawGroup> pair = bgClipPair;
        ImageColorClip bgClip = pair.first;
        DrawGroup bgLayer = pair.second;
        bgClip.setImageColor(metadata, color, noColor);
        AreaF area = bgClip.visibilityParams.area;
        GeometryUtils.FloatRect rect;
        if (metadata != null) {
            // Only the image bounds are decoded here, to get its aspect.
            BitmapFactory.Options options = BitmapUtil.decodeBoundsWithSource(metadata.filePath, metadata.fileFrom);
            rect = GeometryUtils.fitRatio(rootLayer.getWidth(), rootLayer.getHeight(), (float) options.outWidth / options.outHeight);
        } else {
            rect = new GeometryUtils.FloatRect(0, 0, rootLayer.getWidth(), rootLayer.getHeight());
        }
        area.setSize(rect.width, rect.height);
        if (bgClip.isNeedCenter()) {
            area.setPos(rect.x, rect.y);
        }
        applyLayerTransform(bgLayer, bgClip);
    }


    /**
     * Runs the applyReplaceFlags logic for the image stickers found in the sticker layout.
     */
    public void applyReplaceFlagsAll(boolean visible) {
        for (int i = 0; i < stickerLayer.getChildCount(); i++) {
            View stickerChild = stickersLayout.getChildAt(i);
            if (stickerChild instanceof StickerView) {
                ClipBase clip = ((StickerView) stickerChild).getSticker().clip;
                if (clip instanceof ImageClip) {
                    SceneNode targetLayer = layerMap.get(clip.id);
                    if (targetLayer instanceof LayerContainer) {
                        LayerContainer layerItem = (LayerContainer) targetLayer;
                        if (layerItem.getLayout() instanceof VideoRenderer) {
                            ((VideoRenderer) layerItem.getLayout()).setFlipY(visible && clip.canReplace);
                        }
                        for (int j = 0; j < layerItem.getChildren().size(); j++) {
                            IgnorableRenderer renderer = layerItem.getChildren().get(j);
                            if (renderer instanceof OutlineFilter) {
                                ((OutlineFilter) renderer).setOutlineOnly(visible && clip.canReplace && clip.outlineParams != null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flat colour background without an image.
     */
    public void setBgColor(int color, boolean isCommit) {
        setBgImage(null, color, false, isCommit);
    }

    /**
     * Clears image and colour; noColor selects the clip's no-colour state.
     */
    public void setBgClear(boolean noColor, boolean isCommit) {
        setBgImage(null, 0, noColor, isCommit);
    }

    /**
     * Swaps a sticker's clip for another in the model and rebuilds its layer in the same stacking
     * slot. The old clip's model index and layer index are read first; if the clip is not in the
     * model nothing changes. On the render thread the old layer is removed, a new layer with
     * effects is built at the old index, and the view gets a new Sticker on the main thread, after
     * which the callback runs.
     */
    public void replaceClip(StickerView stickerView, ClipBase clip, boolean isCommit, ResultCallback<ClipBase> callback) {
        if (stickerView == null) {
            return;
        }

        Sticker sticker = stickerView.getSticker();
        SceneNode oldLayer = sticker.layer;
        ClipBase oldClip = sticker.clip;
        int layerIndex = stickerLayer.indexOf(oldLayer);
        int clipIndex = design.clipStickers.indexOfChild(oldClip);
        if (clipIndex == -1) {
            return;
        }

        design.clipStickers.removeChild(clipIndex);
        clip.setParent(null);
        design.clipStickers.addChild(clipIndex, clip);
        runOnRender(() -> {
            oldLayer.removeFromParent(true);
            SceneNode newLayer = buildLayer(stickerLayer, clip, layerIndex);
            applyEffects(newLayer, clip);
            ThreadUtil.runOnMainThread(() -> {
                // The view's Sticker is replaced on the main thread, where the view lives.
                Sticker newSticker = new Sticker(new VisibilityParams(clip.visibilityParams), clip, newLayer);
                stickerView.setSticker(newSticker);
                if (callback != null) {
                    callback.onResult(clip);
                }
            });
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Stores opacity in both sticker params and clip at once, then updates the layer's opacity
     * renderer on the render thread.
     */
    public void setStickerOpacity(StickerView stickerView, float opacity, boolean isCommit) {
        if (stickerView == null) {
            return;
        }

        Sticker sticker = stickerView.getSticker();
        sticker.params.opacity = opacity;
        sticker.clip.getVisibilityParams().opacity = opacity;
        SceneNode layer = sticker.layer;
        if (layer instanceof DrawGroup) {
            setDrawGroupOpacity((DrawGroup) layer, opacity, isCommit);
        } else if (layer instanceof CompositeLayer) {
            setCompositeOpacity((CompositeLayer) layer, opacity, isCommit);
        }
    }

    /**
     * Collects the visible sticker views from this one up to the top of the layout, hides their
     * layers and returns them so the caller can show them again with setStickersVisible. A view
     * not in the layout gives index -1; getChildAt(-1) returns null, so the walk still covers each
     * child.
     */
    public List<StickerView> getStickersAbove(StickerView stickerView) {
        List<StickerView> stickerViews = new ArrayList<>();
        int count = stickersLayout.getChildCount();

        for (int i = stickersLayout.indexOfChild(stickerView); i < count; i++) {
            View child = stickersLayout.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView stickerChild = (StickerView) child;
                if (stickerChild.getSticker().layer.isVisible()) {
                    stickerViews.add(stickerChild);
                }
            }
        }

        setStickersVisible(false, stickerViews);

        return stickerViews;
    }

    /**
     * Pushes edited sticker params into the clip now and into the layer on the render thread; the
     * clip's position is stored relative to its parent.
     */
    public void refreshSticker(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        syncVisibility(sticker.clip, sticker.params);
        runOnRender(() -> applyLayerTransform(sticker.layer, sticker.clip));
        requestRender();
    }

    /**
     * Drops the cached thumbnail for the sticker's clip id.
     */
    public void removeThumbnail(StickerView stickerView) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        ClipThumbCache.removeBitmap(sticker.clip.id);

    }

    /**
     * Sets adjustments on the render thread, reusing the chain's AdjustFilter or inserting one at
     * its rank; null becomes a default Adjust rather than removing the filter. The clip gets the
     * same Adjust.
     */
    public void setAdjust(StickerView stickerView, @Nullable Adjust adjust, boolean isCommit) {
        if (stickerView == null) {
            return;
        }
        Adjust targetAdjust = adjust == null ? new Adjust() : adjust;
        runOnRender(() -> {
            Sticker sticker = stickerView.getSticker();
            SceneNode layerNode = sticker.layer;
            AdjustFilter render = null;
            if (layerNode instanceof DrawGroup) {
                DrawGroup layer = (DrawGroup) layerNode;
                for (IgnorableRenderer renderer : layer.getChildren()) {
                    if (renderer instanceof AdjustFilter) {
                        render = (AdjustFilter) renderer;
                        break;
                    }
                }
                if (render == null) {
                    render = new AdjustFilter();
                    addEffect((DrawGroup) layerNode, render);
                }
            } else if (layerNode instanceof CompositeLayer) {
                CompositeLayer layer = (CompositeLayer) layerNode;
                for (IgnorableRenderer renderer : layer.getChildren()) {
                    if (renderer instanceof AdjustFilter) {
                        render = (AdjustFilter) renderer;
                        break;
                    }
                }
                if (render == null) {
                    render = new AdjustFilter();
                    addEffectComposite((CompositeLayer) layerNode, render);
                }
            } else {
                return;
            }
            render.setAdjust(targetAdjust);
            sticker.clip.setAdjust(targetAdjust);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Sets or removes the eraser mask of a media or symbol sticker on the render thread. Null
     * params remove the chain's MaskedEraserFilter; otherwise the existing one gets the params or
     * a new one is inserted at its rank. The clip's eraser params are set to the same value, and
     * the callback gets the filter now in the chain, or null.
     */
    public void setEraser(StickerView stickerView, EraserParams eraserParams, boolean isCommit, boolean releaseOld, ResultCallback<MaskedEraserFilter> callback) {
        if (stickerView == null) {
            return;
        }
        runOnRender(() -> {
            Sticker sticker = stickerView.getSticker();
            ClipBase clip = sticker.clip;
            if (!(clip instanceof MediaClip)
                    && !(clip instanceof SymbolClip)) {
                return;
            }
            MaskedEraserFilter render = null;
            SceneNode layer = sticker.layer;
            if (layer instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layer;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof MaskedEraserFilter)) {
                        continue;
                    }
                    render = eraserParams == null ? null : (MaskedEraserFilter) renderer;
                    if (eraserParams == null) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (eraserParams != null) {
                    if (render == null) {
                        render = new MaskedEraserFilter();
                        addEffect(layerItem, render);
                    }
                    render.setParams(eraserParams);
                }
            } else if (layer instanceof CompositeLayer) {
                CompositeLayer layerItem = (CompositeLayer) layer;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof MaskedEraserFilter)) {
                        continue;
                    }
                    render = eraserParams == null ? null : (MaskedEraserFilter) renderer;
                    if (eraserParams == null) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (eraserParams != null) {
                    if (render == null) {
                        render = new MaskedEraserFilter();
                        addEffectComposite(layerItem, render);
                    }
                    render.setParams(eraserParams);
                }
            }
            // With releaseOld, the pooled resources of the eraser filter left in the chain are
            // returned to the pool.
            if (releaseOld && render != null) {
                render.releaseResources(pool);
            }
            if (sticker.clip instanceof MediaClip) {
                ((MediaClip) sticker.clip).setEraserParams(eraserParams);
            } else if (sticker.clip instanceof SymbolClip) {
                ((SymbolClip) sticker.clip).setEraserParams(eraserParams);
            }
            if (callback != null) {
                callback.onResult(render);
            }
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Scales the sticker box about its centre: a 100×50 box at (10, 20) with scale 2 becomes
     * 200×100 at (−40, −5), keeping centre (60, 45). The change is then written into clip and
     * layer.
     */
    public void scaleSticker(Sticker sticker, float scale) {
        AreaF area = sticker.params.area;
        float oldX = area.x;
        float oldW = area.w;
        float oldY = area.y;
        float oldH = area.h;
        area.setSize(oldW * scale, oldH * scale);
        area.setCenterPos(oldX + oldW / 2, oldY + oldH / 2);
        refreshSticker(sticker);
    }

    /**
     * Runs setFeatherOutlineFlags on the render thread.
     */
    public void setStickerFlags(SceneNode layer, boolean feather, boolean outline) {
        runOnRender(() -> setFeatherOutlineFlags(layer, feather, outline));
        requestRender();
    }

    /**
     * Captures a thumbnail of a draw-group sticker on the render thread; other layer types get no
     * thumbnail and no callback.
     */
    public void cacheStickerThumbnail(StickerView stickerView, ResultCallback<Boolean> callback) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        if (sticker.layer instanceof DrawGroup) {
            runOnRender(() -> {
                ClipThumbCache.putBitmap(sticker.layer, sticker.clip);
                if (callback != null) {
                    callback.onResult(true);
                }
            });
        }
    }

    /**
     * Zooms the media inside a media or symbol sticker while its box grows by scale. The stored
     * content transform (identity when absent) is post-scaled by 1/scale about the media's centre,
     * so with scale 2 the content mapping halves about (fixedW/2, fixedH/2) as scaleSticker
     * doubles the box. Clips without media are left unchanged.
     */
    public void scaleOriContent(Sticker sticker, ClipBase clip, float scale) {
        MediaMetadata mediaMetadata = null;
        if (clip instanceof MediaClip) {
            mediaMetadata = ((MediaClip) clip).mediaMetadata;
        } else if (clip instanceof SymbolClip) {
            mediaMetadata = ((SymbolClip) clip).replaceMediaMetadata;
        }

        if (mediaMetadata == null) {
            return;
        }

        Matrix m = new Matrix();
        if (clip.getOriContentRect() instanceof PosTransform) {
            // The PosTransform points are read as the nine values of a 3×3 matrix.
            m.setValues(((PosTransform) clip.getOriContentRect()).points);
        }
        m.postScale(1f / scale, 1f / scale, mediaMetadata.fixedW() / 2f, mediaMetadata.fixedH() / 2f);
        float[] matValues = new float[9];
        m.getValues(matValues);
        clip.setOriContentRect(new PosTransform(matValues));

        scaleSticker(sticker, scale);
    }

    /**
     * Linear search of the sticker layout by clip id; the first match wins, and null means no view
     * holds that clip.
     */
    @Nullable
    public StickerView findStickerById(int clipId) {
        for (int i = 0, len = stickersLayout.getChildCount(); i < len; i++) {
            View stickerChild = stickersLayout.getChildAt(i);
            if (stickerChild instanceof StickerView) {
                StickerView stickerView = (StickerView) stickerChild;
                if (stickerView.getSticker().clip.id == clipId) {
                    return stickerView;
                }
            }
        }

        return null;
    }

    /**
     * Sets flags on the first feather filter and the first outline filter in the layer's chain:
     * pendingRedraw goes to setDirty on both, dirty goes to the feather's setInvertMask and the
     * outline's setPendingRedraw. The lookups pass null when no such filter exists, hence the
     * instanceof checks. Runs on the calling thread.
     */
    public void setFeatherOutlineFlags(SceneNode layer, boolean pendingRedraw, boolean dirty) {
        findEffectIn(layer, FeatherFilter.class, renderer -> {
            if (renderer instanceof FeatherFilter) {
                FeatherFilter filter = (FeatherFilter) renderer;
                filter.setDirty(pendingRedraw);
                filter.setInvertMask(dirty);
            }
        });
        findEffectIn(layer, OutlineFilter.class, renderer -> {
            if (renderer instanceof OutlineFilter) {
                OutlineFilter filter = (OutlineFilter) renderer;
                filter.setDirty(pendingRedraw);
                filter.setPendingRedraw(dirty);
            }
        });
    }

    @Nullable
    public ImageColorClip getBgClip() {
        return bgClipPair == null ? null : bgClipPair.first;
    }

    /**
     * Layer for a clip id, or null when none was built.
     */
    @Nullable
    public SceneNode getLayer(int id) {
        return layerMap.get(id);
    }

    /**
     * Resumes the controller so it draws a new frame; before startRendering, or after the surface
     * is destroyed, there is no controller and nothing happens.
     */
    public void requestRender() {
        if (previewController != null) {
            previewController.resume();
        }
    }

    /**
     * Runs as two render passes. This task remembers the current preview size, installs a one-shot
     * callback, then rescales every layer to w×h. The next renderPreview draws at that size, reads the
     * bitmap and calls the callback, which scales back and requests another frame.
     */
    public void screenshot(float w, float h, ResultCallback<Bitmap> callback) {
        // The hook runs on the render thread inside renderPreview, so the caller's callback also
        // runs there, after the original size is restored.
        runOnRender(() -> {
            int oriW = design.prw;
            int oriH = design.prh;
            screenshotCallback = bitmap -> {
                rescaleDesign(oriW, oriH, false);
                requestRender();
                callback.onResult(bitmap);
            };
            // isSizing true gives effect layers the full area limit as their level while the
            // screenshot is drawn.
            rescaleDesign(w, h, true);
            // Without a surface no preview frame comes to take it: a blank frame of the size is
            // handed back.
            if (surface == null) {
                screenshotCallback.onResult(Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888));
                screenshotCallback = null;
            }
        });
        requestRender();
    }

    /**
     * Removes a sticker from view, model and scene. With addUndo the listener first gets a clone
     * of the clip as the old state and null as the new one, with change type 1. View and model
     * entry go at once, the layer is released on the render thread, and selection is cleared if
     * this was the selected sticker.
     */
    public void removeSticker(StickerView stickerView, boolean addUndo) {
        if (stickerView == null) {
            return;
        }

        Sticker sticker = stickerView.getSticker();
        SceneNode layer = sticker.layer;
        ClipBase clip = sticker.clip;
        if (listener != null && clip != null) {
            listener.onClipRemoved(clip);
        }
        if (addUndo) {
            listener.onClipChanged(clip.clone(), null, 1);
        }
        stickersLayout.removeView(stickerView);
        design.clipStickers.removeChild(clip);
        runOnRender(() -> {
            if (layer != null) {
                layer.removeFromParent(true);
            }
        });
        requestRender();
        listener.onStickerRemoved(stickerView);
        if (stickerView == selectedSticker) {
            setSelected(null);
        }
        listener.onEdited();
    }

    /**
     * Replaces a graphic sticker's image, resetting all of its clip settings when fitting.
     */
    public void replaceGraphicPath(String filePath, boolean shouldFit, StickerView stickerView, boolean commit, ResultCallback<ClipBase> callback) {
        replaceMediaSticker(filePath, true, shouldFit, stickerView, commit, callback);
    }

    /**
     * Shows or hides one layer on the render thread.
     */
    public void setLayerVisible(boolean visible, SceneNode node) {
        runOnRender(() -> {
            node.setVisible(visible);
        });
        requestRender();
    }

    /**
     * Sets or removes the outline of a media or symbol sticker the way setEraser handles the
     * eraser, inserting a new OutlineFilter at its rank only when none exists. The clip's outline
     * params follow, and the callback gets the filter or null.
     */
    public void setOutline(StickerView stickerView, @Nullable OutlineParams params, boolean isCommit, ResultCallback<OutlineFilter> callback) {
        if (stickerView == null) {
            return;
        }
        runOnRender(() -> {
            Sticker sticker = stickerView.getSticker();
            ClipBase clip = sticker.clip;
            if (!(clip instanceof MediaClip)
                    && !(clip instanceof SymbolClip)) {
                return;
            }
            OutlineFilter render = null;
            SceneNode layer = sticker.layer;
            if (layer instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layer;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof OutlineFilter)) {
                        continue;
                    }
                    render = params == null ? null : (OutlineFilter) renderer;
                    if (params == null) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (params != null) {
                    if (render == null) {
                        render = new OutlineFilter();
                        insertEffect(layerItem, render, false);
                    }
                    render.setParams(params);
                }
            } else if (layer instanceof CompositeLayer) {
                CompositeLayer layerItem = (CompositeLayer) layer;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof OutlineFilter)) {
                        continue;
                    }
                    render = params == null ? null : (OutlineFilter) renderer;
                    if (params == null) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (params != null) {
                    if (render == null) {
                        render = new OutlineFilter();
                        insertEffectComposite(layerItem, render, false);
                    }
                    render.setParams(params);
                }
            }
            sticker.clip.outlineParams = params;
            if (callback != null) {
                callback.onResult(render);
            }
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Shadow setter without a callback.
     */
    public void setShadow(StickerView stickerView, @Nullable ShadowParams shadowParams, boolean isCommit) {
        setShadowParams(stickerView, shadowParams, isCommit, null);
    }

    /**
     * Sets or removes the shadow of a media or symbol sticker on the render thread, reusing an
     * existing ShadowFilter or inserting one at its rank; null removes it. The clip's shadow
     * params and the callback follow the same way.
     */
    public void setShadowParams(StickerView stickerView, @Nullable ShadowParams params, boolean isCommit, ResultCallback<ShadowFilter> callback) {
        if (stickerView == null) {
            return;
        }
        runOnRender(() -> {
            Sticker sticker = stickerView.getSticker();
            ClipBase clip = sticker.clip;
            if (!(clip instanceof MediaClip)
                    && !(clip instanceof SymbolClip)) {
                return;
            }
            ShadowFilter render = null;
            SceneNode layer = sticker.layer;
            if (layer instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layer;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof ShadowFilter)) {
                        continue;
                    }
                    render = params == null ? null : (ShadowFilter) renderer;
                    if (params == null) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (params != null) {
                    if (render == null) {
                        render = new ShadowFilter();
                        insertEffect(layerItem, render, false);
                    }
                    render.setParams(params);
                }
            } else if (layer instanceof CompositeLayer) {
                CompositeLayer layerItem = (CompositeLayer) layer;
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof ShadowFilter)) {
                        continue;
                    }
                    render = params == null ? null : (ShadowFilter) renderer;
                    if (params == null) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (params != null) {
                    if (render == null) {
                        render = new ShadowFilter();
                        insertEffectComposite(layerItem, render, false);
                    }
                    render.setParams(params);
                }
            }
            sticker.clip.shadowParams = params;
            if (callback != null) {
                callback.onResult(render);
            }
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Writes the sticker's params into the clip now and into its layer on the render thread.
     */
    public void applyStickerVisibility(Sticker sticker) {
        updateLayerAsync(sticker.layer, sticker.clip, sticker.params, null);
    }

    /**
     * Called by the controller on its render thread; synchronized with startRendering, so it runs
     * only after previewController is stored. The root is sized to the TextureView and initClips
     * builds the rest.
     */
    @Override
    public synchronized void init(EglCore core, FramebufferPool pool) {
        this.pool = pool;
        rootLayer = new CompositeLayer(this.pool);
        rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        rootLayer.setDebugName("Root");

        initClips();
    }

    /**
     * Full reset: also drops the content transform, feather, shadow and outline.
     */
    public void resetClip(ClipBase clip) {
        resetClipParams(clip, true);
    }

    /**
     * Resets a clip's look to defaults: opacity 1, no flips, and no crop, eraser, adjust, filter
     * or overlay. With all set, the content transform, feather, shadow and outline are cleared
     * too; without it they are kept, so a later applyEffects rebuilds them.
     */
    public void resetClipParams(ClipBase clip, boolean all) {
        clip.getVisibilityParams().opacity = 1;
        clip.getVisibilityParams().hFlip = false;
        clip.getVisibilityParams().vFlip = false;

        if (all) {
            clip.setOriContentRect(null);
            clip.setFeatherParams(null);
            clip.setShadowParams(null);
            clip.setOutlineParams(null);
        }

        clip.setCropRect(null);
        clip.setEraserParams(null);
        clip.setAdjust(null);
        clip.setFilter(null);
        clip.setOverlayImageColor(null, 0);
    }

    /**
     * Synchronous version for callers already on the render thread, such as resizeCanvas.
     */
    public void applyStickerVisibilityNoCallback(Sticker sticker) {
        updateLayerSync(sticker.layer, sticker.clip, sticker.params, null);
    }

    @Nullable
    public StickerView getSelectedSticker() {
        return selectedSticker;
    }

    /**
     * Swaps a symbol sticker's image and flags. Model and view state change at once: new params,
     * replacement media and no overlay. On the render thread the flips are cleared, the clip is
     * fully reset, the panel's chain is emptied and the overlay is bound again with a clamped area
     * hint before the transform is applied; the action then runs there. The sticker must hold a
     * SymbolClip whose layer is a LayerPanel.
     */
    public void updateSymbolParams(MediaMetadata metadata, boolean canColor, boolean symbolPro, VisibilityParams visibilityParams, StickerView stickerView, boolean isCommit, Action action) {

        Sticker sticker = stickerView.getSticker();
        SymbolClip symbolClip = (SymbolClip) sticker.clip;
        symbolClip.canColor = canColor;
        symbolClip.symbolPro = symbolPro;
        symbolClip.visibilityParams = visibilityParams;
        symbolClip.setReplaceMediaMetadata(metadata);
        symbolClip.setOverlayImageColor(null, 0);
        sticker.setParams(new VisibilityParams(symbolClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerPanel layerPanel = (LayerPanel) sticker.layer;
            sticker.params.vFlip = false;
            sticker.params.hFlip = false;
            resetClip(symbolClip);

            for (int i = layerPanel.getChildren().size() - 1; i >= 0; i--) {
                layerPanel.removeChild(layerPanel.getChildren().get(i));
            }

            SymbolClipBinder.applyOverlay(symbolClip, layerPanel, clampArea(symbolClip.visibilityParams.area.area()));
            applyLayerTransform(layerPanel, symbolClip);
            sticker.setLayer(layerPanel);
            if (action != null) {
                action.execute();
            }

            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Renders a sticker at w×h; -1 for either size uses its natural size, as in renderSticker.
     */
    public void renderStickerBitmap(StickerView stickerView, int w, int h, ResultCallback<Bitmap> callback) {
        renderSticker(stickerView, w, h, callback, null, null);
    }

    /**
     * Fits the media's aspect into a box half the preview's width and height; callers add their
     * own offset to place it in the preview.
     */
    public GeometryUtils.FloatRect calcArea(MediaMetadata metadata) {
        float bw = design.prw / 2f;
        float bh = design.prh / 2f;
        return GeometryUtils.fitRatio(bw, bh, (float) metadata.fixedW() / metadata.fixedH());
    }

    /**
     * Draws one sticker layer alone into a pooled framebuffer on the render thread and hands the
     * bitmap to the callback there. If w or h is -1, the size becomes the media's fixed size, the
     * symbol's replacement media size, or the layer's own size. The layer is resized for the draw
     * and put back afterwards, with its render cache flagged valid only during the draw; a 300×200
     * layer showing a 1200×800 image renders at 1200×800 and returns to 300×200. beforeRender and
     * afterRender run on the render thread around the draw.
     */
    public void renderSticker(StickerView stickerView, int w, int h, ResultCallback<Bitmap> callback, Runnable beforeRender, Runnable afterRender) {
        if (stickerView == null) {
            return;
        }

        runOnRender(() -> {
            Sticker sticker = stickerView.getSticker();
            SceneNode layer = sticker.layer;
            int width = (int) layer.getWidth();
            int height = (int) layer.getHeight();
            int newWidth = w, newHeight = h;
            if (newWidth == -1 || newHeight == -1) {
                ClipBase clip = sticker.clip;
                if (clip instanceof MediaClip) {
                    MediaClip mediaClip = (MediaClip) clip;
                    if (mediaClip.mediaMetadata == null) {
                        newWidth = width;
                        newHeight = height;
                    } else {
                        newWidth = mediaClip.mediaMetadata.fixedW();
                        newHeight = mediaClip.mediaMetadata.fixedH();
                    }
                } else if (clip instanceof SymbolClip) {
                    SymbolClip symbolClip = (SymbolClip) clip;
                    if (symbolClip.replaceMediaMetadata == null) {
                        newWidth = width;
                        newHeight = height;
                    } else {
                        newWidth = symbolClip.replaceMediaMetadata.fixedW();
                        newHeight = symbolClip.replaceMediaMetadata.fixedH();
                    }
                } else {
                    newWidth = width;
                    newHeight = height;
                }
            }
            if (beforeRender != null) {
                beforeRender.run();
            }
            sticker.layer.setSize(newWidth, newHeight);
            Framebuffer frameBuffer = pool.obtainFramebuffer(1, newWidth, newHeight);
            AreaF matrixArea = new AreaF();
            matrixArea.setSize(newWidth, newHeight);
            sticker.layer.setRenderCacheValid(true);
            sticker.layer.render(frameBuffer, matrixArea);
            Bitmap bitmap = frameBuffer.toBitmap();
            pool.recycleFramebuffer(frameBuffer);
            sticker.layer.setSize(width, height);
            sticker.layer.setRenderCacheValid(false);
            if (afterRender != null) {
                afterRender.run();
            }
            if (callback != null) {
                callback.onResult(bitmap);
            }
        });
    }

    /**
     * Replaces a doodle sticker's image and box, rotation included, then rebuilds its base
     * renderer on the render thread; the clip must be a DoodleClip and the layer a LayerContainer.
     */
    public void updateDoodleSticker(String filePath, VisibilityParams params, StickerView stickerView, boolean isCommit) {
        Sticker sticker = stickerView.getSticker();
        DoodleClip clip = (DoodleClip) sticker.clip;
        clip.updateClipParams(params.area.x, params.area.y, params.area.w, params.area.h, params.area.r);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, filePath, 0));
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createRenderer(clip));
            applyLayerTransform(layer, clip);
            sticker.setLayer(layer);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Same as updateDoodleSticker with a rectangle and zero rotation.
     */
    public void updateDoodleStickerRect(String filePath, GeometryUtils.FloatRect rect, StickerView stickerView, boolean isCommit) {
        Sticker sticker = stickerView.getSticker();
        DoodleClip clip = (DoodleClip) sticker.clip;
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height, 0);
        clip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, filePath, 0));
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createRenderer(clip));
            applyLayerTransform(layer, clip);
            sticker.setLayer(layer);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Copies a sticker's on-screen params into its clip and returns a copy of the result. Opacity,
     * rotation and flips are copied as they are; position is stored relative to the parent group,
     * so with the parent at (100, 50) a sticker at (300, 200) is stored as (200, 150). The params'
     * rotation is set to 0 while position and size are read, then restored from the clip, so the
     * caller's params end as they began.
     */
    public VisibilityParams syncVisibility(ClipBase clip, VisibilityParams params) {
        VisibilityParams target = clip.visibilityParams;
        AreaF targetArea = target.area;
        target.opacity = params.opacity;
        targetArea.r(params.area.r());
        target.hFlip = params.hFlip;
        target.vFlip = params.vFlip;
        params.area.r(0);

        VisibilityParams parentParams = getParentParams(clip);
        if (parentParams != null) {
            AreaF pa = parentParams.area;
            targetArea.setPos(params.area.x() - pa.x(), params.area.y() - pa.y());
        } else {
            targetArea.setPos(params.area.x(), params.area.y());
        }
        targetArea.setSize(params.area.w(), params.area.h());
        params.area.r(targetArea.r());
        return new VisibilityParams(clip.getVisibilityParams());
    }

    public GeometryUtils.FloatRect calcAreaForClip(MediaClip clip) {
        return calcArea(clip.mediaMetadata);
    }

    /**
     * Overlay colour without media.
     */
    public void setStickerBgColor(int color, StickerView stickerView, boolean isCommit) {
        setStickerOverlay(null, color, stickerView, isCommit);
    }

    /**
     * Swaps a symbol's image while keeping its box centre: the new aspect is fitted into the
     * half-preview box and the old box is resized about its centre, so a 400-wide box at x 100
     * replaced by a 200-wide fit moves to x 200, centre still 300.
     */
    public void replaceSymbolSticker(MediaMetadata metadata, boolean canColor, boolean symbolPro, StickerView stickerView, boolean isCommit, Action action) {
        float bw = design.prw / 2f;
        float bh = design.prh / 2f;
        SymbolClip symbolClip = (SymbolClip) stickerView.getSticker().clip;
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(bw, bh, (float) metadata.fixedW() / metadata.fixedH());
        VisibilityParams visibilityParams = new VisibilityParams(symbolClip.visibilityParams);
        AreaF area = visibilityParams.area;
        area.x = area.x + (area.w - rect.width) / 2f;
        area.y = area.y + (area.h - rect.height) / 2f;
        area.setSize(rect.width, rect.height);

        updateSymbolParams(metadata, canColor, symbolPro, visibilityParams, stickerView, isCommit, action);
    }

    /**
     * The pro flag is the inverse of the symbol being free.
     */
    public void replaceSymbol(Symbol symbol, StickerView stickerView, boolean isCommit, Action action) {
        replaceSymbolSticker(new MediaMetadata(MediaType.STATIC_IMAGE, symbol.getImagePath()),
                symbol.canColor, !symbol.isFree(), stickerView, isCommit, action);
    }

    /**
     * Replaces a brush sticker's image and box, rotation included; non-brush clips are ignored.
     */
    public void updateBrushSticker(String filePath, VisibilityParams params, StickerView stickerView, boolean isCommit) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof BrushClip)) {
            return;
        }
        BrushClip brushClip = (BrushClip) clip;
        AreaF area = params.area;
        brushClip.updateClipParams(area.x, area.y, area.w, area.h, area.r);
        brushClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, filePath, 0));
        sticker.setParams(new VisibilityParams(brushClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createRenderer(brushClip));
            applyLayerTransform(layer, brushClip);
            sticker.setLayer(layer);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Rectangle form of updateBrushSticker with zero rotation.
     */
    public void updateBrushStickerRect(String filePath, GeometryUtils.FloatRect rect, StickerView stickerView, boolean isCommit) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        if (!(clip instanceof BrushClip)) {
            return;
        }
        BrushClip brushClip = (BrushClip) clip;
        brushClip.updateClipParams(rect.x, rect.y, rect.width, rect.height, 0);
        brushClip.setMediaMetadata(new MediaMetadata(MediaType.STATIC_IMAGE, filePath, 0));
        sticker.setParams(new VisibilityParams(brushClip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createRenderer(brushClip));
            applyLayerTransform(layer, brushClip);
            sticker.setLayer(layer);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Rebuilds the eraser entry through applyEraserParams; with removeOld false an existing eraser
     * filter stays in place.
     */
    public void applyEraser(StickerView stickerView, boolean isCommit, boolean removeOld, ResultCallback<MaskedEraserFilter> callback) {
        applyEraserParams(stickerView, isCommit, removeOld, false, callback);
    }

    /**
     * Rebuilds the eraser filter, replacing the existing one.
     */
    public void resetEraser(StickerView stickerView, boolean isCommit) {
        resetEraserWith(stickerView, isCommit, null);
    }

    /**
     * Forwards the flag unchanged to setEffectsEnabledWith.
     */
    public void setEffectsEnabled(SceneNode layer, boolean enabled) {
        setEffectsEnabledWith(layer, enabled, null);
    }

    /**
     * applyEraser with removeOld set, so an existing eraser filter is replaced.
     */
    public void resetEraserWith(StickerView stickerView, boolean isCommit, ResultCallback<MaskedEraserFilter> callback) {
        applyEraser(stickerView, isCommit, true, callback);
    }

    /**
     * Puts a fresh MaskedEraserFilter into a media or symbol sticker's eraser slot on the render
     * thread. If an eraser exists, the fresh one copies its params and takes its reversed state
     * from the clip's eraser HFlip; with removeOld it replaces the old one at the same index,
     * otherwise the old one stays and nothing is inserted. Without an existing eraser the fresh
     * filter goes in at its rank. The callback then gets the fresh filter, and commitEdit runs if
     * asked.
     */
    public void applyEraserParams(StickerView stickerView, boolean isCommit, boolean removeOld, boolean updateClip, ResultCallback<MaskedEraserFilter> callback) {
        if (stickerView == null) {
            return;
        }

        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        EraserParams[] eraserParamsArray = new EraserParams[1];
        // The clip's eraser params are read on the calling thread, before the render task runs.
        if (clip instanceof MediaClip
                || clip instanceof SymbolClip) {
            eraserParamsArray[0] = clip.getEraserParams();
        } else {
            return;
        }

        runOnRender(() -> {
            Sticker currentSticker = stickerView.getSticker();
            MaskedEraserFilter polygonEraser = new MaskedEraserFilter();
            int[] fi = new int[1];
            Runnable onApplied = () -> {
                if (callback != null) {
                    callback.onResult(polygonEraser);
                }
                if (isCommit) {
                    commitEdit();
                }
            };
            SceneNode layerNode = currentSticker.layer;
            if (layerNode instanceof DrawGroup) {
                DrawGroup layer = (DrawGroup) layerNode;
                boolean has = findEffect(layer.getChildren(), polygonEraser, fi);
                if (has) {
                    MaskedEraserFilter oldEraser = (MaskedEraserFilter) layer.getChildren().get(fi[0]);
                    if (eraserParamsArray[0] != null) {
                        polygonEraser.setReversed(eraserParamsArray[0].HFlip);
                    }
                    polygonEraser.setParams(oldEraser.params);

                    if (removeOld) {
                        layer.removeChild(oldEraser);
                    } else {
                        onApplied.run();
                        return;
                    }
                }
                layer.addChild(fi[0], polygonEraser);
            } else if (layerNode instanceof CompositeLayer) {
                CompositeLayer layer = (CompositeLayer) layerNode;
                boolean has = findEffect(layer.getChildren(), polygonEraser, fi);
                if (has) {
                    MaskedEraserFilter oldEraser = (MaskedEraserFilter) layer.getChildren().get(fi[0]);
                    if (eraserParamsArray[0] != null) {
                        polygonEraser.setReversed(eraserParamsArray[0].HFlip);
                    }
                    polygonEraser.setParams(oldEraser.params);

                    if (removeOld) {
                        layer.removeChild(oldEraser);
                    } else {
                        onApplied.run();
                        return;
                    }
                }
                layer.addChild(fi[0], polygonEraser);
            }

            onApplied.run();
        });
    }

    /**
     * Sets the visibility of the given stickers' layers on the render thread.
     */
    public void setStickersVisible(boolean visible, List<StickerView> stickerViews) {
        runOnRender(() -> {
            for (StickerView stickerView : stickerViews) {
                Sticker sticker = stickerView.getSticker();
                sticker.layer.setVisible(visible);
            }
        });
        requestRender();
    }

    /**
     * Sets the ignore flag of each shadow, feather and outline entry in the layer's chain to the
     * given value on the render thread, then runs the action there.
     */
    public void setEffectsEnabledWith(SceneNode layer, boolean disabled, Action action) {
        runOnRender(() -> {
            if (layer instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layer;
                for (int i = 0; i < layerItem.getChildren().size(); i++) {
                    IgnorableRenderer renderer = layerItem.getChildren().get(i);
                    if (renderer instanceof ShadowFilter
                            || renderer instanceof FeatherFilter
                            || renderer instanceof OutlineFilter) {
                        renderer.setIgnore(disabled);
                    }
                }
            } else if (layer instanceof CompositeLayer) {
                CompositeLayer layerItem = (CompositeLayer) layer;
                for (int i = 0; i < layerItem.getChildren().size(); i++) {
                    IgnorableRenderer renderer = layerItem.getChildren().get(i);
                    if (renderer instanceof ShadowFilter
                            || renderer instanceof FeatherFilter
                            || renderer instanceof OutlineFilter) {
                        renderer.setIgnore(disabled);
                    }
                }
            }
            if (action != null) {
                action.execute();
            }
        });
        requestRender();
    }

    /**
     * Sets the ignore flag to true on each chain entry of the given class, on the render thread.
     */
    public <T extends IgnorableRenderer> void enableEffectsComposite(CompositeLayer layer, Class<T> klass) {
        runOnRender(() -> {
            for (int i = 0; i < layer.getChildren().size(); i++) {
                IgnorableRenderer renderer = layer.getChildren().get(i);
                if (klass.isInstance(renderer)) {
                    renderer.setIgnore(true);
                }
            }
        });
        requestRender();
    }

    /**
     * Same as setEffectsEnabledWith but on the calling thread and without a render request.
     */
    public void setEffectsEnabledSync(SceneNode layer, boolean disabled) {
        if (layer instanceof DrawGroup) {
            DrawGroup layerItem = (DrawGroup) layer;
            for (int i = 0; i < layerItem.getChildren().size(); i++) {
                IgnorableRenderer renderer = layerItem.getChildren().get(i);
                if (renderer instanceof ShadowFilter
                        || renderer instanceof FeatherFilter
                        || renderer instanceof OutlineFilter) {
                    renderer.setIgnore(disabled);
                }
            }
        } else if (layer instanceof CompositeLayer) {
            CompositeLayer layerItem = (CompositeLayer) layer;
            for (int i = 0; i < layerItem.getChildren().size(); i++) {
                IgnorableRenderer renderer = layerItem.getChildren().get(i);
                if (renderer instanceof ShadowFilter
                        || renderer instanceof FeatherFilter
                        || renderer instanceof OutlineFilter) {
                    renderer.setIgnore(disabled);
                }
            }
        }
    }

    /**
     * Sets ignore to true on chain entries of the class, for composites and draw groups alike.
     */
    public <T extends IgnorableRenderer> void enableEffects(SceneNode layer, Class<T> klass) {
        if (layer instanceof CompositeLayer) {
            enableEffectsComposite((CompositeLayer) layer, klass);
        } else if (layer instanceof DrawGroup) {
            runOnRender(() -> {
                DrawGroup layerItem = (DrawGroup) layer;
                for (int i = 0; i < layerItem.getChildren().size(); i++) {
                    IgnorableRenderer renderer = layerItem.getChildren().get(i);
                    if (klass.isInstance(renderer)) {
                        renderer.setIgnore(true);
                    }
                }
            });
            requestRender();
        }
    }

    /**
     * Lays a text sticker out again from new text settings on the render thread with anti-aliasing
     * off, gives the view the resulting params on the main thread, and queues the thumbnail
     * capture as a separate render task.
     */
    public void updateTextSticker(TextExtra textExtra, StickerView stickerView, boolean isCommit) {
        Sticker sticker = stickerView.getSticker();
        TextClip clip = (TextClip) sticker.clip;
        if (clip == null) {
            return;
        }
        runOnRender(() -> {
            StyledText textLayer = (StyledText) sticker.layer;
            TextLayoutHelper.updateTextClip(textLayer, clip, textExtra);
            textLayer.setAntiAlias(false);
            sticker.setLayer(textLayer);
            sticker.setParams(new VisibilityParams(clip.visibilityParams));
            ThreadUtil.runOnMainThread(() -> stickerView.setSticker(sticker));
            if (isCommit) {
                commitEdit();
            }
            runOnRender(() -> {
                ClipThumbCache.putBitmap(textLayer, clip);
            });
        });
        requestRender();
    }

    /**
     * Stores the feather params in the clip at once and updates the layer on the render thread.
     */
    public void setFeather(StickerView stickerView, @Nullable FeatherParams featherParams, boolean isCommit, Action action) {
        if (stickerView == null) {
            return;
        }
        Sticker sticker = stickerView.getSticker();
        sticker.clip.featherParams = featherParams;

        SceneNode layer = sticker.layer;
        if (layer instanceof DrawGroup) {
            setFeatherDraw((DrawGroup) layer, featherParams, isCommit, action);
        } else if (layer instanceof CompositeLayer) {
            setFeatherComposite((CompositeLayer) layer, featherParams, isCommit, action);
        }
    }

    /**
     * Reuses the chain's FeatherFilter or inserts one at its rank, then gives it the params; null
     * params still leave a filter in the chain, now holding null.
     */
    public void setFeatherDraw(DrawGroup layer, @Nullable FeatherParams featherParams, boolean isCommit, Action action) {
        runOnRender(() -> {
            FeatherFilter render = null;
            for (IgnorableRenderer renderer : layer.getChildren()) {
                if (renderer instanceof FeatherFilter) {
                    render = (FeatherFilter) renderer;
                    break;
                }
            }
            if (render == null) {
                render = new FeatherFilter();
                insertEffect(layer, render, false);
            }

            render.setFeatherParams(featherParams);
            if (isCommit) {
                commitEdit();
            }
            if (action != null) {
                action.execute();
            }
        });
        requestRender();
    }

    /**
     * Composite-layer version of setFeatherDraw.
     */
    public void setFeatherComposite(CompositeLayer layer, @Nullable FeatherParams featherParams, boolean isCommit, Action action) {
        runOnRender(() -> {
            FeatherFilter render = null;
            for (IgnorableRenderer renderer : layer.getChildren()) {
                if (renderer instanceof FeatherFilter) {
                    render = (FeatherFilter) renderer;
                    break;
                }
            }
            if (render == null) {
                render = new FeatherFilter();
                insertEffectComposite(layer, render, false);
            }

            render.setFeatherParams(featherParams);
            if (isCommit) {
                commitEdit();
            }
            if (action != null) {
                action.execute();
            }
        });
        requestRender();
    }

    /**
     * Sets flips on sticker and clip and toggles eraser and filter flip flags for each axis that
     * changed. On the render thread it passes hFlip to setLocked and vFlip to setDisabled, raises
     * the feather and outline flags, tells the callback and commits.
     */
    public void flipSticker(boolean hFlip, boolean vFlip, Sticker sticker, ResultCallback<Boolean> callback) {
        ClipBase clip = sticker.clip;
        SceneNode layer = sticker.layer;
        // Which axes change is worked out before the clip's flags are overwritten.
        boolean changedVertical = clip.visibilityParams.vFlip != vFlip;
        boolean changedHorizontal = clip.visibilityParams.hFlip != hFlip;

        sticker.params.hFlip = hFlip;
        sticker.params.vFlip = vFlip;
        clip.visibilityParams.hFlip = hFlip;
        clip.visibilityParams.vFlip = vFlip;
        flipEffects(changedHorizontal, changedVertical, clip);

        runOnRender(() -> {
            if (layer == null) {
                return;
            }
            layer.setLocked(hFlip);
            layer.setDisabled(vFlip);

            setFeatherOutlineFlags(layer, true, true);

            if (callback != null) {
                callback.onResult(true);
            }
            commitEdit();
        });
        requestRender();
    }

    /**
     * Toggles the eraser's and filter's own HFlip and VFlip for each changed axis, so a second
     * flip of the same axis restores them.
     */
    public void flipEffects(boolean changedHorizontal, boolean changedVertical, ClipBase clip) {
        if (clip.getEraserParams() != null) {
            if (changedHorizontal) {
                clip.getEraserParams().HFlip = !clip.getEraserParams().HFlip;
            }
            if (changedVertical) {
                clip.getEraserParams().VFlip = !clip.getEraserParams().VFlip;
            }
        }
        if (clip.getFilter() != null) {
            if (changedHorizontal) {
                clip.getFilter().HFlip = !clip.getFilter().HFlip;
            }
            if (changedVertical) {
                clip.getFilter().VFlip = !clip.getFilter().VFlip;
            }
        }
    }

    /**
     * Shows or hides the root and its direct children on the render thread, then tells the
     * callback.
     */
    public void setRootVisible(boolean visible, ResultCallback<Boolean> callback) {
        runOnRender(() -> {
            // Children are hidden before the root and shown after it.
            if (!visible) {
                rootLayer.forEachChild(child -> child.setVisible(visible));
            }
            rootLayer.setVisible(visible);
            if (visible) {
                rootLayer.forEachChild(child -> child.setVisible(visible));
            }
            if (callback != null) {
                callback.onResult(true);
            }
        });
        requestRender();
    }

    /**
     * Resizes the preview to newW by newH while keeping stickers in place relative to the design.
     * The design's original aspect is fitted into the old and new preview sizes, and each sticker
     * box is moved out of the old rectangle, scaled by the width ratio and moved into the new one.
     * With the old rectangle at x 100 and 800 wide and the new one at x 0 and 500 wide, scale is
     * 0.625 and a sticker at x 500 moves to 250. The background is laid out again and its bgRatio
     * stored.
     */
    public void resizeCanvas(float bgRatio, float newW, float newH, boolean isCommit, ResultCallback<Boolean> callback) {
        GeometryUtils.FloatRect oldRect = GeometryUtils.fitRatio(design.prw, design.prh, design.oriW * 1f / design.oriH);
        GeometryUtils.FloatRect newRect = GeometryUtils.fitRatio(newW, newH, design.oriW * 1f / design.oriH);
        float scale = newRect.width / oldRect.width;
        // The new size is stored at once; layer changes follow on the render thread.
        design.prw = (int) newW;
        design.prh = (int) newH;
        runOnRender(() -> {
            rootLayer.setSize(newW, newH);
            float halfW = newW / 2f;
            float halfH = newH / 2f;
            rootLayer.setAnchor(halfW, halfH);
            stickerLayer.setSize(newW, newH);
            stickerLayer.setAnchor(halfW, halfH);
            if (bgClipPair != null) {
                ImageColorClip bgClip = bgClipPair.first;
                updateBgClip(bgClip.mediaMetadata, bgClip.color, bgClip.isNoColor());
                bgClipPair.first.bgRatio = bgRatio;
            }
            for (int i = 0; i < stickersLayout.getChildCount(); i++) {
                View child = stickersLayout.getChildAt(i);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    Sticker sticker = stickerView.getSticker();
                    AreaF area = sticker.params.area;
                    area.setPos((area.x - oldRect.x) * scale + newRect.x, (area.y - oldRect.y) * scale + newRect.y);
                    area.setSize(area.w * scale, area.h * scale);
                    ThreadUtil.runOnMainThread(() -> {
                        stickerView.setSticker(sticker);
                        stickerView.setSnapCenter(new PointF(newW / 2f, newH / 2f));
                    });
                    // Already on the render thread, so the synchronous form applies the moved box
                    // directly.
                    applyStickerVisibilityNoCallback(sticker);
                }
            }
            if (callback != null) {
                callback.onResult(true);
            }
            if (isCommit) {
                commitEdit();
            }
        });
    }

    /**
     * Filter setter without a callback.
     */
    public void setEffectsFilter(StickerView stickerView, Filter filter, boolean isCommit) {
        setFilter(stickerView, filter, isCommit, null);
    }

    /**
     * Thumbnail capture without a callback.
     */
    public void cacheThumbnail(StickerView stickerView) {
        cacheStickerThumbnail(stickerView, null);
    }

    /**
     * Replaces an image sticker's file, fitting the new image into the half-preview box about the
     * old centre.
     */
    public void updateImageSticker(String filePath, StickerView stickerView, boolean isCommit, ResultCallback<EffectRenderer> callback) {
        updateImageStickerFromInfo(new MediaInfo(filePath), stickerView, isCommit, callback);
    }

    /**
     * fixParams chooses refitting the new image to the old box through fitParamsToArea.
     */
    public void updateImageStickerFlip(String filePath, StickerView stickerView, boolean isCommit, boolean fixParams, ResultCallback<EffectRenderer> callback) {
        updateImageStickerWithInfo(new MediaInfo(filePath), stickerView, fixParams, isCommit, callback);
    }

    /**
     * Moves the stickers for the given clips to the top in list order, so the last clip ends
     * topmost. Views are raised on the calling thread and their layers in the same order on the
     * render thread, keeping both stacks matched. Clips with no view are skipped.
     */
    public void bringToFront(List<ClipBase> clips) {
        if (clips == null || clips.isEmpty()) {
            return;
        }

        List<SceneNode> layerItems = new ArrayList<>();
        for (ClipBase clip : clips) {
            for (int i = 0; i < stickersLayout.getChildCount(); i++) {
                View stickerChild = stickersLayout.getChildAt(i);
                if (stickerChild instanceof StickerView) {
                    StickerView stickerView = (StickerView) stickerChild;
                    Sticker sticker = stickerView.getSticker();
                    ClipBase stickerClip = sticker.clip;
                    if (clip != null && stickerClip.id == clip.id) {
                        stickerView.bringToFront();
                        layerItems.add(sticker.layer);
                        break;
                    }
                }
            }
        }
        runOnRender(() -> {
            for (SceneNode layerNode : layerItems) {
                if (layerNode != null) {
                    layerNode.bringToFront();
                }
            }
        });

        requestRender();
    }

    public void updateImageStickerFromInfo(MediaInfo mediaInfo, StickerView stickerView, boolean isCommit, ResultCallback<EffectRenderer> callback) {
        updateImageStickerWithInfo(mediaInfo, stickerView, false, isCommit, callback);
    }

    /**
     * True once init has built the root and until destroy releases it.
     */
    @Override
    public boolean isInitialized() {
        return rootLayer != null;
    }

    /**
     * Nothing is done per frame here; drawing happens in renderPreview.
     */
    @Override
    public void renderFrame(long time) {
    }

    /**
     * ready is cleared so renderPreview draws nothing until init runs again. The sticker layout refresh
     * is posted to its UI thread.
     */
    @Override
    public void destroy(EglCore core, FramebufferPool pool) {
        if (rootLayer != null) {
            rootLayer.releaseResources();
            rootLayer = null;
        }

        // Releases the shared filter texture cache used by the layers.
        FilterTextureCache.getInstance().releaseAll();

        ready = false;
        stickersLayout.post(stickersLayout::refresh);
    }

    @Override
    public void renderPreview(EglCore core, FramebufferPool framebufferPool, Framebuffer2 target, long time, boolean dirty) {
        // Nothing is drawn until initClips has seen every sticker layer built.
        if (!ready) {
            return;
        }
        // Screenshot frame: the root is drawn at prw×prh, which screenshot has just set to the
        // requested size, into a cleared pooled buffer, and nothing goes to the target this frame.
        // Any error is logged and the hook gets whatever bitmap was read, null if the failure came
        // first.
        if (screenshotCallback != null) {
            int width = design.prw;
            int height = design.prh;
            Bitmap bitmap = null;
            try {
                Framebuffer layerBuffer = framebufferPool.obtainFramebuffer(1, width, height);
                if (layerBuffer == null) {
                    throw new NullPointerException("acquire FrameBuffer fb null");
                }
                layerBuffer.bind();
                GlHelper.clear(0);
                layerBuffer.unbind();
                rootLayer.renderFullSize(layerBuffer);
                Framebuffer resultBuffer = framebufferPool.obtainFramebuffer(1, width, height);
                if (resultBuffer == null) {
                    throw new NullPointerException("acquire FrameBuffer fbRet null");
                }
                resultBuffer.bind();
                GlHelper.clear(0);
                resultBuffer.unbind();
                // Copy the rendered layer into a second buffer with a vertical flip before reading it back.
                AntiAliasBlackMaskFilter program = new AntiAliasBlackMaskFilter();
                program.ensureInitialized();
                program.setViewport(0, 0, width, height);
                program.useProgram();
                program.bindTexture(program.getInputTextureName(), layerBuffer.getTexture());
                GlBuffer matrix = program.getVertexMatrix();
                matrix.setIdentity();
                matrix.flipY();
                program.runWithState(resultBuffer);
                bitmap = resultBuffer.toBitmap();
                framebufferPool.recycleFramebuffer(layerBuffer);
                framebufferPool.recycleFramebuffer(resultBuffer);
                program.unbindProgram();
                program.destroy();
            } catch (Throwable e) {
                Log.e("Designer", "render screenShot: ", e);
            }
            screenshotCallback.onResult(bitmap);
            screenshotCallback = null;
            return;
        }
        // Normal frame: the whole tree is drawn to the target, then the ready hook is told.
        rootLayer.renderFullSize(target);
        ResultCallback<Boolean> callback = readyCallback;
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Calls the callback exactly once, with the first entry of the class in the composite's chain
     * or with null.
     */
    public <T extends IgnorableRenderer> void findEffectInComposite(CompositeLayer layer, Class<T> klass, ResultCallback<IgnorableRenderer> callback) {
        for (int i = 0; i < layer.getChildren().size(); i++) {
            IgnorableRenderer renderer = layer.getChildren().get(i);
            if (klass.isInstance(renderer)) {
                callback.onResult(renderer);
                return;
            }
        }
        callback.onResult(null);
    }

    /**
     * Same lookup for composites and draw groups on the calling thread; for any other node type
     * the callback is not called.
     */
    public <T extends IgnorableRenderer> void findEffectIn(SceneNode layer, Class<T> klass, ResultCallback<IgnorableRenderer> callback) {
        if (layer instanceof CompositeLayer) {
            findEffectInComposite((CompositeLayer) layer, klass, callback);
        } else if (layer instanceof DrawGroup) {
            DrawGroup layerItem = (DrawGroup) layer;
            for (int i = 0; i < layerItem.getChildren().size(); i++) {
                IgnorableRenderer renderer = layerItem.getChildren().get(i);
                if (klass.isInstance(renderer)) {
                    callback.onResult(renderer);
                    return;
                }
            }
            callback.onResult(null);
        }
    }

    /**
     * Removes the first entry of the class from the composite's chain and reports it, or reports
     * null when there is none.
     */
    public <T extends IgnorableRenderer> void removeEffectComposite(CompositeLayer layer, Class<T> klass, ResultCallback<IgnorableRenderer> callback) {
        for (int i = 0; i < layer.getChildren().size(); i++) {
            IgnorableRenderer renderer = layer.getChildren().get(i);
            if (klass.isInstance(renderer)) {
                layer.removeChild(renderer);
                if (callback != null) {
                    callback.onResult(renderer);
                }
                return;
            }
        }
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * Removes the first entry of the class on the render thread, for either layer type.
     */
    public <T extends IgnorableRenderer> void removeEffect(SceneNode layer, Class<T> klass, ResultCallback<IgnorableRenderer> callback) {
        runOnRender(() -> {
            if (layer instanceof CompositeLayer) {
                removeEffectComposite((CompositeLayer) layer, klass, callback);
            } else if (layer instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layer;
                for (int i = 0; i < layerItem.getChildren().size(); i++) {
                    IgnorableRenderer renderer = layerItem.getChildren().get(i);
                    if (klass.isInstance(renderer)) {
                        layerItem.removeChild(renderer);
                        if (callback != null) {
                            callback.onResult(renderer);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
        requestRender();
    }

    /**
     * Rebuilds the layer's base renderer and transform from the given clip on the render thread,
     * after giving the view the clip's params.
     */
    public void updateImageClip(ImageClip clip, StickerView stickerView, boolean isCommit) {
        Sticker sticker = stickerView.getSticker();
        sticker.setParams(new VisibilityParams(clip.visibilityParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            LayerContainer layer = (LayerContainer) sticker.layer;
            layer.setLayout(createRenderer(clip));
            applyLayerTransform(layer, clip);
            sticker.setLayer(layer);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Replaces the media of a media or symbol sticker. The new image's fixed width and height are
     * divided by the old ones, each ratio capped. Only with shouldFit are the box scaled and the
     * new media stored. On the render thread the chain is emptied and effects are reapplied unless
     * a full reset was done; draw groups get a new base renderer and symbol panels a new overlay.
     */
    public void replaceMediaSticker(String filePath, boolean resetAll, boolean shouldFit, StickerView stickerView, boolean isCommit, ResultCallback<ClipBase> callback) {
        Sticker sticker = stickerView.getSticker();
        ClipBase clip = sticker.clip;
        SceneNode layer = sticker.layer;
        if (!(layer instanceof DrawGroup)
                && !(layer instanceof CompositeLayer)) {
            return;
        }

        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, filePath);

        // 限制缩放倍数最大为1.5, 其余比例按比例缩放.
        float ratioX, ratioY;
        if (clip instanceof MediaClip) {
            ratioX = 1f * mediaMetadata.fixedW() / ((MediaClip) clip).mediaMetadata.fixedW();
            ratioY = 1f * mediaMetadata.fixedH() / ((MediaClip) clip).mediaMetadata.fixedH();
        } else if (clip instanceof SymbolClip) {
            ratioX = 1f * mediaMetadata.fixedW() / ((SymbolClip) clip).replaceMediaMetadata.fixedW();
            ratioY = 1f * mediaMetadata.fixedH() / ((SymbolClip) clip).replaceMediaMetadata.fixedH();
        } else {
            return;
        }

        // Example: an old 1000×1000 image replaced by 2000×800 gives ratios 2 and 0.8, which
        // become 1.5 and 0.8 for the box scale.
        float defRatio = Math.min(1.5f, ratioX);
        float ratio = Math.min(1.5f, ratioY);

        VisibilityParams newParams = new VisibilityParams(clip.visibilityParams);
        if (shouldFit) {
            newParams.area.scale(defRatio, ratio);
            clip.visibilityParams = newParams;
            if (clip instanceof MediaClip) {
                ((MediaClip) clip).setMediaMetadata(mediaMetadata);
            } else {
                ((SymbolClip) clip).setReplaceMediaMetadata(mediaMetadata);
            }
        }

        sticker.setParams(new VisibilityParams(newParams));
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            if (layer instanceof DrawGroup) {
                DrawGroup layerItem = (DrawGroup) layer;
                for (int i = layerItem.getChildren().size() - 1; i >= 0; i--) {
                    layerItem.removeChild(layerItem.getChildren().get(i));
                }
            } else if (layer instanceof CompositeLayer) {
                CompositeLayer layerItem = (CompositeLayer) layer;
                for (int i = layerItem.getChildren().size() - 1; i >= 0; i--) {
                    layerItem.removeChild(layerItem.getChildren().get(i));
                }
            }

            if (shouldFit) {
                sticker.params.vFlip = false;
                sticker.params.hFlip = false;
                resetClipParams(clip, resetAll);
                if (!resetAll) {
                    applyEffects(layer, clip);
                }
            } else {
                applyEffects(layer, clip);
            }

            if (layer instanceof DrawGroup) {
                ((DrawGroup) layer).setLayout(createRenderer(clip));
            } else if (clip instanceof SymbolClip && layer instanceof LayerPanel) {
                SymbolClipBinder.applyOverlay(((SymbolClip) clip), (LayerPanel) layer, clampArea(clip.visibilityParams.area.area()));
            }
            applyLayerTransform(layer, clip);

            if (callback != null) {
                callback.onResult(clip);
            }
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Replaces an image sticker's file. With fixParams the box is refitted by fitParamsToArea and
     * synced into the clip; otherwise the new aspect is fitted into the half-preview box and the
     * old box is resized about its centre. On the render thread the clip is fully reset and its
     * chain emptied, and a cutout path becomes eraser params with ratio prw/prh. A new base
     * renderer is built, the callback gets it, and applyEffects rebuilds the chain from the reset
     * clip.
     */
    public void updateImageStickerWithInfo(MediaInfo mediaInfo, StickerView stickerView, boolean fixParams, boolean isCommit, ResultCallback<EffectRenderer> callback) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, mediaInfo.filePath);
        Sticker sticker = stickerView.getSticker();
        ImageClip clip = (ImageClip) sticker.clip;
        if (fixParams) {
            VisibilityParams params = fitParamsToArea(design.prw, design.prh, clip, mediaInfo);
            syncVisibility(clip, params);
            sticker.setParams(params);
        } else {
            GeometryUtils.FloatRect rect;
            float bw = design.prw / 2f;
            float bh = design.prh / 2f;
            rect = GeometryUtils.fitRatio(bw, bh, (float) mediaMetadata.fixedW() / mediaMetadata.fixedH());
            AreaF area = clip.visibilityParams.area;
            area.x = area.x + (area.w - rect.width) / 2f;
            area.y = area.y + (area.h - rect.height) / 2f;
            area.setSize(rect.width, rect.height);

            sticker.setParams(new VisibilityParams(clip.visibilityParams));
        }

        clip.setMediaMetadata(mediaMetadata);
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            SceneNode layer = sticker.layer;
            if (layer == null) {
                return;
            }
            DrawGroup drawGroup = (DrawGroup) layer;
            sticker.params.vFlip = false;
            sticker.params.hFlip = false;
            resetClip(clip);
            if (drawGroup.getChildren() != null) {
                for (int i = drawGroup.getChildren().size() - 1; i >= 0; i--) {
                    drawGroup.removeChild(drawGroup.getChildren().get(i));
                }
            }

            if (!TextUtils.isEmpty(mediaInfo.cutoutPath)) {
                EraserParams eraserParams = new EraserParams();
                eraserParams.erasePath = mediaInfo.cutoutPath;
                eraserParams.ratio = design.prw * 1f / design.prh;
                clip.setEraserParams(eraserParams);
            }
            drawGroup.setLayout(createRenderer(clip));
            applyLayerTransform(drawGroup, clip);
            sticker.setLayer(drawGroup);
            if (callback != null) {
                callback.onResult(drawGroup.getLayout());
            }
            applyEffects(drawGroup, clip);
            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Clears the ignore flag of each entry of the class in the composite's chain, on the render
     * thread.
     */
    public <T extends IgnorableRenderer> void disableEffectsComposite(CompositeLayer layer, Class<T> klass) {
        runOnRender(() -> {
            for (int i = 0; i < layer.getChildren().size(); i++) {
                IgnorableRenderer renderer = layer.getChildren().get(i);
                if (klass.isInstance(renderer)) {
                    renderer.setIgnore(false);
                }
            }
        });
        requestRender();
    }


    /**
     * Clears the ignore flag for entries of the class in either layer type.
     */
    public <T extends IgnorableRenderer> void disableEffects(SceneNode layer, Class<T> klass) {
        if (layer instanceof CompositeLayer) {
            disableEffectsComposite((CompositeLayer) layer, klass);
        } else if (layer instanceof DrawGroup) {
            runOnRender(() -> {
                DrawGroup layerItem = (DrawGroup) layer;
                for (int i = 0; i < layerItem.getChildren().size(); i++) {
                    IgnorableRenderer renderer = layerItem.getChildren().get(i);
                    if (klass.isInstance(renderer)) {
                        renderer.setIgnore(false);
                    }
                }
            });
            requestRender();
        }
    }

    /**
     * Adds a doodle sticker at the given rectangle and selects it.
     */
    @Nullable
    public StickerView addDoodleSticker(String rawPath, GeometryUtils.FloatRect rect, @Nullable ResultCallback<SceneNode> callback) {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, rawPath);
        ClipBase clip = design.createDoodleSticker(metadata);
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);
        StickerView stickerView = addSticker(clip, callback);
        setSelected(stickerView);
        return stickerView;
    }

    /**
     * Adds an image sticker at the given rectangle and selects it.
     */
    @Nullable
    public StickerView addGraphicStickerAt(String path, GeometryUtils.FloatRect rect, @Nullable ResultCallback<SceneNode> callback) {
        MediaMetadata metadata = new MediaMetadata(MediaType.STATIC_IMAGE, path);
        ClipBase clip = design.createGraphicSticker(metadata);
        clip.updateClipParams(rect.x, rect.y, rect.width, rect.height);
        StickerView stickerView = addSticker(clip, callback);
        setSelected(stickerView);
        return stickerView;
    }

    /**
     * Creates the view at the top of the layout with a copy of the clip's params, then on the
     * render thread builds the layer at the end of the sticker composite, applies effects and
     * hands the layer to the Sticker and the callback. Until that task runs the Sticker has no
     * layer. Returns null before startRendering.
     */
    @Nullable
    public StickerView addSticker(ClipBase clip, @Nullable ResultCallback<SceneNode> callback) {
        if (previewController == null) {
            return null;
        }
        StickerView stickerView = createStickerView(clip, stickersLayout.getChildCount());
        VisibilityParams params = new VisibilityParams(clip.visibilityParams);
        Sticker sticker = new Sticker(params, clip);
        stickerView.setSticker(sticker);
        runOnRender(() -> {
            SceneNode layer = createLayer(stickerLayer, clip);
            applyEffects(layer, clip);
            sticker.setLayer(layer);
            if (callback != null) {
                callback.onResult(layer);
            }
        });
        requestRender();
        return stickerView;
    }

    /**
     * Changes which view is selected, clearing the selectable flag of the previous one; the new
     * view's flag is left as it is.
     */
    public void setSelected(StickerView stickerView) {
        if (stickerView == selectedSticker) {
            return;
        }

        if (selectedSticker != null) {
            selectedSticker.setSelectable(false);
        }

        selectedSticker = stickerView;
    }

    /**
     * Overlay from an image file; null removes the overlay image.
     */
    public void setStickerOverlayPath(String overlayPath, StickerView stickerView, boolean isCommit) {
        MediaMetadata metadata = null;
        if (overlayPath == null) {
            metadata = null;
        } else {
            metadata = new MediaMetadata(MediaType.STATIC_IMAGE, overlayPath);
        }
        setStickerOverlay(metadata, 0, stickerView, isCommit);
    }

    /**
     * Sets a sticker's overlay on the render thread. Symbol stickers get the overlay bound into
     * their panel. Draw groups lose their EffectFilter when the clip's overlay is now none;
     * otherwise the filter is reused or inserted at rank 0 and given a new renderer, a clamped
     * video renderer for media or a clear renderer for a bare colour.
     */
    public void setStickerOverlay(@Nullable MediaMetadata metadata, int color, StickerView stickerView, boolean isCommit) {
        if (stickerView == null) {
            return;
        }

        runOnRender(() -> {
            if (stickerView.getSticker().clip instanceof SymbolClip) {
                SymbolClip clip = (SymbolClip) stickerView.getSticker().clip;
                LayerPanel panel = (LayerPanel) stickerView.getSticker().layer;
                clip.setOverlayImageColor(metadata, color);
                SymbolClipBinder.applyOverlay(clip, panel, clampArea(clip.visibilityParams.area.area()));
            } else if (stickerView.getSticker().layer instanceof DrawGroup) {
                ClipBase clip = stickerView.getSticker().clip;
                clip.setOverlayImageColor(metadata, color);
                DrawGroup layerItem = (DrawGroup) stickerView.getSticker().layer;
                EffectFilter ef = null;
                boolean noColor = clip.isOverlayNone();
                for (IgnorableRenderer renderer : layerItem.getChildren()) {
                    if (!(renderer instanceof EffectFilter)) {
                        continue;
                    }
                    ef = noColor ? null : (EffectFilter) renderer;
                    if (noColor) {
                        layerItem.removeChild(renderer);
                    }
                    break;
                }
                if (!noColor) {
                    if (ef == null) {
                        ef = new EffectFilter();
                        addEffect(layerItem, ef);
                    }
                    EffectRenderer renderer = metadata == null ? new ClearRenderer(color) :
                            new VideoRenderer(null, clampArea(clip.visibilityParams.area.area()), metadata);
                    ef.setEffect(renderer, pool);
                }
                layerItem.markCacheDirty();
            }

            if (isCommit) {
                commitEdit();
            }
        });
        requestRender();
    }

    /**
     * Releases any earlier Surface. The controller started by startRendering takes the surface;
     * otherwise a new one is built for it.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.log("Designer", "onSurfaceTextureAvailable: " + width + "," + height);
        // A Surface left from an earlier texture is released before a new one wraps the current
        // SurfaceTexture.
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);

        startRendering();
        previewController.setPreviewSurface(this.surface, width, height);
    }

    /**
     * Starts the controller before any surface exists, once the TextureView has its size. The
     * layers, sticker views and render tasks then work where no surface ever comes; frames are
     * drawn once onSurfaceTextureAvailable hands the surface over. The controller posts init to
     * its render thread at once; init waits on this lock until previewController is set, so the
     * tasks initClips hands to runOnRender are not dropped.
     */
    public synchronized void startRendering() {
        if (previewController == null) {
            previewController = new PreviewController(this, null);
        }
    }

    /**
     * Releases the Surface, detaches it from the controller and stops the controller
     * asynchronously, releasing the SurfaceTexture on the main thread once that is done.
     * previewController is cleared at once, so runOnRender and requestRender do nothing and
     * addSticker returns null until startRendering runs again.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.log("Designer", "onSurfaceTextureDestroyed: ");
        if (this.surface != null) {
            this.surface.release();
        }
        if (previewController != null) {
            previewController.setPreviewSurface(null, 0, 0);
            previewController.releaseAsync(ThreadUtil.getMainHandler(), surface::release);
        } else {
            surface.release();
        }
        previewController = null;

        // Returning false keeps TextureView from releasing the SurfaceTexture while the render
        // thread may still draw into it; it is released above once the controller has stopped.
        return false;
    }

    /**
     * Hands the current Surface to the controller again with the new size.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.log("Designer", "onSurfaceTextureSizeChanged: " + width + "," + height);
        if (previewController != null) {
            previewController.setPreviewSurface(this.surface, width, height);
        }
    }

    /**
     * Only logs; frames are driven through requestRender.
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        LogUtil.log("Designer", "onSurfaceTextureUpdated: ");
    }

    /**
     * Created by startRendering and cleared when the surface is destroyed; whether it exists gates
     * runOnRender, requestRender, addSticker and isPreviewReady.
     */
    @Nullable
    private PreviewController previewController;

    public boolean isPreviewReady() {
        return previewController != null && previewController.isRenderTargetInitialized() ;
    }

    /**
     * Posts work to the render thread only when a controller exists and its render target is
     * initialized; otherwise the task is dropped without notice, and its callbacks never run.
     */
    public void runOnRender(Runnable runnable) {
        if (previewController != null && previewController.isRenderTargetInitialized()) {
            previewController.runOnRenderThread(runnable);
        }
    }

    /**
     * Inverse of syncVisibility's offset: the parent's position is added back, so a clip stored at
     * (200, 150) under a parent at (100, 50) reports (300, 200).
     */
    public VisibilityParams getAbsoluteParams(ClipBase clip) {
        VisibilityParams parentP = getParentParams(clip);
        VisibilityParams absoluteP = new VisibilityParams(clip.visibilityParams);
        if (parentP != null) {
            AreaF pa = parentP.area;
            absoluteP.area.setPos(clip.visibilityParams.area.x() + pa.x(), clip.visibilityParams.area.y() + pa.y());
        } else {
            absoluteP.area.setPos(clip.visibilityParams.area.x(), clip.visibilityParams.area.y());
        }

        return absoluteP;
    }

    /**
     * Callbacks to the editing screen. Those from sticker view events come on the main thread;
     * others, such as onEdited from commitEdit and onClipAdded from buildLayer, can come from the
     * render thread.
     */
    public interface LayerEditorListener {

        /**
         * Called during gestures with a guide covering the whole TextureView, and at gesture end
         * with all flags false and a null guide.
         */
        void updateAssistLine(boolean horizontalAssistLine, boolean verticalAssistLine, boolean isScaled, LineAssistView.Guide guide);

        /**
         * Reported for replaceable clips when their layer is built and at each transform step, so
         * it can repeat for one clip.
         */
        void onClipAdded(ClipBase clip);

        void onClipRemoved(ClipBase clip);

        /**
         * Called once the initial layers are ready, posted to the main thread.
         */
        void onLayoutChanged();

        /**
         * May receive null when a tap hits no sticker.
         */
        void onStickerFocused(@Nullable StickerView stickerView);

        void onStickerTapped(StickerView stickerView);

        /**
         * Gets clones of the old and new clip; returning true makes a gesture end commit. Moves
         * pass 0; removals pass the old clone, null and 1.
         */
        boolean onClipChanged(ClipBase oriClip, ClipBase curClip, int whichChange);

        void onStickerRemoved(StickerView stickerView);

        /**
         * Called for each committed edit and after each removal.
         */
        void onEdited();

        void onStickerSelected(StickerView stickerView);

        /**
         * Checked before a delete requested from a sticker view is carried out.
         */
        boolean isSelectable(StickerView stickerView);

        /**
         * Requested when a tap focuses a sticker whose clip can be replaced.
         */
        void onReplaceRequested(ClipBase clip);
    }
}
