/*
 * Data holder for a camera on the timeline: it adds a zoom value, a CameraTransformBean and a
 * separate BaseTransform link to IBean's id and frame range.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.prilaren.edit3d.bean3d.transform.BaseTransform;
import com.prilaren.edit3d.bean3d.transform.CameraTransformBean;

public class CameraBean extends IBean {

    private float zoom;
    private CameraTransformBean cameraTransform;
    /**
     * Stored independently of cameraTransform; setting one does not change the other.
     */
    private BaseTransform linkedTransform;

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public CameraTransformBean getCameraTransform() {
        return cameraTransform;
    }

    public void setCameraTransform(CameraTransformBean cameraTransform) {
        this.cameraTransform = cameraTransform;
    }

    public BaseTransform getLinkedTransform() {
        return linkedTransform;
    }

    public void setLinkedTransform(BaseTransform linkedTransform) {
        this.linkedTransform = linkedTransform;
    }
}
