/*
 * Groups the scene-wide parts of a template: camera, light and effect lists plus one custom camera
 * transform. Setters store the given reference as is, and each field stays null until it is set,
 * so readers must handle a missing list.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.prilaren.edit3d.bean3d.transform.CustomCameraTransform;

import java.util.List;

public class SceneBean {

    private List<CameraBean> cameras;
    private List<LightBean> lights;
    private List<EffectBean> effects;
    private CustomCameraTransform customCameraTransform;

    //region getter/setter
    public List<CameraBean> getCameras() {
        return cameras;
    }

    public CustomCameraTransform getCustomCameraTransform() {
        return customCameraTransform;
    }

    public List<EffectBean> getEffects() {
        return effects;
    }

    public List<LightBean> getLights() {
        return lights;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getCameras.
     */
    public void setCameras(List<CameraBean> cameras) {
        this.cameras = cameras;
    }

    public void setCustomCameraTransform(CustomCameraTransform customCameraTransform) {
        this.customCameraTransform = customCameraTransform;
    }

    public void setEffects(List<EffectBean> effects) {
        this.effects = effects;
    }

    public void setLights(List<LightBean> lights) {
        this.lights = lights;
    }
    //endregion

}
