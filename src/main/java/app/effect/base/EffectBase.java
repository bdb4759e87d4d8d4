/*
 * An EffectPass whose subclasses react to a progress value forwarded by EffectHolder.
 */
package app.effect.base;

import org.rajawali3d.postprocessing.passes.EffectPass;

public abstract class EffectBase extends EffectPass {

    public abstract void applyProgress(float progress);
}
