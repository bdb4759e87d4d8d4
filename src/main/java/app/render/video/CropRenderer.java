/*
 * Renders a SceneNode into a pooled framebuffer the size of the destination, fitting it into an
 * area computed from the source's aspect ratio by center crop or fit center. It then draws that
 * framebuffer's texture into the destination with opacity and optional flips. Level changes are
 * ignored.
 */
package app.render.video;

import androidx.annotation.NonNull;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import app.render.effect2.SceneNode;
import com.prilaren.vavcomposition.utils.entity.AreaF;

public class CropRenderer extends EffectRenderer {
    private SceneNode source;

    private final AntiAliasBlackMaskFilter effect = new AntiAliasBlackMaskFilter();

    // 0: fit center, 1: center crop
    private int fitMode = 1;

    /**
     * Reused across renders; recomputed each time from the dst size and the source ratio.
     */
    private final AreaF area = new AreaF();

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, boolean flipX, boolean flipY, float opacity) {
        int w = dst.getWidth();
        int h = dst.getHeight();

        // Multiplying by 1.0 forces floating-point division: 1920x1080 gives about 1.778 where int
        // division would give 1. The source must be set before the first render.
        double ratio = source.getWidth() * 1.0 / source.getHeight();
        switch (fitMode) {
            case 1:
                area.centerCrop(w, h, ratio);
                break;
            case 0:
                area.fitCenter(w, h, ratio);
                break;
            default:
                throw new RuntimeException("新类型？？？");
        }

        // The intermediate framebuffer goes back to the pool after the draw.
        Framebuffer src = pool.obtainFramebuffer(1, dst.getWidth(), dst.getHeight());

        source.render(src, area);
        effect.ensureInitialized();
        effect.setViewport(0, 0, dst.getWidth(), dst.getHeight());
        effect.useProgram();
        effect.setOpacity(opacity);

        effect.getVertexMatrix().setIdentity();
        effect.getTextureMatrix().setIdentity();
        // Flips act on texture coordinates, each wrapped in translates by 0.5 so that the mirror
        // axis sits at the centre of texture space.
        if (flipX) {
            effect.getTextureMatrix().translate(.5f, .5f, 0);
            effect.getTextureMatrix().flipX();
            effect.getTextureMatrix().translate(-.5f, -.5f, 0);
        }

        if (flipY) {
            effect.getTextureMatrix().translate(.5f, .5f, 0);
            effect.getTextureMatrix().flipY();
            effect.getTextureMatrix().translate(-.5f, -.5f, 0);
        }

        effect.bindTexture(effect.getInputTextureName(), src.getTexture());
        effect.runWithState(dst);
        effect.unbindProgram();
        pool.recycleFramebuffer(src);
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (effect.isProgramInUse()) {
            effect.unbindProgram();
        }
        effect.destroy();
    }

    public void setSource(SceneNode source) {
        if (this.source == source) {
            return;
        }
        this.source = source;
        // Requires an attached layer; the same source returns early without marking the cache
        // dirty.
        getLayer().markCacheDirty();
    }
}
