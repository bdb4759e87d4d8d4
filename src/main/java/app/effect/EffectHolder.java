package app.effect;

import app.effect.base.EffectBase;
import i.b.n.b_2;

/**
 * Passes progress on to its effect and does nothing while no effect is set.
 */
public class EffectHolder extends b_2 {

    private EffectBase effect;

    public EffectHolder(i.b.q.b_2 holder, int renderWidth, int renderHeight) {

    }

    public void setProgress(float progress) {
        if (effect == null) {
            return;
        }
        effect.applyProgress(progress);
    }
}
