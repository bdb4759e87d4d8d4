/*
 * Keyframe whose value is a four-float array. copy() builds a new bean, and copyValue copies the
 * timing fields through KeyFrameBean before the value.
 */
package com.prilaren.edit3d.bean3d.keyframe;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

public class KeyFrameArrayBean extends KeyFrameBean {

    private float[] value = new float[4];

    @JsonIgnore
    public KeyFrameArrayBean copy() {
        KeyFrameArrayBean ret = new KeyFrameArrayBean();
        ret.copyValue(this);
        return ret;
    }

    public void copyValue(KeyFrameArrayBean bean) {
        super.copyValue(bean);
        try {
            // copyOf fixes the length at 4, padding with 0 or dropping extra entries. A null
            // source throws, and the value falls back to four zeros.
            this.value = Arrays.copyOf(bean.getValue(), 4);
        }catch (Exception e){
            this.value = new float[4];
        }
    }


    public float[] getValue() {
        return value;
    }

    public void setValue(float[] value) {
        this.value = value;
    }
}
