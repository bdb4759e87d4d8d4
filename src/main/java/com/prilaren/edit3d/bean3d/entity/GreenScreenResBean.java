/*
 * Clip resource carrying a video name and a key color string. getGreenKeyColorValue turns the
 * string into a packed color int, and copyValue extends ClipResBean's copy with both fields.
 */
package com.prilaren.edit3d.bean3d.entity;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class GreenScreenResBean extends ClipResBean {

    private String videoName;
    private String greenKeyColor = "#19D834";

    public GreenScreenResBean() {
        this.type = "ColorTexture";
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getGreenKeyColor() {
        return greenKeyColor;
    }

    public void setGreenKeyColor(String greenKeyColor) {
        this.greenKeyColor = greenKeyColor;
    }

    /**
     * An empty or null string yields 0. Otherwise Color.parseColor is used, and it throws
     * IllegalArgumentException for text it cannot parse, such as a hex value without the leading
     * '#'.
     */
    @JsonIgnore
    public int getGreenKeyColorValue() {
        return TextUtils.isEmpty(greenKeyColor) ? 0 : Color.parseColor(greenKeyColor);
    }

    /**
     * Overloads rather than overrides ClipResBean.copyValue, so it runs only when the argument's
     * static type is GreenScreenResBean or a subclass.
     */
    @JsonIgnore
    public void copyValue(GreenScreenResBean src) {
        super.copyValue(src);
        this.videoName = src.getVideoName();
        this.greenKeyColor = src.getGreenKeyColor();
    }
}
