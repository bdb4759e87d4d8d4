/*
 * Reads an EffectBean and asks EffectFactoryProducer to build an effect factory by the effect
 * name, or by the bean's type when the name is null. The times and the built factory are kept only
 * in locals. transform() shares ScreenTransformKt's coordinate mapping.
 */
package app.camera;

import com.prilaren.edit3d.bean3d.effect.EffectFactoryProducer;
import com.prilaren.edit3d.bean3d.entity.EffectBean;

public class EffectTrack implements Transformer {

    public EffectTrack(EffectBean effect) {
        long startTime = effect.getStartTime();
        long endTime = effect.getEndTime();

        String effectName = effect.getEffectName();
        if (effectName != null) {
            EffectFactoryProducer.buildEffectFactory(effectName);
        } else {
            EffectFactoryProducer.buildEffectFactory(effect.getType());
        }
    }

    @Override
    public void transform(float[] value, int[] globalSize) {
        // 根据 globalSize 进行坐标系的变换
        ScreenTransformKt.applyTransform(this, value, globalSize);
    }
}
