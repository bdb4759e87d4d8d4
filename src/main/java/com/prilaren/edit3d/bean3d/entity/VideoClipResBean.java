/*
 * Video clip resource that adds a video name and a blend mode to the clip fields. The constructor
 * tags the inherited type as "Video". copy() makes a new instance and fills it through copyValue,
 * which lets ClipResBean copy its fields before the two of its own.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class VideoClipResBean extends ClipResBean {

    public VideoClipResBean() {
        type = "Video";
    }

    private String videoName;

    /**
     * Stays -1 until set or deserialized.
     */
    private int blendMode = -1;

    @JsonIgnore
    public void copyValue(VideoClipResBean bean){
        super.copyValue(bean);
        this.videoName = bean.getVideoName();
        this.blendMode = bean.getBlendMode();
    }

    @JsonIgnore
    public VideoClipResBean copy() {
        VideoClipResBean ret = new VideoClipResBean();
        ret.copyValue(this);
        return ret;
    }

    //region getter/setter
    public String getVideoName() {
        return videoName;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
    //endregion

}
