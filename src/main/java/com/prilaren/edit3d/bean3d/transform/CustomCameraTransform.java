/*
 * Wraps one position keyframe rather than a list; copy() gives a new instance holding
 * position.copy(), or a null position when none is set.
 */
package com.prilaren.edit3d.bean3d.transform;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.keyframe.KeyFrameArrayBean;

public class CustomCameraTransform {

    private KeyFrameArrayBean position;

    @JsonIgnore
    public CustomCameraTransform copy() {
        CustomCameraTransform customCameraTransform = new CustomCameraTransform();
        if (position != null) {
            customCameraTransform.setPosition(position.copy());
        }
        return customCameraTransform;
    }

    public KeyFrameArrayBean getPosition() {
        return position;
    }

    /**
     * Keeps the caller's reference without copying.
     */
    public void setPosition(KeyFrameArrayBean position) {
        this.position = position;
    }

}
