/*
 * Bean of four keyframe tracks (target, position and color as array keyframes, power as value
 * keyframes) plus a global size, mapped by Jackson. It has no copy method.
 */
package com.prilaren.edit3d.bean3d.transform;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;

import java.util.List;

public class LightTransformBean {

    /**
     * Slot numbers 0–3 for positions in the four-entry curFrameIndexes.
     */
    public static final int TARGET_INDEX = 0;
    public static final int POSITION_INDEX = 1;
    public static final int COLOR_INDEX = 2;
    public static final int POWER_INDEX = 3;

    private int[] globalSize;
    private List<KeyFrameArrayBean> target;
    private List<KeyFrameArrayBean> position;
    private List<KeyFrameArrayBean> color;
    private List<KeyFrameValueBean> power;
    /**
     * Excluded from JSON, so it always starts as four zeros.
     */
    @JsonIgnore
    public final int[] curFrameIndexes = new int[4];


    public List<KeyFrameArrayBean> getColor() {
        return color;
    }

    /**
     * Lazily stores {0, 0} when unset and returns the stored array, so writes through it persist.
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

    public List<KeyFrameValueBean> getPower() {
        return power;
    }

    public List<KeyFrameArrayBean> getTarget() {
        return target;
    }

    /**
     * Setters store the caller's list without copying.
     */
    public void setColor(List<KeyFrameArrayBean> color) {
        this.color = color;
    }

    public void setGlobalSize(int[] globalSize) {
        this.globalSize = globalSize;
    }

    public void setPosition(List<KeyFrameArrayBean> position) {
        this.position = position;
    }

    public void setPower(List<KeyFrameValueBean> power) {
        this.power = power;
    }

    public void setTarget(List<KeyFrameArrayBean> target) {
        this.target = target;
    }

}
