/*
 * Applies colour adjustments (brightness, contrast, saturation, hue, exposure, highlight, shadow,
 * vibrance) from an Adjust value to a texture through an AdjustRenderer, as a renderer that can
 * report itself ignored. setAdjust stores the value and builds a pending update that copies each
 * setting into the renderer. The update runs at once when the renderer is initialized, otherwise
 * at the start of the next render. release destroys the renderer, and render rebuilds it lazily
 * and replays the last Adjust, so a released filter can still be drawn.
 */
package prilaren.com.pack.effects;

import androidx.annotation.NonNull;

import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.pool.FramebufferPool;
import render.ignorable.IgnorableRenderer;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.opengl.filter.AdjustRenderer;
import prilaren.com.pack.utils.GeometryUtils;

import java.util.Objects;

public class AdjustFilter extends IgnorableRenderer {
    /**
     * Set by setAdjust and cleared by itself after running, so each change is copied into the
     * renderer once.
     */
    private Runnable pendingUpdate;
    private AdjustRenderer filter;
    public Adjust adjust;

    public AdjustFilter() {
        filter = AdjustRenderer.create();
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
    }

    @Override
    public boolean isIgnored() {
        return ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, @NonNull Texture texture) {
        if (filter == null) {
            filter = AdjustRenderer.create();
            // The stored value is cleared before reapplying so the equality check in setAdjust
            // does not return early and the new renderer receives the settings.
            Adjust last = adjust;
            adjust = null;
            if (last != null) setAdjust(last);
        }
        // Initialize first so the pending update below writes into a ready renderer.
        if (!filter.isInitialized()) filter.init();
        if (pendingUpdate != null) pendingUpdate.run();

        // Resizes only on a mismatch, e.g. a 1080×1920 target after 1080×1080 output triggers one
        // resize, and later frames of the same size trigger none.
        if (filter.getWidth() != dst.getWidth() || filter.getHeight() != dst.getHeight()) {
            filter.onOutputSizeChanged(dst.getWidth(), dst.getHeight());
        }
        filter.render(dst, texture);
    }

    public boolean setAdjust(Adjust adjust) {
        // Equal values, including both null, return false with no work and no cache invalidation.
        if (Objects.equals(adjust, this.adjust)) return false;
        if (filter == null) {
            filter = AdjustRenderer.create();
        }
        this.adjust = adjust;
        // Applied immediately when the filter is ready, otherwise on the next render
        pendingUpdate = () -> {
            // The brightness percent is multiplied by 100 before mapping with the bounds 0.45 and
            // 0.55, e.g. 0.3 is passed as 30; the other settings go through unchanged.
            filter.setBrightness(GeometryUtils.fromPercent(adjust.getBrightPercent() * 100, 0.45f, 0.55f));
            filter.setContrast(adjust.getContrastPercent());
            filter.setSaturation(adjust.getSatuationPercent());
            filter.setHue(adjust.getHuePercent());
            filter.setExposure(adjust.getExposurePercent());
            filter.setHighlight(adjust.getHightlightPercent());
            filter.setShadow(adjust.getShadowPercent());
            filter.setVibrance(adjust.getVibrancePercent());
            pendingUpdate = null;
        };
        if (filter.isInitialized()) pendingUpdate.run();
        // Marks the owning layer's cache dirty so cached output is redrawn with the new settings;
        // true reports that a change was made.
        if (getLayer() != null) getLayer().markCacheDirty();
        return true;
    }
}
