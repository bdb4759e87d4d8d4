/*
 * Data holder for an effect on the timeline: a name, an integer type, numeric and string parameter
 * arrays, and an EffectTransformBean, on top of IBean's id and frame range.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.prilaren.edit3d.bean3d.transform.EffectTransformBean;

public class EffectBean extends IBean {

    private String effectName;
    private int type;
    private float[] params;
    private String[] stringParams;
    private EffectTransformBean effectTransformBean;

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public EffectTransformBean getEffectTransformBean() {
        return effectTransformBean;
    }

    public void setEffectTransformBean(EffectTransformBean effectTransformBean) {
        this.effectTransformBean = effectTransformBean;
    }

    /**
     * Returns the stored array itself, so a caller that edits it changes this bean. The setter
     * likewise keeps the caller's array rather than copying it.
     */
    public float[] getParams() {
        return params;
    }

    public void setParams(float[] params) {
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getStringParams() {
        return stringParams;
    }

    public void setStringParams(String[] stringParams) {
        this.stringParams = stringParams;
    }

}
