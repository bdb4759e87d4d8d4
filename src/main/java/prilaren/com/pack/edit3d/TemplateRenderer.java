/*
 * Builds and drives the layer tree for a 3D template. buildLayers walks the template resources in
 * order and adds a video, picture, widget, colour-texture or green-screen layer for each, so
 * stacking follows the resource list. Each video file is decoded once into a DrawGroup kept in
 * videoLayers; later uses of the same file get CropRenderer groups that read from it and are
 * tracked in extraLayers. seekToTime moves every decoder to the requested time, marks the groups
 * that depend on them dirty and passes the canvas and time to the PictureLayer. updateSubmeshColor
 * routes a clip's colour or image to the model submesh, or to the widget layer when the template
 * has no submesh colour info.
 */
package prilaren.com.pack.edit3d;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;

import prilaren.com.pack.opengl.filter.TextureUtils;
import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.pool.FramebufferPool;
import app.render.effect2.SceneItem;
import app.render.effect2.SceneNode;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import app.render.effect.RenderEffect;
import app.render.video.ClearRenderer;
import app.render.video.CropRenderer;
import app.render.video.EffectRenderer;
import app.render.video.VideoFrameSource;
import app.render.video.VideoRenderer;

import com.weltetec.blend.BlendMode;
import com.prilaren.edit3d.bean3d.entity.ClipResBean;
import com.prilaren.edit3d.bean3d.entity.ColorTextureClipResBean;
import com.prilaren.edit3d.bean3d.entity.ColorWidgetClipResBean;
import com.prilaren.edit3d.bean3d.entity.GreenScreenResBean;
import com.prilaren.edit3d.bean3d.entity.ModelResBean;
import com.prilaren.edit3d.bean3d.entity.VideoClipResBean;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshColorInfo;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.preview.BlendFilter2;
import prilaren.com.pack.preview.MaskedMultiplyBurnLightFilter;
import prilaren.com.pack.preview.MultiplyBurnLightFilter;
import prilaren.com.pack.chroma.ChromaFilter;
import com.weltetec.blend.BlendEffect;
import prilaren.com.pack.utils.BitmapUtil;

/**
 * 3D模板主渲染器
 * <p>
 * 控制videoLayer还有pictureLayer, 以及widgetLayer
 * <p>
 * 要保证渲染层级
 */
public class TemplateRenderer extends CompositeLayer {
    private final FramebufferPool framebufferPool;
    private final Project project;
    private final ModelTemplate template;
    /**
     * One decoding group per video file name; repeat uses of a name are served by crop groups
     * instead of a second decoder.
     */
    private final Map<String, DrawGroup> videoLayers = new HashMap<>();
    /**
     * Groups that draw another group's output rather than decoding themselves; seekToTime marks
     * them dirty so they refresh with their source.
     */
    private final List<DrawGroup> extraLayers = new ArrayList<>();
    /**
     * Cached decoding groups taken out of a replaced widget layer; they are no longer children, so
     * releaseResources frees them here.
     */
    private final List<DrawGroup> detachedVideoLayers = new ArrayList<>();
    private final Edit3DRenderer.ProgressListener callback;
    private final String cacheKey;
    private PictureLayer pictureRenderer;
    private CompositeLayer pictureLayer;
    private CompositeLayer widgetLayer;
    /**
     * Name of the video feeding the current widget layer; when empty, bindToWidgetLayer binds to
     * the picture renderer.
     */
    private String widgetVideoName;
    /**
     * GL texture holding the image shown on the submesh, or NO_TEXTURE when none is loaded.
     */
    private int textureId = TextureUtils.NO_TEXTURE;

    public TemplateRenderer(Project project,
                            FramebufferPool framebufferPool,
                            Edit3DRenderer.ProgressListener callback,
                            String cacheKey) {
        super(framebufferPool);
        this.project = project;
        this.framebufferPool = framebufferPool;
        this.template = (ModelTemplate) project.template;
        this.callback = callback;
        this.cacheKey = cacheKey;
        setSize(project.prw, project.prh);
        setAutoHide(false);
        // Needs project, template and size set first, since every layer it creates reads them.
        buildLayers();
    }

    private void addGreenScreenLayer(GreenScreenResBean v) {
        int keyColorValue = v.getGreenKeyColorValue();
        // A non-zero key colour makes a newly decoded video get a ChromaFilter.
        SceneItem layer = getOrCreateVideoLayer(v.getVideoName(), keyColorValue);
        if (layer != null) {
            layer.setOpacity(v.getOpacity());
            layer.setDebugName("greenLayer");
            addChild(layer);
        }
    }

    private void addColorTextureLayer(ColorTextureClipResBean v) {
        // Colour-texture layers are nested inside the picture layer, so a ModelResBean must come
        // earlier in the resource list; otherwise the resource is skipped.
        if (pictureLayer == null) {
            return;
        }
        int keyColorValue = v.getGreenKeyColorValue();
        DrawGroup layer = getOrCreateVideoLayer(v.getVideoName(), keyColorValue);
        if (layer != null) {
            layer.setEffect(
                    new MaskedMultiplyBurnLightFilter()
            );
            pictureLayer.addChild(layer);
        }
    }

    private void addVideoLayer(VideoClipResBean v) {
        DrawGroup layer = getOrCreateVideoLayer(v.getVideoName(), 0);
        if (layer != null) {
            // -1 means no blend; codes createBlendEffect does not know give null and leave the
            // layer's effect unset.
            if (v.getBlendMode() != -1) {
                RenderEffect renderEffect = createBlendEffect(v.getBlendMode());
                if (renderEffect != null) {
                    layer.setEffect(renderEffect);
                }
            }
            layer.setOpacity(v.getOpacity());
            layer.setDebugName("videoLayer - " + v.getId());
            addChild(layer);
        }
    }

    private void addPictureLayer() {
        // A second ModelResBean replaces the earlier picture layer, releasing its children first.
        if (pictureLayer != null) {
            releaseChildren(pictureLayer);
            pictureLayer.removeFromParent(true);
            pictureLayer.releaseResources();
            pictureLayer = null;
        }
        pictureLayer = new CompositeLayer(framebufferPool);
        pictureLayer.setSize(project.prw, project.prh);
        pictureLayer.setDebugName("pictureLayer");

        pictureRenderer = new PictureLayer(project, framebufferPool, cacheKey);
        pictureRenderer.setCallback(callback);
        pictureLayer.addChild(pictureRenderer);
        addChild(pictureLayer);
    }

    private DrawGroup getOrCreateVideoLayer(String fileName, int keyColorValue) {
        // An empty name yields null, and every caller then adds no layer.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        DrawGroup group = videoLayers.get(fileName);
        if (group != null) {
            // The same video is already decoded: reuse its output through a crop renderer
            CropRenderer cropRenderer = new CropRenderer();
            DrawGroup subGroup = new DrawGroup(framebufferPool, cropRenderer);
            cropRenderer.setSource(group);
            subGroup.setSize(project.prw, project.prh);
            // Tracked so seekToTime marks it dirty together with its source.
            extraLayers.add(subGroup);
            return subGroup;
        } else {
            String resourcePath = template.getResourcePath(fileName);
            MediaMetadata metadata = null;
            // If metadata cannot be read the exception is only printed and null is returned, so
            // that resource gets no layer.
            try {
                metadata = new MediaMetadata(MediaType.VIDEO, resourcePath, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (metadata != null) {
                VideoFrameSource videoLayer = new VideoFrameSource(
                        metadata,
                        metadata.fixedW() * metadata.fixedH()
                );
                DrawGroup videoSceneLayer = new DrawGroup(framebufferPool, videoLayer);
                if (keyColorValue != 0) {
                    videoSceneLayer.append(new ChromaFilter(keyColorValue));
                }
                videoSceneLayer.setSize(project.prw, project.prh);
                // Cached before returning so the next request for this file takes the crop branch.
                videoLayers.put(fileName, videoSceneLayer);
                return videoSceneLayer;
            }
        }
        return null;
    }

    private void addWidgetLayer(ColorWidgetClipResBean v) {
        if (widgetLayer != null) {
            // Keep a cached decoded video alive; other groups may still read from it.
            DrawGroup widgetVideo = videoLayers.get(widgetVideoName);
            // Only when the widget's first child is the cached decoder itself; a crop group at
            // index 0 is released with the rest.
            if (widgetVideo != null && widgetLayer.getChildCount() > 0
                    && widgetLayer.getChildAt(0) == widgetVideo) {
                widgetLayer.removeChildAt(0);
                detachedVideoLayers.add(widgetVideo);
            }
            // Releases the remaining children, such as the clear layer and any crop group.
            releaseChildren(widgetLayer);
            widgetLayer.removeFromParent(true);
            widgetLayer.releaseResources();
            widgetLayer = null;
        }
        DrawGroup videoLayer = getOrCreateVideoLayer(v.getVideoName(), v.getGreenKeyColorValue());
        if (videoLayer == null) {
            return;
        }
        widgetVideoName = v.getVideoName();
        widgetLayer = new CompositeLayer(framebufferPool);
        widgetLayer.setSize(project.prw, project.prh);

        // Video first, then the clear layer above it; updateSubmeshColor finds that clear layer at
        // index 1.
        widgetLayer.addChild(videoLayer);
        widgetLayer.setDebugName("widgetLayer");
        DrawGroup clearLayer = new DrawGroup(framebufferPool, new ClearRenderer(Color.TRANSPARENT));
        clearLayer.setSize(project.prw, project.prh);
        clearLayer.setEffect(new MultiplyBurnLightFilter());
        widgetLayer.addChild(clearLayer);
        addChild(widgetLayer);
    }

    /**
     * Maps the template's integer blend codes 0 to 11 and 20000 to effects, e.g. 7 gives SOFTLIGHT
     * wrapped in BlendFilter2; any other code returns null.
     */
    private static RenderEffect createBlendEffect(int blendMode) {
        BlendMode blend;
        if (blendMode == 0) {
            blend = BlendMode.NORMAL;
        } else if (blendMode == 1) {
            blend = BlendMode.DARKEN;
        } else if (blendMode == 2) {
            blend = BlendMode.MULTIPLY;
        } else if (blendMode == 3) {
            blend = BlendMode.COLORBURN;
        } else if (blendMode == 4) {
            blend = BlendMode.LINEARBURN;
        } else if (blendMode == 5) {
            blend = BlendMode.OVERLAY;
        } else if (blendMode == 6) {
            // The custom blend lays light footage on black over the scene: a screen blend.
            return new BlendEffect(BlendMode.SCREEN);
        } else if (blendMode == 7) {
            blend = BlendMode.SOFTLIGHT;
        } else if (blendMode == 8) {
            blend = BlendMode.HARDLIGHT;
        } else if (blendMode == 9) {
            blend = BlendMode.LIGHTEN;
        } else if (blendMode == 10) {
            blend = BlendMode.LIGHTERCOLOR;
        } else if (blendMode == 11) {
            blend = BlendMode.DARKERCOLOR;
        } else if (blendMode == 20000) {
            // Code 20000 returns the multiply-burn-light filter itself, not a BlendFilter2.
            return new MultiplyBurnLightFilter();
        } else {
            blend = null;
        }
        return blend != null ? new BlendFilter2(blend) : null;
    }

    private void buildLayers() {
        // Empties the caches and detaches current children so the tree is rebuilt from nothing.
        videoLayers.clear();
        extraLayers.clear();
        releaseChildren(this);
        // Resource order sets the order of addChild calls and so the stacking of layers.
        for (ClipResBean resource : template.resources) {
            if (resource instanceof VideoClipResBean) {
                addVideoLayer((VideoClipResBean) resource);
            } else if (resource instanceof ModelResBean) {
                addPictureLayer();
            } else if (resource instanceof ColorWidgetClipResBean) {
                addWidgetLayer((ColorWidgetClipResBean) resource);
            } else if (resource instanceof ColorTextureClipResBean) {
                addColorTextureLayer((ColorTextureClipResBean) resource);
            } else if (resource instanceof GreenScreenResBean) {
                addGreenScreenLayer((GreenScreenResBean) resource);
            }
        }
    }

    private int clampToMaxArea(float originArea) {
        // Takes the smallest of the template area, the DrawSize maximum area and the given area,
        // rounded, e.g. template 1080x1920 (2073600), maximum 1000000 and given 3000000 give
        // 1000000.
        return Math.round(
                Math.min(
                        Math.min(project.template.width * project.template.height, DrawSize.useSize.maxArea()),
                        originArea
                )
        );
    }

    private static void releaseChildren(CompositeLayer group) {
        // Walks from the end so removing by index does not shift children not yet visited.
        for (int i = group.getChildNodes().size() - 1; i >= 0; i--) {
            SceneNode node = group.removeChildAt(i);
            if (node != null) {
                node.releaseResources();
            }
        }
    }

    private void deleteTexture() {
        // The guard keeps a texture from being deleted twice; like every GLES call this needs the
        // thread that owns the GL context.
        if (textureId != TextureUtils.NO_TEXTURE) {
            int[] textures = new int[]{textureId};
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = TextureUtils.NO_TEXTURE;
        }
    }

    /**
     * Makes the group crop from the widget's decoded video, or from the picture renderer when
     * there is no widget video. Returns false when the target is missing, leaving the group
     * untouched.
     */
    public boolean bindToWidgetLayer(DrawGroup group) {
        SceneItem bindingTarget;
        if (TextUtils.isEmpty(widgetVideoName)) {
            bindingTarget = pictureRenderer;
        } else {
            DrawGroup groupSubTarget = videoLayers.get(widgetVideoName);
            if (groupSubTarget != null) {
                bindingTarget = groupSubTarget;
            } else {
                bindingTarget = null;
            }
        }
        if (bindingTarget != null) {
            CropRenderer cropRenderer = new CropRenderer();
            group.setLayout(cropRenderer);
            cropRenderer.setSource(bindingTarget);
            extraLayers.add(group);
            return true;
        } else {
            return false;
        }
    }

    public void updateSubmeshColor(ImageColorClip clip) {
        SubmeshColorInfo subMeshInfo = template.getSubmeshColorInfo();
        if (subMeshInfo != null) {
            int color = subMeshInfo.getFillColor();
            String colorName = subMeshInfo.name;
            if (pictureRenderer != null && !TextUtils.isEmpty(colorName)) {
                if (clip == null) {
                    pictureRenderer.setSubmeshColor(colorName, Color.TRANSPARENT);
                } else {
                    MediaMetadata mediaMetadata = clip.getMediaMetadata();
                    if (mediaMetadata == null) {
                        deleteTexture();
                        // A clip colour of 0 falls back to the template fill colour; since
                        // Color.TRANSPARENT is 0, a transparent clip colour also gets the fill
                        // colour.
                        int c = clip.getColor() != 0 ? clip.getColor() : color;
                        pictureRenderer.setSubmeshColor(colorName, c);
                    } else {
                        // deleteTexture resets this.textureId to NO_TEXTURE before it is passed to
                        // loadTexture, and the returned id is stored for the next deletion.
                        deleteTexture();
                        Bitmap bitmap = BitmapUtil.decodeSampled(
                                mediaMetadata.filePath,
                                mediaMetadata.fixedW(),
                                mediaMetadata.fixedH()
                        );
                        int textureId = TextureUtils.loadTexture(bitmap, this.textureId, true);
                        this.textureId = textureId;
                        pictureRenderer.setSubmeshTexture(colorName, textureId);
                    }
                }
            }
        } else {
            // Without submesh colour info the clip goes to the widget layer's clear layer at index
            // 1, replacing its renderer with a colour or a video.
            if (widgetLayer != null && widgetLayer.getChildCount() >= 2) {
                SceneNode sceneNode = widgetLayer.getChildAt(1);
                if (sceneNode instanceof DrawGroup) {
                    if (clip == null) {
                        ((DrawGroup) sceneNode).setLayout(new ClearRenderer(Color.TRANSPARENT));
                    } else {
                        MediaMetadata metadata = clip.getMediaMetadata();
                        ((DrawGroup) sceneNode).setLayout((metadata == null
                                ? new ClearRenderer(clip.getColor())
                                : new VideoRenderer(null,
                                clampToMaxArea(getWidth() * getHeight()),
                                metadata)));
                    }
                }
            }
        }
    }

    /**
     * 渲染画面
     */
    public void seekToTime(CompositeLayer canvas, long us) {
        // A null canvas leaves every layer as it is.
        if (canvas == null) {
            return;
        }
        for (Map.Entry<String, DrawGroup> entry : videoLayers.entrySet()) {
            DrawGroup layer = entry.getValue();
            EffectRenderer renderer = layer.getLayout();
            // Only decoding groups are seeked; crop groups follow through the dirty marks below.
            if (renderer instanceof VideoFrameSource) {
                ((VideoFrameSource) renderer).seekTo(us, false);
                entry.getValue().markCacheDirty();
            }
        }
        for (DrawGroup group : extraLayers) {
            group.markCacheDirty();
        }
        if (pictureRenderer != null) {
            // The picture renderer gets the canvas to find its ContextFilter source in, plus the
            // time for the 3D render.
            pictureRenderer.updateAt(canvas, us);
        }
        markCacheDirty();
    }

    @Override
    public void releaseResources() {
        // The base class releases the children; detached decoders are no longer children, so they
        // are freed here before the maps are cleared.
        super.releaseResources();
        for (DrawGroup group : detachedVideoLayers) {
            group.releaseResources();
        }
        detachedVideoLayers.clear();
        videoLayers.clear();
        extraLayers.clear();
        deleteTexture();
    }

    @Override
    protected void drawOverlay(FramebufferPool pool, Framebuffer2 bufferUsed, Texture srcTexture, Texture dstTexture, int width, int height) {
        super.drawOverlay(pool, bufferUsed, srcTexture, dstTexture, width, height);
    }

}
