/*
 * Keeps one rajawali light for a LightBean and updates it frame by frame from the bean's keyframed
 * transform. The constructor picks the light class from the bean's type, records the light's
 * initial power, then applies the transform once at frame 0. Each later setFrame call runs
 * position, target, color and power in that order. All four steps share one four-float scratch
 * buffer, so each step reads only the values it has just interpolated. Outside the bean's
 * start-to-end range, the light is only dimmed to power zero.
 */
package app.camera;

import androidx.annotation.NonNull;

import app.keyframe.KeyFrameInterpolator;
import com.prilaren.edit3d.bean3d.entity.LightBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.LightTransformBean;

import java.util.List;

import org.rajawali3d.lights.ALight;
import org.rajawali3d.lights.AttenuatedLight;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.lights.PointLight;
import org.rajawali3d.lights.SpotLight;

/**
 * 用于外部缓存每个灯对象创建的光源实例，对其属性值进行修改
 */
public class LightNode implements Transformer {
    /**
     * Source of the transform data, which is read again on every setFrame call.
     */
    private final LightBean lightBean;

    /**
     * Inclusive frame window, copied from the bean once at construction.
     */
    private long startTime;
    private long endTime;

    private ALight lightRenderer;
    /**
     * Scratch buffer reused by every apply step; each interpolation overwrites it, so no step may
     * rely on values left by another.
     */
    private final float[] tempValues;
    private final TransformState transformState;
    /**
     * Power reported by the freshly built light before any keyframe is applied. applyPower falls
     * back to it when there are no power keyframes, which also restores a light that was switched
     * off while out of range.
     */
    private final float defaultPower;

    public LightNode(LightBean lightBean) {
        this.lightBean = lightBean;
        startTime = lightBean.getStartTime();
        endTime = lightBean.getEndTime();

        // Type 0, 1 and 2 each pick their own renderer; any other value, including unknown ones,
        // falls through to AttenuatedLight with attenuation and specular.
        if (lightBean.getLightType() == 0) {
            lightRenderer = new DirectionalLight();
        } else if (lightBean.getLightType() == 1) {
            lightRenderer = new PointLight();
        } else if (lightBean.getLightType() == 2) {
            lightRenderer = new SpotLight();
            // A cutoff of zero or below skips setCutoffAngle entirely.
            if (lightBean.getCutoffAngle() > 0) {
                ((SpotLight) lightRenderer).setCutoffAngle(lightBean.getCutoffAngle());
            }
        } else {
            lightRenderer = new AttenuatedLight(lightBean.getAttenuation(), lightBean.isEnableSpecular());
        }

        tempValues = new float[4];
        transformState = new TransformState();
        defaultPower = lightRenderer.getPower();

        // forceInit applies the transform even when frame 0 lies outside the light's range, so the
        // light starts with its keyframed values instead of power 0.
        applyTransform(lightBean.getLightTransform(), 0, true);
    }

    private void applyColor(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameArrayBean> colorData = transform.getColor();
        if (colorData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, colorData, 2);
            //取归一化的颜色值
            if (Math.max(tempValues[0], Math.max(tempValues[1], tempValues[2])) > 1) {
                // Channels above 1 are treated as 0–255: for (255, 128, 0) the max 255 exceeds 1,
                // giving about (1.0, 0.502, 0). A max of exactly 1 counts as already normalized.
                lightRenderer.setColor(tempValues[0] / 255f, tempValues[1] / 255f, tempValues[2] / 255f);
            } else {
                lightRenderer.setColor(tempValues[0], tempValues[1], tempValues[2]);
            }
        }
    }

    private void applyPosition(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameArrayBean> positionData = transform.getPosition();
        if (positionData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, positionData, 1);
            final int[] globalSize = transform.getGlobalSize();
            // TransformState converts the interpolated values using the global size, and the light
            // is placed at position minus anchor. Anchor is never set in this class, so it keeps
            // whatever TransformState holds.
            state.setPosition(tempValues, globalSize[0], globalSize[1]);
            lightRenderer.setPosition(state.getPositionX() - state.getAnchorX(),
                    state.getPositionY() - state.getAnchorY(),
                    state.getPositionZ() - state.getAnchorZ());
        }
    }

    private void applyPower(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameValueBean> powerData = transform.getPower();
        if (powerData != null) {
            KeyFrameInterpolator.updateValue(tempValues, transform.curFrameIndexes, frame, powerData, 3);
            // Only the first slot of the buffer carries the scalar power.
            lightRenderer.setPower(tempValues[0]);
        } else {
            lightRenderer.setPower(defaultPower);
        }
    }

    private void applyTarget(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameArrayBean> targetData = transform.getTarget();
        if (targetData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, targetData, 0);
            // Target goes through the screen transform in place before setLookAt, while position is
            // converted by setPosition instead.
            transform(tempValues, transform.getGlobalSize());
            lightRenderer.setLookAt(tempValues[0], tempValues[1], tempValues[2]);
        }
    }

    /**
     * 更新该变换到最新的帧中
     *
     * @param lightTransformBean 变换数据
     * @param frame              当前所处帧
     * @param forceInit          是否强制初始化变换
     */
    private void applyTransform(LightTransformBean lightTransformBean, long frame, boolean forceInit) {
        if (lightRenderer == null || lightTransformBean == null) {
            return;
        }
        // The range is inclusive at both ends; outside it the light is switched off (power 0) and no property is applied.
        if ((frame < startTime || frame > endTime) && !forceInit) {
            lightRenderer.setPower(0f);
            return;
        }

        // Every in-range call sets power again, either from keyframes or from defaultPower, which
        // undoes the zero set for out-of-range frames.
        applyPosition(transformState, lightTransformBean, frame);
        applyTarget(transformState, lightTransformBean, frame);
        applyColor(transformState, lightTransformBean, frame);
        applyPower(transformState, lightTransformBean, frame);
    }

    public ALight getLightRenderer() {
        return lightRenderer;
    }

    public void setFrame(long frame) {
        applyTransform(lightBean.getLightTransform(), frame, false);
    }

    @Override
    public void transform(float[] pos, int[] wh) {
        ScreenTransformKt.applyTransform(this, pos, wh);
    }
}
