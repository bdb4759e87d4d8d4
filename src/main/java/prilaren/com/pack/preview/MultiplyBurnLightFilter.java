/*
 * Runs the same three blends as MaskedMultiplyBurnLightFilter, with the texture named mask as the
 * blend partner. MaskPass draws base with mask as overlay into a temporary. Multiply and linear
 * burn at 0.6 follow, and the hard light pass at 0.15 writes straight into fb, with no closing
 * mask pass. Three pooled framebuffers hold the intermediates.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;

import com.weltetec.blend.Blender;
import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;

public class MultiplyBurnLightFilter extends RenderEffect {

    private Blender multiplyBlend;
    private Blender linearBurnBlend;
    private Blender hardLightBlend;
    private MaskPass maskPass;

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (multiplyBlend != null) {
            multiplyBlend.destroy();
            multiplyBlend = null;
        }

        if (linearBurnBlend != null) {
            linearBurnBlend.destroy();
            linearBurnBlend = null;
        }

        if (hardLightBlend != null) {
            hardLightBlend.destroy();
            hardLightBlend = null;
        }

        if (maskPass != null) {
            maskPass.release(pool);
            maskPass = null;
        }
    }

    /**
     * Parameters arrive as (mask, base), but MaskPass receives them as (base, mask).
     */
    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 fb,
        @NonNull Texture mask, @NonNull Texture base) {
        if (maskPass == null) {
            maskPass = new MaskPass();
        }
        if (multiplyBlend == null) {
            multiplyBlend = BlendFactory.getInstance().createBlender(BlendMode.MULTIPLY);
        }
        if (linearBurnBlend == null) {
            linearBurnBlend = BlendFactory.getInstance().createBlender(BlendMode.LINEARBURN);
        }
        if (hardLightBlend == null) {
            hardLightBlend = BlendFactory.getInstance().createBlender(BlendMode.HARDLIGHT);
        }

        Framebuffer fbCol = pool.obtainFramebuffer(
            1, fb.getWidth(), fb.getHeight()
        );
        maskPass.render(pool, fbCol, base, mask);

        Framebuffer fbMultiply = pool.obtainFramebuffer(
            1, fb.getWidth(), fb.getHeight()
        );
        multiplyBlend.blend(fbMultiply,
            fb.getWidth(), fb.getHeight(),
            fbCol.getTexture(), mask, 0.6f);

        Framebuffer fbLinearBurn = pool.obtainFramebuffer(
            1, fb.getWidth(), fb.getHeight()
        );
        linearBurnBlend.blend(fbLinearBurn,
            fb.getWidth(), fb.getHeight(),
            fbMultiply.getTexture(), mask, 0.6f);

        // The last blend targets fb directly, so no fourth temporary is needed.
        hardLightBlend.blend(fb,
            fb.getWidth(), fb.getHeight(),
            fbLinearBurn.getTexture(), mask, 0.15f);

        // The temporaries are recycled after the final blend, since each stage reads the previous
        // one's texture.
        pool.recycleFramebuffer(fbCol);
        pool.recycleFramebuffer(fbMultiply);
        pool.recycleFramebuffer(fbLinearBurn);
    }
}
