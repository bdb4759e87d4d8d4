/*
 * Draws a background-decoded texture into a destination framebuffer through a black-mask filter,
 * applying flips, the layer's render target transform, a crop and opacity. Each render locks the
 * loader's texture, draws, and unlocks in a finally block. When no loader or texture is available,
 * it clears the destination instead. Subclasses create the loader and give the fixed content size
 * that the default crop uses.
 */
package app.render.video;

import android.util.Log;

import androidx.annotation.NonNull;

import gl.GlHelper;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;
import gl.render.GlBuffer;
import app.render.task.TaskHandler;
import app.util.function.ObjectUtils;
import com.prilaren.vavcomposition.utils.entity.Pos;

import java.util.concurrent.TimeUnit;

/**
 * The texture loader is created lazily on the first render and released in release().
 */
public abstract class AsyncRenderer extends EffectRenderer {
    /**
     * Shared by every render; releaseLoader destroys it and initLoader initializes it again on
     * demand.
     */
    private final AntiAliasBlackMaskFilter effect = new AntiAliasBlackMaskFilter();
    protected final TaskHandler media;
    /**
     * level holds the last value given to setLevel; targetArea is what initLoader passes to a new
     * loader as its target level, and subclasses maintain it.
     */
    protected int level;
    protected int targetArea;

    private AsyncTextureLoader loader;
    private boolean flipY;
    private boolean useCustomCrop = false;

    private final Pos customCrop = new Pos();
    private final Pos cropArea = new Pos();

    public AsyncRenderer(TaskHandler media) {
        this.media = media;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        releaseLoader();
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, boolean flipX, boolean flipY, float opacity) {
        if (initLoader()) {
            // Waits up to 30000 ms when strict waiting is on or nothing is decoded yet; a non-null
            // result means the loader lock is now held, which is why unlock sits in the finally
            // block.
            Texture tex = loader.acquireTexture(isStrictWait(), TimeUnit.SECONDS.toMillis(30));
            if (tex != null) {
                try {
                    effect.ensureInitialized();

                    effect.useProgram();
                    effect.setViewport(0, 0, dst.getWidth(), dst.getHeight());
                    effect.bindTexture(effect.getInputTextureName(), tex);
                    // The mask follows the flag stored by setFlipY, while the flipY argument only
                    // flips the vertex matrix below.
                    effect.setBlackMaskEnabled(this.flipY);

                    effect.getVertexMatrix().setIdentity();
                    if (flipX) {
                        effect.getVertexMatrix().flipX();
                    }
                    if (flipY) {
                        effect.getVertexMatrix().flipY();
                    }
                    // The layer's render target is multiplied in after the flips, so the flips
                    // come first in the vertex matrix.
                    if (getLayer() != null) {
                        GlBuffer target = getLayer().getRenderTarget();
                        if (target != null) {
                            effect.getVertexMatrix().multiply(target);
                        }
                    }
                    if (useCustomCrop) {
                        cropArea.copyValue(customCrop);
                    } else {
                        // The default crop covers the whole fixed size from the origin with no
                        // rotation; for example, 1920x1080 content gives x=0, y=0, w=1920, h=1080,
                        // r=0.
                        cropArea.setSize(getFixedWidth(), getFixedHeight());
                        cropArea.setPos(0, 0);
                        cropArea.r(0);
                    }
                    effect.getTextureMatrix().setIdentity();
                    // The -1 y scale flips the texture vertically for this draw.
                    effect.getTextureMatrix().scale(1f, -1f, 1f, .5f, .5f, .0f);
                    effect.getAttribBinder().updateFlipped(getFixedWidth(), getFixedHeight(),
                            cropArea.x(), cropArea.y(), cropArea.w(), cropArea.h(),
                            cropArea.r(), cropArea.px(), cropArea.py());

                    effect.setOpacity(opacity);

                    effect.runWithState(dst);
                    effect.unbindProgram();
                } finally {
                    loader.unlock();
                }
                return;
            }
        }

        // Reached when the loader can't be created or the texture wait timed out, so the
        // destination shows a cleared frame rather than old contents.
        dst.bind();
        GlHelper.clear(0);
        dst.unbind();
    }

    protected boolean initLoader() {
        // A failed creation leaves loader null, so the next render tries again.
        if (loader != null) {
            return true;
        }
        if (!effect.ensureInitialized()) {
            releaseLoader();
            return false;
        }
        try {
            loader = createLoader();
            loader.setTargetLevel(targetArea);
            return true;
        } catch (Exception e) {
            Log.e(tag, "doInit: ", e);
            return false;
        }
    }

    protected void releaseLoader() {
        // The filter is destroyed even when no loader exists, so the next initLoader must
        // initialize it again.
        effect.destroy();

        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    protected abstract AsyncTextureLoader createLoader();

    protected abstract int getFixedWidth();

    protected abstract int getFixedHeight();

    protected final AsyncTextureLoader getLoader() {
        return loader;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setCustomCrop(Pos cropArea) {
        // An equal crop returns without invalidating the layer; null turns custom cropping off and
        // resets the stored crop to a fresh Pos.
        if (ObjectUtils.equal(this.customCrop, cropArea)) {
            return;
        }
        if (cropArea != null) {
            useCustomCrop = true;
            this.customCrop.copyValue(cropArea);
        } else {
            useCustomCrop = false;
            this.customCrop.copyValue(new Pos());
        }

        invalidateLayer();
    }
}
