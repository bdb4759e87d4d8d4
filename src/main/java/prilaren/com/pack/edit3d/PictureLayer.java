/*
 * Draws a 3D model picture as a cached scene item. Each cache draw first renders the first
 * ContextFilter child of the layer passed to updateAt into an offscreen framebuffer, placed and
 * flipped by the template's submesh picture info. That texture then goes to an Edit3DRenderer
 * along with the stored time, and the renderer's output texture is copied into the cache. Submesh
 * colours and textures set before the renderer exists wait in two maps and are replayed when it is
 * built. drawPicture reads the layer stored by updateAt, so updateAt has to run before the first
 * draw.
 */
package prilaren.com.pack.edit3d;

import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import app.render.pool.FramebufferPool;
import app.render.effect2.SceneItem;
import app.render.effect2.SceneNode;
import app.view.text.CompositeLayer;

import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshPictureInfo;

import java.util.HashMap;
import java.util.Map;

import prilaren.com.pack.activity.retouch.filter.FormatFilter;
import prilaren.com.pack.bean.Project;
import prilaren.com.pack.bean.template.ModelTemplate;
import prilaren.com.pack.preview.ContextFilter;
import prilaren.com.pack.utils.GeometryUtils;

public class PictureLayer extends SceneItem {
    private final Project project;
    private final ModelTemplate template;
    private final FramebufferPool pool;
    private final String cacheDir;
    private Edit3DRenderer edit3DRenderer;
    private FormatFilter filter;
    private FormatFilter flipFilter;
    private Framebuffer framebuffer;
    private long time;
    private CompositeLayer layer;
    private Edit3DRenderer.ProgressListener callback;
    /**
     * Keyed by submesh name, so a later put for the same name replaces the earlier one and only
     * the last value reaches the renderer; the same holds for pendingTextures.
     */
    private final Map<String, Integer> pendingColors = new HashMap<>();
    private final Map<String, Integer> pendingTextures = new HashMap<>();

    public PictureLayer(Project project, FramebufferPool pool, String dir) {
        super(pool);
        this.project = project;
        this.template = (ModelTemplate) project.template;
        this.pool = pool;
        this.cacheDir = dir;
        setSize(project.prw, project.prh);
        setAutoHide(false);
        setAreaBucketed(false);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        releaseResources3();
    }

    @Override
    protected void drawToCache(@NonNull FramebufferPool pool, @NonNull Framebuffer2 cache) {
        // drawPicture binds and unbinds its own framebuffer, so the cache is bound only
        // afterwards, for copying the renderer's output texture.
        drawPicture(cache.getWidth(), cache.getHeight());
        cache.bind();
        drawToScreen(cache.getWidth(), cache.getHeight());
        cache.unbind();
    }

    /**
     * 要先调用一次这个方法
     */
    public void drawPicture(int width, int height) {
        // With no resources no renderer is ever created, and drawToScreen then returns early as
        // well, so the cache gets nothing drawn.
        if (project == null || template == null || template.resources == null) {
            return;
        }
        if (edit3DRenderer == null) {
            // The callback is read only here, so setCallback has to come before the first draw to
            // reach the renderer.
            edit3DRenderer = new Edit3DRenderer(template, callback);
            if (!TextUtils.isEmpty(cacheDir)) {
                edit3DRenderer.setName(cacheDir);
            }
            for (Map.Entry<String, Integer> entry : pendingColors.entrySet()) {
                edit3DRenderer.setSubmeshColor(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Integer> entry : pendingTextures.entrySet()) {
                edit3DRenderer.setTexture(entry.getKey(), entry.getValue());
            }
            // Cleared once replayed; from now on the setters go straight to the renderer.
            pendingColors.clear();
            pendingTextures.clear();
        }
        // Runs on every draw so the renderer follows the current cache size.
        resizeRenderer(width, height);
        if (filter == null) {
            filter = new FormatFilter();
        }
        if (flipFilter == null) {
            flipFilter = new FormatFilter();
        }
        if (framebuffer == null) {
            // Taken from the pool once at the first draw's size and not reallocated if the size
            // changes later.
            framebuffer = pool.obtainFramebuffer(1, width, height);
        }
        SubmeshPictureInfo info = template.getSubmeshPictureInfo();
        ContextFilter videoRenderer = null;
        // Only the first ContextFilter child is used as the source image.
        for (SceneNode child : layer.getChildNodes()) {
            if (child instanceof ContextFilter) {
                videoRenderer = (ContextFilter) child;
                break;
            }
        }

        // If the template has no picture info or the layer has no ContextFilter, nothing is drawn
        // into the framebuffer or sent to the renderer this frame.
        if (edit3DRenderer != null && info != null && videoRenderer != null) {
            // Horizontal flip wins when both flags are set.
            if (info.horizontalFlip) {
                flipFilter.setFlip(GlHelper.FLIP_HORIZONTAL);
            } else if (info.verticalFlip) {
                flipFilter.setFlip(GlHelper.FLIP_VERTICAL);
            } else {
                flipFilter.setFlip(GlHelper.FLIP_NONE);
            }
            int textureId = videoRenderer.getRenderCache().getTexture().id();
            float left = info.getImageFramePF().x();
            float top = info.getImageFramePF().y();
            float right = left + info.getImageFramePF().w();
            float bottom = top + info.getImageFramePF().h();
            float w = info.getCanvasSizePF().x();
            float h = info.getCanvasSizePF().y();

            // Turns the frame from canvas pixels into 0..1 fractions, e.g. canvas 1000x500 and
            // frame x=250, y=100, w=500, h=300 give left 0.25, right 0.75, top 0.2, bottom 0.8.
            left /= w;
            right /= w;
            top /= h;
            bottom /= h;

            float[] verts = new float[]{
                    left, bottom,
                    right, bottom,
                    left, top,
                    right, top
            };
            for (int i = 0; i < verts.length; i++) {
                // Each fraction becomes a percent and goes to fromPercent with the range -1 to 1,
                // the clip-space range GL uses for vertex positions.
                verts[i] = GeometryUtils.fromPercent(verts[i] * 100f, -1, 1);
            }
            flipFilter.setVertexBuffer(verts);

            framebuffer.bind();
            GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
            // Clearing to the template background colour fills the area outside the image frame.
            GlHelper.clear(info.getBgColorValue());
            // Blending lets transparent source pixels show the background colour instead of
            // overwriting it.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            flipFilter.render(textureId);
            GLES20.glDisable(GLES20.GL_BLEND);
            framebuffer.unbind();
            edit3DRenderer.renderFrame(time, framebuffer.getTexture().id());
        }
    }

    public void resizeRenderer(final int width, final int height) {
        if (edit3DRenderer != null) {
            edit3DRenderer.onSurfaceSizeChanged(width, height);
        }
    }

    public void drawToScreen(final int width, final int height) {
        if (edit3DRenderer == null) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        // filter is set whenever the renderer is, because drawPicture creates both in one call and
        // releaseResources3 clears both.
        filter.render(edit3DRenderer.getTextureId());
    }

    public void setCallback(Edit3DRenderer.ProgressListener callback) {
        this.callback = callback;
    }

    public void setSubmeshColor(String name, int color) {
        if (edit3DRenderer != null) {
            edit3DRenderer.setSubmeshColor(name, color);
        } else {
            pendingColors.put(name, color);
        }
    }

    public void setSubmeshTexture(String name, int textureId) {
        if (edit3DRenderer != null) {
            edit3DRenderer.setTexture(name, textureId);
        } else {
            pendingTextures.put(name, textureId);
        }
    }

    /**
     * Stores the source layer and time for the next draw; marking the cache dirty is what makes
     * drawToCache run again.
     */
    public void updateAt(CompositeLayer layer, long time) {
        this.layer = layer;
        this.time = time;
        markCacheDirty();
    }

    public void releaseResources3() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        if (flipFilter != null) {
            flipFilter.destroy();
            flipFilter = null;
        }
        if (framebuffer != null) {
            // The framebuffer goes back to the pool for reuse. Colours and textures were cleared
            // from the pending maps on replay, so after this release the next draw builds a
            // renderer without them and callers must set them again.
            pool.recycleFramebuffer(framebuffer);
            framebuffer = null;
        }
        if (edit3DRenderer != null) {
            edit3DRenderer.release();
            edit3DRenderer = null;
        }
        layer = null;
    }
}
