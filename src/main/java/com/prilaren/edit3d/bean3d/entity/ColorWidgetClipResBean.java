/*
 * Clip resource typed "ColorWidget". copy fills a new instance through
 * GreenScreenResBean.copyValue, which also copies every inherited field.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ColorWidgetClipResBean extends GreenScreenResBean {

    public ColorWidgetClipResBean() {
        type = "ColorWidget";
    }

    @JsonIgnore
    public ColorWidgetClipResBean copy() {
        ColorWidgetClipResBean clipResBean = new ColorWidgetClipResBean();
        clipResBean.copyValue(this);
        return clipResBean;
    }
}
