package app.camera;

import androidx.annotation.NonNull;

import app.keyframe.KeyFrameInterpolator;
import com.prilaren.edit3d.bean3d.entity.LightBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.LightTransformBean;

import java.util.List;

/**
 * 用于外部缓存每个灯对象创建的光源实例，对其属性值进行修改
 */
public class LightNode implements Transformer {
    private final LightBean lightBean;

    private long startTime;
    private long endTime;

    private i.b.j.a_2 lightRenderer;
    private final float[] tempValues;
    private final TransformState transformState;

    public LightNode(LightBean lightBean) {
        this.lightBean = lightBean;
        startTime = lightBean.getStartTime();
        endTime = lightBean.getEndTime();

        // Type 0, 1 and 2 each pick their own renderer; any other value, including unknown ones,
        // falls through to b_2 with attenuation and specular.
        if (lightBean.getLightType() == 0) {
            lightRenderer = new i.b.j.c_2();
        } else if (lightBean.getLightType() == 1) {
            lightRenderer = new i.b.j.d_2();
        } else if (lightBean.getLightType() == 2) {
            lightRenderer = new i.b.j.e_2();
            // A cutoff of zero or below skips b0 entirely.
            if (lightBean.getCutoffAngle() > 0) {
                ((i.b.j.e_2) lightRenderer).b0(lightBean.getCutoffAngle());
            }
        } else {
            lightRenderer = new i.b.j.b_2(lightBean.getAttenuation(), lightBean.isEnableSpecular());
        }

        // One scratch buffer shared by every apply step, so each step must use its values before
        // the next interpolation overwrites them.
        tempValues = new float[4];
        transformState = new TransformState();

        // forceInit makes frame 0 apply even when 0 lies outside startTime..endTime.
        applyTransform(lightBean.getLightTransform(), 0, true);
    }

    private void applyColor(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameArrayBean> colorData = transform.getColor();
        if (colorData != null) {
            // Channels above 1 are read as 0-255: (255, 128, 0) becomes (1, 0.502, 0). When all
            // channels are 1 or less they pass unchanged, so a 0-255 color like (1, 1, 1) is taken
            // as full white.
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, colorData, 2);
            //取归一化的颜色值
            if (Math.max(tempValues[0], Math.max(tempValues[1], tempValues[2])) > 1) {
                lightRenderer.T(tempValues[0] / 255f, tempValues[1] / 255f, tempValues[2] / 255f);
            } else {
                lightRenderer.T(tempValues[0], tempValues[1], tempValues[2]);
            }
        }
    }

    private void applyPosition(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameArrayBean> positionData = transform.getPosition();
        if (positionData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, positionData, 1);
            final int[] globalSize = transform.getGlobalSize();
            state.setPosition(tempValues, globalSize[0], globalSize[1]);
            // Anchor is never set in this class, so it stays at TransformState's initial value.
            lightRenderer.E(state.getPositionX() - state.getAnchorX(),
                    state.getPositionY() - state.getAnchorY(),
                    state.getPositionZ() - state.getAnchorZ());
        }
    }

    private void applyPower(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameValueBean> powerData = transform.getPower();
        if (powerData != null) {
            KeyFrameInterpolator.updateValue(tempValues, transform.curFrameIndexes, frame, powerData, 3);
            lightRenderer.V(tempValues[0]);
        }
    }

    private void applyTarget(@NonNull TransformState state, @NonNull LightTransformBean transform, long frame) {
        final List<KeyFrameArrayBean> targetData = transform.getTarget();
        if (targetData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, targetData, 0);
            // Target goes through the screen transform in place before B, while position is
            // converted by setPosition instead.
            transform(tempValues, transform.getGlobalSize());
            lightRenderer.B(tempValues[0], tempValues[1], tempValues[2]);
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
        // The range is inclusive at both ends; outside it only O runs and no property is applied.
        if ((frame < startTime || frame > endTime) && !forceInit) {
            lightRenderer.O();
            return;
        }

        // Each step overwrites tempValues, so none may rely on a previous step's buffer.
        applyPosition(transformState, lightTransformBean, frame);
        applyTarget(transformState, lightTransformBean, frame);
        applyColor(transformState, lightTransformBean, frame);
        applyPower(transformState, lightTransformBean, frame);
    }

    public i.b.j.a_2 getLightRenderer() {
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
