/*
 * Adds a drop shadow by pushing the stored ShadowParams into a lazily created shadow renderer,
 * which draws from the input texture into the cache buffer. When the layer has a render target,
 * the offset factor is multiplied by that target's scale. release() destroys the renderer.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import render.ignorable.IgnorableRenderer;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;

import java.util.Objects;

import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.utils.MatrixUtils;

public class ShadowFilter extends IgnorableRenderer {
    private ShadowParams params = new ShadowParams();

    private prilaren.com.pack.effects.ShadowFilter shadowRenderer;

    @Override
    public boolean isIgnored() {
        return params == null || params.isDefault() || ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 cacheBuffer, @NonNull Texture texture) {
        if (shadowRenderer == null) {
            shadowRenderer = new prilaren.com.pack.effects.ShadowFilter(pool);
        }

        // 阴影
        float offset = params.getOffsetFactor();
        if (getLayer() != null) {
            GlBuffer renderTarget = getLayer().getRenderTarget();
            if (renderTarget != null) {
                float factor = MatrixUtils.scaleOf(renderTarget);
                // Example: an offset factor of 10 under a render target scale of 1.5 becomes 15.
                offset *= factor;
            }
        }
        shadowRenderer.setOffsetByAngle(offset, params.getAngle());
        shadowRenderer.setShadowColor(params.color);
        shadowRenderer.setShadowSize(params.getBlur());
        // The renderer receives the complement: a params opacity of 0.3 is passed as 0.7.
        shadowRenderer.setOpacity(1 - params.getOpacity());
        shadowRenderer.render(pool, cacheBuffer, texture);
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (shadowRenderer != null) {
            shadowRenderer.destroy();
            shadowRenderer = null;
        }
    }

    /**
     * The layer cache is marked dirty only when the params differ by equals() and a layer exists;
     * null is replaced by the none params.
     */
    public void setParams(ShadowParams params) {
        if (!Objects.equals(this.params, params) && getLayer() != null) {
            getLayer().markCacheDirty();
        }
        if (params == null) {
            this.params = ShadowParams.createNoneShadowParams();
        } else {
            this.params = new ShadowParams(params);
        }
    }

}
