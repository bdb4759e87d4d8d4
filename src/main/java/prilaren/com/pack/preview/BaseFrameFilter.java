/*
 * Draws frames from an AsyncTextureLoader into a framebuffer through an AntiAliasBlackMaskFilter,
 * inset by marginRatio on each side. The loader is built lazily on the first render by the
 * overridable createFrameSource(), using the bufferArea last computed by setLevel(). Later level
 * changes retarget the existing loader and mark the layer cache dirty. If setup fails or no frame
 * arrives in time, render() clears the target instead. release() frees both the drawer and the
 * loader, so the next render builds the loader again.
 */
package prilaren.com.pack.preview;

import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.NonNull;

import app.render.effect2.SceneNode;
import app.render.effect2.TextureSizes;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import app.render.task.TaskHandler;
import app.render.video.AsyncTextureLoader;
import app.render.video.EffectRenderer;
import app.render.video.FileTextureLoader;
import gl.GlHelper;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;

import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;

import java.util.concurrent.TimeUnit;

public class BaseFrameFilter extends EffectRenderer {
    protected final TaskHandler taskHandler;
    protected final MediaMetadata metadata;

    protected int lastLevel;
    /**
     * Target area for the loader: the rounded level, capped at the source's pixel count, and
     * passed to FileTextureLoader in createFrameSource().
     */
    protected int bufferArea;
    private final AntiAliasBlackMaskFilter drawer = new AntiAliasBlackMaskFilter();
    private AsyncTextureLoader frameSource;
    /**
     * Fraction of the framebuffer's width, and of its height, left empty on each side; 0 fills the
     * whole target.
     */
    private float marginRatio = 0;

    public BaseFrameFilter(TaskHandler taskHandler, int level, MediaMetadata metadata) {
        this.taskHandler = taskHandler;
        // metadata must be checked before setLevel(), which reads metadata.w and metadata.h. Since
        // lastLevel starts at 0, a level of 0 returns early and leaves bufferArea at 0.
        if (metadata == null) {
            throw new NullPointerException("???");
        }
        this.metadata = metadata;
        setLevel(level);
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        release();
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 framebuffer, boolean flipH, boolean flipV, float opacity) {
        if (ensureInitialized()) {
            // Waits up to 30 seconds (30000 ms) for a frame, strictly or not as isStrictWait()
            // decides; a null texture falls through to the clear below.
            Texture texture = frameSource.acquireTexture(isStrictWait(), TimeUnit.SECONDS.toMillis(30));
            if (texture != null) {
                try {
                    drawer.ensureInitialized();
                    drawer.useProgram();
                    // Example: a 1000x500 target with marginRatio 0.1 gives margins of 100 and 50
                    // and an 800x400 viewport at (100, 50).
                    float margin = framebuffer.getWidth() * marginRatio;
                    float marginY = framebuffer.getHeight() * marginRatio;
                    float contentW = framebuffer.getWidth() - margin * 2;
                    float contentH = framebuffer.getHeight() - marginY * 2;
                    drawer.setViewport((int) margin, (int) marginY, (int) contentW, (int) contentH);
                    drawer.bindTexture(drawer.getInputTextureName(), texture);
                    GlBuffer matrix = drawer.getVertexMatrix();
                    matrix.setIdentity();
                    matrix.flipY();
                    if (flipH) {
                        drawer.getVertexMatrix().flipX();
                    }
                    if (flipV) {
                        drawer.getVertexMatrix().flipY();
                    }
                    drawer.setOpacity(opacity);
                    drawer.runWithState(framebuffer);
                    drawer.unbindProgram();
                } finally {
                    // Releases the lock taken by the successful acquireTexture() even if drawing
                    // throws.
                    frameSource.unlock();
                }
                return;
            }
        }
        // clear back-off
        framebuffer.bind();
        // Reached when setup failed or no frame arrived; the target is cleared to transparent
        // black so it shows no stale content.
        GlHelper.activateTexture(0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        framebuffer.unbind();
    }

    @Override
    public void setLevel(int level) {
        // lastLevel holds the last requested value, so repeating it does nothing.
        if (this.lastLevel == level) return;
        this.lastLevel = level;
        // Example: if roundToStep yields 4,000,000 for a 1920x1080 source, the cap lowers
        // bufferArea to 2,073,600.
        this.bufferArea = TextureSizes.roundToStep(level);
        this.bufferArea = Math.min(this.bufferArea, metadata.w * metadata.h);
        // This is null before the first render, including the call from the constructor; in that
        // case the new bufferArea only takes effect when createFrameSource() runs.
        AsyncTextureLoader loader = getFrameSource();
        if (loader != null) {
            int oldLevel = loader.getTargetLevel();
            // The layer cache is marked dirty only if the loader's target actually changes.
            if (oldLevel != this.bufferArea) {
                loader.setTargetLevel(this.bufferArea);
                SceneNode layer = getLayer();
                if (layer != null) {
                    layer.markCacheDirty();
                }
            }
        }
    }

    protected AsyncTextureLoader createFrameSource() {
        return new FileTextureLoader(taskHandler, bufferArea, metadata);
    }

    private boolean ensureInitialized() {
        if (frameSource != null) return true;
        if (!drawer.ensureInitialized()) {
            release();
            return false;
        }
        try {
            frameSource = createFrameSource();
            return true;
        } catch (Exception e) {
            Log.e(tag, "doInit: ", e);
            return false;
        }
    }

    private void release() {
        drawer.destroy();
        if (frameSource != null) {
            frameSource.release();
            frameSource = null;
        }
    }

    protected final AsyncTextureLoader getFrameSource() {
        return frameSource;
    }

    public void setMarginRatio(float ratio) {
        if (marginRatio != ratio) {
            marginRatio = ratio;
            SceneNode layer = getLayer();
            if (layer != null) {
                layer.markCacheDirty();
            }
        }
    }
}
