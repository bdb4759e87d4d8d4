package app.camera;

import android.text.TextUtils;

import app.keyframe.KeyFrameInterpolator;
import com.prilaren.edit3d.bean3d.entity.Object3DResBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.BaseTransform;
import com.prilaren.edit3d.text3d.Text3DObject;

import java.util.List;

/**
 * 用于外部缓存每个Object3D创建的渲染对象，对其变换类型进行存储，更新时不需要创建新的对象，只需要进行修改。
 */
public class ObjectNode implements Transformer {
    protected final Object3DResBean resBean;
    protected TransformState transformState;
    // 一个item会有一个group，没绑定的话是null
    protected i.b.p.c_2 group;
    protected i.b.d_2 renderObject;
    protected final float[] tempValues = new float[4];
    protected long startTime;
    protected long endTime;

    public ObjectNode(Object3DResBean resBean, i.b.d_2 renderObject) {
        transformState = new TransformState();
        this.resBean = resBean;
        this.renderObject = renderObject;
        this.startTime = resBean.getStartTime();
        this.endTime = resBean.getEndTime();
        // B0 receives the bean id once, at construction.
        renderObject.B0(resBean.getId());
    }

    /**
     * Nothing happens when t() is true, no group is bound, or the group's q() is null.
     */
    private void detachFromGroup(i.b.l.g.d_2 object) {
        if (!object.t()) {
            if (group != null && group.q() != null) {
                group.q().d(object);
            }
        }
    }

    /**
     * Walks the whole child tree depth-first and resets every node whose binding name matches, not
     * just the first.
     */
    private void resetBindingsRecursive(i.b.d_2 object, String name, int bindingId) {
        if (object == null || TextUtils.isEmpty(name)) {
            return;
        }
        i.b.l.b_2 oldBinding = object.Z();
        if (oldBinding != null) {
            if (name.equals(oldBinding.l())) {
                for (i.b.l.g.d_2 rObj : oldBinding.m()) {
                    rObj.K(oldBinding);
                    detachFromGroup(rObj);
                }
                // Cleared after the loop, not inside it, because the for-each iterates over this
                // same list.
                oldBinding.m().clear();
                oldBinding.x(bindingId);
            }
        }
        for (int i = 0; i < object.b0(); i++) {
            i.b.d_2 child = object.W(i);
            resetBindingsRecursive(child, name, bindingId);
        }
    }

    /**
     * Same detach and clear as the reset, then x(0) and c(newBinding). An exception from c is
     * printed and swallowed, leaving that node with an empty list while the walk continues to
     * children.
     */
    private void replaceBindingRecursive(i.b.d_2 o, String name, i.b.l.g.d_2 newBinding) {
        if (o == null || TextUtils.isEmpty(name) || newBinding == null) {
            return;
        }
        i.b.l.b_2 oldBinding = o.Z();
        if (oldBinding != null) {
            if (name.equals(oldBinding.l())) {
                for (i.b.l.g.d_2 rObj : oldBinding.m()) {
                    rObj.K(oldBinding);
                    detachFromGroup(rObj);
                }
                oldBinding.m().clear();
                oldBinding.x(0);
                try {
                    oldBinding.c(newBinding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < o.b0(); i++) {
            i.b.d_2 child = o.W(i);
            replaceBindingRecursive(child, name, newBinding);
        }
    }

    /**
     * Unlike replace, existing entries are kept. A newBinding already in the list is not added
     * twice, and a null list adds nothing.
     */
    private void addBindingRecursive(i.b.d_2 o, String name, i.b.l.g.d_2 newBinding) {
        if (o == null || TextUtils.isEmpty(name) || newBinding == null) {
            return;
        }
        i.b.l.b_2 oldBinding = o.Z();
        if (oldBinding != null) {
            if (name.equals(oldBinding.l())) {
                oldBinding.x(0);
                try {
                    if (oldBinding.m() != null && !oldBinding.m().contains(newBinding)) {
                        oldBinding.c(newBinding);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < o.b0(); i++) {
            i.b.d_2 child = o.W(i);
            addBindingRecursive(child, name, newBinding);
        }
    }

    /**
     * 使用最新的变换信息更新变换
     *
     * @param transform baseTransform
     * @param frame     当前所处帧
     */
    private void applyTransform(BaseTransform transform, long frame) {
        if (transform == null) {
            return;
        }
        // 1 讲属性值保存在TransformState里，顺序不能乱

        // anchor
        final List<KeyFrameArrayBean> anchorData = transform.getAnchor();
        // Anchor must be set before position, which subtracts it. transformState outlives frames,
        // so a null list keeps the previous frame's value.
        if (anchorData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues,
                    transform.curFrameIndexes, frame, anchorData, 0);
            int[] localSize = transform.getLocalSize();
            transformState.setAnchor(tempValues, localSize[0], localSize[1]);
        }

        // position
        final List<KeyFrameArrayBean> positionData = transform.getPosition();
        if (positionData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues,
                    transform.curFrameIndexes, frame, positionData, 1);
            int[] globalSize = transform.getGlobalSize();
            transformState.setPosition(tempValues, globalSize[0], globalSize[1]);
            renderObject.E(transformState.getPositionX() - transformState.getAnchorX(),
                    transformState.getPositionY() - transformState.getAnchorY(),
                    transformState.getPositionZ() - transformState.getAnchorZ());
        }

        // scale
        float customScale = resBean.getCustomScale();
        final List<KeyFrameArrayBean> scaleData = transform.getScale();
        if (scaleData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, scaleData, 2);
            transformState.setScale(tempValues);
            renderObject.J(transformState.getScaleX() * customScale,
                    transformState.getScaleY() * customScale,
                    transformState.getScaleZ() * customScale);
        } else {
            renderObject.I(customScale);
        }

        if (renderObject instanceof Text3DObject) {
            Text3DObject textRenderObject = (Text3DObject) renderObject;
            textRenderObject.f().x(textRenderObject.K0());
        }
        //象征性进行一次矩阵更新
        renderObject.H(0, 0, 0);
        // rotationX
        i.b.m.f.a_2 axisX = new i.b.m.f.a_2(0, 1, 0);
        i.b.m.f.a_2 axisZ = new i.b.m.f.a_2(0, 0, 1);
        final List<KeyFrameArrayBean> rotXData = transform.getRotX();
        if (rotXData != null) {
            // Rotations use the unchecked update and read only tempValues[0].
            KeyFrameInterpolator.updateArray(tempValues, transform.curFrameIndexes, frame, rotXData, 3);
            transformState.setRotationX(tempValues[0]);
            // 此方法传入角度data
            renderObject.v(i.b.m.f.a_2.b_2.X, transformState.getRotationX());
            // Degrees are negated into radians here: 90 becomes -π/2.
            axisX.I(-Math.toRadians(transformState.getRotationX()));
            axisZ.I(-Math.toRadians(transformState.getRotationX()));
        }
        // rotationY
        final List<KeyFrameArrayBean> rotYData = transform.getRotY();
        if (rotYData != null) {
            KeyFrameInterpolator.updateArray(tempValues, transform.curFrameIndexes, frame, rotYData, 4);
            transformState.setRotationY(tempValues[0]);
            // 此方法传入角度data
            renderObject.y(axisX, transformState.getRotationY());
            axisZ.G(new i.b.m.e_2(axisX, -transformState.getRotationY()));
        }
        // rotationZ
        final List<KeyFrameArrayBean> rotZData = transform.getRotZ();
        if (rotZData != null) {
            KeyFrameInterpolator.updateArray(tempValues, transform.curFrameIndexes, frame, rotZData, 5);
            transformState.setRotationZ(tempValues[0]);
            // 此方法传入角度data
            renderObject.y(axisZ, transformState.getRotationZ());
        }

        // opacity
        final List<KeyFrameValueBean> opacityData = transform.getOpacity();
        if (opacityData != null) {
            KeyFrameInterpolator.updateValue(tempValues,
                    transform.curFrameIndexes, frame, opacityData, 6);
            renderObject.p0(tempValues[0]);
            // This runs after updateFrame's I0(true), so it can override it for this frame. The
            // next in-range frame calls I0(true) again first.
            if (tempValues[0] < 0.5f) {
                renderObject.I0(false);
            }
        }
    }

    public i.b.d_2 getRenderObject() {
        return renderObject;
    }

    public void setGroup(i.b.p.c_2 group) {
        this.group = group;
    }

    public void resetBindings(String name, int renderBinding) {
        if (renderObject == null || TextUtils.isEmpty(name)) {
            return;
        }
        resetBindingsRecursive(renderObject, name, renderBinding);
    }

    public void replaceBinding(String name, i.b.l.g.d_2 renderBinding) {
        if (renderObject == null || TextUtils.isEmpty(name) || renderBinding == null) {
            return;
        }
        replaceBindingRecursive(renderObject, name, renderBinding);
    }

    public void addBinding(String name, i.b.l.g.d_2 renderBinding) {
        if (renderObject == null || TextUtils.isEmpty(name) || renderBinding == null) {
            return;
        }
        addBindingRecursive(renderObject, name, renderBinding);
    }

    public void updateFrame(long frame) {
        // Inclusive range; out-of-range frames skip both hooks and the transform.
        if (frame < startTime || frame > endTime) {
            renderObject.I0(false);
            return;
        }
        renderObject.I0(true);
        renderObject.G0(resBean.showBound);
        // Subclasses get onFrameUpdate before the transform and onTransformUpdate after it.
        onFrameUpdate(frame);
        applyTransform(resBean.getBaseTransform(), frame);
        onTransformUpdate(frame);
    }

    protected void onFrameUpdate(long frame) {

    }

    protected void onTransformUpdate(long frame) {

    }

    @Override
    public void transform(float[] pos, int[] wh) {
        ScreenTransformKt.applyTransform(this, pos, wh);
    }
}
