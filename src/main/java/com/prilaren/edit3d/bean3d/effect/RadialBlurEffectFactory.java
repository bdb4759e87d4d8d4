/*
 * Wraps a Rajawali radial blur post-processing effect created at the given size in initParam. The
 * parameter names and values passed in are ignored, and updateParam does nothing, so the blur
 * stays as it was built.
 */
package com.prilaren.edit3d.bean3d.effect;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import org.rajawali3d.postprocessing.APostProcessingEffect;
import org.rajawali3d.postprocessing.effects.RadialBlurEffect;
import org.rajawali3d.scene.Scene;

public class RadialBlurEffectFactory implements IEffectFactory  {
    /**
     * Null until initParam runs, so getEffect returns null before then.
     */
    private RadialBlurEffect radialBlurEffect;

    @Override
    public APostProcessingEffect getEffect() {
        return radialBlurEffect;
    }

    @Override
    public void initParam(Scene context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue) {
        radialBlurEffect = new RadialBlurEffect(
                context,
                effectWidth,
                effectHeight
        );
    }

    @Override
    public void updateParam(EffectTransformBean effectParams, long currentTimeUs) {

    }
}
