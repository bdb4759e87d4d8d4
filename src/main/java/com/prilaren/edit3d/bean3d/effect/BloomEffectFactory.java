package com.prilaren.edit3d.bean3d.effect;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import i.b.n.b_2;
import i.b.n.c.a_2;

public class BloomEffectFactory implements IEffectFactory {
    private a_2 bloomEffect;

    /**
     * Returns null until initParam has run.
     */
    @Override
    public b_2 getEffect() {
        return bloomEffect;
    }

    @Override
    public void initParam(i.b.q.b_2 context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue) {
        bloomEffect = new a_2(
                context,
                effectWidth,
                effectHeight,
                -0x1000000,
                -0x1,
                i.b.n.e.a_2.SCREEN
        );
    }

    @Override
    public void updateParam(EffectTransformBean effectParams, long currentTimeUs) {

    }
}
