/*
 * Applies a LUT texture to a source texture through LutRenderer, with optional flips, at a given
 * strength.
 */
package prilaren.com.pack.preview;

import android.util.Log;

import gl.render.Framebuffer2;
import gl.render.Texture;

import prilaren.com.pack.effects.LutRenderer;

public class LutEffect {
    private LutRenderer lutRenderer = new LutRenderer();
    public boolean flipHorizontal;
    public boolean flipVertical;

    public void release(){
        if (lutRenderer != null) {
            lutRenderer.destroy();
        }
    }

    public void render(Framebuffer2 target, int width, int height, Texture source, Texture lutSource, float progress) {
        // If the program cannot be built, nothing is drawn and the target is left unchanged.
        if (!lutRenderer.ensureInitialized()){
            Log.e("LutEffect", "render: program init failed.???");
            return;
        }

        lutRenderer.use();

        lutRenderer.setViewport(0, 0, width, height);

        //flip
        lutRenderer.getTransform().setIdentity();
        // The transform is reset first so flips from an earlier call do not accumulate.
        lutRenderer.getTransform().scale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, 1, 0.5f, 0.5f, 0);

        lutRenderer.setAlpha(progress);
        lutRenderer.bindTexture(lutRenderer.getInputTextureName(), source);
        lutRenderer.bindTexture(lutRenderer.getLutTextureUniform(), lutSource);

        lutRenderer.runWithState(target);

        lutRenderer.unbindProgram();
    }
}
