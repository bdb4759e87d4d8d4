/*
 * Abstract base for scene layers. Jackson picks the concrete class from the "type" property, and
 * only "VideoLayer" is registered. A layer adds a level, a LayerType, a blend mode, an optional
 * MaterialConfig and three public lighting settings to IBean's id and frame range.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.prilaren.edit3d.bean3d.LayerType;

@JsonSubTypes({
        @JsonSubTypes.Type(value = VideoLayerBean.class, name = "VideoLayer")
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public abstract class LayerBean extends IBean {
    public static int LEVEL_BACKGROUND = 0;
    public static int LEVEL_FRONT_MASK = 1;

    private static final String TAG = "LayerBean";

    /**
     * 层级
     * 0：背景层
     * 1：前景遮罩层
     */
    private int level;
    private LayerType type;

    private int blendMode;
    // May be null; nothing in this class creates a default material.
    private MaterialConfig materialConfig;

    // Public fields, so Jackson reads and writes them directly. When JSON omits them, diffuse and
    // specular stay enabled with full specular intensity.
    public boolean diffuseEnable = true;
    public boolean specularEnable = true;
    public float specularIntensity = 1f;

    public LayerType getType() {
        return type;
    }

    public void setType(LayerType type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public MaterialConfig getMaterialConfig() {
        return this.materialConfig;
    }

    public void setMaterialConfig(MaterialConfig materialConfig) {
        this.materialConfig = materialConfig;
    }
}
