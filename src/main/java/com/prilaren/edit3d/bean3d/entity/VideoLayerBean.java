/*
 * Layer model for a video layer. The constructor sets the layer type to LayerType.VideoLayer, and
 * the class adds a video name and a loop flag that defaults to false.
 */
package com.prilaren.edit3d.bean3d.entity;

import com.prilaren.edit3d.bean3d.LayerType;

public class VideoLayerBean extends LayerBean {

    private String videoName;

    private boolean loop;

    public VideoLayerBean() {
        setType(LayerType.VideoLayer);
    }

    //region getter/setter
    public String getVideoName() {
        return videoName;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }
    //endregion

}
