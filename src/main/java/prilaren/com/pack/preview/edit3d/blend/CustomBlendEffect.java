package prilaren.com.pack.preview.edit3d.blend;

import androidx.annotation.NonNull;

import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;
import com.weltetec.blend.Blender;

import app.render.effect.RenderEffect;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * The custom blend (template code 6) of 3D template video layers: light footage on black is laid
 * over the scene so that only its light shows. Drawn as a screen blend.
 */
public class CustomBlendEffect extends RenderEffect {
    private Blender blender;

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 target,
                       @NonNull Texture background, @NonNull Texture over) {
        if (blender == null) {
            blender = BlendFactory.getInstance().createBlender(BlendMode.SCREEN);
        }
        blender.blend(target, target.getWidth(), target.getHeight(), background, over, 1f);
    }

    @Override
    public boolean isReady() {
        return ignored;
    }

    @Override
    public void draw(@NonNull FramebufferPool pool) {
        if (blender != null) {
            blender.destroy();
            blender = null;
        }
    }
}
