package com.prilaren.edit3d.bean3d.entity;

import android.text.TextUtils;

import app.keyframe.ColorUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

/**
 * Describes a surface material whose JSON keys follow the Wavefront MTL names (Ka, Kd, Ks, Ns, d,
 * and the map_ and refl texture entries). Colors are float arrays, with int views built through
 * ColorUtils, and textures are path strings. A material can also be a plain color through the
 * color string. copy builds a separate instance with its own color arrays, and strings are shared
 * because they are immutable.
 */
public class MaterialConfig {

    /**
     * Each color array starts as three zeros. The getters return the array itself, so editing the
     * returned array changes this material.
     */
    @JsonProperty(value = "Ka")
    private float[] ambientColor = new float[]{0.0f, 0.0f, 0.0f};

    @JsonProperty(value = "Kd")
    private float[] diffuseColor = new float[]{0.0f, 0.0f, 0.0f};

    @JsonProperty(value = "Ks")
    private float[] specularColor = new float[]{0.0f, 0.0f, 0.0f};

    /**
     * Specular exponent; it stays 960 when JSON omits it.
     */
    @JsonProperty(value = "Ns")
    private float specularCoefficient = 960.0f;

    /**
     * Dissolve value, which defaults to 1, meaning fully opaque.
     */
    @JsonProperty(value = "d")
    private float alpha = 1.0f;

    private String name;

    @JsonProperty(value = "map_Ka")
    private String ambientTexture;

    @JsonProperty(value = "map_Kd")
    private String diffuseTexture;

    @JsonProperty(value = "map_Ks")
    private String specularColorTexture;

    @JsonProperty(value = "map_Ns")
    private String specularHighlightTexture;

    @JsonProperty(value = "map_d")
    private String alphaTexture;

    @JsonProperty(value = "map_Bump")
    private String bumpTexture;

    @JsonProperty(value = "refl")
    private String reflectionTexture;

    private String thumbnail;

    /**
     * Only part of the answer: isColorMaterial also reports true whenever color is non-empty.
     */
    private boolean colorMaterial;

    private String color;

    public MaterialConfig() {

    }

    public float[] getAmbientColor() {
        return ambientColor;
    }

    @JsonIgnore
    public int getAmbientColorInt() {
        // Computed from the float array on each call and excluded from JSON, so only the array is
        // serialized.
        return ColorUtils.toRgbInt(ambientColor);
    }

    public void setAmbientColor(float[] ambientColor) {
        this.ambientColor = ambientColor;
    }

    public float[] getDiffuseColor() {
        return diffuseColor;
    }

    @JsonIgnore
    public int getDiffuseColorInt() {
        return ColorUtils.toRgbInt(diffuseColor);
    }

    public void setDiffuseColor(float[] diffuseColor) {
        this.diffuseColor = diffuseColor;
    }

    public float[] getSpecularColor() {
        return specularColor;
    }

    @JsonIgnore
    public int getSpecularColorInt() {
        return ColorUtils.toRgbInt(specularColor);
    }

    public void setSpecularColor(float[] specularColor) {
        this.specularColor = specularColor;
    }

    public float getSpecularCoefficient() {
        return specularCoefficient;
    }

    public void setSpecularCoefficient(float specularCoefficient) {
        this.specularCoefficient = specularCoefficient;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmbientTexture() {
        return ambientTexture;
    }

    public void setAmbientTexture(String ambientTexture) {
        this.ambientTexture = ambientTexture;
    }

    public String getDiffuseTexture() {
        return diffuseTexture;
    }

    public void setDiffuseTexture(String diffuseTexture) {
        this.diffuseTexture = diffuseTexture;
    }

    public String getSpecularColorTexture() {
        return specularColorTexture;
    }

    public void setSpecularColorTexture(String specularColorTexture) {
        this.specularColorTexture = specularColorTexture;
    }

    public String getSpecularHighlightTexture() {
        return specularHighlightTexture;
    }

    public void setSpecularHighlightTexture(String specularHighlightTexture) {
        this.specularHighlightTexture = specularHighlightTexture;
    }

    public String getAlphaTexture() {
        return alphaTexture;
    }

    public void setAlphaTexture(String alphaTexture) {
        this.alphaTexture = alphaTexture;
    }

    public String getBumpTexture() {
        return bumpTexture;
    }

    public void setBumpTexture(String bumpTexture) {
        this.bumpTexture = bumpTexture;
    }

    public String getReflectionTexture() {
        return reflectionTexture;
    }

    public void setReflectionTexture(String reflectionTexture) {
        this.reflectionTexture = reflectionTexture;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * True if the flag is set or the color string is non-empty. A false flag with a non-empty
     * color gives true, and a true flag with a null color also gives true.
     */
    public boolean isColorMaterial() {
        return colorMaterial || !TextUtils.isEmpty(color);
    }

    public void setColorMaterial(boolean colorMaterial) {
        this.colorMaterial = colorMaterial;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Builds a color-only material: it sets the flag and the color and leaves every other field at
     * its default.
     */
    public MaterialConfig(String color) {
        this.colorMaterial = true;
        this.color = color;
    }

    /**
     * A color array is copied only when it is non-null and non-empty. Otherwise the new object
     * keeps its own default three-zero array, so a null or empty source array becomes zeros in the
     * copy. Scalars and strings are copied as they are.
     */
    public MaterialConfig copy() {
        MaterialConfig materialConfig = new MaterialConfig();
        if (ambientColor != null && ambientColor.length != 0) {
            float[] ambientColor = Arrays.copyOf(this.ambientColor, this.ambientColor.length);
            materialConfig.setAmbientColor(ambientColor);
        }
        if (diffuseColor != null && diffuseColor.length != 0) {
            float[] diffuseColor = Arrays.copyOf(this.diffuseColor, this.diffuseColor.length);
            materialConfig.setDiffuseColor(diffuseColor);
        }
        if (specularColor != null && specularColor.length != 0) {
            float[] specularColor = Arrays.copyOf(this.specularColor, this.specularColor.length);
            materialConfig.setSpecularColor(specularColor);
        }
        materialConfig.setName(this.name);
        materialConfig.setSpecularCoefficient(this.specularCoefficient);
        materialConfig.setAlpha(this.alpha);
        materialConfig.setAmbientTexture(this.ambientTexture);
        materialConfig.setDiffuseTexture(this.diffuseTexture);
        materialConfig.setSpecularColorTexture(this.specularColorTexture);
        materialConfig.setSpecularHighlightTexture(this.specularHighlightTexture);
        materialConfig.setAlphaTexture(this.alphaTexture);
        materialConfig.setBumpTexture(this.bumpTexture);
        materialConfig.setReflectionTexture(this.reflectionTexture);
        materialConfig.setThumbnail(this.thumbnail);
        materialConfig.setColorMaterial(this.colorMaterial);
        materialConfig.setColor(this.color);
        return materialConfig;
    }
}
