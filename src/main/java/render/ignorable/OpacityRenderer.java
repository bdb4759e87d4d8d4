/*
 * Draws its source texture into the destination at a set opacity through the black-mask filter. It
 * counts as ignored when opacity equals 1 or the ignore flag is set, and a change of opacity marks
 * the layer cache dirty.
 */
package render.ignorable;

import android.util.Log;

import androidx.annotation.NonNull;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.effect2.SceneNode;
import app.util.AspectUtil;

public class OpacityRenderer extends IgnorableRenderer {
    private final AntiAliasBlackMaskFilter effect = new AntiAliasBlackMaskFilter();
    private float opacity = 1f;

    public OpacityRenderer() {
        this(1f);
    }

    /**
     * Unlike setOpacity, the constructor stores the value without clamping or invalidating.
     */
    public OpacityRenderer(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public boolean isIgnored() {
        // Opacity equal to 1 by isEqual makes the pass a plain copy, so it can be skipped.
        return AspectUtil.FloatUtils.isEqual(opacity, 1f) || ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, @NonNull Texture src) {
        // If the filter can't initialize, dst is left untouched.
        if (!effect.ensureInitialized()) {
            Log.e(tag, "onRender: " + effect + " init failed?????????????????????");
            return;
        }

        effect.useProgram();
        effect.setViewport(0, 0, dst.getWidth(), dst.getHeight());
        effect.bindTexture(effect.getInputTextureName(), src);
        effect.setOpacity(opacity);

        effect.runWithState(dst);
        effect.unbindProgram();
    }

    public void setOpacity(float opacity) {
        // Clamped to [0, 1]: for example, 1.4 becomes 1, and if opacity was already 1 nothing
        // changes and the layer isn't marked dirty.
        opacity = AspectUtil.clamp(opacity, 0f, 1f);
        if (!AspectUtil.FloatUtils.isEqual(this.opacity, opacity)) {
            this.opacity = opacity;
            SceneNode layer = getLayer();
            if (layer != null) {
                layer.markCacheDirty();
            }
        }
    }

    /**
     * Here release only frees the filter's GL resources and renders nothing.
     */
    @Override
    public void release(@NonNull FramebufferPool pool) {
        effect.destroy();
    }
}
