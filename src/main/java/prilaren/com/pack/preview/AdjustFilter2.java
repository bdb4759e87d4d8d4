/*
 * Applies an Adjust setting to a layer image. When the stored setting equals a fresh Adjust,
 * render copies the source straight into the output. Otherwise it runs MaskPass on the source and
 * destination into one pooled framebuffer, feeds that result to AdjustFilter in a second, and
 * blends the adjusted texture over the source with normal mode at full opacity into the output.
 * The helper renderers are created on first use and torn down by release; setAdjust keeps a clone
 * for the default check and marks the layer cache dirty when the renderer reports a change.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;

import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;
import com.weltetec.blend.Blender;

import java.util.Objects;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.effects.AdjustFilter;

public class AdjustFilter2 extends RenderEffect {

    private MaskPass toneFilter;
    private AdjustFilter adjustRenderer;
    private Adjust adjust;
    private Blender blender;
    private AntiAliasBlackMaskFilter drawer;

    /**
     * Compares against a newly built Adjust through its equals, so whether the shortcut fires
     * depends on Adjust's default field values.
     */
    private boolean isDefaultAdjust() {
        Adjust defaultAdjust = new Adjust();
        return Objects.equals(adjust, defaultAdjust);
    }

    /**
     * Draws srcTexture unchanged over the whole of dstBuffer; used only when the setting is the
     * default.
     */
    private void drawPassThrough(@NonNull Framebuffer2 dstBuffer, @NonNull Texture srcTexture) {
        if (drawer == null) {
            drawer = new AntiAliasBlackMaskFilter();
        }
        drawer.ensureInitialized();
        drawer.setViewport(0, 0, dstBuffer.getWidth(), dstBuffer.getHeight());
        drawer.useProgram();
        drawer.bindTexture(drawer.getInputTextureName(), srcTexture);
        drawer.runWithState(dstBuffer);
        drawer.unbindProgram();
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (toneFilter != null) {
            toneFilter.release(pool);
            toneFilter = null;
        }
        if (adjustRenderer != null) {
            adjustRenderer.release(pool);
            adjustRenderer = null;
        }
        if (blender != null) {
            blender.destroy();
            blender = null;
        }
        if (drawer != null) {
            drawer.destroy();
            drawer = null;
        }
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 buffer, @NonNull Texture srcTexture, @NonNull Texture dstTexture) {
        if (isDefaultAdjust()) {
            drawPassThrough(buffer, srcTexture);
            return;
        }
        if (toneFilter == null) {
            toneFilter = new MaskPass();
        }
        if (adjustRenderer == null) {
            adjustRenderer = new AdjustFilter();
            // The renderer is handed the setting only when it is created here; later changes reach
            // it through setAdjust.
            adjustRenderer.setAdjust(adjust);
        }
        if (blender == null) {
            blender = BlendFactory.getInstance().createBlender(BlendMode.NORMAL);
        }
        // Both intermediates match the output size and stay checked out until the blend has read
        // adjustTarget's texture.
        Framebuffer toneBuffer = pool.obtainFramebuffer(1, buffer.getWidth(), buffer.getHeight());
        Framebuffer adjustTarget = pool.obtainFramebuffer(1, buffer.getWidth(), buffer.getHeight());
        toneFilter.render(pool, toneBuffer, srcTexture, dstTexture);
        adjustRenderer.render(pool, adjustTarget, toneBuffer.getTexture());
        blender.blend(buffer,buffer.getWidth(),buffer.getHeight(), srcTexture, adjustTarget.getTexture(), 1);
        // Recycling has to wait until after the blend, because adjustTarget's texture is the
        // blend's second input.
        pool.recycleFramebuffer(toneBuffer);
        pool.recycleFramebuffer(adjustTarget);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void setAdjust(Adjust adjust) {
        if (adjustRenderer == null) {
            adjustRenderer = new AdjustFilter();
        }
        // The clone is what isDefaultAdjust compares, while the renderer receives the caller's
        // instance.
        this.adjust = adjust.clone();
        // The layer cache is marked dirty only when the renderer's setAdjust returns true and the
        // effect is attached to a layer.
        if (adjustRenderer.setAdjust(adjust)) {
            if (getLayer() != null) {
                getLayer().markCacheDirty();
            }
        }
    }
}
