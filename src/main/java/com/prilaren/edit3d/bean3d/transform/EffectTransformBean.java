/*
 * Bean of six keyframe tracks, three of array keyframes (valueArray1–3) and three of value
 * keyframes (value1–3), plus a global size, mapped by Jackson through its getters and setters. It
 * has no copy method, and curFrameIndexes holds per-instance working state that never reaches
 * JSON.
 */
package com.prilaren.edit3d.bean3d.transform;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;
import com.prilaren.edit3d.bean3d.keyframe.KeyFrameValueBean;

import java.util.List;

public class EffectTransformBean {

    /**
     * Slot numbers 0–5 for positions in the six-entry curFrameIndexes.
     */
    public static final int value_array1_INDEX = 0;
    public static final int value_array2_INDEX = 1;
    public static final int value_array3_INDEX = 2;
    public static final int value1_INDEX = 3;
    public static final int value2_INDEX = 4;
    public static final int value3_INDEX = 5;

    private int[] globalSize;
    private List<KeyFrameArrayBean> valueArray1;
    private List<KeyFrameArrayBean> valueArray2;
    private List<KeyFrameArrayBean> valueArray3;
    private List<KeyFrameValueBean> value1;
    private List<KeyFrameValueBean> value2;
    private List<KeyFrameValueBean> value3;
    /**
     * Excluded from JSON and starting as six zeros for each instance.
     */
    @JsonIgnore
    public final int[] curFrameIndexes = new int[6];

    /**
     * Lazily stores {0, 0} when unset and returns the field itself, so writes into the result
     * change this bean.
     */
    public int[] getGlobalSize() {
        if (globalSize == null) {
            globalSize = new int[2];
        }
        return globalSize;
    }

    /**
     * Track getters return the live list, or null when the track was never set.
     */
    public List<KeyFrameValueBean> getValue1() {
        return value1;
    }

    public List<KeyFrameValueBean> getValue2() {
        return value2;
    }

    public List<KeyFrameValueBean> getValue3() {
        return value3;
    }

    public List<KeyFrameArrayBean> getValueArray1() {
        return valueArray1;
    }

    public List<KeyFrameArrayBean> getValueArray2() {
        return valueArray2;
    }

    public List<KeyFrameArrayBean> getValueArray3() {
        return valueArray3;
    }

    /**
     * Setters keep the given reference without copying, so the list stays shared with the caller.
     */
    public void setGlobalSize(int[] globalSize) {
        this.globalSize = globalSize;
    }

    public void setValue1(List<KeyFrameValueBean> value1) {
        this.value1 = value1;
    }

    public void setValue2(List<KeyFrameValueBean> value2) {
        this.value2 = value2;
    }

    public void setValue3(List<KeyFrameValueBean> value3) {
        this.value3 = value3;
    }

    public void setValueArray1(List<KeyFrameArrayBean> valueArray1) {
        this.valueArray1 = valueArray1;
    }

    public void setValueArray2(List<KeyFrameArrayBean> valueArray2) {
        this.valueArray2 = valueArray2;
    }

    public void setValueArray3(List<KeyFrameArrayBean> valueArray3) {
        this.valueArray3 = valueArray3;
    }

}
