/*
 * Wraps an AdjustRenderer as a layer renderer that applies eight tonal adjustments to a source
 * texture. setAdjust captures the values in a pending action. The action runs at once if the
 * renderer is already initialized, and otherwise on the next render after init. setAdjust also
 * marks the layer cache dirty. render initializes lazily, applies any pending values, resizes to
 * the target and draws.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.pool.FramebufferPool;
import render.ignorable.IgnorableRenderer;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.opengl.filter.AdjustRenderer;

public class AdjustFilter extends IgnorableRenderer {

    private AdjustRenderer adjuster;
    private Runnable pendingAction;

    public AdjustFilter() {
        adjuster = AdjustRenderer.create();
    }

    public void setAdjust(Adjust adjust){
        // Built as a closure so the values can wait until the renderer has been initialized; it
        // clears itself after running, so one set is applied only once.
        pendingAction = () -> {
            adjuster.setBrightness(adjust.getBrightPercent());
            adjuster.setContrast(adjust.getContrastPercent());
            adjuster.setSaturation(adjust.getSatuationPercent());
            adjuster.setHue(adjust.getHuePercent());
            adjuster.setExposure(adjust.getExposurePercent());
            adjuster.setHighlight(adjust.getHightlightPercent());
            adjuster.setShadow(adjust.getShadowPercent());
            adjuster.setVibrance(adjust.getVibrancePercent());
            pendingAction = null;
        };

        if (adjuster.isInitialized()){
            pendingAction.run();
        }

        if (getLayer() != null){
            getLayer().markCacheDirty();
        }
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (adjuster != null) {
            adjuster.destroy();
        }
    }

    @Override
    public boolean isIgnored() {
        return ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool,
                       @NonNull Framebuffer2 target,
                       @NonNull Texture source) {

        if(!adjuster.isInitialized()){
            adjuster.init();
        }

        // Runs after init so the setters act on an initialized renderer; a later setAdjust
        // replaces any action not yet run, so only the newest values are applied.
        if (pendingAction != null){
            pendingAction.run();
        }

        if (adjuster.getWidth() != target.getWidth() || adjuster.getHeight() != target.getHeight()){
            adjuster.onOutputSizeChanged(target.getWidth(), target.getHeight());
        }
        adjuster.render(target, source);
    }
}
