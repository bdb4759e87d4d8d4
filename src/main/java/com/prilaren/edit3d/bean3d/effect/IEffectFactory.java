/*
 * Contract for every effect factory: initParam builds the effect from the scene and output size,
 * getEffect returns it, and updateParam refreshes it each frame at a time given in microseconds.
 */
package com.prilaren.edit3d.bean3d.effect;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import org.rajawali3d.postprocessing.APostProcessingEffect;
import org.rajawali3d.scene.Scene;

public interface IEffectFactory {

    APostProcessingEffect getEffect();

    void initParam(Scene context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue);

    void updateParam(EffectTransformBean effectParams, long currentTimeUs);
}
