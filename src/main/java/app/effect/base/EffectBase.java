package app.effect.base;

import i.b.n.e.b_2;

/**
 * Base for effects that are driven by a progress value.
 */
public abstract class EffectBase extends b_2 {

    public abstract void applyProgress(float progress);
}
