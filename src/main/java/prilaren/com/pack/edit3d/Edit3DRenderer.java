/*
 * Builds a 3D scene from a ModelTemplate and renders it, frame by frame, into an offscreen target
 * whose texture id callers read back. The constructor loads cameras, lights and effects from the
 * scene bean. It then loads each model resource into ObjectNodes, one per OBJ file and several for
 * a frame sequence, reporting progress as it goes. Each drawFrame picks the camera track covering
 * the time, updates the camera and lights, swaps in each model's node for the current frame,
 * points the shared main texture at the caller's texture id and renders. onSurfaceSizeChanged must
 * run before renderFrame, which does nothing until the offscreen target exists.
 */
package prilaren.com.pack.edit3d;

import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.camera.CameraTrack;
import app.camera.EffectTrack;
import app.camera.LightNode;
import app.camera.ObjectNode;
import app.keyframe.FrameTimeUtils;

import com.prilaren.edit3d.bean3d.entity.CameraBean;
import com.prilaren.edit3d.bean3d.entity.ClipResBean;
import com.prilaren.edit3d.bean3d.entity.EffectBean;
import com.prilaren.edit3d.bean3d.entity.LightBean;
import com.prilaren.edit3d.bean3d.entity.ModelResBean;
import com.prilaren.edit3d.bean3d.entity.SceneBean;
import com.prilaren.edit3d.text3d.Text3DNative;

import engine3d.core.EngineGlobals;
import engine3d.core.SceneNode;
import engine3d.core.loader.ObjLoader;
import engine3d.core.math.Mat4;
import engine3d.core.math.vector.Vec3;
import engine3d.core.renderer.BaseRenderer;
import engine3d.core.renderer.OffscreenTarget;
import engine3d.core.util.EngineSetup;
import engine3d.core.util.PickListener;
import engine3d.core.view.AntiAliasMode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.utils.ToastUtil;

public class Edit3DRenderer extends BaseRenderer implements PickListener {
    private final ModelTemplate template;
    private final SceneBean scene;
    private final List<ClipResBean> resources;
    private final List<CameraTrack> cameras;
    private final List<LightNode> lights;
    private final List<EffectTrack> effects;

    /**
     * Holds each model resource's loaded nodes in load order: one node for a single-file model and
     * one per frame for a sequence. The LinkedHashMap order fixes each resource's scene position,
     * and the map also serves as the lock for node updates and binding changes.
     */
    private final Map<ClipResBean, List<ObjectNode>> resourceMeshes;
    private final Text3DNative text3D;
    private final ProgressListener progressListener;
    /**
     * Bound into the first submesh of every model; drawFrame replaces its id with the caller's
     * texture, and its size follows the surface.
     */
    private Edit3DTexture mainTexture;
    /**
     * Created lazily by setTexture, then shared by every node under the given binding name.
     */
    private Edit3DTexture maskTexture;

    private OffscreenTarget renderTarget; // 离屏目标
    /**
     * Index of the camera track chosen last; selectCamera walks forward or back from here, so it
     * persists between frames.
     */
    private int cameraIndex;
    /**
     * Screen width divided by 1080, or 1 without an engine context; createProjection divides a
     * constant in its matrix by it.
     */
    private final float scale;
    private boolean initialized;
    /**
     * Counts failed base resizes and is reset on each real size change.
     */
    private int retryCount = 0;
    /**
     * Starts at -1, so the first updateModels call never matches it.
     */
    private int lastFrame = -1;

    public Edit3DRenderer(ModelTemplate template, ProgressListener progressListener) {
        super(App.appContext);
        setName(Edit3DRenderer.class.toString());
        this.progressListener = progressListener;

        this.template = template;
        this.scene = template.scene;
        this.resources = template.resources;

        this.cameras = new ArrayList<>();
        this.lights = new ArrayList<>();
        this.effects = new ArrayList<>();
        this.resourceMeshes = new LinkedHashMap<>();
        this.text3D = new Text3DNative();
        this.scale = computeScale();
        // This sets a shared static fps. getFrameDurationUs and other FrameTimeUtils users depend
        // on it.
        FrameTimeUtils.frameRate = template.fps;
        // init loads all resources synchronously, so every progress callback fires before the
        // constructor returns.
        init();
    }

    /**
     * Builds the camera projection; for a renderer whose name contains preview, it reuses the last
     * 16-value matrix stored in EngineGlobals instead.
     */
    private Mat4 createProjection(CameraTrack cameraTrack) {
        // 预览时复用已缓存的投影矩阵
        if (!TextUtils.isEmpty(getName())
                && getName().contains("preview")) {
            final float[] ps = EngineGlobals.projectionMatrix;
            if (ps != null && ps.length == 16) {
                return new Mat4(ps);
            }
        }

        float w = getViewportWidth();
        float h = getViewportHeight();
        // The horizontal extent is 2 times the zoom, doubled again for portrait or square
        // viewports. For example, zoom 1 on a 1080x1920 viewport gives ow 4, so sx is 4/1080 and
        // sy is 4/1920.
        float ow = 2;
        if (h >= w) {
            ow = ow * cameraTrack.getZoom() * 2;
        } else {
            ow = ow * cameraTrack.getZoom();
        }
        float sx = ow / w;
        float sy = ow / h;
        float cn = -2.0004f / scale;
        float cf = -0.00020003319f;
        final float[] matrix4 = new float[]{sx, 0, 0, 0,
                0, sy, 0, 0,
                0, 0, cf, cn,
                0, 0, -1, 0};
        // Stored globally so that the preview path above can read it back.
        EngineGlobals.projectionMatrix = matrix4;
        return new Mat4(matrix4);
    }

    private float computeScale() {
        if (EngineGlobals.context == null) {
            return 1f;
        }
        // Example: a 720-pixel-wide display gives a scale of about 0.667.
        float w = 1080;
        float size = EngineGlobals.context.getResources().getDisplayMetrics().widthPixels;
        return size / w;
    }

    /**
     * Synchronized on this instance, like onSurfaceSizeChanged and release.
     */
    private synchronized void loadResources() {
        loadScene();
        loadModels();
    }

    private void loadModels() {
        //资源
        if (resources == null || resources.isEmpty()) {
            return;
        }

        // The total starts at 1, so per-file progress stays below 1 and the final onProgress(1,
        // true) marks completion. For example, one sequence of 4 files gives a total of 5 and
        // reports 0.2, 0.4, 0.6 and 0.8, then 1.
        int resSum = 1;
        for (ClipResBean resBean : resources) {
            if (resBean instanceof ModelResBean) {
                resSum += ((ModelResBean) resBean).getModelFileCount();
            }
        }
        int resCount = 0;
        // Created once and shared by every node, so all models sample the same texture id.
        if (mainTexture == null)
            mainTexture = new Edit3DTexture(0);
        for (ClipResBean resBean : resources) {
            if (resBean instanceof ModelResBean) {
                final ModelResBean modelResBean = (ModelResBean) resBean;
                List<ObjectNode> nodes = new ArrayList<>();
                // An empty prefix means a single OBJ file. Otherwise the resource is a sequence
                // whose file names are the prefix followed by a four-digit zero-padded index, such
                // as 0000.obj to 0003.obj for four files.
                if (TextUtils.isEmpty(modelResBean.getModelFilePreHeader())) {
                    final SceneNode model = loadModel(modelResBean, modelResBean.getModelFile());
                    if (model != null) {
                        ObjectNode node = new ObjectNode(modelResBean, model);
                        node.setGroup(this);
                        // 替换纹理/另一个模型
                        node.replaceBinding(modelResBean.getSubmeshEditInfos().get(0).name, mainTexture);
                        nodes.add(node);
                    }
                    //update progress
                    if (progressListener != null) {
                        final int resIndex = resCount++;
                        progressListener.onProgress((float) (resIndex + 1) / resSum, false);
                    }
                } else {
                    //序列帧
                    for (int i = 0; i < modelResBean.getModelFileCount(); i++) {
                        final SceneNode model = loadModel(modelResBean,
                                modelResBean.getModelFilePreHeader() + new DecimalFormat("0000").format(i) + ".obj");
                        if (model != null) {
                            ObjectNode node = new ObjectNode(modelResBean, model);
                            node.setGroup(this);
                            // 替换纹理/另一个模型
                            node.replaceBinding(modelResBean.getSubmeshEditInfos().get(0).name, mainTexture);
                            nodes.add(node);
                        }
                        //update progress
                        if (progressListener != null) {
                            final int resIndex = resCount++;
                            progressListener.onProgress((float) (resIndex + 1) / resSum, false);
                        }
                    }
                }
                // Stored even when empty; updateModels walks resources in this insertion order.
                resourceMeshes.put(modelResBean, nodes);
            }
        }
        //update progress
        if (progressListener != null) {
            progressListener.onProgress(1f, true);
        }
    }

    private void loadScene() {
        // Each camera, light and effect bean is wrapped in its track or node in bean order, and
        // cameras also receive the template canvas size.
        if (scene != null) {
            // 相机
            List<CameraBean> cameraBeans = scene.getCameras();
            if (cameraBeans != null) {
                for (CameraBean cameraBean : cameraBeans) {
                    CameraTrack cameraKeyframe = new CameraTrack(cameraBean,template.getCanvasSize());
                    cameras.add(cameraKeyframe);
                }
            }
            // 灯光
            List<LightBean> lightBeans = scene.getLights();
            if (lightBeans != null) {
                for (LightBean light : lightBeans) {
                    LightNode node = new LightNode(light);
                    lights.add(node);
                }
            }
            // 效果
            List<EffectBean> effectBeans = scene.getEffects();
            if (effectBeans != null) {
                for (EffectBean e : effectBeans) {
                    EffectTrack effectTrack = new EffectTrack(e);
                    effects.add(effectTrack);
                }
            }
        }
    }

    /**
     * Resolves the file through the template, parses it without cache, wraps the parsed object in
     * a group tagged with the resource bean, and applies the bean's base pose. It returns null for
     * an empty path, a missing file or a parse exception, showing a toast in the last two cases.
     */
    private SceneNode loadModel(ModelResBean resBean, String fileName) {
        String fileModelPath = template.getResourcePath(fileName);
        if (fileModelPath == null || TextUtils.isEmpty(fileModelPath)) {
            return null;
        }
        File file = new File(fileModelPath);
        if (!file.exists()) {
            ToastUtil.showText("Model file not exists!");
            return null;
        }
        SceneNode group = null;
        ObjLoader objLoader = new ObjLoader(this, file);
        objLoader.setCacheEnabled(false);
        try {
            objLoader.parse();
            SceneNode objImpl = objLoader.getParsedObject();
            group = new SceneNode(resBean.getId(), this);
            group.setTag("ResBeanTag", resBean);
            group.addChild(objImpl);
            // 处理ResBeanNode 的姿态
            float scale = template.androidParam != null ? template.androidParam.modelScale : 1F;
            objImpl.setPosition(0, 0, 0);
            objImpl.setScale(resBean.getBaseScale() * scale);
            objImpl.rotate(Vec3.Axis.X, resBean.getBaseRotX());
            // Rotations apply about X, then Y, then Z, and flipped resources turn an extra 180
            // degrees about Y.
            objImpl.rotate(Vec3.Axis.Y, resBean.getBaseRotY() + (resBean.isNeedFlip() ? 180 : 0));
            objImpl.rotate(Vec3.Axis.Z, resBean.getBaseRotZ());
            // The offsets replace the zero position set above.
            objImpl.setX(resBean.getBaseOffsetX());
            objImpl.setY(resBean.getBaseOffsetY());
            objImpl.setZ(resBean.getBaseOffsetZ());
            // 处理平台差异带来的其他参数
            applyModelParams(objImpl);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showText("parse model error!");
            return null;
        }
        return group;
    }

    private void disableCulling() {
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    /**
     * Walks the node tree depth-first and enables every material found. Nodes whose material name
     * equals an objSpParam name take its transparency, depth test, depth mask and face settings;
     * if several params share a name, the last one in the list wins.
     */
    private void applyModelParams(SceneNode objImpl) {
        if (objImpl == null) {
            return;
        }
        if (template.androidParam != null && template.androidParam.objSpParams != null && !template.androidParam.objSpParams.isEmpty()) {
            for (ModelTemplate.ObjSpParam spParam : template.androidParam.objSpParams) {
                if (objImpl.getMaterial() != null && objImpl.getMaterial().getName() != null &&
                        objImpl.getMaterial().getName().equals(spParam.name)) {
                    // 透明控制
                    objImpl.setTransparent(spParam.transparent);
                    // 深度参数
                    objImpl.setDepthTestEnabled(spParam.depthTestEnabled);
                    objImpl.setDepthMaskEnabled(spParam.depthMaskEnabled);
                    // 渲染面
                    objImpl.setDoubleSided(spParam.doubleSided);
                    objImpl.setBackSided(spParam.backSided);
                }
            }
        }
        if (objImpl.getMaterial() != null) {
            objImpl.getMaterial().setEnabled(true);
        }
        for (int i = 0; i < objImpl.getNumChildren(); i++) {
            SceneNode node = objImpl.getChildAt(i);
            applyModelParams(node);
        }
    }

    @Override
    protected void initScene() {
        getScene().setAntiAliasing(AntiAliasMode.MULTISAMPLING);
        for (LightNode lightNode : lights) {
            getScene().addLight(lightNode.getLightRenderer());
        }
        // Time 0 with an empty scene adds one node per resource.
        updateModels(0);
    }

    @Override
    public void onNothingPicked() {

    }

    @Override
    public void onNodePicked(@NonNull SceneNode node) {

    }

    @Override
    public synchronized void onSurfaceSizeChanged(int width, int height) {
        // The base resize runs only on a real size change, with a fresh retry budget.
        if (width != getViewportWidth() || height != getViewportHeight()) {
            retryCount = 0;
            setSizeWithRetry(width, height);
        }
        // The offscreen target is created on the first call and resized on later ones.
        if (renderTarget == null) {
            renderTarget = new OffscreenTarget("Edit3DRenderer-RenderTarget " + getName(), width, height);
            renderTarget.attach(this);
            addRenderTarget(renderTarget);
        } else {
            renderTarget.resize(width, height);
        }

        if (mainTexture != null) {
            mainTexture.setWidth(width);
            mainTexture.setHeight(height);
        }

        // Runs after every resize so both faces of the models are drawn.
        disableCulling();
    }

    private void setSizeWithRetry(int width, int height) {
        try {
            super.onSurfaceSizeChanged(width, height);
        } catch (Exception e) {
            e.printStackTrace();
            // The post-increment allows seven attempts in all: the first, plus a retry after each
            // failure while the count is 0 through 5. Each retry follows a 100 ms sleep on the
            // calling thread, and a seventh failure is swallowed.
            if (retryCount++ <= 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                setSizeWithRetry(width, height);
            }
        }
    }

    private void updateModels(long timeUs) {
        if (resourceMeshes == null || resourceMeshes.isEmpty()) {
            return;
        }
        //更新模型动画,对多个序列帧进行排版
        int frame = (int) (timeUs / 1000000d * template.fps);
        // Skips the work when the frame is unchanged, unless the scene still has no nodes.
        if (frame != lastFrame || getScene().getNodeCount() == 0) {
            synchronized (resourceMeshes) {
                int childCount = 0;
                // An empty scene is filled with one node per resource. A filled scene keeps its
                // nodes, and only sequence resources are replaced in place at their position
                // index.
                boolean childReady = getScene().getNodeCount() > 0;
                if (!childReady) {
                    getScene().clearNodes();
                }
                for (ClipResBean bean : resourceMeshes.keySet()) {
                    List<ObjectNode> nodes = resourceMeshes.get(bean);
                    if (nodes == null) {
                        continue;
                    }
                    ObjectNode node = null;
                    // A single-node resource shows at every time; a sequence shows the node at the
                    // frame index, and none outside its range.
                    if (nodes.size() == 1) {
                        node = nodes.get(0);
                    } else if (frame >= 0 && frame < nodes.size()) {
                        node = nodes.get(frame);
                    }
                    if (node != null) {
                        //更新模型动画
                        node.updateFrame(timeUs);
                        if (!childReady) {
                            getScene().addNode(node.getRenderObject());
                        } else {
                            if (nodes.size() != 1) {
                                getScene().replaceNode(node.getRenderObject(), childCount);
                            }
                        }
                        childCount++;
                    } else if (childReady && !nodes.isEmpty()) {
                        childCount++;
                    }
                }
            }
        }
        lastFrame = frame;
    }

    private void updateScene(long timeUs) {
        if (cameras.isEmpty()) {
            return;
        }
        // A custom projection is used unless Android params set notUseIosPM.
        boolean usePm = true;
        if (template.androidParam != null) {
            usePm = !template.androidParam.notUseIosPM;
        }
        // 轨迹动画
        CameraTrack cameraTrack = selectCamera(timeUs);
        cameraTrack.update(timeUs);
        // The scene switches cameras only when the selected track's camera differs from the active
        // one.
        if (getCurrentCamera() != cameraTrack.getCamera()) {
            getScene().usesCustomProjection = usePm;
            getScene().switchCamera(getCurrentCamera(), cameraTrack.getCamera());
        }
        if (usePm) {
            cameraTrack.getCamera().setProjectionMatrix(createProjection(cameraTrack).toMatrix4());
        }

        // 灯光动画
        for (LightNode lightNode : lights) {
            if (lightNode != null) {
                lightNode.setFrame(timeUs);
            }
        }
    }

    /**
     * Walks from the last index: forward while the time is at or past the track's end, then back
     * while it is before the track's start, clamping to the first and last tracks. An infinite
     * track at the current index is returned without walking. For example, tracks [0, 2 s) and [2
     * s, 5 s) with index 0 at time 3 s step to index 1.
     */
    private CameraTrack selectCamera(long timeUs) {
        CameraTrack cameraTrack = cameras.get(cameraIndex);
        if (cameraTrack.isInfinite()) {
            return cameraTrack;
        }
        while (timeUs >= cameraTrack.getEndTime()) {
            cameraIndex++;
            if (cameraIndex >= cameras.size()) {
                cameraIndex = cameras.size() - 1;
                break;
            }
            cameraTrack = cameras.get(cameraIndex);
        }
        while (timeUs < cameraTrack.getStartTime()) {
            cameraIndex--;
            if (cameraIndex < 0) {
                cameraIndex = 0;
                break;
            }
            cameraTrack = cameras.get(cameraIndex);
        }
        return cameraTrack;
    }


    public void drawFrame(long timeUs, int textureId) {
        // The camera and lights update before the models. textureId becomes the main texture's id
        // for this draw.
        updateScene(timeUs);
        updateModels(timeUs);
        if (mainTexture != null) {
            mainTexture.setTextureId(textureId);
        }
        getScene().update();
        // The second argument is one frame's duration, converted from microseconds to seconds.
        onRender(timeUs, getFrameDurationUs() / 1000000d);
    }

    /**
     * 渲染一帧到离屏目标
     */
    public void renderFrame(long timeUs, int textureId) {
        // Does nothing until the first onSurfaceSizeChanged creates the target.
        if (renderTarget == null) {
            return;
        }
        GLES20.glViewport(0, 0, getViewportWidth(), getViewportHeight());
        renderTarget.resize(getViewportWidth(), getViewportHeight());
        // Draws into the offscreen target, then restores the default target and disables culling
        // again.
        setRenderTarget(renderTarget);
        drawFrame(timeUs, textureId);

        setRenderTarget(null);
        disableCulling();
    }

    public long getFrameDurationUs() {
        return FrameTimeUtils.frameToMicroTime(1);
    }


    /**
     * Returns the offscreen target's texture id, or -1 before a surface size is set or after
     * release.
     */
    public int getTextureId() {
        if (renderTarget != null) {
            return renderTarget.getTexture().getTextureId();
        }
        return -1;
    }

    /**
     * Runs only once: engine setup, surface creation with -1 sizes, then resource loading. Later
     * calls do nothing.
     */
    public void init() {
        if (!initialized) {
            EngineSetup.prepare();
            onSurfaceCreated(-1, -1);
            loadResources();
            initialized = true;
        }
    }

    public synchronized void release() {
        // Texture ids are cleared before the textures are dropped; the offscreen target is
        // detached before it is freed, and the surface is torn down last.
        if (mainTexture != null) {
            mainTexture.setTextureId(-1);
            mainTexture = null;
        }

        if (maskTexture != null) {
            maskTexture.setTextureId(-1);
            maskTexture = null;
        }

        if (text3D != null) {
            text3D.release();
        }

        setRenderTarget(null);

        if (renderTarget != null) {
            renderTarget.release();
            renderTarget = null;
        }

        onSurfaceDestroyed();
    }

    /**
     * Resets the named binding to a solid color on every node of every resource. The mask's id is
     * cleared, but the instance is kept for a later setTexture.
     */
    public void setSubmeshColor(String name, int color) {
        if (resourceMeshes == null || resourceMeshes.isEmpty()) {
            return;
        }
        if (maskTexture != null)
            maskTexture.setTextureId(-1);
        synchronized (resourceMeshes) {
            for (ClipResBean bean : resourceMeshes.keySet()) {
                List<ObjectNode> nodes = resourceMeshes.get(bean);
                if (nodes == null) {
                    continue;
                }
                for (ObjectNode node : nodes) {
                    node.resetBindings(name, color);
                }
            }
        }
    }

    public void setTexture(String name, int textureId) {
        if (resourceMeshes == null || resourceMeshes.isEmpty()) {
            return;
        }
        // The mask is created on first use with index 1. The same instance is bound under name on
        // every node.
        if (maskTexture == null)
            maskTexture = new Edit3DTexture(1);

        // The id is set before binding, so a later call with the same name updates every node
        // through the shared instance.
        maskTexture.setTextureId(textureId);
        synchronized (resourceMeshes) {
            for (ClipResBean bean : resourceMeshes.keySet()) {
                List<ObjectNode> nodes = resourceMeshes.get(bean);
                if (nodes == null) {
                    continue;
                }
                for (ObjectNode node : nodes) {
                    node.addBinding(name, maskTexture);
                }
            }
        }
    }


    /**
     * Progress lies in (0, 1] and success is true only on the final call with 1. No call is made
     * when there are no resources.
     */
    public interface ProgressListener {
        void onProgress(float progress, boolean success);
    }

}
