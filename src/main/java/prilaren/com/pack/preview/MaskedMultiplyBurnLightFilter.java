/*
 * Chains five GPU passes at the target's size. A MaskPass combines base with overlay. Multiply,
 * linear burn and hard light blends then each mix the previous result with overlay, at strengths
 * 0.6, 0.6 and 0.15. A final MaskPass combines that result with base into fb. Each intermediate
 * gets its own pooled framebuffer.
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

public class MaskedMultiplyBurnLightFilter extends RenderEffect {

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
     * The blenders and the MaskPass are created once and reused across frames; release destroys
     * them.
     */
    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 fb,
        @NonNull Texture base, @NonNull Texture overlay) {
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
        // base is the drawn texture here and overlay is the mask pass's overlay.
        maskPass.render(pool, fbCol, base, overlay);

        Framebuffer fbMultiply = pool.obtainFramebuffer(
            1, fb.getWidth(), fb.getHeight()
        );
        multiplyBlend.blend(fbMultiply,
            fb.getWidth(), fb.getHeight(),
            fbCol.getTexture(), overlay, 0.6f);

        Framebuffer fbLinearBurn = pool.obtainFramebuffer(
            1, fb.getWidth(), fb.getHeight()
        );
        linearBurnBlend.blend(fbLinearBurn,
            fb.getWidth(), fb.getHeight(),
            fbMultiply.getTexture(), overlay, 0.6f);

        Framebuffer fbhardLight = pool.obtainFramebuffer(
            1, fb.getWidth(), fb.getHeight()
        );
        hardLightBlend.blend(fbhardLight,
            fb.getWidth(), fb.getHeight(),
            fbLinearBurn.getTexture(), overlay, 0.15f);

        // The second MaskPass swaps roles: the blended result is drawn, base becomes the overlay,
        // and the output goes straight into fb.
        maskPass.render(pool, fb,
            fbhardLight.getTexture(), base);

        // The four temporaries are recycled only after the last pass, since each blend reads the
        // previous framebuffer's texture.
        pool.recycleFramebuffer(fbCol);
        pool.recycleFramebuffer(fbMultiply);
        pool.recycleFramebuffer(fbLinearBurn);
        pool.recycleFramebuffer(fbhardLight);
    }
}
