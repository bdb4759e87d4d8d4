/*
 * Holds the saved settings of a 3D object resource on top of the clip fields it inherits: a base
 * transform (uniform scale, rotation and offset per axis), an extra custom scale, an optional
 * material config and lighting switches. copyValue is the copy path. It first lets ClipResBean
 * copy the shared clip fields, then overwrites every field of its own except showBound. Subclasses
 * such as the text resource chain their own copyValue onto this one.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Object3DResBean extends ClipResBean {

    // 基础变换
    private float baseScale = 1f;
    /**
     * Rotation and offset default to 0 and the base scale to 1, so an unset base transform holds
     * identity values.
     */
    private float baseRotX = 0f;
    private float baseRotY = 0f;
    private float baseRotZ = 0f;
    private float baseOffsetX = 0f;
    private float baseOffsetY = 0f;
    private float baseOffsetZ = 0f;

    // 自定义变换
    private float customScale = 1f;

    // 材质配置
    private MaterialConfig materialConfig;

    /**
     * These lighting switches are public fields, read and written directly rather than through
     * accessors, and copyValue copies all three.
     */
    public boolean diffuseEnable = true;
    public boolean specularEnable = true;
    public float specularIntensity = 1f;

    /**
     * Jackson leaves this out of JSON and copyValue does not copy it, so it exists only in memory
     * on this instance.
     */
    @JsonIgnore
    public boolean showBound = false;

    public void copyValue(Object3DResBean bean) {
        super.copyValue(bean);
        this.baseScale = bean.getBaseScale();
        this.baseRotX = bean.getBaseRotX();
        this.baseRotY = bean.getBaseRotY();
        this.baseRotZ = bean.getBaseRotZ();
        this.baseOffsetX = bean.getBaseOffsetX();
        this.baseOffsetY = bean.getBaseOffsetY();
        this.baseOffsetZ = bean.getBaseOffsetZ();
        this.customScale = bean.getCustomScale();
        // When the source has no material config, this object keeps the one it already had.
        // Otherwise it stores the source config's copy() result instead of sharing the source's
        // reference.
        if(bean.getMaterialConfig() != null){
            this.materialConfig = bean.getMaterialConfig().copy();
        }
        this.diffuseEnable = bean.diffuseEnable;
        this.specularEnable = bean.specularEnable;
        this.specularIntensity = bean.specularIntensity;
    }

    //region getter/setter
    public float getBaseOffsetX() {
        return baseOffsetX;
    }

    public float getBaseOffsetY() {
        return baseOffsetY;
    }

    public float getBaseOffsetZ() {
        return baseOffsetZ;
    }

    public float getBaseRotX() {
        return baseRotX;
    }

    public float getBaseRotY() {
        return baseRotY;
    }

    public float getBaseRotZ() {
        return baseRotZ;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public float getCustomScale() {
        return customScale;
    }

    public void setBaseOffsetX(float baseOffsetX) {
        this.baseOffsetX = baseOffsetX;
    }

    public void setBaseOffsetY(float baseOffsetY) {
        this.baseOffsetY = baseOffsetY;
    }

    public void setBaseOffsetZ(float baseOffsetZ) {
        this.baseOffsetZ = baseOffsetZ;
    }

    public void setBaseRotX(float baseRotX) {
        this.baseRotX = baseRotX;
    }

    public void setBaseRotY(float baseRotY) {
        this.baseRotY = baseRotY;
    }

    public void setBaseRotZ(float baseRotZ) {
        this.baseRotZ = baseRotZ;
    }

    public void setBaseScale(float baseScale) {
        this.baseScale = baseScale;
    }

    public void setCustomScale(float customScale) {
        this.customScale = customScale;
    }

    public MaterialConfig getMaterialConfig() {
        return materialConfig;
    }

    public void setMaterialConfig(MaterialConfig materialConfig) {
        this.materialConfig = materialConfig;
    }
    //endregion

}
