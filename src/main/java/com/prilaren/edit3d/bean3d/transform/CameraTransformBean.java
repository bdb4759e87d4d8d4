/*
 * Bean of keyframe tracks named target, position, rotX, rotY, rotZ and fov, plus a global size,
 * all read and written by Jackson through its getters and setters. It has no copy method, so any
 * duplicate made elsewhere shares these lists unless it copies them itself.
 */
package com.prilaren.edit3d.bean3d.transform;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;

import java.util.List;

public class CameraTransformBean {

    /**
     * Slot numbers 0–5 for positions in the six-entry curFrameIndexes.
     */
    public static final int TARGET_INDEX = 0;
    public static final int POSITION_INDEX = 1;
    public static final int ROT_X_INDEX = 2;
    public static final int ROT_Y_INDEX = 3;
    public static final int ROT_Z_INDEX = 4;
    public static final int ZOOM_INDEX = 5;

    private int[] globalSize;
    private List<KeyFrameArrayBean> target;
    private List<KeyFrameArrayBean> position;
    private List<KeyFrameArrayBean> rotX;
    private List<KeyFrameArrayBean> rotY;
    private List<KeyFrameArrayBean> rotZ;
    private List<KeyFrameValueBean> fov;

    /**
     * Skipped by Jackson and starting as six zeros for every new instance.
     */
    @JsonIgnore
    public final int[] curFrameIndexes = new int[6];

    public List<KeyFrameValueBean> getFov() {
        return fov;
    }

    /**
     * Unlike BaseTransform, the lazy default here is {0, 0}. The stored array itself is returned,
     * so writes through it persist on this object.
     */
    public int[] getGlobalSize() {
        if (globalSize == null) {
            globalSize = new int[2];
        }
        return globalSize;
    }

    public List<KeyFrameArrayBean> getPosition() {
        return position;
    }

    public List<KeyFrameArrayBean> getRotX() {
        return rotX;
    }

    public List<KeyFrameArrayBean> getRotY() {
        return rotY;
    }

    public List<KeyFrameArrayBean> getRotZ() {
        return rotZ;
    }

    public List<KeyFrameArrayBean> getTarget() {
        return target;
    }

    /**
     * Setters store the caller's list as is, with no copy.
     */
    public void setFov(List<KeyFrameValueBean> fov) {
        this.fov = fov;
    }

    public void setGlobalSize(int[] globalSize) {
        this.globalSize = globalSize;
    }

    public void setPosition(List<KeyFrameArrayBean> position) {
        this.position = position;
    }

    public void setRotX(List<KeyFrameArrayBean> rotX) {
        this.rotX = rotX;
    }

    public void setRotY(List<KeyFrameArrayBean> rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(List<KeyFrameArrayBean> rotZ) {
        this.rotZ = rotZ;
    }

    public void setTarget(List<KeyFrameArrayBean> target) {
        this.target = target;
    }

}
