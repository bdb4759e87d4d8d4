/*
 * Blends two layer textures with a chosen BlendMode and opacity, then passes the result twice
 * through MaskPass: first with the destination texture into a pooled framebuffer, then with the
 * source texture into the output buffer. The blender is created on the first render. setReversed
 * swaps which texture is the blend's first input and which its second, invalidating the parent
 * node so the change is redrawn. release destroys the blender and MaskPass.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.effect2.SceneNode;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;

import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;
import com.weltetec.blend.Blender;

public class BlendFilter2 extends RenderEffect {
    private BlendMode blendMode;
    private float opacity = 1.0f;

    private Blender blender;
    private MaskPass toneFilter;

    /**
     * Paired with blender in render: while false, a new blender is made for blendMode even if one
     * already exists.
     */
    private boolean blendReady;

    private boolean reversed;

    public BlendFilter2(BlendMode blendMode) {
        this.blendMode = blendMode;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (blender != null) {
            blender.destroy();
            blender = null;
        }
        if(toneFilter != null){
            toneFilter.release(pool);
            toneFilter = null;
        }
    }

    @Override
    public boolean isReady() {
        return ignored;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 buffer, @NonNull Texture srcTexture, @NonNull Texture dstTexture) {
        if (blender == null || !blendReady) {
            blender = BlendFactory.getInstance().createBlender(blendMode);
            blendReady = true;
        }
        if (toneFilter == null) {
            toneFilter = new MaskPass();
        }
        // Two pooled framebuffers of the output size hold the blend result and the first MaskPass
        // result; both go back to the pool only after the final pass has read them.
        Framebuffer blendFramebuffer = pool.obtainFramebuffer(1, buffer.getWidth(), buffer.getHeight());
        // reversed swaps the order: when false srcTexture is the first texture and dstTexture the
        // second, when true the other way round.
        blender.blend(blendFramebuffer, buffer.getWidth(), buffer.getHeight(),
                reversed ? dstTexture : srcTexture,
                reversed ? srcTexture : dstTexture,
                opacity
        );
        Framebuffer toneFramebuffer = pool.obtainFramebuffer(1, buffer.getWidth(), buffer.getHeight());
        toneFilter.render(pool, toneFramebuffer, blendFramebuffer.getTexture(), dstTexture);
        toneFilter.render(pool, buffer, toneFramebuffer.getTexture(), srcTexture);

        pool.recycleFramebuffer(blendFramebuffer);
        pool.recycleFramebuffer(toneFramebuffer);
    }

    public void setReversed(boolean reversed) {
        // Only a real change updates the flag and invalidates the parent, so repeated calls with
        // the same value do no work.
        if (this.reversed != reversed) {
            this.reversed = reversed;
            SceneNode layer = getLayer();
            if (layer != null) {
                layer.invalidateParent();
            }
        }
    }
}
