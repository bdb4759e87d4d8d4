/*
 * A keyframe bean that adds one float value to KeyFrameBean's fields and can copy itself.
 */
package com.prilaren.edit3d.bean3d.keyframe;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Keyframe holding one float.
 */
public class KeyFrameValueBean extends KeyFrameBean {

    private float value;

    @JsonIgnore
    public KeyFrameValueBean copy() {
        KeyFrameValueBean ret = new KeyFrameValueBean();
        ret.copyValue(this);
        return ret;
    }

    /**
     * Copies the inherited fields through super.copyValue, then the float, so copy() returns a new
     * bean with the same field values.
     */
    public void copyValue(KeyFrameValueBean bean) {
        super.copyValue(bean);
        this.value = bean.getValue();
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
