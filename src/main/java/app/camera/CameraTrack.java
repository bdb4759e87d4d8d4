/*
 * Drives a Rajawali Camera from keyframed camera data for a given frame. The constructor copies
 * the time range and zoom from the CameraBean, and creates a TransformState only when the bean has
 * a linked transform. update(frame) first rebuilds that state's matrix from the linked transform's
 * keyframes, then interpolates the camera's own position, target, pitch, yaw, roll and field of
 * view. Positions and targets pass through transform(), which offsets x and y by half of
 * globalSize and negates y and z, and are then multiplied by the linked matrix when one exists.
 * The two scratch arrays are reused by every step, so the order of steps decides what they hold.
 */
package app.camera;

import android.opengl.Matrix;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.keyframe.KeyFrameInterpolator;

import com.prilaren.edit3d.bean3d.entity.CameraBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;
import com.prilaren.edit3d.bean3d.transform.BaseTransform;
import com.prilaren.edit3d.bean3d.transform.CameraTransformBean;

import java.util.List;

import org.rajawali3d.cameras.Camera;

public class CameraTrack implements Transformer{

    /**
     * Channel indices handed to KeyFrameInterpolator for the camera's own properties;
     * applyLinkedTransform passes different literal indices for the linked transform's properties.
     */
    private static final int POSITION = 1;
    private static final int LOOK_AT = 0;
    private static final int ROT_X = 2;
    private static final int ROT_Y = 3;
    private static final int ROT_Z = 4;
    private static final int ZOOM_FOV = 5;

    /**
     * Copied once from the bean and never changed by keyframes; field-of-view keyframes go
     * straight to the camera instead. It stays 0 when no bean is given.
     */
    private float zoom;
    private Camera cameraObject;
    /**
     * A value of -1 in both times marks a track without time limits (see isInfinite); both stay 0
     * for a null bean.
     */
    private long startTime;
    private long endTime;

    /**
     * Created only when the bean had a linked transform at construction; when present, its matrix
     * is applied to both the camera position and the look-at target.
     */
    private TransformState transformState;
    private final CameraBean camera;
    /**
     * Four floats each, so either array can be passed to Matrix.multiplyMV as a vector.
     */
    private final float[] anchorValues = new float[4];
    private final float[] positionValues = new float[4];

    /**
     * globalSize is not read here; each update takes the size from the transform's own
     * getGlobalSize().
     */
    public CameraTrack(@Nullable CameraBean camera, @NonNull int[] globalSize) {
        this.camera = camera;
        if (camera != null) {
            startTime = camera.getStartTime();
            endTime = camera.getEndTime();
            this.zoom = camera.getZoom();

            if (camera.getLinkedTransform() != null) {
                this.transformState = new TransformState();
            }
        }

        // A camera is created even without a bean, so getCamera never returns null; update then
        // leaves it untouched.
        cameraObject = new Camera();
        cameraObject.setNearPlane(10.0);
    }

    /**
     * Each property is applied only when its keyframe list is non-null, so a property without
     * keyframes keeps whatever the camera last had. Example for position: globalSize 1000x800 and
     * a keyframed position (500, 400, 100) become (0, 0, -100) after transform(), before any
     * linked matrix.
     */
    private void applyCameraTransform(CameraTransformBean transform, long frame) {
        List<KeyFrameArrayBean> kfPos = transform.getPosition();
        if (kfPos != null) {
            KeyFrameInterpolator.updateArrayChecked(anchorValues, transform.curFrameIndexes, frame, kfPos, POSITION);

            transform(anchorValues, transform.getGlobalSize());

            // apply linked transform
            if (transformState != null) {
                // The output goes to positionValues because Matrix.multiplyMV leaves the result
                // undefined when it overlaps the input vector.
                Matrix.multiplyMV(positionValues, 0, transformState.getMatrix(), 0, anchorValues, 0);
                cameraObject.setPosition(positionValues[0], positionValues[1], positionValues[2]);
                // Logs the linked camera position at error level on every update that has a linked
                // transform.
                Log.e("TemplateCamera", "updateCameraParams: came位置为{" + positionValues[0] +", " + positionValues[1] + ", " + positionValues[2] + "}");
            } else {
                cameraObject.setPosition(anchorValues[0], anchorValues[1], anchorValues[2]);
            }
        }

        // 设置相机朝向
        List<KeyFrameArrayBean> kfTarget = transform.getTarget();
        if (kfTarget != null) {
            // The target is converted the same way as the position, and both branches leave the
            // result in positionValues for setLookAt.
            if (transformState != null) {
                // The target is interpolated into anchorValues first, so multiplyMV can write into
                // positionValues without overlap.
                KeyFrameInterpolator.updateArrayChecked(anchorValues, transform.curFrameIndexes, frame, kfTarget, LOOK_AT);

                transform(anchorValues, transform.getGlobalSize());

                Matrix.multiplyMV(positionValues, 0, transformState.getMatrix(), 0, anchorValues, 0);
            } else {
                KeyFrameInterpolator.updateArrayChecked(positionValues, transform.curFrameIndexes, frame, kfTarget, LOOK_AT);

                transform(positionValues, transform.getGlobalSize());
            }

            cameraObject.setLookAt(positionValues[0], positionValues[1], positionValues[2]);
        }

        // 设置镜头3个轴的 旋转角度
        List<KeyFrameArrayBean> kfRotX = transform.getRotX();
        if (kfRotX != null) {
            // Rotations use the unchecked interpolation, read only the first element, and bypass
            // both transform() and the linked matrix, so a linked rotation does not turn the
            // camera's pitch, yaw or roll.
            KeyFrameInterpolator.updateArray(anchorValues, transform.curFrameIndexes, frame, kfRotX, ROT_X);
            cameraObject.setCameraPitch(anchorValues[0]);
        }

        List<KeyFrameArrayBean> kfRotY = transform.getRotY();
        if (kfRotY != null) {
            KeyFrameInterpolator.updateArray(anchorValues, transform.curFrameIndexes, frame, kfRotY, ROT_Y);
            cameraObject.setCameraYaw(anchorValues[0]);
        }

        List<KeyFrameArrayBean> kfRotZ = transform.getRotZ();
        if (kfRotZ != null) {
            KeyFrameInterpolator.updateArray(anchorValues, transform.curFrameIndexes, frame, kfRotZ, ROT_Z);
            cameraObject.setCameraRoll(anchorValues[0]);
        }

        List<KeyFrameValueBean> kfZoom = transform.getFov();
        if (kfZoom != null) {
            // Field of view uses the single-value interpolation; the zoom field keeps its
            // constructor value.
            KeyFrameInterpolator.updateValue(anchorValues, transform.curFrameIndexes, frame, kfZoom, ZOOM_FOV);
            cameraObject.setFieldOfView(anchorValues[0]);
        }
    }


    /**
     * Rebuilds transformState from the linked transform's anchor, position, scale and rotation
     * keyframes, then calls updateMatrix. A property without keyframes keeps the value set on an
     * earlier frame, because TransformState stores each setter's result.
     */
    private void applyLinkedTransform(BaseTransform transform, long frame) {
        if (transform == null) {
            return;
        }

        List<KeyFrameArrayBean> kfAnchor = transform.getAnchor();
        if (kfAnchor != null) {
            // The literal channel indices 0 to 5 cover anchor, position, scale, rotX, rotY and
            // rotZ of the linked transform.
            KeyFrameInterpolator.updateArrayChecked(anchorValues, transform.curFrameIndexes, frame, kfAnchor, 0);
            int[] globalSize = transform.getGlobalSize();
            // setAnchor and setPosition apply the same half-size shift and y/z flip as
            // transform(), so the linked matrix works in the same centred space as the camera
            // position.
            transformState.setAnchor(anchorValues, globalSize[0], globalSize[1]);
        }

        List<KeyFrameArrayBean> kfPos = transform.getPosition();
        if (kfPos != null) {
            KeyFrameInterpolator.updateArrayChecked(anchorValues, transform.curFrameIndexes, frame, kfPos, 1);
            int[] globalSize = transform.getGlobalSize();
            transformState.setPosition(anchorValues, globalSize[0], globalSize[1]);
        }

        List<KeyFrameArrayBean> kfScale = transform.getScale();
        if (kfScale != null) {
            // Scale is interpolated into positionValues; setScale reads only its first three
            // elements.
            KeyFrameInterpolator.updateArrayChecked(positionValues, transform.curFrameIndexes, frame, kfScale, 2);
            transformState.setScale(positionValues);
        }

        List<KeyFrameArrayBean> kfRotX = transform.getRotX();
        if (kfRotX != null) {
            KeyFrameInterpolator.updateArray(anchorValues, transform.curFrameIndexes, frame, kfRotX, 3);
            transformState.setRotationX(anchorValues[0]);
            positionValues[0] = -anchorValues[0];
        } else {
            positionValues[0] = 0;
        }

        List<KeyFrameArrayBean> kfRotY = transform.getRotY();
        if (kfRotY != null) {
            KeyFrameInterpolator.updateArray(anchorValues, transform.curFrameIndexes, frame, kfRotY, 4);
            transformState.setRotationY(anchorValues[0]);
            positionValues[1] = -anchorValues[0];
        } else {
            positionValues[1] = 0;
        }

        List<KeyFrameArrayBean> kfRotZ = transform.getRotZ();
        if (kfRotZ != null) {
            KeyFrameInterpolator.updateArray(anchorValues, transform.curFrameIndexes, frame, kfRotZ, 5);
            transformState.setRotationZ(anchorValues[0]);
            positionValues[2] = -anchorValues[0];
        } else {
            positionValues[2] = 0;
        }

        // This must follow all setters; without it getMatrix would still hold the previous frame's
        // values when applyCameraTransform uses it.
        transformState.updateMatrix();
    }




    /**
     * True only when both times are -1; a null bean leaves both at 0, so that track is not
     * infinite.
     */
    public boolean isInfinite() {
        return startTime == -1 && endTime == -1;
    }

    public Camera getCamera() {
        return cameraObject;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * The linked transform is applied first because applyCameraTransform multiplies by
     * transformState's matrix; swapping the two calls would use the previous frame's matrix.
     */
    public void update(long frame){
        if(camera == null) return;

        applyLinkedTransform(camera.getLinkedTransform(), frame);
        applyCameraTransform(camera.getCameraTransform(), frame);
    }

    @Override
    public void transform(float[] value, int[] globalSize) {
        // 根据 globalSize 进行坐标系的变换
        ScreenTransformKt.applyTransform(this, value, globalSize);
    }
}
