/*
 * Clip resource whose constructor presets type to "ColorTexture". copy fills a fresh instance
 * through GreenScreenResBean.copyValue, so it carries the video and key color fields too.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ColorTextureClipResBean extends GreenScreenResBean {

    public ColorTextureClipResBean() {
        this.type = "ColorTexture";
    }

    @JsonIgnore
    public ColorTextureClipResBean copy() {
        ColorTextureClipResBean clipResBean = new ColorTextureClipResBean();
        clipResBean.copyValue(this);
        return clipResBean;
    }
}
