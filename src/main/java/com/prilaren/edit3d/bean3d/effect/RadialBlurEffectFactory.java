package com.prilaren.edit3d.bean3d.effect;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import i.b.n.c.b_2;

public class RadialBlurEffectFactory implements IEffectFactory  {
    private b_2 radialBlurEffect;

    /**
     * Returns null until initParam has run.
     */
    @Override
    public i.b.n.b_2 getEffect() {
        return radialBlurEffect;
    }

    @Override
    public void initParam(i.b.q.b_2 context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue) {
        radialBlurEffect = new b_2(
                context,
                effectWidth,
                effectHeight
        );
    }

    @Override
    public void updateParam(EffectTransformBean effectParams, long currentTimeUs) {

    }
}
