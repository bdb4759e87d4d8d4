/*
 * Builds and draws the scene tree for a template editor preview on a TextureView. Each surface
 * gets a new PreviewController, which calls init on this object. Init creates a root
 * CompositeLayer at the view size, rescales every clip from the old preview size, and adds a group
 * plus a clip layer for each overlay or pictureBox element, recording each layer by clip id. Edits
 * from the UI go through postToRender, which queues them until the controller's render target is
 * initialized and otherwise runs them on the render thread; init runs that queue once the layers
 * exist. renderPreview draws the tree into the controller's frame, or into pooled framebuffers
 * read back as a Bitmap when a screenshot is pending.
 */
package prilaren.com.pack.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.Nullable;

import com.prilaren.utils.LogUtil;
import com.prilaren.vavcomposition.utils.entity.AreaF;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.util.ArrayList;
import java.util.List;

import com.weltetec.blend.BlendEffect;
import gl.EglCore;
import gl.GlHelper;
import gl.render.Framebuffer2;
import gl.render.Framebuffer;
import gl.render.GlBuffer;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import app.view.text.LayerContainer;
import app.view.text.StyledText;
import render.ignorable.IgnorableRenderer;
import render.ignorable.OpacityRenderer;
import app.render.video.ClearRenderer;
import app.render.video.EffectRenderer;
import app.render.video.VideoRenderer;
import app.preview.PreviewController;
import app.render.effect2.SceneGroup;
import app.render.effect2.SceneNode;

import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.bean.DrawSize;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.ClipGroup;
import prilaren.com.pack.bean.clip.ColorClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.callback.Action;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.helper.TextLayoutHelper;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ThreadUtil;

public class Previewer implements PreviewController.RenderTarget {

    private final Activity activity;
    private final Project project;
    private final TextureView textureView;

    private Surface surface;
    @Nullable
    private PreviewController renderer;

    /**
     * Set by the initClips callback once the element layers exist and cleared by destroy;
     * renderPreview draws nothing while it is false.
     */
    private volatile boolean ready = false;
    private FramebufferPool renderContext;
    private CompositeLayer rootLayer;
    private ResultCallback<Boolean> readyCallback;

    /**
     * Maps each clip id to the scene node built for it, filled by addLayerAt and addGroupAt;
     * refreshClip and getClipLayer look layers up here.
     */
    private final SparseArray<SceneNode> clipLayers = new SparseArray<>();
    /**
     * The offset group built by the last addMaskLayer call; updateReplaceOffset swaps the blend
     * effect on this group.
     */
    private CompositeLayer replaceLayer; // 特殊替换功能
    /**
     * The DrawGroup of the last pictureBox clip, which holds its EraserFilter and OpacityRenderer;
     * updateEraser and updateMesh work only on this layer.
     */
    private DrawGroup eraserLayer; // 抠图涂抹功能
    private ResultCallback<Bitmap> screenshotCallback;
    /**
     * Tasks posted before the render target was ready. They are guarded by the list's own monitor
     * because postToRender can be called from UI code while initClips drains the list.
     */
    private List<Runnable> pendingTasks = new ArrayList<>();

    public Previewer(Activity activity, Project project, TextureView textureView) {
        this.activity = activity;
        this.project = project;
        this.textureView = textureView;
    }

    @Override
    public void init(EglCore eglCore, FramebufferPool renderContext) {
        this.renderContext = renderContext;
        rootLayer = new CompositeLayer(renderContext);
        // Uses the TextureView size read at init time; a later size change does not resize the
        // root layer.
        rootLayer.setSize(textureView.getWidth(), textureView.getHeight());
        rootLayer.setDebugName("Root");
        initClips();
    }

    @Override
    public boolean isInitialized() {
        return rootLayer != null;
    }

    @Override
    public void destroy(EglCore eglCore, FramebufferPool renderContext) {
        if (rootLayer != null) {
            rootLayer.releaseResources();
            rootLayer = null;
        }
        ready = false;
    }

    /**
     * Caps a clip's pixel area at the smallest of the template area, the DrawSize limit and the
     * requested area, then rounds. For example, a 1080×1920 template (2,073,600), a limit of
     * 1,000,000 and an area of 500,000.4 give 500,000.
     */
    private int clampArea(float area) {
        return Math.round(Math.min(Math.min(
                project.template.width * project.template.height,
                DrawSize.useSize.maxArea()),
                area));
    }

    private void initClips() {
        // prw/prh hold the preview size the clip params were last scaled to. The ratio to the new
        // view size rescales every clip, so going from 540 to 1080 wide gives scaleX 2.
        int oldWidth = project.prw;
        int oldHeight = project.prh;
        project.prw = textureView.getWidth();
        project.prh = textureView.getHeight();
        LogUtil.log("Previewer", "initClip: " + project.prw + "," + project.prh);
        float scaleX = project.prw / (float) oldWidth;
        float scaleY = project.prh / (float) oldHeight;

        // With no background clip, a layer clearing to colour 0 goes in at index 0, beneath every
        // element layer added afterwards.
        if (project.getBackgroundClip() == null) {
            DrawGroup layer = new DrawGroup(renderContext, new ClearRenderer(0));
            layer.setSize(project.prw, project.prh);
            rootLayer.addChildAt(0, layer);
        }

        // updateElements does not change count, so the callback below sees 0 at once: it sets
        // ready, asks for a frame and runs the queued tasks.
        int[] count = {0};
        ResultCallback<Integer> callback = new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer operations) {
                if (operations <= 0) {
                    ready = true;
                    requestRender();
                    List<Runnable> tasks;
                    // The queue is copied and cleared under the lock, then run outside it, so a
                    // task that posts again does not change the list being iterated.
                    synchronized (pendingTasks) {
                        tasks = new ArrayList<>(pendingTasks);
                        pendingTasks.clear();
                    }
                    for (Runnable pendingTask : tasks) {
                        pendingTask.run();
                    }
                }
            }
        };

        updateElements(scaleX, scaleY, count, callback);
        callback.onResult(count[0]);
    }

    private void updateElements(float scaleX, float scaleY, int[] count, ResultCallback<Integer> callback) {
        if (project == null) return;
        Template temp = project.template;
        if (temp == null) {
            return;
        }
        // Elements are visited in template order and each new group is appended to rootLayer.
        // Elements without a clip are skipped; types other than overlay and pictureBox are
        // rescaled but get no layer.
        int size = temp.elements.size();
        for (int i = 0; i < size; i++) {
            Template.Element e = temp.elements.get(i);
            ClipBase clip = project.getClipByElementId(e.elementId);
            if (clip == null) {
                continue;
            }
            clip.updateClipParams(scaleX, scaleY);
            clip.updateShowClipParams(scaleX, scaleY);
            switch (e.type) {
                case "overlay":
                    addBlendLayer(clip, e);
                    break;
                case "pictureBox":
                    addMaskLayer(clip, e);
                    break;
            }
        }
    }

    public void refreshClip(ClipBase clip, boolean requestRender) {
        postToRender(() -> {
            // Rebuilds the clip's source renderer and reapplies its visibility on the render
            // thread; this requires that the clip's registered layer is a LayerContainer.
            LayerContainer clipLayer = (LayerContainer) getClipLayer(clip.id);
            clipLayer.setLayout(createSourceLayer(clip));
            applyVisibility(clipLayer, clip);
        });

        requestRender();
    }

    public void replaceImage(String file, ClipBase clip, boolean requestRender) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaType.STATIC_IMAGE, file);
        AreaF area = clip.visibilityParams.area;
        // Whatever size fitRatio returns, the box keeps its centre: with a 400×400 box and a
        // 400×200 result, x stays the same and y moves down by 100.
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(area.w, area.h, (float) mediaMetadata.fixedW() / mediaMetadata.fixedH());
        ImageClip image = (ImageClip) clip;
        AreaF a = image.visibilityParams.area;
        a.x += (a.w - rect.width) / 2;
        a.y += (a.h - rect.height) / 2;
        a.setSize(rect.width, rect.height);

        image.setMediaMetadata(mediaMetadata);
        refreshClip(image, requestRender);
    }

    public void updateMesh(Template.Element element, boolean coverMesh, @Nullable Action callback) {
        if (element == null || element.meshData == null) {
            return;
        }
        // Mesh edits go only to the eraser layer; nothing happens if no pictureBox layer has been
        // built or the element has no clip.
        DrawGroup draw = eraserLayer;
        ImageClip clip = (ImageClip) project.getClipByElementId(element.elementId);
        if (draw != null && clip != null) {
            clip.setMeshData(element.meshData);
            // With coverMesh the UV mesh is null; otherwise the element's outer perspective mesh
            // is passed along with its mesh.
            MeshData uvMesh = !coverMesh ? element.meshData.getPerspectiveOuterMeshData() : null;

            postToRender(() -> {
                EffectRenderer layout = draw.getLayout();
                // Reuses the layer's renderer when it is already a BaseFilter; otherwise a
                // renderer is built from the clip and installed, so the mesh and the background
                // colour are set on it either way.
                if (layout instanceof BaseFilter) {
                    BaseFilter filter = (BaseFilter) layout;
                    filter.setBgColor(0xFF5ECAB2);
                    filter.updateMesh(element.meshData, uvMesh);
                } else {
                    BaseFilter bf = (BaseFilter) createSourceLayer(clip);
                    bf.setBgColor(0xFF5ECAB2);
                    bf.updateMesh(element.meshData, uvMesh);
                    draw.setLayout(bf);
                }

                // The callback runs on the render thread, after the mesh has been applied.
                if (callback != null) {
                    callback.execute();
                }
            });
            requestRender();
        }
    }

    public void updateReplaceOffset(Template.Element element) {
        postToRender(() -> {
            CGPointF pf = element.replaceOffsetPF(true);
            // A new BlendFilter replaces the group's effect on each call; replaceLayer must
            // already exist, so this needs a prior addMaskLayer.
            BlendFilter replaceFilter = new BlendFilter(element.w, element.h, pf.x(), pf.y(), element.blendMode);
            replaceLayer.setEffect(replaceFilter);
        });
        requestRender();
    }

    public void updateEraser(EraserParams params, boolean release, ResultCallback<EraserFilter> callback) {
        postToRender(() -> {
            DrawGroup layer = eraserLayer;
            EraserFilter eraser = null;
            // Only the first EraserFilter child counts. With params it is kept for updating; with
            // null params it is removed and the loop stops at once, so the child list is not
            // walked after the change.
            for (IgnorableRenderer e : layer.getChildren()) {
                if (e instanceof EraserFilter) {
                    if (params != null) {
                        eraser = (EraserFilter) e;
                    } else {
                        layer.removeChild(e);
                    }
                    break;
                }
            }
            // A missing eraser is inserted at its ordered slot through addEffect before its params
            // are set.
            if (params != null) {
                if (eraser == null) {
                    eraser = new EraserFilter();
                    addEffect(layer, eraser);
                }
                eraser.setParams(params);
            }
            // With release, the eraser's GL resources are freed after the update. The callback
            // gets the eraser, or null when params were null.
            if (release && eraser != null) {
                eraser.releaseResources(renderContext);
            }
            if (callback != null) {
                callback.onResult(eraser);
            }
        });
        requestRender();
    }

    public void requestRender() {
        if (renderer != null) {
            // Resuming the controller is how a new frame is requested; with no controller the
            // request is dropped.
            renderer.resume();
        }
    }

    public void setLayerVisible(boolean visible, SceneNode layer) {
        postToRender(() -> {
            layer.setVisible(visible);
        });
        requestRender();
    }

    @Override
    public void renderFrame(long timestamp) {

    }

    @Override
    public void renderPreview(EglCore eglCore, FramebufferPool renderContext, Framebuffer2 targetFrame, long timestamp, boolean canceled) {
        if (!ready) {
            return;
        }
        // While a screenshot is pending, the frame renders only into pooled framebuffers, and
        // targetFrame is left undrawn for that frame.
        if (screenshotCallback != null) {
            // The screenshot is taken at the preview size stored by initClips, not at the size of
            // the target frame.
            final int w = project.prw;
            final int h = project.prh;
            Bitmap bmp = null;
            try {
                Framebuffer fb = renderContext.obtainFramebuffer(1, w, h);
                if (fb == null) {
                    throw new NullPointerException("acquire FrameBuffer fb null");
                }
                // Each pooled framebuffer is cleared to 0 before drawing, so no earlier content
                // shows through the transparent parts.
                fb.bind();
                GlHelper.clear(0);
                fb.unbind();
                rootLayer.renderFullSize(fb);

                Framebuffer fbRet = renderContext.obtainFramebuffer(1, w, h);
                if (fbRet == null) {
                    throw new NullPointerException("acquire FrameBuffer fbRet null");
                }
                fbRet.bind();
                GlHelper.clear(0);
                fbRet.unbind();

                AntiAliasBlackMaskFilter renderer = new AntiAliasBlackMaskFilter();
                renderer.ensureInitialized();
                renderer.setViewport(0, 0, w, h);
                renderer.useProgram();
                renderer.bindTexture(renderer.getInputTextureName(), fb.getTexture());

                // Identity vertex matrix flipped in Y, so this pass writes the image upside down
                // relative to its input before toBitmap reads it.
                GlBuffer vertexBuffer = renderer.getVertexMatrix();
                vertexBuffer.setIdentity();
                vertexBuffer.flipY();

                renderer.runWithState(fbRet);
                bmp = fbRet.toBitmap();
                renderContext.recycleFramebuffer(fb);
                renderContext.recycleFramebuffer(fbRet);

                renderer.unbindProgram();
                renderer.destroy();
            } catch (Throwable t) {
                // Any failure is logged and the callback still runs, getting null or whatever
                // bitmap was read before the failure. The callback is then cleared so one request
                // yields one screenshot.
                Log.e("Previewer", "render screenShot: ", t);
            }
            screenshotCallback.onResult(bmp);
            screenshotCallback = null;
        } else {
            rootLayer.renderFullSize(targetFrame);
            // readyCallback fires after every normal frame, not only the first one.
            if (readyCallback != null) {
                readyCallback.onResult(true);
            }
        }
    }

    public void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.log("Previewer", "onSurfaceTextureAvailable: " + width + "," + height);
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        // A new controller for each surface; it calls init on this object, which builds a new root
        // layer and clip layers.
        renderer = new PreviewController(this, null);

        renderer.setPreviewSurface(this.surface, width, height);
    }

    /**
     * Releases the Surface, the controller and then the SurfaceTexture, so when forwarded from
     * TextureView's listener it returns false: TextureView must not release it first.
     */
    public boolean onSurfaceDestroyed(SurfaceTexture surface) {
        LogUtil.log("Previewer", "onSurfaceTextureDestroyed: ");
        if (this.surface != null) {
            this.surface.release();
        }
        if (renderer != null) {
            renderer.setPreviewSurface(null, 0, 0);
            renderer.releaseAsync(ThreadUtil.getMainHandler(), surface::release);
        } else {
            // With no controller, the SurfaceTexture is released at once.
            surface.release();
        }
        renderer = null;
        return false;
    }

    public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.log("Previewer", "onSurfaceTextureSizeChanged: " + width + "," + height);
        if (renderer != null) {
            // The Surface is reused; only the new size is passed on, and rootLayer keeps the size
            // it got in init.
            renderer.setPreviewSurface(this.surface, width, height);
        }
    }

    public void onSurfaceUpdated(SurfaceTexture surface) {
        LogUtil.log("Previewer", "onSurfaceTextureUpdated: ");
    }

    public void setReadyCallback(ResultCallback<Boolean> readyCallback) {
        this.readyCallback = readyCallback;
    }

    private SceneNode addLayer(SceneGroup parent, ClipBase clipBase) {
        // Appends the new layer as the parent's last child.
        return addLayerAt(parent, clipBase, parent.getChildCount());
    }

    private SceneNode addLayerAt(SceneGroup parent, ClipBase clipBase, int index) {
        // Group clips become containers through addGroup. Any other clip becomes a DrawGroup
        // around its source renderer, registered by clip id so later edits can find it.
        if (clipBase instanceof ClipGroup) {
            return addGroup(parent, clipBase);
        } else {
            SceneNode child = new DrawGroup(renderContext, createSourceLayer(clipBase));
            applyVisibility(child, clipBase);
            child.setDebugName(clipBase.id + "");
            parent.addChildAt(index, child);
            clipLayers.put(clipBase.id, child);
            return child;
        }
    }

    private SceneGroup addGroup(SceneGroup parent, ClipBase clipBase) {
        return addGroupAt(parent, clipBase, parent.getChildCount());
    }

    private SceneGroup addGroupAt(SceneGroup parent, ClipBase clipBase, int index) {
        CompositeLayer child;
        // Text clips get a StyledText laid out from a new TextExtra built from the clip's own;
        // other groups get a plain CompositeLayer.
        if (clipBase instanceof TextClip) {
            TextClip textClip = (TextClip) clipBase;
            child = new StyledText(renderContext);
            TextLayoutHelper.updateTextClip((StyledText) child, textClip, new TextExtra(textClip.textExtra));
        } else {
            child = new CompositeLayer(renderContext);
        }
        applyVisibility(child, clipBase);
        child.setDebugName(clipBase.id + "");
        parent.addChildAt(index, child);
        clipLayers.put(clipBase.id, child);
        return child;
    }

    private void applyVisibility(SceneNode sceneNode, ClipBase clip) {
        if (sceneNode == null || clip == null) {
            return;
        }
        final VisibilityParams vis = new VisibilityParams(clip.getVisibilityParams());
        AreaF area = vis.area;
        // A clip without an area leaves the node's transform as it was.
        if (area == null) {
            return;
        }
        sceneNode.setScaleX(area.r());
        sceneNode.setLocked(vis.hFlip);
        sceneNode.setDisabled(vis.vFlip);
        sceneNode.setOpacity(vis.opacity);
        // Text layers are placed by content size and offset, with the anchor at the text origin.
        // Other nodes take the area as position and size, anchored at their centre; a 200×100 area
        // anchors at (100, 50).
        if (clip instanceof TextClip && sceneNode instanceof StyledText) {
            StyledText textDraw = (StyledText) sceneNode;
            textDraw.setContentSize(area.w(), area.h());
            textDraw.setOffset(area.x(), area.y());
            textDraw.setAnchor(textDraw.getTextX(), textDraw.getTextY());
        } else {
            sceneNode.setPosition(area.x(), area.y());
            sceneNode.setSize(area.w(), area.h());
            sceneNode.setAnchor(area.w() / 2, area.h() / 2);
        }
    }

    private void addEffect(DrawGroup layer, IgnorableRenderer effect) {
        insertEffect(layer, effect, true);
    }

    /**
     * With replace, an existing effect of the same kind is removed and the new one goes into the
     * computed slot; without replace, an existing one is kept and nothing is added.
     */
    private void insertEffect(DrawGroup layer, IgnorableRenderer effect, boolean replace) {
        int[] wantIndex = new int[1];
        if (findEffectIndex(layer.getChildren(), effect, wantIndex)) {
            if (replace) {
                layer.removeChild(layer.getChildren().get(wantIndex[0]));
            } else {
                return;
            }
        }
        layer.addChild(wantIndex[0], effect);
    }

    private boolean findEffectIndex(List<IgnorableRenderer> effects, IgnorableRenderer target, int[] wantIndex) {
        // An empty list gives slot 0 and reports no existing effect.
        if (effects.isEmpty()) {
            wantIndex[0] = 0;
            return false;
        }

        // Effects keep a fixed order: EffectFilter, FilterRender, AdjustFilter, EraserFilter,
        // OpacityRenderer. Each kind present sets its flag, and other kinds are ignored.
        int orderLen = 5;
        boolean[] existIndex = new boolean[orderLen];
        for (IgnorableRenderer e : effects) {
            if (e instanceof EffectFilter) {
                existIndex[0] = true;
            } else if (e instanceof FilterRender) {
                existIndex[1] = true;
            } else if (e instanceof AdjustFilter) {
                existIndex[2] = true;
            } else if (e instanceof EraserFilter) {
                existIndex[3] = true;
            } else if (e instanceof OpacityRenderer) {
                existIndex[4] = true;
            }
        }
        boolean exist;
        int order;
        if (target instanceof EffectFilter) {
            exist = existIndex[0];
            order = 0;
        } else if (target instanceof FilterRender) {
            exist = existIndex[2];
            order = 1;
        } else if (target instanceof AdjustFilter) {
            exist = existIndex[2];
            order = 2;
        } else if (target instanceof EraserFilter) {
            exist = existIndex[3];
            order = 3;
        } else if (target instanceof OpacityRenderer) {
            exist = existIndex[4];
            order = 4;
        } else {
            // A target of any other kind goes to slot 0 and is never treated as already present.
            exist = false;
            order = 0;
        }
        // The insert position is the number of existing effects ordered before the target
        int count = 0;
        // For example, with an EffectFilter and an OpacityRenderer present, an EraserFilter (order
        // 3) goes at index 1.
        for (int i = 0; i < order; i++) {
            if (existIndex[i]) {
                count += 1;
            }
        }
        wantIndex[0] = count;

        return exist;
    }

    private EffectRenderer createSourceLayer(ClipBase clip) {
        EffectRenderer sourceRenderer;
        // Branches are tested in this order, so a clip matching several instanceof checks takes
        // the first. Colour clips without media become ClearRenderers, and box images without a
        // mesh get a frame filter with a 0.02 margin ratio; any other clip class throws.
        if (clip instanceof ImageColorClip) {
            ImageColorClip colorClip = (ImageColorClip) clip;
            MediaMetadata mediaMetadata = colorClip.getMediaMetadata();
            if (mediaMetadata == null) {
                sourceRenderer = new ClearRenderer(colorClip.getColor());
            } else {
                int maxArea = clampArea(colorClip.visibilityParams.area.area());
                sourceRenderer = new VideoRenderer(null, maxArea, mediaMetadata);
            }
        } else if (clip instanceof ImageBgClip) {
            ImageBgClip bgClip = (ImageBgClip) clip;
            MediaMetadata mediaMetadata = bgClip.getMediaMetadata();
            if (mediaMetadata == null) {
                sourceRenderer = new ClearRenderer(bgClip.getColor());
            } else {
                int maxArea = clampArea(bgClip.visibilityParams.area.area());
                sourceRenderer = new VideoRenderer(null, maxArea, mediaMetadata);
            }
        } else if (clip instanceof ImageBoxClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata mediaMetadata = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            if (imageClip.meshData != null) {
                sourceRenderer = new MeshFilter(null, clampArea(area.area()), mediaMetadata, imageClip.meshData);
            } else {
                BaseFrameFilter filter = new BaseFrameFilter(null, clampArea(area.area()), mediaMetadata);
                filter.setMarginRatio(0.02f);
                sourceRenderer = filter;
            }
        } else if (clip instanceof ColorClip) {
            ColorClip colorClip = (ColorClip) clip;
            sourceRenderer = new ClearRenderer(colorClip.getColor());
        } else if (clip instanceof ImageClip) {
            ImageClip imageClip = (ImageClip) clip;
            MediaMetadata mediaMetadata = imageClip.getMediaMetadata();
            AreaF area = imageClip.visibilityParams.area;
            if (imageClip.meshData != null) {
                sourceRenderer = new MeshFilter(null, clampArea(area.area()), mediaMetadata, imageClip.meshData);
            } else {
                sourceRenderer = new VideoRenderer(null, clampArea(area.area()), mediaMetadata);
            }
        } else {
            throw new RuntimeException("??? " + clip.getClass());
        }
        return sourceRenderer;
    }

    @Nullable
    public <T extends IgnorableRenderer> T findEffect(LayerContainer layer, Class<T> cls) {
        for (int i = 0; i < layer.getChildren().size(); i++) {
            IgnorableRenderer c = layer.getChildren().get(i);
            if (cls.isInstance(c)) {
                // Returns the first child that is an instance of cls, subclasses included, or
                // null.
                return (T) cls.cast(c);
            }
        }
        return null;
    }

    @Nullable
    public SceneNode getClipLayer(int clipId) {
        return clipLayers.get(clipId);
    }

    public DrawGroup getEraserLayer() {
        return eraserLayer;
    }

    public void postToRender(Runnable task) {
        // Tasks are queued while no controller exists or its render target is not initialized; the
        // next initClips runs them on that thread, so a task queued while the surface is gone
        // waits for the next init.
        if (renderer == null || !renderer.isRenderTargetInitialized()) {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        } else {
            renderer.runOnRenderThread(task);
        }
    }

    public void addMaskLayer(ClipBase clip, Template.Element element) {
        ClipGroup group = new ClipGroup();
        // The offset group copies the clip's visibility, and its BlendFilter, built from the
        // element, positions and blends the clip layer inside it.
        group.visibilityParams = new VisibilityParams(clip.visibilityParams);
        CompositeLayer offsetLayer = (CompositeLayer) addGroup(rootLayer, group);
        SceneNode replaceLayer = addLayer(offsetLayer, clip);
        if (replaceLayer instanceof DrawGroup) {
            EraserFilter eraserFilter = null;
            DrawGroup drawGroup = (DrawGroup) replaceLayer;
            // An EraserFilter on the previous eraser layer is moved onto this one. Otherwise a new
            // one is made with EraserParams(1) and, for image clips, the template's placeholder
            // image as its mask.
            if (eraserLayer != null && (eraserFilter = findEffect(eraserLayer, EraserFilter.class)) != null) {
                eraserLayer.removeChild(eraserFilter);
            }
            if (eraserFilter == null) {
                eraserFilter = new EraserFilter();
                EraserParams params = new EraserParams(1);
                eraserFilter.setParams(params);
                if (clip instanceof ImageClip) {
                    String placeHolderImage = project.template.getImagePath(element.placeHolderImage);
                    eraserFilter.setMaskPath(placeHolderImage);
                }
            }
            // The eraser is appended first, then an OpacityRenderer at 1.
            drawGroup.append(eraserFilter);
            drawGroup.append(new OpacityRenderer(1));
            // The newest pictureBox layer becomes eraserLayer and its group becomes replaceLayer,
            // so later edits reach only the last such element.
            eraserLayer = drawGroup;
        }
        CGPointF pf = element.replaceOffsetPF();
        BlendFilter replaceFilter = new BlendFilter(element.w, element.h, pf.x(), pf.y(), element.blendMode);
        offsetLayer.setEffect(replaceFilter);
        this.replaceLayer = offsetLayer;
    }

    public void addBlendLayer(ClipBase clip, Template.Element element) {
        ClipGroup group = new ClipGroup();
        // Overlay elements get a group that copies the clip's visibility and holds the clip's
        // layer.
        group.visibilityParams = new VisibilityParams(clip.visibilityParams);
        SceneGroup layer = addGroup(rootLayer, group);
        SceneNode child = addLayer(layer, clip);
        if (child instanceof LayerContainer) {
            // A BlendEffect is set on the clip layer only when the element gives a blend mode.
            if (element.blendMode != null) {
                BlendEffect effect = new BlendEffect(element.blendMode);
                ((LayerContainer) child).setEffect(effect);
            }
        }
    }
}
