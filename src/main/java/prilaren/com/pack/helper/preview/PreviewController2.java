/*
 * Builds and drives an OpenGL scene graph that previews a template project, and implements the
 * renderer side of a PreviewController it creates itself. setTemplate, which runs on the preview
 * thread, creates or resets the Project, tears down the root layer's children, recomputes the
 * preview size and calls initClips; attach does the same build for a fresh root layer. initClips
 * rescales every clip to the new preview size, and initElements turns each template element into a
 * subtree of layers, recording lookups by clip id, widget index and picture-box index. Picture
 * boxes finish asynchronously, so a pending counter gates the ready flag that render checks before
 * drawing and handing a bitmap to the callback.
 */
package prilaren.com.pack.helper.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Pos;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.weltetec.blend.BlendEffect;
import gl.EglCore;
import gl.render.Framebuffer;
import app.render.pool.FramebufferPool;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import app.view.text.LayerContainer;
import app.view.text.StyledText;
import app.render.video.ClearRenderer;
import app.render.video.EffectRenderer;
import app.render.video.VideoRenderer;
import app.render.effect2.EffectGroup;
import app.render.effect2.SceneGroup;
import app.render.effect2.SceneNode;

import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.Sticker;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.helper.ClipManager;
import prilaren.com.pack.helper.TextLayoutHelper;
import prilaren.com.pack.preview.BaseFilter;
import prilaren.com.pack.preview.BaseFrameFilter;
import prilaren.com.pack.preview.MaskPass;
import prilaren.com.pack.preview.MaskedMultiplyBurnLightFilter;
import prilaren.com.pack.preview.MockupFilter;
import prilaren.com.pack.preview.MultiplyBurnLightFilter;
import prilaren.com.pack.preview.PassThroughFilter;
import prilaren.com.pack.preview.QuadWarpFilter;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ScreenUtils;
import prilaren.com.pack.utils.ThreadUtil;
import prilaren.com.pack.utils.Triple;

public class PreviewController2 implements PreviewController.Renderer {

    /**
     * Side of the default 100dp square. The preview size is fitted into this square, and it is
     * also the fallback when no template is loaded.
     */
    private static final int defaultWidth = ScreenUtils.dpToPx(100.0f);
    private static final int defaultHeight = ScreenUtils.dpToPx(100.0f);

    public interface Host {

    }

    private FramebufferPool glContext;
    /**
     * Cached preview size, computed lazily by getPreviewWidth/getPreviewHeight. setTemplate sets
     * it to null so it is recomputed for a new template's aspect ratio.
     */
    private @Nullable GeometryUtils.FloatRect previewSize;
    /**
     * Set to true by initClips' completion callback and to false by setTemplate and detach. It is
     * volatile because the main-thread sticker callbacks write it and render reads it on the
     * preview thread.
     */
    private volatile boolean ready = false;

    private Project project;

    private CompositeLayer rootLayer;
    /**
     * Every layer created by createLayer or createGroupLayer, keyed by clip id. A clip with a
     * repeated id replaces the earlier entry.
     */
    private final SparseArray<SceneNode> layersById = new SparseArray<>();

    private ResultCallback<Bitmap> bitmapCallback;

    /**
     * Background clip and its layer, set in the "background" branch of initElements and read by
     * setBackgroundColor.
     */
    private Pair<ImageBgClip, DrawGroup> backgroundPair;
    /**
     * Widget color clips and their layers, keyed by the sequential widget index assigned in
     * initElements. setImageColorLayer looks entries up by that index.
     */
    private Map<Integer, Pair<ImageColorClip, DrawGroup>> colorLayerPairs = new HashMap<>();
    /**
     * Widget image entries keyed by widget index. A background check removes an entry when the
     * image file is nearly blank.
     */
    private Map<Integer, Triple<ImageClip, ClipBase, DrawGroup>> imageLayerMap = new HashMap<>();
    /**
     * Picture-box stickers keyed by the box's pictureBoxIndex. They are filled on the main thread
     * after each box layer is built.
     */
    private Map<Integer, Sticker> stickers = new HashMap<>();

    @Nullable
    private PreviewController handler;
    @Nullable
    private ClipManager clipHelper;

    /**
     * The host argument is not stored. The controller is built with this object as its renderer,
     * and it drives attach, detach and render.
     */
    public PreviewController2(Host host) {
        this.handler = new PreviewController(this, null);
    }

    /**
     * Returns the smallest of three values, rounded: the template's pixel area, the device limit
     * from DrawSize.useSize.maxArea() and the requested area. For example, a 1000x800 template
     * (800000) and an area of 50000.4 give 50000, as long as the device limit is larger.
     */
    private int clampArea(float area) {
        Template template = project.template;
        return Math.round(Math.min(Math.min(
                template.width * template.height,
                DrawSize.useSize.maxArea()), area));
    }

    private void updateImageClipLayer(SceneNode dl, ImageClip clip, VisibilityParams fromParams, ResultCallback<VisibilityParams> callback) {
        updateClipLayer(dl, clip, fromParams, callback);
    }

    /**
     * Writes the new area into the clip at once, on the caller's thread. The layer transform and
     * the callback are posted to the preview thread, so the callback sees params computed before
     * the layer changed.
     */
    private void updateClipLayer(SceneNode dl, ClipBase clip, VisibilityParams areaParams, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams newParams = syncAreaToParams(clip, areaParams);
        runOnHandler(() -> {
            applyClipTransform(dl, clip);
            if (callback != null) callback.onResult(newParams);
        });
        requestRender();
    }

    /**
     * Copies the clip's visibility params onto the layer and does nothing when the layer, the clip
     * or the area is null. Text layers get a content size and offset and are anchored at their
     * text position. Other layers are positioned at the area origin and anchored at its centre, so
     * a 200x100 area anchors at (100, 50).
     */
    private void applyClipTransform(SceneNode dl, ClipBase clip) {
        if (dl == null) return;
        if (clip == null) return;
        VisibilityParams params = new VisibilityParams(clip.getVisibilityParams());
        if (params.area == null) return;
        dl.setScaleX(params.area.r());
        dl.setLocked(params.hFlip);
        dl.setDisabled(params.vFlip);
        dl.setOpacity(params.opacity);
        if (clip instanceof TextClip && dl instanceof StyledText) {
            StyledText layer = (StyledText) dl;
            layer.setContentSize(params.area.w(), params.area.h());
            layer.setOffset(params.area.x(), params.area.y());
            layer.setAnchor(layer.getTextX(), layer.getTextY());
        } else {
            dl.setPosition(params.area.x(), params.area.y());
            dl.setSize(params.area.w(), params.area.h());
            dl.setAnchor(params.area.w() / 2f, params.area.h() / 2f);
        }
    }

    /**
     * Group clips get a container layer that createGroupLayer adds and registers itself. Any other
     * clip gets a DrawGroup whose content comes from createContent, added to the parent and
     * registered under the clip id.
     */
    private SceneNode createLayer(SceneGroup parent, ClipBase clip) {
        SceneNode node;
        if (clip instanceof ClipGroup) {
            node = createGroupLayer(parent, clip);
        } else {
            DrawGroup draw = new DrawGroup(glContext, createContent(clip));
            applyClipTransform(draw, clip);
            draw.setDebugName(clip.id + "");
            node = draw;
            parent.addChild(draw);
            layersById.put(clip.id, draw);
        }
        return node;
    }

    /**
     * Text clips become a StyledText laid out by TextLayoutHelper from a new TextExtra built from
     * the clip's extra. Every other group becomes a plain CompositeLayer.
     */
    private SceneGroup createGroupLayer(SceneGroup parent, ClipBase clip) {
        SceneGroup group;
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            StyledText stlayer = new StyledText(glContext);
            TextLayoutHelper.updateTextClip(stlayer, textClip, new TextExtra(textClip.textExtra));
            group = stlayer;
        } else {
            group = new CompositeLayer(glContext);
        }
        applyClipTransform(group, clip);
        group.setDebugName(clip.id + "");
        parent.addChild(group);
        layersById.put(clip.id, group);
        return group;
    }

    /**
     * Picks the renderer for a clip's content, and the order of checks matters. The ImageBoxClip
     * branch comes before the general ImageClip branch, so picture boxes without a mesh get a
     * framed filter instead of a plain video renderer. Color-type clips with no media fall back to
     * a solid-color ClearRenderer, and an unmatched clip class throws.
     */
    private EffectRenderer createContent(ClipBase clip) {
        EffectRenderer content;
        if (clip instanceof ImageColorClip) {
            ImageColorClip imageColorClip = (ImageColorClip) clip;
            MediaMetadata meta = imageColorClip.getMediaMetadata();
            if (meta == null) {
                content = new ClearRenderer(imageColorClip.getColor());
            } else {
                // The requested texture area is the clip's on-screen area, capped by clampArea.
                content = new VideoRenderer(null, clampArea(imageColorClip.visibilityParams.area.area()), meta);
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip imageBgClip = (ImageBgClip) clip;
            MediaMetadata meta = imageBgClip.getMediaMetadata();
            if (meta == null) {
                content = new ClearRenderer(imageBgClip.getColor());
            } else {
                content = new VideoRenderer(null, clampArea(imageBgClip.visibilityParams.area.area()), meta);
            }
        } else if (clip instanceof ImageBoxClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata meta = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            if (imageClip.meshData != null) {
                content = new BaseFilter(null, clampArea(area.area()), meta, imageClip.meshData);
            } else {
                BaseFrameFilter baseFrameFilter = new BaseFrameFilter(null, clampArea(area.area()), meta);
                // Draws the box content with a margin of 2% of its size.
                baseFrameFilter.setMarginRatio(0.02f);
                content = baseFrameFilter;
            }
        } else if (clip instanceof ColorClip) {
            ColorClip colorClip = (ColorClip) clip;
            content = new ClearRenderer(colorClip.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata meta = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            if (imageClip.meshData != null) {
                content = new BaseFilter(null, clampArea(area.area()), meta, imageClip.meshData);
            } else {
                content = new VideoRenderer(null, clampArea(area.area()), meta);
            }
        } else {
            throw new RuntimeException("??? " + clip.getClass());
        }
        return content;
    }

    /**
     * Returns the enclosing group's params, or null for a top-level clip. syncAreaToParams uses
     * this to convert absolute positions into positions relative to the parent.
     */
    private @Nullable VisibilityParams getParentParams(ClipBase clip) {
        ClipGroup parent = (ClipGroup) clip.getParent();
        return parent == null ? null : parent.getVisibilityParams();
    }

    /**
     * Computes the preview size on first use from the template's width-to-height ratio and caches
     * it. With no project or template it returns the default size without caching.
     */
    private int getPreviewHeight() {
        if (previewSize != null) return previewSize.hInt();
        if (project != null) {
            Template template = project.template;
            if (template != null) {
                // The 1f factor keeps the ratio fractional when the sizes are integers, so 1080 by
                // 1920 gives 0.5625 and not 0.
                previewSize = GeometryUtils.fitRatio(defaultWidth, defaultHeight, template.width * 1f / template.height);
                return previewSize.hInt();
            }
        }
        return defaultHeight;
    }

    private int getPreviewWidth() {
        if (previewSize != null) return previewSize.wInt();
        if (project != null) {
            Template template = project.template;
            if (template != null) {
                previewSize = GeometryUtils.fitRatio(defaultWidth, defaultHeight, template.width * 1f / template.height);
                return previewSize.wInt();
            }
        }
        return defaultWidth;
    }

    /**
     * Needs both a cached preview size and a project, otherwise it builds nothing and ready stays
     * false. The project's stored preview size is swapped for the current one, and the ratio
     * new/old becomes the scale applied to every clip. For example, 500 to 300 gives scaleX 0.6. A
     * previous size of zero makes the factor infinite or NaN.
     */
    private void initClips() {
        if (previewSize == null || project == null) return;

        int bakPw = project.prw;
        int bakPh = project.prh;
        project.prw = previewSize.wInt();
        project.prh = previewSize.hInt();
        LogUtil.log("Previewer", "initClip: " + project.prw + "," + project.prh);

        float scaleX = (float) project.prw / bakPw;
        float scaleY = (float) project.prh / bakPh;

        // With no background clip, a white full-size layer is inserted as the first root child.
        if (project.getBackgroundClip() == null) {
            DrawGroup dl = new DrawGroup(glContext, new ClearRenderer(0xFFFFFFFF));
            dl.setSize(project.prw, project.prh);
            rootLayer.addChildAt(0, dl);
        }

        // A one-element array so the main-thread sticker lambdas can change the pending
        // picture-box count. Each box adds one before its work is posted and subtracts one when it
        // finishes. The preview becomes ready once the count is zero or below.
        int[] pendingBoxCount = {0};
        ResultCallback<Integer> onComplete = (pendingCount) -> {
            if (pendingCount <= 0) {
                ready = true;
                requestRender();
            }
        };

        // The lookups are emptied before the build so they hold only layers from this pass.
        backgroundPair = null;
        colorLayerPairs.clear();
        imageLayerMap.clear();
        stickers.clear();

        initElements(scaleX, scaleY, pendingBoxCount, onComplete);

        // marks the preview ready right away when no picture box is still pending
        onComplete.onResult(pendingBoxCount[0]);
    }

    /**
     * Walks template elements in order, so element order decides the order of children under the
     * root. Elements without a clip are skipped, and types other than the four handled produce no
     * layer. Within each group, index tracks the next child slot: the optional children (image,
     * color, mask, mockup image, blend) are consumed in a fixed order, and each is taken only when
     * present.
     */
    private void initElements(float scaleX, float scaleY, int[] callbackLatch, ResultCallback<Integer> onComplete) {
        if (project == null) return;
        Template template = project.template;
        if (template == null) return;

        int pictureBoxIndex = 0;
        // A one-element array so the widget counter survives across elements. Each widget's color
        // clip gets the next number in the document.
        int[] widgetIndex = {0};

        int eleSize = template.elements.size();
        for (int eleIndex = 0; eleIndex < eleSize; eleIndex++) {
            Template.Element element = template.elements.get(eleIndex);
            ClipBase clip = project.getClipByElementId(element.elementId);
            if (clip == null) continue;
            clip.updateClipParams(scaleX, scaleY);
            clip.updateShowClipParams(scaleX, scaleY);
            SceneNode dl;

            switch (element.type) {
                case "background": {
                    ClipGroup group = (ClipGroup) clip;
                    SceneGroup parent = createGroupLayer(rootLayer, group);
                    if (parent instanceof LayerContainer && element.blendMode != null) {
                        ((LayerContainer) parent).setEffect(new BlendEffect(element.blendMode));
                    }

                    // Child slot 0 is the background image. Its settings, and its id once the
                    // manager is ready, are taken from the clip manager's background clip, so user
                    // choices carry over a rebuild.
                    ImageBgClip imageClip = (ImageBgClip) group.getChildAt(0);
                    int index = 0;
                    if (imageClip != null) {
                        index = 1;
                        imageClip.setParent(group);
                        imageClip.updateClipParams(scaleX, scaleY);
                        dl = createLayer(parent, imageClip);
                        DrawGroup layer = (DrawGroup) dl;
                        this.backgroundPair = Pair.create(imageClip, layer);
                        ClipManager helper = clipHelper;
                        if (helper != null) {
                            ClipBase settingClip = helper.getBackgroundClip();
                            if (settingClip instanceof ImageBgClip) {
                                imageClip.setImageColor(
                                        ((ImageBgClip) settingClip).mediaMetadata,
                                        ((ImageBgClip) settingClip).color,
                                        ((ImageBgClip) settingClip).isNoColor()
                                );
                                if (helper.isReady()) {
                                    imageClip.id = settingClip.id;
                                }
                            }
                        }
                        setBackgroundColor(imageClip.getMediaMetadata(), imageClip.getColor(), imageClip.isNoColor(), false);
                    }

                    if (element.maskImageName != null) {
                        ClipBase maskClip = group.getChildAt(index);
                        if (maskClip != null) {
                            index++;
                            maskClip.setParent(group);
                            maskClip.updateClipParams(scaleX, scaleY);
                            DrawGroup layer = (DrawGroup) createLayer(parent, maskClip);
                        }
                    }

                    LogUtil.log("Previewer", "initClip: BACKGROUND " + index);
                    break;
                }

                case "widget": {
                    ClipGroup group = (ClipGroup) clip;
                    SceneGroup parent = createGroupLayer(rootLayer, group);
                    if (parent instanceof LayerContainer && element.blendMode != null) {
                        ((LayerContainer) parent).setEffect(new BlendEffect(element.blendMode));
                    }

                    ImageClip imageClip = (ImageClip) group.getChildAt(0);
                    int index = 0;
                    if (imageClip != null) {
                        index = 1;
                        imageClip.setParent(group);
                        imageClip.updateClipParams(scaleX, scaleY);
                        dl = createLayer(parent, imageClip);
                    }

                    // The color clip follows the optional image. Its widget index becomes the key
                    // in colorLayerPairs and imageLayerMap.
                    ImageColorClip colorClip = (ImageColorClip) group.getChildAt(index);
                    if (colorClip != null) {
                        index++;
                        colorClip.setParent(group);
                        colorClip.updateClipParams(scaleX, scaleY);
                        colorClip.index = widgetIndex[0]++;
                        int layerIndex = colorClip.index;
                        dl = createLayer(parent, colorClip);
                        DrawGroup imgColorLayer = (DrawGroup) dl;
                        if (element.maskImageName != null) {
                            ClipBase maskClip = group.getChildAt(index);
                            if (maskClip != null) {
                                index++;
                                maskClip.setParent(group);
                                maskClip.updateClipParams(scaleX, scaleY);
                                DrawGroup layer = (DrawGroup) createLayer(parent, maskClip);
                                layer.setEffect(new MaskPass());
                            }
                        }

                        if (imageClip != null) {
                            Triple<ImageClip, ClipBase, DrawGroup> mediaColorMaskLayer = imageLayerMap.get(layerIndex);
                            if (mediaColorMaskLayer != null) {
                                mediaColorMaskLayer = Triple.of(imageClip, mediaColorMaskLayer.second, mediaColorMaskLayer.third);
                            } else {
                                mediaColorMaskLayer = Triple.of(imageClip, null, null);
                            }
                            imageLayerMap.put(layerIndex, mediaColorMaskLayer);
                            // Blank-image detection reads the file off the preview thread, and
                            // only the removal is posted back to it, where the map is otherwise
                            // changed.
                            ThreadUtil.runInBackground(() -> {
                                boolean hasBlank = BitmapUtil.isNearlyBlankAtPath(
                                        imageClip.getMediaMetadata().filePath
                                );
                                if (hasBlank) {
                                    runOnHandler(() -> imageLayerMap.remove(layerIndex));
                                }
                            });
                        }

                        colorLayerPairs.put(layerIndex, Pair.create(colorClip, imgColorLayer));
                        ClipManager helper = clipHelper;
                        if (helper != null) {
                            int clipIndex = layerIndex;
                            // A single-box template maps every widget to the manager's current
                            // selection and not to its own index.
                            if (template.boxCount == 1) {
                                clipIndex = helper.getCurrentIndex();
                            }
                            ClipBase settingClip = helper.getWidgetClip(clipIndex);
                            if (settingClip instanceof ImageColorClip) {
                                colorClip.setImageColor(
                                        ((ImageColorClip) settingClip).mediaMetadata,
                                        ((ImageColorClip) settingClip).color,
                                        ((ImageColorClip) settingClip).isNoColor()
                                );
                                if (helper.isReady()) {
                                    colorClip.id = settingClip.id;
                                }
                            }
                        }
                        // Applies the chosen media or color and sets the effect and the size,
                        // through the same path used for later user changes.
                        setImageColorLayer(colorClip.getMediaMetadata(), colorClip.getColor(), colorClip.isNoColor(), colorClip.index, false);
                    }
                    LogUtil.log("Previewer", "initClip: WIDGET " + index);
                    break;
                }

                case "overlay": {
                    dl = createLayer(rootLayer, clip);
                    if (dl instanceof LayerContainer && element.blendMode != null) {
                        ((LayerContainer) dl).setEffect(new BlendEffect(element.blendMode));
                    }
                    break;
                }

                case "pictureBox": {
                    ClipGroup group = (ClipGroup) clip;
                    SceneGroup parent = createGroupLayer(rootLayer, group);
                    if (parent instanceof LayerContainer && element.blendMode != null) {
                        ((LayerContainer) parent).setEffect(new BlendEffect(element.blendMode));
                    }

                    // transparent layer covering the whole box area
                    SceneNode placeholder = new DrawGroup(glContext, new ClearRenderer(0));
                    AreaF groupArea = group.visibilityParams.area;
                    placeholder.setSize(groupArea.w, groupArea.h);
                    parent.addChild(placeholder);

                    int index = 0;
                    ImageBoxClip boxClip = (ImageBoxClip) group.getChildAt(0);
                    if (boxClip != null) {
                        index = 1;
                        boxClip.setParent(group);
                        boxClip.updateClipParams(scaleX, scaleY);
                        boxClip.index = pictureBoxIndex;

                        DrawGroup layer = (DrawGroup) createLayer(parent, boxClip);
                        // The quad warp corners are stored relative to the element's bounds. For
                        // example, with an element at (100, 50) sized 200x100, a corner at (300,
                        // 150) becomes (1.0, 1.0). When reshapeSize is set, its ratio is fitted
                        // into the element and the resulting size ratios are passed as scales. The
                        // warp is applied only when there are exactly four corners.
                        if (element.reshapeInfo != null) {
                            float widthScale = 1f;
                            float heightScale = 1f;
                            if (element.reshapeSize != null) {
                                CGPointF cgPointF = element.reshapeSizePF();
                                float fittedRatio = cgPointF.x() / cgPointF.y();
                                GeometryUtils.FloatRect fittedRect = GeometryUtils.fitRatio(element.w, element.h, fittedRatio);
                                widthScale = fittedRect.width / element.w;
                                heightScale = fittedRect.height / element.h;
                            }
                            List<CGPointF> reshapeInfo = element.reshapeInfoPFs();
                            List<PointF> relativeReshapeInfo = new ArrayList<>(reshapeInfo.size());
                            for (CGPointF info : reshapeInfo) {
                                float relativeX = info.x() - element.x;
                                float relativeY = info.y() - element.y;
                                PointF relativeInfo = new PointF(relativeX / element.w, relativeY / element.h);
                                relativeReshapeInfo.add(relativeInfo);
                            }

                            if (relativeReshapeInfo.size() == 4) {
                                QuadWarpFilter quadFilter = new QuadWarpFilter(widthScale, heightScale, relativeReshapeInfo);
                                layer.setEffect(quadFilter);
                            }
                        }
                        // Counted before the main-thread task is posted, so the final check in
                        // initClips cannot see zero while this box is still pending.
                        callbackLatch[0]++;

                        Template finalTemplate = template;
                        ImageBoxClip finalImageClip = boxClip;
                        ThreadUtil.runOnMainThread(() -> {
                            VisibilityParams initParams = new VisibilityParams(finalImageClip.visibilityParams);
                            Sticker sticker = new Sticker(initParams, finalImageClip, layer);
                            stickers.put(finalImageClip.index, sticker);
                            // A default (placeholder) box is first fitted to its own media and its
                            // initial state is recorded with initBox. If the manager holds a
                            // non-default box for the same slot, it is fitted again to that media
                            // before the count goes down.
                            if (finalImageClip.isDefault()) {
                                fitStickerToMedia(
                                        sticker,
                                        finalImageClip.getMediaMetadata(),
                                        false,
                                        (bool) -> {
                                            finalImageClip.initBox(
                                                    new VisibilityParams(finalImageClip.getVisibilityParams()),
                                                    new VisibilityParams(sticker.params)
                                            );
                                            ClipManager helper = clipHelper;
                                            if (helper != null) {
                                                int clipIndex = finalImageClip.index;
                                                if (finalTemplate.boxCount == 1) {
                                                    clipIndex = helper.getCurrentIndex();
                                                }
                                                ClipBase helperBoxClip = helper.getPictureBoxClip(clipIndex);
                                                if (helperBoxClip instanceof ImageBoxClip && !((ImageBoxClip) helperBoxClip).isDefault()) {
                                                    fitStickerToMedia(
                                                            sticker,
                                                            ((ImageBoxClip) helperBoxClip).mediaMetadata,
                                                            false,
                                                            c -> onComplete.onResult(--callbackLatch[0])
                                                    );
                                                } else {
                                                    onComplete.onResult(--callbackLatch[0]);
                                                }
                                            } else {
                                                onComplete.onResult(--callbackLatch[0]);
                                            }
                                        });
                            } else {
                                // A filled box keeps its stored layout. The sticker is placed at
                                // the group origin plus the clip's offset, using the clip's size.
                                ClipGroup boxBackClip = ((ClipGroup) finalImageClip.getParent());
                                AreaF boxBackClipArea = boxBackClip.visibilityParams.area;
                                VisibilityParams clipVParams = finalImageClip.getVisibilityParams();
                                AreaF clipArea = clipVParams.area;
                                AreaF stickerArea = initParams.area;
                                stickerArea.x = boxBackClipArea.x + clipArea.x;
                                stickerArea.y = boxBackClipArea.y + clipArea.y;
                                stickerArea.setSize(clipArea.w, clipArea.h);
                                applySticker(
                                        sticker,
                                        finalImageClip.getMediaMetadata(),
                                        clipVParams,
                                        initParams,
                                        false,
                                        (bool) -> {
                                            // A crop given as a transform is passed as points to
                                            // the BaseFilter matrix. The layer cache is marked
                                            // dirty so the next frame redraws with it.
                                            Pos cropRect = finalImageClip.getCropRect();
                                            if (cropRect instanceof PosTransform && layer.getLayout() instanceof BaseFilter) {
                                                float[] points = ((PosTransform) cropRect).points;
                                                ((BaseFilter) layer.getLayout()).setMatrix(points);
                                                layer.markCacheDirty();
                                            }
                                            onComplete.onResult(--callbackLatch[0]);
                                        }
                                );
                            }
                        });
                        pictureBoxIndex++;
                    }

                    // For picture boxes the mask layer is cut by MaskPass.
                    if (element.maskImageName != null) {
                        ClipBase maskClip = group.getChildAt(index);
                        if (maskClip != null) {
                            index++;
                            maskClip.setParent(group);
                            maskClip.updateClipParams(scaleX, scaleY);
                            DrawGroup layer = (DrawGroup) createLayer(parent, maskClip);
                            layer.setEffect(new MaskPass());
                        }
                    }

                    // A mockup image is drawn through a MockupFilter that uses the element size
                    // and replace offset. The blend child is read only when a mockup image exists,
                    // and it is drawn with MaskedMultiplyBurnLightFilter.
                    if (element.imageName != null) {
                        ClipBase imageClip = group.getChildAt(index);
                        if (imageClip != null) {
                            index++;
                            imageClip.setParent(group);
                            imageClip.updateClipParams(scaleX, scaleY);
                            DrawGroup layer = (DrawGroup) createLayer(parent, imageClip);
                            CGPointF replaceOffsetPF = element.replaceOffsetPF();
                            MockupFilter filter = new MockupFilter(element.w, element.h, replaceOffsetPF.x(), replaceOffsetPF.y());
                            layer.append(new PassThroughFilter());
                            layer.setEffect(filter);
                        }

                        ClipBase blendClip = group.getChildAt(index);
                        if (blendClip != null) {
                            index++;
                            blendClip.setParent(group);
                            blendClip.updateClipParams(scaleX, scaleY);
                            DrawGroup layer = (DrawGroup) createLayer(parent, blendClip);
                            layer.setEffect(new MaskedMultiplyBurnLightFilter());
                        }
                    }

                    LogUtil.log("Previewer", "initClip: PICTURE_BOX " + index);
                    break;
                }
            }
        }
    }

    /**
     * The work is posted to the preview thread, and it does nothing before a background layer
     * exists. With media, the clip area is sized by fitAspect from the group size and the image's
     * width/height from its decoded bounds. Without media, it covers the whole group. The layer
     * then gets a new transform and content.
     */
    public void setBackgroundColor(@Nullable MediaMetadata meta, int color, boolean isNoColor, boolean updateImmediately) {
        runOnHandler(() -> {
            Pair<ImageBgClip, DrawGroup> bgPair = backgroundPair;
            if (bgPair == null) return;
            ImageBgClip bg = bgPair.first;
            DrawGroup layer = bgPair.second;
            bg.setImageColor(meta, color, isNoColor);
            AreaF areaF = bg.visibilityParams.area;
            GeometryUtils.FloatRect rect;
            ClipBase parentClip = (ClipBase) bg.getParent();
            AreaF groupArea = parentClip.visibilityParams.area;
            if (meta != null) {
                BitmapFactory.Options validOptions = BitmapUtil.decodeBoundsWithSource(
                        meta.filePath, meta.fileFrom
                );
                rect = GeometryUtils.fitAspect(groupArea.w, groupArea.h,
                        validOptions.outWidth / (float) validOptions.outHeight);
            } else {
                rect = new GeometryUtils.FloatRect(0, 0, groupArea.w, groupArea.h);
            }
            areaF.setSize(rect.width, rect.height);
            applyClipTransform(layer, bg);
            layer.setLayout(createContent(bg));

            // Layers of elements marked as back shadows are shown only while the background color
            // is not transparent.
            boolean transparentColor = bg.isTransparentColor();

            int eleSize = project.template.elements.size();
            for (int eleIndex = 0; eleIndex < eleSize; eleIndex++) {
                Template.Element element = project.template.elements.get(eleIndex);
                if (element.isBackShadow) {
                    ClipBase backShadowClip = project.getClipByElementId(element.elementId);
                    if (backShadowClip != null) {
                        SceneNode shadowDl = getLayerById(backShadowClip.id);
                        if (shadowDl != null) {
                            shadowDl.setVisible(!transparentColor);
                        }
                    }
                }
            }
        });
        requestRender();
    }

    /**
     * Does nothing when no widget has this index. A no-color choice hides the whole widget group
     * containing the color layer and removes its effect. Otherwise the group is shown and the
     * layer uses the clip's blend mode, or a multiply-burn-light filter when there is none.
     * Auto-hide is turned off first.
     */
    public void setImageColorLayer(@Nullable MediaMetadata meta, int color, boolean isNoColor, int index, boolean updateImmediately) {
        runOnHandler(() -> {
            Map<Integer, Pair<ImageColorClip, DrawGroup>> colorLayerPairs = this.colorLayerPairs;
            if (colorLayerPairs == null) return;
            Pair<ImageColorClip, DrawGroup> colorLayerPair = colorLayerPairs.get(index);
            if (colorLayerPair == null) return;

            ImageColorClip colorClip = colorLayerPair.first;
            DrawGroup imgColorLayer = colorLayerPair.second;
            colorClip.setImageColor(meta, color, isNoColor);
            EffectGroup parentGl = (EffectGroup) imgColorLayer.getParent();
            parentGl.setAutoHide(false);
            if (isNoColor) {
                parentGl.setVisible(false);
                imgColorLayer.setEffect(null);
            } else {
                parentGl.setVisible(true);
                if (colorClip.getBlendMode() != null) {
                    imgColorLayer.setEffect(new BlendEffect(colorClip.getBlendMode()));
                } else {
                    imgColorLayer.setEffect(new MultiplyBurnLightFilter());
                }
            }
            AreaF areaF = colorClip.visibilityParams.area;
            GeometryUtils.FloatRect rect;
            ClipBase parentClip = (ClipBase) colorClip.getParent();
            AreaF groupArea = parentClip.visibilityParams.area;
            if (meta != null) {
                BitmapFactory.Options validOptions = BitmapUtil.decodeBoundsWithSource(meta.filePath, meta.fileFrom);
                rect = GeometryUtils.fitAspect(groupArea.w, groupArea.h, validOptions.outWidth / (float) validOptions.outHeight);
            } else {
                rect = new GeometryUtils.FloatRect(0, 0, groupArea.w, groupArea.h);
            }
            areaF.setSize(rect.width, rect.height);
            applyClipTransform(imgColorLayer, colorClip);
            imgColorLayer.setLayout(createContent(colorClip));
        });
        requestRender();
    }

    /**
     * Works on new VisibilityParams built from both arguments and installs the first one on the
     * clip. The area is then synced and the layer updated on the preview thread. There the content
     * is rebuilt for the new media, and a picture box stays visible when it is non-default or
     * marked defaultVisible. The callback is posted to the main thread with true.
     */
    public void applySticker(Sticker sticker, MediaMetadata meta, VisibilityParams oldParams, VisibilityParams areaParams, boolean updateImmediately, @Nullable ResultCallback<Boolean> callback) {
        if (sticker == null) return;
        oldParams = new VisibilityParams(oldParams);
        areaParams = new VisibilityParams(areaParams);
        syncAreaToParams(sticker.clip, areaParams);
        ImageClip imageClip = (ImageClip) sticker.clip;
        imageClip.setMediaMetadata(meta);
        imageClip.visibilityParams = oldParams;
        DrawGroup dl = (DrawGroup) sticker.layer;

        updateImageClipLayer(dl, imageClip, areaParams, (params) -> {
            dl.setLayout(createContent(imageClip));
            if (imageClip instanceof ImageBoxClip) {
                dl.setVisible(!imageClip.isDefault() || (((ImageBoxClip) imageClip).defaultVisible));
            }

            if (callback != null) ThreadUtil.runOnMainThread(() -> callback.onResult(true));
        });
    }

    /**
     * Needs non-null media, because its bounds are decoded before any checks. The clip gets a size
     * derived from the media or mesh aspect, and the sticker gets the absolute position (group
     * origin plus offset) before applySticker runs.
     */
    public void fitStickerToMedia(Sticker sticker, MediaMetadata meta, boolean updateImmediately, @Nullable ResultCallback<Boolean> callback) {
        ImageClip imageClip = (ImageClip) sticker.clip;
        imageClip.setMediaMetadata(meta);

        BitmapFactory.Options validOptions = BitmapUtil.decodeBoundsWithSource(meta.filePath, meta.fileFrom);
        ClipGroup parentClip = (ClipGroup) imageClip.getParent();
        AreaF groupArea = parentClip.visibilityParams.area;
        GeometryUtils.FloatRect rect;
        // A default box is fitted to the mesh or image ratio, shrunk by placeHolderScale and
        // centred. For example, with a 200x100 fit and a scale of 0.8 it becomes 160x80, shifted
        // by (20, 10). Its positionOffset is given in a screen-fitted preview frame and is
        // converted by the ratio of the actual preview width and height to that frame.
        if (imageClip instanceof ImageBoxClip && imageClip.isDefault()) {
            ImageBoxClip imageBoxClip = (ImageBoxClip) imageClip;
            MeshData meshData = imageClip.getMeshData();
            if (meshData != null) {
                rect = GeometryUtils.fitRatio(groupArea.w, groupArea.h, meshData.originWidth / (float) meshData.originHeight);
            } else {
                rect = GeometryUtils.fitRatio(groupArea.w, groupArea.h,
                        validOptions.outWidth / (float) validOptions.outHeight);
            }
            float placeHolderScale = imageBoxClip.placeHolderScale;
            float w = rect.width * placeHolderScale;
            float h = rect.height * placeHolderScale;
            CGPointF positionOffset = imageBoxClip.positionOffset;
            float maxW = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(20.0f);
            float maxH = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(237.0f);

            GeometryUtils.FloatRect previewRect = GeometryUtils.fitRatio(maxW, maxH, project.prw / (float) project.prh);
            rect.x += (rect.width - w) / 2f + (positionOffset == null ? 0f : positionOffset.x() * (getPreviewWidth() / previewRect.width));
            rect.y += (rect.height - h) / 2f + (positionOffset == null ? 0f : positionOffset.y() * (getPreviewHeight() / previewRect.height));
            rect.width = w;
            rect.height = h;
        } else {
            // Clips that are not boxes are fitted inside their own area and not the group's.
            if (!(imageClip instanceof ImageBoxClip)) {
                groupArea = imageClip.visibilityParams.area;
            }
            MeshData meshData = imageClip.getMeshData();
            if (meshData != null) {
                rect = GeometryUtils.fitRatio(groupArea.w, groupArea.h, meshData.originWidth / (float) meshData.originHeight);
                float w = rect.width * 1f;
                float h = rect.height * 1f;
                rect.x += (rect.width - w) / 2f;
                rect.y += (rect.height - h) / 2f;
                rect.width = w;
                rect.height = h;
            } else {
                rect = GeometryUtils.fitAspect(groupArea.w, groupArea.h,
                        validOptions.outWidth / (float) validOptions.outHeight);
                // Filled picture boxes are enlarged by 4% around their centre, so 200x100 becomes
                // 208x104, shifted by (-4, -2).
                if (imageClip instanceof ImageBoxClip) {
                    float w = rect.width * 1.04f;
                    float h = rect.height * 1.04f;
                    rect.x += (rect.width - w) / 2f;
                    rect.y += (rect.height - h) / 2f;
                    rect.width = w;
                    rect.height = h;
                }
            }
        }

        VisibilityParams visibilityParams = imageClip.getVisibilityParams();
        visibilityParams.area.setSize(rect.width, rect.height);
        AreaF areaF = sticker.params.area;
        areaF.x = groupArea.x + rect.x;
        areaF.y = groupArea.y + rect.y;
        areaF.setSize(rect.width, rect.height);

        applySticker(sticker, meta, visibilityParams, sticker.params, updateImmediately, callback);
    }

    /**
     * Each change triggers a new frame by resuming the controller. After release this does
     * nothing.
     */
    public void requestRender() {
        PreviewController handler = this.handler;
        if (handler != null) {
            handler.resume();
        }
    }

    /**
     * Drops the controller, so later requestRender and runOnHandler calls do nothing. It always
     * returns false.
     */
    public boolean release() {
        PreviewController handler = this.handler;
        if (handler != null) {
            handler.release();
        }
        this.handler = null;
        return false;
    }

    public void setBitmapCallback(ResultCallback<Bitmap> bitmapCallback) {
        this.bitmapCallback = bitmapCallback;
    }

    public void setClipHelper(ClipManager clipHelper) {
        this.clipHelper = clipHelper;
    }

    /**
     * Takes absolute coordinates from params and stores them in the clip relative to its parent
     * group. For example, params at (150, 80) inside a group at (100, 50) give (50, 30). The
     * rotation moves from params to the clip, and params' rotation is set back from the clip, so
     * it ends unchanged. It returns new params built from the clip's updated state.
     */
    public VisibilityParams syncAreaToParams(ClipBase clip, VisibilityParams params) {
        AreaF clipArea = clip.visibilityParams.area;
        clipArea.r(params.area.r());
        params.area.r(0);
        VisibilityParams parentParams = getParentParams(clip);
        if (parentParams != null) {
            AreaF parentArea = parentParams.area;
            clipArea.setPos(params.area.x() - parentArea.x(), params.area.y() - parentArea.y());
        } else {
            clipArea.setPos(params.area.x(), params.area.y());
        }
        clipArea.setSize(params.area.w(), params.area.h());
        params.area.r(clipArea.r());
        return new VisibilityParams(clip.getVisibilityParams());
    }

    @Override
    public void attach(EglCore glCore, FramebufferPool glContext) {
        // The root is sized before initClips, which also fills the cached preview size when a
        // project exists. On a first attach with no project, initClips builds nothing and
        // setTemplate builds later.
        this.glContext = glContext;
        rootLayer = new CompositeLayer(glContext);
        rootLayer.setSize(getPreviewWidth(), getPreviewHeight());
        rootLayer.setDebugName("Root");
        initClips();
    }

    @Override
    public void detach(EglCore glCore, FramebufferPool glContext) {
        // Releasing the root and clearing ready makes render return early until the next attach
        // and build.
        if (rootLayer != null) {
            rootLayer.releaseResources();
            rootLayer = null;
        }
        ready = false;
    }

    @Override
    public void render(EglCore glCore, FramebufferPool glContext, Framebuffer target, long timestampUs, boolean earlyStop) {
        // Nothing is drawn until every picture box has finished. While a bitmap callback is set,
        // it receives a bitmap of every rendered frame.
        if (!ready) return;
        rootLayer.renderFullSize(target);
        ResultCallback<Bitmap> callback = bitmapCallback;
        if (callback != null) {
            callback.onResult(target.toBitmap());
        }
    }

    public void setTemplate(TemplateProject templateProject, ResultCallback<Bitmap> callback) {
        // Ignored when there is no template, and runs only if the preview thread is ready. Without
        // a root layer or controller only the project is updated, and attach builds it later.
        if (templateProject == null || templateProject.getTemplate() == null) return;
        runOnHandler(() -> {
            if (project == null) {
                project = new Project(templateProject);
            } else {
                project.resetTemplate(templateProject);
            }
            if (rootLayer == null || handler == null) return;
            ready = false;
            // Children are removed from the last to the first so the remaining indices stay valid,
            // and each removed layer frees its resources.
            for (int i = rootLayer.getChildren().size() - 1; i >= 0; i--) {
                SceneNode remove = rootLayer.removeChildAt(i);
                if (remove != null) {
                    remove.releaseResources();
                }
            }

            colorLayerPairs = new HashMap<>();
            imageLayerMap = new HashMap<>();
            stickers = new HashMap<>();

            // Clearing the cached size makes the getters refit the new template's aspect ratio
            // before the controller and the root are resized.
            previewSize = null;
            handler.updateSize(getPreviewWidth(), getPreviewHeight());
            rootLayer.setSize(getPreviewWidth(), getPreviewHeight());
            ClipManager clipHelper = this.clipHelper;
            if (clipHelper != null) {
                clipHelper.getClampedIndex(project.template.boxCount);
            }
            // One-shot callback: it forwards the first rendered bitmap and then unregisters
            // itself.
            setBitmapCallback((bit) -> {
                if (callback != null) callback.onResult(bit);
                setBitmapCallback(null);
            });

            initClips();
        });
    }

    /**
     * Returns null when no layer was registered under this clip id.
     */
    public @Nullable SceneNode getLayerById(int id) {
        return layersById.get(id);
    }

    @Override
    public boolean isInitialized() {
        return rootLayer != null;
    }

    /**
     * The runnable is dropped, not queued, when the controller is missing or not ready. In that
     * case any callback it would fire never runs.
     */
    public void runOnHandler(Runnable r) {
        PreviewController handler = this.handler;
        if (handler != null && handler.isReady()) {
            handler.runOnPreviewThread(r);
        }
    }
}
