/*
 * Data holder for a light: a type code, a LightTransformBean, attenuation, a cutoff angle and a
 * specular switch, on top of IBean's id and frame range.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.prilaren.edit3d.bean3d.transform.LightTransformBean;

public class LightBean extends IBean {

    private int lightType;
    private LightTransformBean lightTransform;
    /**
     * Attenuation defaults to 1 and specular to enabled when they are never set.
     */
    private float attenuation = 1f;
    private float cutoffAngle;
    private boolean enableSpecular = true;

    public int getLightType() {
        return lightType;
    }

    /**
     * Normalizes the incoming code: 10000 is stored as 3, and any other value is stored as given.
     * So after any call to this setter, getLightType does not return 10000.
     */
    public void setLightType(int lightType) {
        this.lightType = lightType == 10000 ? 3 : lightType;
    }

    public LightTransformBean getLightTransform() {
        return lightTransform;
    }

    public void setLightTransform(LightTransformBean lightTransform) {
        this.lightTransform = lightTransform;
    }

    public float getAttenuation() {
        return attenuation;
    }

    public void setAttenuation(float attenuation) {
        this.attenuation = attenuation;
    }

    public float getCutoffAngle() {
        return cutoffAngle;
    }

    public void setCutoffAngle(float cutoffAngle) {
        this.cutoffAngle = cutoffAngle;
    }

    public boolean isEnableSpecular() {
        return enableSpecular;
    }

    public void setEnableSpecular(boolean enableSpecular) {
        this.enableSpecular = enableSpecular;
    }
}
