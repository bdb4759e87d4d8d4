/*
 * Builds a Rajawali scene bloom post-processing effect sized to the output; callers run initParam
 * before getEffect. Its settings are fixed when it is created, so updateParam changes nothing over
 * time.
 */
package com.prilaren.edit3d.bean3d.effect;

import android.graphics.Color;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import org.rajawali3d.postprocessing.APostProcessingEffect;
import org.rajawali3d.postprocessing.effects.SceneBloomEffect;
import org.rajawali3d.postprocessing.passes.BlendPass;
import org.rajawali3d.scene.Scene;

public class BloomEffectFactory implements IEffectFactory {
    /**
     * Null until initParam runs, so getEffect returns null before then.
     */
    private SceneBloomEffect bloomEffect;

    @Override
    public APostProcessingEffect getEffect() {
        return bloomEffect;
    }

    @Override
    public void initParam(Scene context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue) {
        // The parameter names and values passed in are not used; black, white and screen blending
        // are always the fixed arguments.
        bloomEffect = new SceneBloomEffect(
                context,
                effectWidth,
                effectHeight,
                Color.BLACK,
                Color.WHITE,
                BlendPass.BlendMode.SCREEN
        );
    }

    @Override
    public void updateParam(EffectTransformBean effectParams, long currentTimeUs) {

    }
}
