/*
 * Wraps the SceneNode built for one Object3DResBean and updates it in place each frame.
 * updateFrame hides the node outside the bean's inclusive start-to-end window. Inside the window,
 * it shows the node, calls the onFrameUpdate hook, applies anchor, position, scale, rotation and
 * opacity from the base transform, then calls onTransformUpdate. TransformState and a four-float
 * scratch buffer carry values between those steps. The binding methods walk the node tree and
 * change the textures of every material whose name matches, removing dropped non-shared textures
 * from the bound group's texture manager.
 */
package app.camera;

import android.text.TextUtils;

import app.keyframe.KeyFrameInterpolator;
import com.prilaren.edit3d.bean3d.entity.Object3DResBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.BaseTransform;
import com.prilaren.edit3d.text3d.Text3DObject;

import engine3d.core.SceneNode;
import engine3d.core.material.Material;
import engine3d.core.material.texture.BaseTexture;
import engine3d.core.math.vector.Vec3;
import engine3d.core.renderer.BaseRenderer;

import org.rajawali3d.math.Quaternion;

import java.util.List;

/**
 * 用于外部缓存每个Object3D创建的渲染对象，对其变换类型进行存储，更新时不需要创建新的对象，只需要进行修改。
 */
public class ObjectNode implements Transformer {
    protected final Object3DResBean resBean;
    /**
     * Holds the last interpolated anchor, position, scale and rotations. Properties without
     * keyframes keep their previous contents, so an anchor set once persists into later frames.
     */
    protected TransformState transformState;
    // 一个item会有一个group，没绑定的话是null
    protected BaseRenderer group;
    protected SceneNode renderObject;
    /**
     * Scratch buffer reused by every property; each interpolation overwrites it before use.
     */
    protected final float[] tempValues = new float[4];
    /**
     * Inclusive visibility window, copied from the bean at construction.
     */
    protected long startTime;
    protected long endTime;

    /**
     * renderObject must be non-null, because its name is set here and updateFrame uses it without
     * a check.
     */
    public ObjectNode(Object3DResBean resBean, SceneNode renderObject) {
        transformState = new TransformState();
        this.resBean = resBean;
        this.renderObject = renderObject;
        this.startTime = resBean.getStartTime();
        this.endTime = resBean.getEndTime();
        // The node takes the bean id as its name once, at construction.
        renderObject.setName(resBean.getId());
    }

    /**
     * Nothing happens when the texture is shared, no group is bound, or the group has no texture
     * manager.
     */
    private void detachFromGroup(BaseTexture object) {
        if (!object.isShared()) {
            if (group != null && group.getTextureManager() != null) {
                group.getTextureManager().removeTexture(object);
            }
        }
    }

    /**
     * For every node in the subtree whose material name equals name, this unregisters that
     * material from each of its textures, detaches them from the group, empties the list and
     * stores bindingId. Children are visited whether or not the current node matched, so matches
     * at any depth are reached.
     */
    private void resetBindingsRecursive(SceneNode object, String name, int bindingId) {
        if (object == null || TextUtils.isEmpty(name)) {
            return;
        }
        Material oldBinding = object.getMaterial();
        if (oldBinding != null) {
            if (name.equals(oldBinding.getName())) {
                for (BaseTexture rObj : oldBinding.getTextureList()) {
                    rObj.unregisterMaterial(oldBinding);
                    detachFromGroup(rObj);
                }
                oldBinding.getTextureList().clear();
                oldBinding.setBindingId(bindingId);
            }
        }
        for (int i = 0; i < object.getNumChildren(); i++) {
            SceneNode child = object.getChildAt(i);
            resetBindingsRecursive(child, name, bindingId);
        }
    }

    /**
     * Same detach and clear as the reset, then setBindingId(0) and addTexture(newBinding). An exception from addTexture is
     * printed and swallowed, leaving that node with an empty list while the walk continues to
     * children.
     */
    private void replaceBindingRecursive(SceneNode o, String name, BaseTexture newBinding) {
        if (o == null || TextUtils.isEmpty(name) || newBinding == null) {
            return;
        }
        Material oldBinding = o.getMaterial();
        if (oldBinding != null) {
            if (name.equals(oldBinding.getName())) {
                for (BaseTexture rObj : oldBinding.getTextureList()) {
                    rObj.unregisterMaterial(oldBinding);
                    detachFromGroup(rObj);
                }
                oldBinding.getTextureList().clear();
                oldBinding.setBindingId(0);
                try {
                    oldBinding.addTexture(newBinding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < o.getNumChildren(); i++) {
            SceneNode child = o.getChildAt(i);
            replaceBindingRecursive(child, name, newBinding);
        }
    }

    /**
     * Unlike replace, this keeps existing textures and appends newBinding only when it is absent,
     * so repeated calls with the same texture add it once. If the material has no texture list,
     * nothing is added, yet its binding id is still set to 0.
     */
    private void addBindingRecursive(SceneNode o, String name, BaseTexture newBinding) {
        if (o == null || TextUtils.isEmpty(name) || newBinding == null) {
            return;
        }
        Material oldBinding = o.getMaterial();
        if (oldBinding != null) {
            if (name.equals(oldBinding.getName())) {
                oldBinding.setBindingId(0);
                try {
                    if (oldBinding.getTextureList() != null && !oldBinding.getTextureList().contains(newBinding)) {
                        oldBinding.addTexture(newBinding);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < o.getNumChildren(); i++) {
            SceneNode child = o.getChildAt(i);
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
        // Anchor has to come before position, because the render position is position minus
        // anchor. Without anchor keyframes, the anchor from an earlier call stays in
        // TransformState.
        if (anchorData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues,
                    transform.curFrameIndexes, frame, anchorData, 0);
            // Anchor is scaled with the object's local size, while position below uses the global
            // size.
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
            renderObject.setPosition(transformState.getPositionX() - transformState.getAnchorX(),
                    transformState.getPositionY() - transformState.getAnchorY(),
                    transformState.getPositionZ() - transformState.getAnchorZ());
        }

        // scale
        float customScale = resBean.getCustomScale();
        final List<KeyFrameArrayBean> scaleData = transform.getScale();
        if (scaleData != null) {
            KeyFrameInterpolator.updateArrayChecked(tempValues, transform.curFrameIndexes, frame, scaleData, 2);
            transformState.setScale(tempValues);
            renderObject.setScale(transformState.getScaleX() * customScale,
                    transformState.getScaleY() * customScale,
                    transformState.getScaleZ() * customScale);
        } else {
            renderObject.setScale(customScale);
        }

        if (renderObject instanceof Text3DObject) {
            Text3DObject textRenderObject = (Text3DObject) renderObject;
            // Text meshes get their font size as scale on every frame, separately from the node
            // scale.
            textRenderObject.getTextMesh().setScale(textRenderObject.getFontSize());
        }
        //象征性进行一次矩阵更新
        renderObject.setRotation(0, 0, 0);
        // rotationX
        Vec3 axisX = new Vec3(0, 1, 0);
        Vec3 axisZ = new Vec3(0, 0, 1);
        final List<KeyFrameArrayBean> rotXData = transform.getRotX();
        if (rotXData != null) {
            // Rotations use updateArray rather than the Checked variant, and only slot 0 is read
            // as the angle.
            KeyFrameInterpolator.updateArray(tempValues, transform.curFrameIndexes, frame, rotXData, 3);
            transformState.setRotationX(tempValues[0]);
            // 此方法传入角度data
            renderObject.rotate(Vec3.Axis.X, transformState.getRotationX());
            axisX.rotateX(-Math.toRadians(transformState.getRotationX()));
            axisZ.rotateX(-Math.toRadians(transformState.getRotationX()));
        }
        // rotationY
        final List<KeyFrameArrayBean> rotYData = transform.getRotY();
        if (rotYData != null) {
            KeyFrameInterpolator.updateArray(tempValues, transform.curFrameIndexes, frame, rotYData, 4);
            transformState.setRotationY(tempValues[0]);
            // 此方法传入角度data
            renderObject.rotate(axisX, transformState.getRotationY());
            axisZ.rotateBy(new Quaternion(axisX, -transformState.getRotationY()));
        }
        // rotationZ
        final List<KeyFrameArrayBean> rotZData = transform.getRotZ();
        if (rotZData != null) {
            KeyFrameInterpolator.updateArray(tempValues, transform.curFrameIndexes, frame, rotZData, 5);
            transformState.setRotationZ(tempValues[0]);
            // 此方法传入角度data
            renderObject.rotate(axisZ, transformState.getRotationZ());
        }

        // opacity
        final List<KeyFrameValueBean> opacityData = transform.getOpacity();
        if (opacityData != null) {
            // Slot 0 holds the opacity, which is passed straight to setAlpha.
            KeyFrameInterpolator.updateValue(tempValues,
                    transform.curFrameIndexes, frame, opacityData, 6);
            renderObject.setAlpha(tempValues[0]);
            // This runs after updateFrame's setVisible(true), so it can override it for this frame. The
            // next in-range frame calls setVisible(true) again first.
            if (tempValues[0] <= 0f) {
                renderObject.setVisible(false);
            }
        }
    }

    public SceneNode getRenderObject() {
        return renderObject;
    }

    /**
     * The group is used only to remove non-shared textures from its texture manager when bindings
     * are reset or replaced. With no group set, textures are just unregistered from the material.
     */
    public void setGroup(BaseRenderer group) {
        this.group = group;
    }

    /**
     * Public entry points reject a null node or an empty name before walking the tree; replace and
     * add also reject a null texture.
     */
    public void resetBindings(String name, int renderBinding) {
        if (renderObject == null || TextUtils.isEmpty(name)) {
            return;
        }
        resetBindingsRecursive(renderObject, name, renderBinding);
    }

    public void replaceBinding(String name, BaseTexture renderBinding) {
        if (renderObject == null || TextUtils.isEmpty(name) || renderBinding == null) {
            return;
        }
        replaceBindingRecursive(renderObject, name, renderBinding);
    }

    public void addBinding(String name, BaseTexture renderBinding) {
        if (renderObject == null || TextUtils.isEmpty(name) || renderBinding == null) {
            return;
        }
        addBindingRecursive(renderObject, name, renderBinding);
    }

    public void updateFrame(long frame) {
        // Out of range, the node is only hidden. No hooks or transform run, so it keeps its last
        // applied state.
        if (frame < startTime || frame > endTime) {
            renderObject.setVisible(false);
            return;
        }
        renderObject.setVisible(true);
        // The bounding-volume flag is read from the bean on every in-range frame.
        renderObject.setShowBoundingVolume(resBean.showBound);
        // Subclasses get onFrameUpdate before the transform and onTransformUpdate after it; both
        // hooks are empty here.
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
