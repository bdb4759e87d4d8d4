/*
 * Renders a project's template as a scene item by running the template's shader passes over a main
 * video frame. Other template textures are filled from render caches of the layer's children or
 * from extra videos. prepareFrame stores a layer and time and marks the cache dirty; drawToCache
 * later binds the cache framebuffer and calls renderTemplate, which refreshes every pass's inputs
 * before running the chain. The chain, blank texture and videos are created lazily and kept until
 * releaseResources.
 */
package prilaren.com.pack.template.render;

import android.graphics.Color;

import androidx.annotation.NonNull;

import app.render.effect2.SceneItem;
import app.render.effect2.SceneNode;
import gl.GlHelper;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import app.view.text.CompositeLayer;
import app.view.text.DrawGroup;
import app.render.video.EffectRenderer;
import app.render.video.VideoFrameSource;
import prilaren.com.pack.template.render.pass.PassChain;
import prilaren.com.pack.template.render.pass.ShaderPass;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.Template;

public class TemplateRenderer extends SceneItem {
    /**
     * Default per-texture parameters in the same five-value layout the element slot params use
     * below: relative width 1, height 1, centre 0.5, 0.5 and a trailing 0, meaning full frame and
     * centred. Every pass holds this one array by reference.
     */
    private static final float[] TEXTURE_PARAMS_DEFAULT = {1f, 1f, 0.5f, 0.5f, 0.0f};
    /**
     * Default slot parameters. Each extra input is reset to these every frame before any element
     * geometry replaces them.
     */
    private static final float[] SLOT_PARAMS_DEFAULT = {1f, 1f, 0.5f, 0.5f, 0.0f};


    private PassChain passChain;

    /**
     * Main video, from texture 0 of the first shader; renderTemplate draws nothing while this is
     * null.
     */
    private DrawGroup videoSource;

    /**
     * Extra videos cached across frames, keyed by shader index followed by texture index, and
     * seeked again on each frame.
     */
    private final Map<String, DrawGroup> videoSources = new HashMap<>();

    private final Project project;
    private final FramebufferPool framebufferPool;

    private Framebuffer blankTexture;

    /**
     * Stored by prepareFrame for drawToCache, which gets no frame arguments of its own.
     */
    private CompositeLayer pendingRoot;
    private long pendingTime;

    public TemplateRenderer(Project project, FramebufferPool pool) {
        super(pool);
        this.project = project;
        this.framebufferPool = pool;
        setSize(project.prw, project.prh);
        this.setAutoHide(false);
    }

    /**
     * If the metadata cannot be read, the exception is printed and null is returned.
     */
    private DrawGroup createVideoSource(String path) {
        MediaMetadata metadata = null;
        try {
            metadata = new MediaMetadata(MediaType.VIDEO, path, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (metadata != null) {
            VideoFrameSource videoFrameSource = new VideoFrameSource(metadata, metadata.fixedW()*metadata.fixedH());
            DrawGroup source = new DrawGroup(framebufferPool, videoFrameSource);
            source.setSize(project.prw, project.prh);
            return source;
        }
        return null;
    }


    /**
     * Lazily takes a 1x1 framebuffer from the pool and clears it to transparent, so an element
     * without a render cache samples an empty pixel. Returns -1 when there is no pool or it yields
     * nothing; the field stays null and the next call tries again.
     */
    private int getBlankTextureId() {
        if (blankTexture == null) {
            if (framebufferPool != null) {
                blankTexture = framebufferPool.obtainFramebuffer(1, 1, 1);
                if (blankTexture != null) {
                    blankTexture.bind();
                    GlHelper.clear(Color.TRANSPARENT);
                    blankTexture.unbind();
                }
            }
        }
        if (blankTexture != null) {
            return blankTexture.getTexture().id();
        }
        return -1;
    }

    private void releaseResources2() {
        if (passChain != null) {

            // 清除纹理2-5
            for (ShaderPass filter : passChain.getPasses()) {
                // Slots 2 to 5 are set to -1 before release because ShaderPass.release deletes any
                // texture id still set there, and these ids belong to layer caches, the blank
                // texture and video sources freed elsewhere.
                for (int i = 2; i <= 5; i++) {
                    filter.setTexture(-1, i);
                }
            }

            // 2. 释放过滤器
            passChain.release();
            passChain = null;
        }

        // 3. 销毁framebuffer
        if (blankTexture != null) {
            framebufferPool.recycleFramebuffer(blankTexture);
            blankTexture = null;
        }

        if (videoSource != null) {
            videoSource.releaseResources();
            videoSource = null;
        }

        // Null entries left by failed video opens are skipped.
        if (videoSources != null) {
            for (String key : videoSources.keySet()) {
                DrawGroup drawGroup = videoSources.get(key);
                if (drawGroup != null) {
                    drawGroup.releaseResources();
                }
            }
            videoSources.clear();
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();

        releaseResources2();
    }

    @Override
    protected void drawToCache(@NonNull FramebufferPool pool, @NonNull Framebuffer2 fb) {
        fb.bind();
        renderTemplate(pendingRoot, pendingTime, fb.getWidth(), fb.getHeight());
        fb.unbind();
    }

    public void updateShaderInputs(CompositeLayer layer, long time) {
        if (project == null || project.template == null) {
            return;
        }

        if (passChain == null) {
            List<ShaderPass> shaderPasses = new ArrayList<>();
            for (int i = 0; i < project.template.shaders.size(); i++) {
                Template.Shader shader = project.template.shaders.get(i);
                // Each template shader becomes one pass in list order, using vertex mode 0.
                String passShader = EncryptShaderUtil.instance.getShaderFromFullPath(project.template.getImagePath(shader.name));
                shaderPasses.add(new ShaderPass(passShader, 0));
            }
            passChain = new PassChain(shaderPasses);
        }

        passChain.setDuration(project.template.duration);
        // renderTemplate later overrides this size with the output framebuffer size before
        // drawing.
        passChain.setSize(project.prw, project.prh);

        // 更新外部纹理输入
        for (int i = 0; i < project.template.shaders.size(); i++) {
            ShaderPass shaderPass = passChain.getPasses().get(i);
            Template.Shader shader = project.template.shaders.get(i);

            // Texture 0 is the main input and is skipped. Texture j goes to pass slot j + 1, so
            // textures 1 to 4 reach slots 2 to 5; setTexture ignores any further ones. Each slot
            // is reset first so a missing element or video does not keep the previous frame's
            // texture.
            for (int j = 1; j < shader.textures.size(); j++) {
                shaderPass.setTexture(-1, j + 1);
                shaderPass.setTextureParams(TEXTURE_PARAMS_DEFAULT, j + 1);
                shaderPass.setSlotParams(SLOT_PARAMS_DEFAULT, j + 1);

                Template.Shader.Texture texture = shader.textures.get(j);

                if ("element".equals(texture.type)) {
                    // Indexes outside the layer's child range leave the slot at its reset values.
                    int index = project.template.getElementIndexByTextureId(texture.textureId);
                    if (index >= 0 && index < layer.getChildCount()) {
                        SceneNode item = layer.getChildAt(index);
                        if (item != null && item.getRenderCache() != null) {
                            shaderPass.setTexture(item.getRenderCache().getTexture().id(), j + 1);

                            // Only elements listed in slotElementIds get geometry, stored at their
                            // position in that list plus one, which need not equal j + 1.
                            if (shader.slotElementIds != null && !shader.slotElementIds.isEmpty() && shader.slotElementIds.contains(texture.textureId)) {
                                // Geometry is relative to the project size with y flipped. For a
                                // 1080 by 1920 project, an item 540 wide centred at (270, 960)
                                // gives width 0.5, centre x 0.25 and centre y 1 - 0.5 = 0.5.
                                float relWidth = item.getWidth() / project.prw;
                                float relHeight = item.getHeight() / project.prh;
                                float relCenterX = item.getCenterX() / project.prw;
                                float relCenterY = item.getCenterY() / project.prh;
                                shaderPass.setSlotParams(new float[]{relWidth, relHeight, relCenterX, 1f - relCenterY, 0.0f}, shader.slotElementIds.indexOf(texture.textureId) + 1);
                            }
                        } else {
                            shaderPass.setTexture(getBlankTextureId(), j + 1);
                            shaderPass.setSlotParams(new float[]{0f, 0f, 0f, 0f, 0f}, j + 1);
                        }

                    }
                } else if ("video".equals(texture.type)) {
                    // For example, shader 0 texture 2 gives key "02". A null result is stored too,
                    // so the next lookup finds null and the open is retried.
                    String key = "" + i + j;
                    DrawGroup source = videoSources.get(key);
                    if (source == null) {
                        source = createVideoSource(project.template.getImagePath(texture.name));
                        videoSources.put(key, source);
                    }
                    if (source != null) {
                        EffectRenderer layout = source.getLayout();
                        if (layout instanceof VideoFrameSource) {
                            ((VideoFrameSource) layout).seekTo(time, false);
                        }
                        source.setSize(getWidth(), getHeight());
                        source.renderAtCache();
                        shaderPass.setTexture(source.getRenderCache().getTexture().id(), j + 1);
                    }
                }
            }

        }

        // Created only once, and only if the first shader's first texture has type video.
        if (null == videoSource) {
            Template.Shader shader = project.template.shaders.get(0);
            if (shader != null) {
                Template.Shader.Texture texture = shader.textures.get(0);
                if (texture != null && "video".equals(texture.type)) {
                    videoSource = createVideoSource(project.template.getImagePath(texture.name));
                }
            }
        }
    }

    /**
     * Draws one frame into the currently bound framebuffer.
     */
    public void renderTemplate(CompositeLayer layer, long targetTimeUs, int width, int height) {
        // 1. 更新所有纹理输入
        updateShaderInputs(layer, targetTimeUs);

        if (passChain == null || videoSource == null) {
            return;
        }

        // Microseconds become seconds, e.g. 2,500,000 becomes 2.5.
        passChain.setProgress(targetTimeUs / 1000000f);

        // 2. 获取视频源输出
        EffectRenderer layout = videoSource.getLayout();
        if (layout instanceof VideoFrameSource) {
            ((VideoFrameSource) layout).seekTo(targetTimeUs, false);
        }
        videoSource.setSize(getWidth(), getHeight());
        videoSource.renderAtCache();
        int sourceTexture = videoSource.getRenderCache().getTexture().id();

        // The chain is sized to the output framebuffer here, replacing the project size set in
        // updateShaderInputs.
        if (sourceTexture != -1) {
            // 3. 通过效果链处理
            passChain.setSize(width, height);
            passChain.render(sourceTexture);
        }
    }

    /**
     * No GL work happens here; drawing waits for drawToCache.
     */
    public void prepareFrame(CompositeLayer layer, long time) {
        pendingRoot = layer;
        pendingTime = time;
        markCacheDirty();
    }
}
