/*
 * Builds and drives a layered preview of a Project on top of a framebuffer pool. initialize stores
 * the pool and canvas size, creates the root composite layer and calls buildLayers. buildLayers
 * rescales the project from its stored preview size to the canvas, then adds layers in this order:
 * a white background when needed, an animated or model template renderer, the template elements,
 * the aid stickers and the stickers. Clips become draw or group nodes through insertLayer and
 * insertGroupLayer. widgetPairs and clipBindings link widget clips to their layers by index, so
 * later calls such as updateImageColor and fitStickerMedia can restyle them. A shared counter of
 * pending items sets ready once it reaches zero, and render draws nothing until then.
 */
package prilaren.com.pack.preview;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.weltetec.blend.BlendEffect;
import gl.render.Framebuffer2;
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
import app.render.effect2.SceneItem;
import app.render.effect2.SceneNode;
import app.util.AspectUtil;

import com.weltetec.blend.BlendMode;
import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.entity.Pos;
import com.prilaren.vavcomposition.utils.entity.PosTransform;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.callback.ResultCallback;
import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.BgAdjustClip;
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
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.helper.TextLayoutHelper;
import prilaren.com.pack.edit3d.Edit3DRenderer;
import prilaren.com.pack.edit3d.TemplateRenderer;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.Triple;

/**
 * 渲染预览
 */
public class PreviewRenderer {
    /**
     * The project being previewed. buildLayers overwrites its prw and prh with the canvas size and
     * rescales its clips to that size.
     */
    private final Project project;
    /**
     * Keyed by the index that layoutTemplate gives each widget's ImageColorClip, in element order
     * starting at 0. updateImageColor uses it to find the clip and its DrawGroup. buildLayers
     * clears it on every run.
     */
    private final Map<Integer, Pair<ImageColorClip, DrawGroup>> widgetPairs;
    /**
     * Keyed by the same widget index. first is the widget's image clip, set by layoutTemplate.
     * second and third are the BgAdjustClip and its layer, filled in later by layoutAidStickers.
     */
    private final Map<Integer, Triple<ImageClip, ClipBase, DrawGroup>> clipBindings;
    /**
     * Every node built here is created with this pool, so initialize has to set it before any
     * layer is made.
     */
    private FramebufferPool context;
    private int canvasWidth, canvasHeight;
    /**
     * Created only for a ModelTemplate. Aid-sticker layers bind to it, updateImageColor pushes
     * submesh colours into it, and render seeks it every frame.
     */
    private TemplateRenderer modelLayer;
    /**
     * Created only for animated projects whose template is not a ModelTemplate. render hands it
     * the hidden template layer for each frame.
     */
    private prilaren.com.pack.template.render.TemplateRenderer animLayer;
    /**
     * Null before initialize and after releaseResources. isInitialized tests this field.
     */
    private CompositeLayer rootLayer;
    /**
     * Holds one group per template element. layoutTemplate releases and replaces it on each
     * rebuild.
     */
    private CompositeLayer templateLayer;
    /**
     * Set by layoutStickers. attachSticker adds its nodes here, so it must run after the build has
     * created this layer.
     */
    private CompositeLayer stickerLayer;
    /**
     * Volatile, so a write made from the completion callback is seen by whichever thread calls
     * render.
     */
    private volatile boolean ready = false;
    private Runnable readyCallback;
    private Edit3DRenderer.ProgressListener modelListener;
    
    // id -> layer
    private final SparseArray<SceneNode> layersById = new SparseArray<>();
    
    /**
     * Only stores the project. No layer exists until initialize is called.
     */
    public PreviewRenderer(Project project) {
        this.project = project;
        widgetPairs = new HashMap<>();
        clipBindings = new HashMap<>();
    }

    /**
     * Writes the requested absolute params into the clip through updateBaseArea, then copies the
     * clip's resulting area onto the layer. The callback runs synchronously with a copy of the
     * clip's params.
     */
    private void applyParams(SceneNode layer, ClipBase clip, VisibilityParams v, @Nullable ResultCallback<VisibilityParams> callback) {
        VisibilityParams params = updateBaseArea(clip, v);
        applyLayout(layer, clip);
        if (callback != null) {
            callback.onResult(params);
        }
    }

    /**
     * Works on a copy of the clip's params and returns without change when the layer, the clip or
     * the area is null. Text layers take their content size and offset from the area and anchor at
     * their own text point. Other layers are placed at the area's origin and anchored at its
     * centre, for example at (100, 50) for a 200×100 area.
     */
    private void applyLayout(SceneNode layer, ClipBase clip) {
        if (layer == null) return;
        if (clip == null) return;
        VisibilityParams params = new VisibilityParams(clip.getVisibilityParams());
        AreaF drawArea = params.area;
        if (drawArea == null) return;

        layer.setLocked(params.hFlip);
        layer.setDisabled(params.vFlip);

        layer.setOpacity(params.opacity);
        layer.setScaleX(drawArea.r());
        if (clip instanceof TextClip && layer instanceof StyledText) {
            StyledText textLayer = (StyledText) layer;
            textLayer.setContentSize(drawArea.w(), drawArea.h());
            textLayer.setOffset(drawArea.x(), drawArea.y());
            textLayer.setAnchor(textLayer.getTextX(), textLayer.getTextY());
        } else {
            layer.setPosition(drawArea.x(), drawArea.y());
            layer.setSize(drawArea.w(), drawArea.h());
            layer.setAnchor(drawArea.w() / 2.0f, drawArea.h() / 2.0f);
        }
    }

    /**
     * 将 clips 对应生成 layout, 添加到 layers
     */
    private SceneNode addLayer(SceneGroup layers, ClipBase clips) {
        // Appends at the current child count. A ClipGroup is routed to a group layer instead of a
        // DrawGroup.
        return insertLayer(layers, clips, layers.getChildCount());
    }

    /**
     * A ClipGroup is handed to addGroupLayer, which places it at the end of the children. Any
     * other clip is wrapped in a DrawGroup whose material comes from createMaterial.
     */
    private SceneNode insertLayer(SceneGroup layers, ClipBase clips, int index) {
        if (clips instanceof ClipGroup) {
            return addGroupLayer(layers, clips);
        }
        SceneNode layer = new DrawGroup(context, createMaterial(clips));
        applyLayout(layer, clips);
        layer.setDebugName(clips.id + "");
        layers.addChildAt(index, layer);
        // The id index keeps only the latest node for each id, so a clip added twice replaces its
        // earlier entry.
        layersById.put(clips.id, layer);
        return layer;
    }
    
    private SceneGroup addGroupLayer(SceneGroup layers, ClipBase clips) {
        return insertGroupLayer(layers, clips, layers.getChildCount(), false);
    }

    /**
     * The TextClip test comes before asFilter. A text group therefore always becomes a StyledText,
     * laid out from a copy of its textExtra. Other groups become a ContextFilter when asFilter is
     * set, and a plain CompositeLayer otherwise.
     */
    private SceneGroup insertGroupLayer(SceneGroup layers, ClipBase clips, int index, boolean asFilter) {
        CompositeLayer group;
        if (clips instanceof TextClip) {
            TextClip tClip = (TextClip) clips;
            group = new StyledText(context);
            TextLayoutHelper.updateTextClip(((StyledText) group), tClip, new TextExtra(tClip.textExtra));
        } else if (asFilter) {
            group = new ContextFilter(context);
        } else {
            group = new CompositeLayer(context);
        }
        applyLayout(group, clips);
        group.setDebugName(clips.id + "");
        layers.addChildAt(index, group);
        layersById.put(clips.id, group);
        return group;
    }
    
    /**
     * Used for picture boxes, whose group must be a ContextFilter rather than a plain composite.
     */
    private SceneGroup addCustomGroup(SceneGroup layers, ClipBase clips) {
        return insertGroupLayer(layers, clips, layers.getChildCount(), true);
    }

    /**
     * Chooses a renderer by clip type. Colour and background clips with no media get a solid
     * ClearRenderer in the clip's colour. Clips with media get a VideoRenderer whose pixel area is
     * capped by clampArea. ImageBoxClip is also an ImageClip, so it has to be tested before the
     * general ImageClip branch. Clips that carry meshData render through BaseFilter in both image
     * branches.
     */
    private EffectRenderer createMaterial(ClipBase clip) {
        EffectRenderer layout;
        if (clip instanceof ImageColorClip) {
            ImageColorClip cClip = (ImageColorClip) clip;
            MediaMetadata colorPrMs = cClip.getMediaMetadata();

            if (colorPrMs == null) {
                layout = new ClearRenderer(cClip.getColor());
            } else {
                layout = new VideoRenderer(null,
                        clampArea(cClip.visibilityParams.area.area()), colorPrMs);
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip bClip = (ImageBgClip) clip;
            MediaMetadata imageMeta = bClip.getMediaMetadata();
            if (imageMeta == null) {
                layout = new ClearRenderer(bClip.getColor());
            } else {
                layout = new VideoRenderer(null,
                        clampArea(bClip.visibilityParams.area.area()), imageMeta);
            }
        } else if (clip instanceof ImageBoxClip) {
            ImageClip iClip = (ImageClip) clip;
            MediaMetadata imageMeta = iClip.getMediaMetadata();
            AreaF drawArea = iClip.visibilityParams.area;
            if (iClip.meshData != null) {
                layout = new BaseFilter(null, clampArea(drawArea.area()), imageMeta, iClip.meshData);
            } else {
                // A box with no mesh draws through a frame filter with a fixed margin ratio set on
                // it.
                BaseFrameFilter frameFilter = new BaseFrameFilter(null,
                        clampArea(drawArea.area()), imageMeta);
                frameFilter.setMarginRatio(0.02f);
                layout = frameFilter;
            }
        } else if (clip instanceof ColorClip) {
            ColorClip cClip = (ColorClip) clip;
            layout = new ClearRenderer(cClip.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip iClip = (ImageClip) clip;
            MediaMetadata fileInfo = iClip.getMediaMetadata();
            AreaF drawArea = iClip.visibilityParams.area;
            if (iClip.meshData != null) {
                layout = new BaseFilter(null, clampArea(drawArea.area()), fileInfo, iClip.meshData);
            } else {
                layout = new VideoRenderer(null, clampArea(drawArea.area()), fileInfo);
            }
        } else {
            // Any other clip type throws, which aborts whatever build or update asked for the
            // material.
            throw new RuntimeException("??? " + clip.getClass());
        }
        return layout;
    }

    @Nullable
    private VisibilityParams getParentParams(ClipBase clip) {
        // The parent is cast to ClipGroup. The method returns null for a clip that has no parent.
        ClipGroup parent = (ClipGroup) clip.getParent();
        return parent == null ? null : parent.getVisibilityParams();
    }

    /**
     * Each child bumps the counter and reports the decrement before the loop moves on, so every
     * aid sticker resolves synchronously. A layer is added only for a BgAdjustClip whose index
     * matches a widget binding that has an image. That layer takes the widget image's media and an
     * adjust filter built from the clip's adjust data.
     */
    private void layoutAidStickers(float sx, float sy, int[] counter, ResultCallback<Integer> callback) {
        if (project == null) {
            return;
        }
        ClipGroup gAidSticker = project.clipAidStickers;
        int childCount = gAidSticker.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ClipBase clip = gAidSticker.getChildAt(i);
            if (clip == null) {
                continue;
            }
            counter[0]++;
            clip.updateSizeParams(sx, sy);

            if (!(clip instanceof BgAdjustClip)) {
                callback.onResult(--counter[0]);
                continue;
            }

            BgAdjustClip bgClip = (BgAdjustClip) clip;
            // This relies on layoutTemplate having already stored the widget images; buildLayers
            // calls the two in that order.
            Triple<ImageClip, ClipBase, DrawGroup> binding = clipBindings.get(bgClip.index);
            if (binding == null) {
                callback.onResult(--counter[0]);
                continue;
            }
            ImageClip imageClip = binding.first;
            if (imageClip == null) {
                callback.onResult(--counter[0]);
                continue;
            }
            bgClip.setMediaMetadata(imageClip.mediaMetadata);
            // The layer is added straight to rootLayer, after the template group, not inside it.
            SceneNode bgLayer = addLayer(rootLayer, bgClip);

            DrawGroup layer = null;
            if (bgLayer instanceof DrawGroup) {
                layer = (DrawGroup) bgLayer;
                AdjustFilter2 adjustFilter = new AdjustFilter2();
                adjustFilter.setAdjust(bgClip.adjust);
                layer.setEffect(adjustFilter);

                // For a model template, the layer stays visible only if the model renderer accepts
                // it. Otherwise its material becomes a transparent ClearRenderer and it is hidden.
                if (project.template instanceof ModelTemplate) {
                    if (modelLayer == null || !modelLayer.bindToWidgetLayer(layer)) {
                        layer.setLayout(new ClearRenderer(0));
                        layer.setVisible(false);
                    }
                }
            }
            // The binding is replaced outright. Its third value stays null when the added node is
            // not a DrawGroup.
            binding = Triple.of(imageClip, bgClip, layer);
            clipBindings.put(bgClip.index, binding);
            callback.onResult(--counter[0]);
            continue;
        }
    }
    
    /**
     * The sizes stored before overwriting are the reference for scaling. For example, a project of
     * 1080×1920 drawn on a 540×960 canvas gives sx = sy = 0.5, and every clip is rescaled by these
     * factors.
     */
    private void buildLayers() {
        int maxWidth = project.prw;
        int maxHeight = project.prh;

        project.prw = canvasWidth;
        project.prh = canvasHeight;

        LogUtil.log("PreviewRender", "initClip: " + project.prw + "," + project.prh);

        float sx = project.prw / (float) maxWidth;
        float sy = project.prh / (float) maxHeight;

        // root
        {
            // Without a background clip, an opaque white (0xffffffff) layer the size of the canvas
            // goes in at index 0.
            if (project.getBackgroundClip() == null) {
                SceneNode transparentBg = new DrawGroup(context, new ClearRenderer(0xffffffff));
                transparentBg.setSize(project.prw, project.prh);
                rootLayer.addChildAt(0, transparentBg);
            }

            // The animated and model renderers exclude each other through the ModelTemplate test.
            // Each is created only while its field is still null and is inserted at child index 1.
            if (project.isAnimated && !(project.template instanceof ModelTemplate) && animLayer == null) {
                animLayer = new prilaren.com.pack.template.render.TemplateRenderer(project, context);
                rootLayer.addChildAt(1, animLayer);
            }

            if (project.template instanceof ModelTemplate && modelLayer == null) {
                modelLayer = new TemplateRenderer(project, context, modelListener, "preview");
                rootLayer.addChildAt(1, modelLayer);
            }
        }
        
        // A one-element array so the lambdas can change the count. Each pending item adds one and
        // reports the decremented value, and any report of zero or less sets ready and runs
        // readyCallback.
        int[] counter = new int[]{0};
        ResultCallback<Integer> ccallback = pendingCount -> {
            if (pendingCount <= 0) {
                ready = true;
                if (readyCallback != null) {
                    readyCallback.run();
                }
            }
        };

        {
            widgetPairs.clear();
            clipBindings.clear();
            // Template elements go first so clipBindings holds the widget images before the aid
            // stickers look them up. Stickers are added last.
            layoutTemplate(sx, sy, counter, ccallback);
            layoutAidStickers(sx, sy, counter, ccallback);
            layoutStickers(sx, sy, counter, ccallback);
            // This final report makes ready fire even when no item was counted at all.
            ccallback.onResult(counter[0]);
        }
    }

    /**
     * The sticker group spans the whole canvas and is appended to rootLayer. Each child is
     * parented to it, rescaled, then attached, and attachSticker's synchronous callback balances
     * the counter.
     */
    private void layoutStickers(float sx, float sy, int[] counter, ResultCallback<Integer> callback) {
        if (project == null) {
            return;
        }
        ClipGroup gStickers = project.clipStickers;
        gStickers.updateClipParams(0, 0, project.prw, project.prh);
        stickerLayer = (CompositeLayer) addGroupLayer(rootLayer, gStickers);

        int childCount = gStickers.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ClipBase clip = gStickers.getChildAt(i);
            if (clip == null) {
                continue;
            }
            clip.setParent(gStickers);
            clip.updateClipParams(sx, sy);
            counter[0]++;
            attachSticker(clip, layer -> callback.onResult(--counter[0]));
        }
    }

    /**
     * Rebuilds the template group from scratch, one child group per element in template order.
     * Elements whose clip cannot be found are skipped, and element types the switch does not
     * handle add nothing. Inside each element group the children sit at fixed positions, and an
     * offset variable tracks how many have been consumed.
     */
    private void layoutTemplate(float sx, float sy, int[] counter, ResultCallback<Integer> callback) {
        if (project == null || project.template == null) {
            return;
        }
        Template template = project.template;

        int[] bindingIndex = new int[]{0};
        int[] wdgIndex = new int[]{0};

        int realEleCount = template.elements.size();

        // Releases the previous build's template nodes before a new group replaces them.
        if (templateLayer != null) {
            templateLayer.releaseResources();
            templateLayer = null;
        }

        {
            ClipGroup gTemplate = new ClipGroup();
            gTemplate.updateClipParams(0, 0, project.prw, project.prh);
            templateLayer = (CompositeLayer) addGroupLayer(rootLayer, gTemplate);
            templateLayer.setAutoHide(false);
        }

        for (int i = 0; i < realEleCount; i++) {
            Template.Element ele = template.elements.get(i);
            ClipBase eleClipObj = project.getClipByElementId(ele.elementId);
            if (eleClipObj == null) {
                continue;
            }
            // Both the regular and the show parameters are rescaled, because later layout reads
            // from each of them.
            eleClipObj.updateClipParams(sx, sy);
            eleClipObj.updateShowClipParams(sx, sy);

            switch (ele.type) {
                default:
                    break;
                // Children are read in order: the background image at 0, then a mask only when the
                // element names a mask image. ccOffset counts the children used. Child 0 must be
                // an ImageBgClip for the cast to succeed.
                case "background":
                    ClipGroup gBg = (ClipGroup) eleClipObj;
                    SceneGroup lBg = addGroupLayer(templateLayer, gBg);
                    if (lBg instanceof LayerContainer && ele.blendMode != null) {
                        ((LayerContainer) lBg).setEffect(new BlendEffect(ele.blendMode));
                    }
                    int ccOffset = 0;

                    ClipBase cBgImage = (ImageBgClip) gBg.getChildAt(0);
                    if (cBgImage != null) {
                        cBgImage.setParent(gBg);
                        cBgImage.updateClipParams(sx, sy);

                        addLayer(lBg, cBgImage);

                        ccOffset += 1;
                    }

                    if (ele.maskImageName != null) {
                        ClipBase cBgMask = gBg.getChildAt(ccOffset);
                        if (cBgMask != null) {
                            cBgMask.setParent(gBg);
                            cBgMask.updateClipParams(sx, sy);
                            addLayer(lBg, cBgMask);
                            ccOffset += 1;
                        }
                    }
                    LogUtil.log("PreviewRender", "initClip: BACKGROUND " + ccOffset);
                    break;
                case "overlay":
                    // The element clip itself becomes one node: a DrawGroup for a leaf clip, or a
                    // group for a ClipGroup.
                    SceneNode lOverlay = addLayer(templateLayer, eleClipObj);
                    if (lOverlay instanceof LayerContainer && ele.blendMode != null) {
                        ((LayerContainer) lOverlay).setEffect(new BlendEffect(ele.blendMode));
                    }
                    break;
                case "widget":
                    ClipGroup gWidget = (ClipGroup) eleClipObj;
                    SceneGroup lWidget = addGroupLayer(templateLayer, gWidget);
                    if (lWidget instanceof LayerContainer && ele.blendMode != null) {
                        ((LayerContainer) lWidget).setEffect(new BlendEffect(ele.blendMode));
                    }
                    // Child layout is an optional image, then the colour clip, then a mask when
                    // maskImageName is set. wwOffset counts the children used.
                    int wwOffset = 0;

                    ImageClip cWdgImage = (ImageClip) gWidget.getChildAt(0);
                    if (cWdgImage != null) {
                        cWdgImage.setParent(gWidget);
                        cWdgImage.updateClipParams(sx, sy);
                        addLayer(lWidget, cWdgImage);
                        wwOffset += 1;
                    }

                    ImageColorClip clip = (ImageColorClip) gWidget.getChildAt(wwOffset);
                    if (clip != null) {
                        clip.setParent(gWidget);
                        clip.updateClipParams(sx, sy);
                        // The colour clip gets the next widget index, 0 for the first widget and 1
                        // for the second, and that index becomes the key into widgetPairs and
                        // clipBindings.
                        clip.index = wdgIndex[0]++;
                        DrawGroup cLayer = (DrawGroup) addLayer(lWidget, clip);
                        int index = clip.index;
                        if (ele.maskImageName != null) {
                            ClipBase cWdgMask = gWidget.getChildAt(wwOffset + 1);
                            if (cWdgMask != null) {
                                cWdgMask.setParent(gWidget);
                                cWdgMask.updateClipParams(sx, sy);
                                DrawGroup cWdgMaskLayer = (DrawGroup) addLayer(lWidget, cWdgMask);
                                cWdgMaskLayer.setEffect(new MaskPass());
                                wwOffset += 1;
                            }
                        }

                        if (cWdgImage != null) {
                            // Merging keeps any BgAdjustClip and layer already stored under this
                            // index and only swaps in the new image.
                            Triple<ImageClip, ClipBase, DrawGroup> binding = clipBindings.get(index);
                            if (binding != null) {
                                binding = Triple.of(cWdgImage, binding.second, binding.third);
                            } else {
                                binding = Triple.of(cWdgImage, null, null);
                            }
                            clipBindings.put(index, binding);
                        }

                        wwOffset += 1;
                        widgetPairs.put(index, new Pair<>(clip, cLayer));
                        // Applies the clip's current colour state right away. This sets the blend
                        // effect, the size and the material of the new layer. It needs the
                        // widgetPairs entry added just above.
                        updateImageColor(clip.getMediaMetadata(), clip.getColor(), clip.isNoColor(), clip.index);
                    }
                    LogUtil.log("PreviewRender", "initClip: WIDGET " + wwOffset);
                    break;
                case "pictureBox":
                    ClipGroup gPicBox = (ClipGroup) eleClipObj;
                    SceneGroup lPicBox = addCustomGroup(templateLayer, gPicBox);
                    if (lPicBox instanceof LayerContainer && ele.blendMode != null) {
                        ((LayerContainer) lPicBox).setEffect(new BlendEffect(ele.blendMode));
                    }
                    // Child layout is the box image, then a mask when maskImageName is set, then a
                    // static image and a screen layer when imageName is set. A transparent base
                    // node the size of the box is appended first.
                    int pbOffset = 0;

                    SceneNode lPbBase = new DrawGroup(context, new ClearRenderer(0));
                    AreaF pbArea = gPicBox.visibilityParams.area;
                    lPbBase.setSize(pbArea.w, pbArea.h);
                    lPicBox.appendChild(lPbBase);

                    ImageBoxClip cPbImage = (ImageBoxClip) gPicBox.getChildAt(pbOffset);
                    if (cPbImage != null) {
                        cPbImage.setParent(gPicBox);
                        cPbImage.updateClipParams(sx, sy);
                        // Picture boxes get their own running index, which goes up by one for each
                        // box that has an image.
                        cPbImage.index = bindingIndex[0];

                        DrawGroup cPbImageLayer = (DrawGroup) addLayer(lPicBox, cPbImage);

                        // Position offsets are scaled to the canvas only for template version 44
                        // or later.
                        if (cPbImage.positionOffset != null && project.templateVersion >= 44) {
                            cPbImage.positionOffset.scale(sx, sy);
                        }
                        // The reshape points are turned into fractions of the element rectangle.
                        // With x = 100 and w = 200, a point at x = 150 gives 0.25. The w and h
                        // factors shrink the unit square to the reshape size's aspect fitted
                        // inside the element. The warp is applied only when there are exactly four
                        // points.
                        if (ele.reshapeInfo != null) {
                            float w = 1;
                            float h = 1;
                            if (ele.reshapeSize != null) {
                                CGPointF pfSize = ele.reshapeSizePF();
                                float ratio = pfSize.x() / pfSize.y();
                                GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(ele.w, ele.h, ratio);
                                w = rect.width / ele.w;
                                h = rect.height / ele.h;
                            }
                            List<CGPointF> points = ele.reshapeInfoPFs();
                            List<PointF> reshape = new ArrayList<>(points.size());
                            for (CGPointF pf : points) {
                                float rx = pf.x() - ele.x;
                                float ry = pf.y() - ele.y;
                                reshape.add(new PointF(rx / ele.w, ry / ele.h));
                            }
                            if (reshape.size() == 4) {
                                cPbImageLayer.setEffect(new QuadWarpFilter(w, h, reshape));
                            }
                        }

                        // Counted as pending. Both branches below decrement it through their
                        // callback once the image has been placed.
                        counter[0]++;
                        pbOffset += 1;
                        bindingIndex[0] += 1;

                        VisibilityParams stickerParams = new VisibilityParams(cPbImage.visibilityParams);
                        Sticker sticker = new Sticker(stickerParams, cPbImage, cPbImageLayer);
                        if (cPbImage.isDefault()) {
                            if (sticker.layer instanceof DrawGroup) {
                                // A default box with a non-zero default angle stores a rotation
                                // about the material's centre as its crop rect. applyStickerParams
                                // later loads that matrix into the BaseFilter. This happens only
                                // when the material is a BaseFilter, which means the clip has
                                // meshData.
                                if (!AspectUtil.FloatUtils.isEqual(cPbImage.defaultAngle, 0)) {
                                    EffectRenderer layout = ((DrawGroup) sticker.layer).getLayout();
                                    if (layout instanceof BaseFilter) {
                                        BaseFilter baseFilter = (BaseFilter) layout;
                                        Matrix m = new Matrix();
                                        m.setRotate(cPbImage.defaultAngle, baseFilter.getWidth() / 2.0f, baseFilter.getHeight() / 2.0f);
                                        float[] points = new float[9];
                                        m.getValues(points);
                                        cPbImage.setCropRect(new PosTransform(points));
                                    }
                                }
                            }
                            // Default boxes fit their media into the box first. Then initBox gets
                            // copies of the clip's resulting params and of the sticker's absolute
                            // params.
                            fitStickerMedia(sticker, cPbImage.getMediaMetadata(), r -> {
                                VisibilityParams defParams = new VisibilityParams(cPbImage.getVisibilityParams());
                                VisibilityParams dynParams = new VisibilityParams(sticker.params);
                                cPbImage.initBox(defParams, dynParams);
                                callback.onResult(--counter[0]);
                            });
                        } else {
                            VisibilityParams dynamicVisibleParams = cPbImage.getVisibilityParams();
                            // 将坐标调整到父坐标系
                            AreaF area = ((ClipGroup) cPbImage.getParent()).visibilityParams.area;
                            AreaF boxArea = dynamicVisibleParams.area;
                            // The box image's stored area is relative to its group, so the group
                            // origin is added to it. A group at (50, 80) and an image at (10, 20)
                            // give (60, 100).
                            stickerParams.area.x = area.x + boxArea.x;
                            stickerParams.area.y = area.y + boxArea.y;
                            stickerParams.area.setSize(boxArea.w, boxArea.h);
                            applyStickerParams(sticker, cPbImage.getMediaMetadata(), dynamicVisibleParams, stickerParams, r -> callback.onResult(--counter[0]));
                        }
                    }

                    if (ele.maskImageName != null) {
                        ClipBase cPbMask = gPicBox.getChildAt(pbOffset);
                        if (cPbMask != null) {
                            cPbMask.setParent(gPicBox);
                            cPbMask.updateClipParams(sx, sy);
                            DrawGroup cPbMaskLayer = (DrawGroup) addLayer(lPicBox, cPbMask);
                            cPbMaskLayer.setEffect(new MaskPass());
                            pbOffset += 1;
                        }
                    }

                    if (ele.imageName != null) {
                        ClipBase cPbStatic = gPicBox.getChildAt(pbOffset);
                        if (cPbStatic != null) {
                            cPbStatic.setParent(gPicBox);
                            cPbStatic.updateClipParams(sx, sy);
                            // The static overlay gets a pass-through stage and a mockup effect
                            // built from the element size and its replace offset.
                            DrawGroup cPbImageLayer = (DrawGroup) addLayer(lPicBox, cPbStatic);
                            CGPointF replaceOffset = ele.replaceOffsetPF();
                            cPbImageLayer.append(new PassThroughFilter());
                            cPbImageLayer.setEffect(new MockupFilter(ele.w, ele.h,
                                    replaceOffset.x(), replaceOffset.y()));
                            pbOffset += 1;
                        }

                        ClipBase cPbScreen = gPicBox.getChildAt(pbOffset);
                        if (cPbScreen != null) {
                            cPbScreen.setParent(gPicBox);
                            cPbScreen.updateClipParams(sx, sy);
                            DrawGroup cPbScreenLayer = (DrawGroup) addLayer(lPicBox, cPbScreen);
                            // No blend mode, or MULTIPLY, uses the masked multiply-burn filter.
                            // Any other mode uses a reversed BlendFilter2 with that mode.
                            if (ele.blendMode == null || ele.blendMode == BlendMode.MULTIPLY) {
                                cPbScreenLayer.setEffect(new MaskedMultiplyBurnLightFilter());
                            } else {
                                BlendFilter2 blendFilter = new BlendFilter2(ele.blendMode);
                                blendFilter.setReversed(true);
                                cPbScreenLayer.setEffect(blendFilter);
                            }
                            pbOffset += 1;
                        }
                    }

                    LogUtil.log("PreviewRender", "initClip: PICTURE_BOX " + pbOffset);
                    break;
            }
        }
    }

    /**
     * Returns the smallest of the template's pixel area, the device's maximum area and the
     * requested area, rounded. For example, a 1000×1000 template, a 2,000,000 limit and a request
     * of 1,500,000 give 1,000,000.
     */
    private int clampArea(float area) {
        int dstArea = project.template.width * project.template.height;
        return Math.round(Math.min(Math.min(dstArea, DrawSize.useSize.maxArea()), area));
    }

    public void setModelListener(Edit3DRenderer.ProgressListener listener) {
        modelListener = listener;
    }

    /**
     * Copies a requested absolute rotation, position and size into the clip's own area, storing
     * the position relative to the parent group when there is one. A parent at (50, 80) and a
     * request at (60, 100) store (10, 20). The argument's rotation ends as it started. The return
     * value is a fresh copy of the clip's params.
     */
    public VisibilityParams updateBaseArea(ClipBase baseClip, VisibilityParams visibilityParams) {
        AreaF drawArea = baseClip.visibilityParams.area;
        drawArea.r(visibilityParams.area.r());
        visibilityParams.area.r(0);

        VisibilityParams pp = getParentParams(baseClip);
        if (pp != null) {
            AreaF pa = pp.area;
            drawArea.setPos(
                    visibilityParams.area.x() - pa.x(),
                    visibilityParams.area.y() - pa.y());
        } else {
            drawArea.setPos(
                    visibilityParams.area.x(),
                    visibilityParams.area.y());
        }
        drawArea.setSize(visibilityParams.area.w(),
                visibilityParams.area.h());
        visibilityParams.area.r(drawArea.r());

        return new VisibilityParams(baseClip.getVisibilityParams());
    }

    @Nullable
    public void attachSticker(ClipBase clip, @Nullable ResultCallback<SceneNode> callback) {
        // Needs stickerLayer from layoutStickers. The Sticker keeps a copy of the clip's params,
        // and the callback gets the new node synchronously.
        VisibilityParams visibilityParams = new VisibilityParams(clip.visibilityParams);
        Sticker sticker = new Sticker(visibilityParams, clip);
        SceneNode layer = addLayer(stickerLayer, clip);
        sticker.setLayer(layer);
        if (callback != null) {
            callback.onResult(layer);
        }
    }

    /**
     * Builds the whole layer tree synchronously. ready and readyCallback can therefore fire before
     * this method returns.
     */
    public void initialize(FramebufferPool contextPool, int canvasWidth, int canvasHeight) {
        this.context = contextPool;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        rootLayer = new CompositeLayer(contextPool);
        rootLayer.setSize(canvasWidth, canvasHeight);
        rootLayer.setDebugName("Root");
        buildLayers();
    }
    
    public boolean isInitialized() {
        return rootLayer != null;
    }

    /**
     * @param noColor 是否禁用染色
     */
    public void updateImageColor(@Nullable MediaMetadata meta,
                                 int color,
                                 boolean noColor,
                                 int index) {
        if (widgetPairs == null) {
            return;
        }
        // An index with no widget entry does nothing. The clip stores the media and colour first,
        // because createMaterial below reads them back from the clip.
        Pair<ImageColorClip, DrawGroup> pair = widgetPairs.get(index);
        if (pair == null) {
            return;
        }
        ImageColorClip clip = pair.first;
        DrawGroup layer = pair.second;

        clip.setImageColor(meta, color, noColor);

        {
            // The widget's parent group must be an EffectGroup. noColor hides that whole group and
            // removes the layer's effect. Otherwise the group is shown and the layer blends with
            // the clip's mode, or with the multiply-burn filter when the clip has none.
            SceneItem layerParent = (EffectGroup) layer.getParent();
            layerParent.setAutoHide(false);
            if (noColor) {
                layerParent.setVisible(false);
                layer.setEffect(null);
            } else {
                layerParent.setVisible(true);
                if (clip.getBlendMode() != null) {
                    layer.setEffect(new BlendEffect(clip.getBlendMode()));
                } else {
                    layer.setEffect(new MultiplyBurnLightFilter());
                }
            }
        }
        AreaF drawArea = clip.visibilityParams.area;
        AreaF parentArea = ((ClipBase) clip.getParent()).visibilityParams.area;
        GeometryUtils.FloatRect imageArea;

        // With media, the size comes from fitting the image's decoded width-to-height ratio into
        // the parent area. Without media, it fills the parent area.
        if (meta != null) {
            BitmapFactory.Options options =
                    BitmapUtil.decodeBoundsWithSource(meta.filePath, meta.fileFrom);
            imageArea = GeometryUtils.fitAspect(parentArea.w, parentArea.h, (float) options.outWidth / options.outHeight);
        } else {
            imageArea = new GeometryUtils.FloatRect(0, 0, parentArea.w, parentArea.h);
        }
        drawArea.setSize(imageArea.width, imageArea.height);

        // The layout is applied and the material rebuilt after resizing, so the renderer's clamped
        // area uses the new size.
        applyLayout(layer, clip);
        layer.setLayout(createMaterial(clip));

        // Keeps the model renderer's submesh colour in step with the widget.
        if (modelLayer != null) {
            modelLayer.updateSubmeshColor(clip);
        }
    }

    /**
     * Sets the media on the clip, then works out its image rectangle from the decoded image
     * bounds, or from the mesh's original size when there is a mesh. A default box fits by its
     * fill mode: "fill" uses fitAspect, "scale" stretches to the box, and any other mode uses
     * fitRatio. Any other clip fits inside its own area, or inside the box when the clip is a box.
     */
    public void fitStickerMedia(Sticker sticker, MediaMetadata meta, @Nullable ResultCallback<Boolean> callback) {
        ImageClip clip = ((ImageClip) sticker.clip);
        boolean clipIsBox = clip instanceof ImageBoxClip;
        clip.setMediaMetadata(meta);

        BitmapFactory.Options options =
                BitmapUtil.decodeBoundsWithSource(meta.filePath, meta.fileFrom);

        AreaF boxArea = ((ClipGroup) clip.getParent()).visibilityParams.area;

        GeometryUtils.FloatRect imageArea;
        if (clipIsBox && clip.isDefault()) {
            ImageBoxClip box = (ImageBoxClip) clip;
            MeshData meshData = clip.getMeshData();
            switch (box.fillMode) {
                case "fill":
                    if (meshData != null) {
                        imageArea = GeometryUtils.fitAspect(boxArea.w, boxArea.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        imageArea = GeometryUtils.fitAspect(boxArea.w, boxArea.h, (float) options.outWidth / options.outHeight);
                    }
                    break;
                case "scale":
                    imageArea = new GeometryUtils.FloatRect(0, 0, boxArea.w, boxArea.h);
                    break;
                default:
                    if (meshData != null) {
                        imageArea = GeometryUtils.fitRatio(boxArea.w, boxArea.h, (float) meshData.originWidth / meshData.originHeight);
                    } else {
                        imageArea = GeometryUtils.fitRatio(boxArea.w, boxArea.h, (float) options.outWidth / options.outHeight);
                    }
                    break;
            }

            // The placeholder scale shrinks the rectangle about its centre, then the position
            // offset shifts it. A 200×100 rectangle at (0, 0) with scale 0.5 and no offset becomes
            // 100×50 at (50, 25).
            float placeHolderScale = box.placeHolderScale;
            float dw = imageArea.width * placeHolderScale;
            float dh = imageArea.height * placeHolderScale;
            CGPointF offsetRatios = box.positionOffset;
            imageArea.x += (imageArea.width - dw) / 2f + (offsetRatios == null ? 0 : offsetRatios.x());
            imageArea.y += (imageArea.height - dh) / 2f + (offsetRatios == null ? 0 : offsetRatios.y());
            imageArea.width = dw;
            imageArea.height = dh;
        } else {
            if (!clipIsBox) {
                boxArea = clip.visibilityParams.area;
            }
            MeshData meshData = clip.getMeshData();
            if (meshData != null) {
                imageArea = GeometryUtils.fitRatio(boxArea.w, boxArea.h, (float) meshData.originWidth / meshData.originHeight);
                float dw = imageArea.width * 1;
                float dh = imageArea.height * 1;
                imageArea.x += (imageArea.width - dw) / 2f;
                imageArea.y += (imageArea.height - dh) / 2f;
                imageArea.width = dw;
                imageArea.height = dh;
            } else {
                imageArea = GeometryUtils.fitAspect(boxArea.w, boxArea.h, (float) options.outWidth / options.outHeight);

                // Boxes without a mesh are enlarged by 4% about the centre, so 100×100 at (0, 0)
                // becomes 104×104 at (−2, −2).
                if (clipIsBox) {
                    float dw = imageArea.width * 1.04f;
                    float dh = imageArea.height * 1.04f;
                    imageArea.x += (imageArea.width - dw) / 2f;
                    imageArea.y += (imageArea.height - dh) / 2f;
                    imageArea.width = dw;
                    imageArea.height = dh;
                }
            }
        }

        // Only the size goes into the clip's own params. The sticker's params become absolute by
        // adding the box origin to the fitted offset.
        VisibilityParams imageParams = clip.getVisibilityParams();
        imageParams.area.setSize(imageArea.width, imageArea.height);
        sticker.params.area.x = boxArea.x + imageArea.x;
        sticker.params.area.y = boxArea.y + imageArea.y;
        sticker.params.area.setSize(imageArea.width, imageArea.height);

        applyStickerParams(sticker, meta, imageParams, sticker.params, callback);
    }

    /**
     * Works on copies so the two parameter sets never share one object. The clip's params are
     * replaced by a copy of dynamicVisibleParams, and applyParams then writes the sticker's
     * absolute area into them relative to the parent.
     */
    public void applyStickerParams(Sticker sticker, MediaMetadata metadata,
                                   VisibilityParams dynamicVisibleParams, VisibilityParams stickerParams, @Nullable ResultCallback<Boolean> callback) {
        if (sticker == null) {
            return;
        }
        // 深拷贝一下,避免两次参数使用同一份
        VisibilityParams visibilityParams = new VisibilityParams(dynamicVisibleParams);
        VisibilityParams stickerVisibleParams = new VisibilityParams(stickerParams);
        updateBaseArea(sticker.clip, stickerVisibleParams);

        ImageClip imageClip = (ImageClip) sticker.clip;
        imageClip.setMediaMetadata(metadata);
        imageClip.visibilityParams = visibilityParams;

        DrawGroup layer = (DrawGroup) sticker.layer;
        // Runs synchronously inside applyParams. It rebuilds the material from the updated clip
        // and hides default boxes unless defaultVisible is set. When the crop rect is a
        // PosTransform, it loads that matrix into a BaseFilter material and marks the cache dirty.
        applyParams(layer, imageClip, stickerVisibleParams, vp -> {
            layer.setLayout(createMaterial(imageClip));

            if (imageClip instanceof ImageBoxClip) {
                boolean visible = !imageClip.isDefault() || ((ImageBoxClip) imageClip).defaultVisible;
                layer.setVisible(visible);
            }
            Pos cropRect = imageClip.getCropRect();
            if (cropRect instanceof PosTransform && layer.getLayout() instanceof BaseFilter) {
                ((BaseFilter) layer.getLayout()).setMatrix(((PosTransform) cropRect).points);
                layer.markCacheDirty();
            }
            if (callback != null) {
                callback.onResult(true);
            }
        });
    }

    /**
     * Releases the whole tree and drops the root, so isInitialized turns false. Resetting ready
     * makes render do nothing until the next build completes.
     */
    public void releaseResources() {
        if (rootLayer != null) {
            rootLayer.releaseResources();
            rootLayer = null;
        }
        ready = false;
    }

    public void render(Framebuffer2 fbo2, long us) {
        if (!ready) {
            return;
        }
        // For animated projects the static template group is hidden each frame and handed to the
        // animated or model renderer, which produces that frame from it at time us.
        if (project.isAnimated) {
            if (animLayer != null) {
                templateLayer.setVisible(false);
                templateLayer.markCacheDirty();
                animLayer.setVisible(true);
                animLayer.prepareFrame(templateLayer, us);
            } else if (modelLayer != null) {
                templateLayer.setVisible(false);
                templateLayer.markCacheDirty();
                modelLayer.setVisible(true);
                modelLayer.seekToTime(templateLayer, us);
            }
        }
        rootLayer.renderFullSize(fbo2);
    }

    /**
     * Must be set before initialize. The ready callback can fire while initialize is still
     * building, and a callback set afterwards misses that call.
     */
    public void setOnReady(Runnable callback) {
        readyCallback = callback;
    }
}
