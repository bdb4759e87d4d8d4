package app.effect;

import app.effect.base.EffectBase;
import org.rajawali3d.postprocessing.APostProcessingEffect;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;

/**
 * Passes progress on to its effect and does nothing while no effect is set.
 */
public class EffectHolder extends APostProcessingEffect {

    private EffectBase effect;

    public EffectHolder(Scene holder, int renderWidth, int renderHeight) {

    }

    /**
     * Adds the effect's pass when one is set; without one the holder renders nothing of its own.
     */
    @Override
    public void initialize(Renderer renderer) {
        if (effect != null) {
            addPass(effect);
        }
    }

    public void setProgress(float progress) {
        if (effect == null) {
            return;
        }
        effect.applyProgress(progress);
    }
}
