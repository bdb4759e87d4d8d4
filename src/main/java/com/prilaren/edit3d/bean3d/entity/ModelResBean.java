/*
 * Clip resource for a 3D model. It extends Object3DResBean and holds the model file path, the
 * modelMtlFile path, a list of SubmeshEditInfo records, and paths for ambient, diffuse, specular
 * color, specular highlight, alpha and bump textures. The constructor presets type to
 * "ObjectModel", the name ClipResBean registers for this class. Two flags, needFlip and
 * shouldMultisample, plus a file count and the modelFilePreHeader string are stored alongside and
 * passed through the accessors unchanged.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshEditInfo;

import java.util.List;

public class ModelResBean extends Object3DResBean {

    private String modelFile;
    /**
     * Kept by reference: the getter returns the same list the setter received, so edits through
     * either one are visible in this bean.
     */
    private List<SubmeshEditInfo> submeshEditInfos;

    private String modelMtlFile;

    /**
     * These texture paths are separate fields from MaterialConfig's texture fields, and nothing in
     * this class links the two sets.
     */
    private String ambientTexture;

    private String diffuseTexture;

    private String specularColorTexture;

    private String specularHighlightTexture;

    private String alphaTexture;

    private String bumpTexture;

    private boolean needFlip;
    private boolean shouldMultisample;
    /**
     * Stays 1 when JSON omits it. The setter stores any value, including zero or a negative
     * number, without checking it.
     */
    private int modelFileCount = 1;
    private String modelFilePreHeader;

    /**
     * Presets type so that a freshly built instance serializes under the name that ClipResBean
     * maps to this class.
     */
    public ModelResBean() {
        this.type = "ObjectModel";
    }

    public String getModelFile() {
        return modelFile;
    }

    public void setModelFile(String modelFile) {
        this.modelFile = modelFile;
    }

    public List<SubmeshEditInfo> getSubmeshEditInfos() {
        return submeshEditInfos;
    }

    public void setSubmeshEditInfos(List<SubmeshEditInfo> submeshEditInfos) {
        this.submeshEditInfos = submeshEditInfos;
    }

    public String getModelMtlFile() {
        return modelMtlFile;
    }

    public void setModelMtlFile(String modelMtlFile) {
        this.modelMtlFile = modelMtlFile;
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

    public boolean isNeedFlip() {
        return needFlip;
    }

    public void setNeedFlip(boolean needFlip) {
        this.needFlip = needFlip;
    }

    public boolean isShouldMultisample() {
        return shouldMultisample;
    }

    public void setShouldMultisample(boolean shouldMultisample) {
        this.shouldMultisample = shouldMultisample;
    }

    public int getModelFileCount() {
        return modelFileCount;
    }

    public void setModelFileCount(int modelFileCount) {
        this.modelFileCount = modelFileCount;
    }

    public String getModelFilePreHeader() {
        return modelFilePreHeader;
    }

    public void setModelFilePreHeader(String modelFilePreHeader) {
        this.modelFilePreHeader = modelFilePreHeader;
    }
}
