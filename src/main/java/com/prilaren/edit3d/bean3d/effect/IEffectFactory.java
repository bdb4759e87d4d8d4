package com.prilaren.edit3d.bean3d.effect;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import i.b.n.b_2;

/**
 * Implementations need a public no-arg constructor for EffectFactoryProducer's name lookup.
 */
public interface IEffectFactory {

    b_2 getEffect();

    void initParam(i.b.q.b_2 context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue);

    void updateParam(EffectTransformBean effectParams, long currentTimeUs);
}
