/*
 * Drives a hue effect over time. initParam creates the effect holder. On each updateParam, the
 * keyframes in the transform's first value list are interpolated at the current time, and the
 * first resulting component is set as the effect's progress. initParam has to run before any
 * update that carries keyframes, since the update calls straight into the holder.
 */
package com.prilaren.edit3d.bean3d.effect;

import android.util.Log;

import app.effect.EffectHolder;
import app.keyframe.KeyFrameInterpolator;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

import java.util.List;

import org.rajawali3d.postprocessing.APostProcessingEffect;
import org.rajawali3d.scene.Scene;

public class HueEffectFactory implements IEffectFactory {
    private static final String TAG = "HueEffectFactory";
    private EffectHolder hueEffect;

    /**
     * Scratch buffer that the interpolator refills on each update, so no array is allocated per
     * frame; only index 0 is read afterwards.
     */
    private final float[] valueCopy  = new float[4];

    private void updateHueValue(EffectTransformBean effectParams, long currentTimeUs) {
        List<KeyFrameValueBean> valueBeans = effectParams.getValue1();
        // Without keyframes the effect keeps whatever progress it last had.
        if (valueBeans == null) {
            return;
        }

        KeyFrameInterpolator.updateValue(
                valueCopy,
                effectParams.curFrameIndexes,
                currentTimeUs,
                valueBeans,
                3);

        hueEffect.setProgress(valueCopy[0]);
        Log.e(TAG, "updateHueValue: updateHue " + valueCopy[0]);
    }

    @Override
    public APostProcessingEffect getEffect() {
        return hueEffect;
    }

    @Override
    public void initParam(Scene context, int effectWidth, int effectHeight, String[] paramName, float[] paramsValue) {
        hueEffect = new EffectHolder(context, effectWidth, effectHeight);
    }

    @Override
    public void updateParam(EffectTransformBean effectParams, long currentTimeUs) {
        // A null transform leaves the effect unchanged.
        if (effectParams == null) return;
        updateHueValue(effectParams, currentTimeUs);
    }
}
