/*
 * Base for timeline entities, each with a string id and a start and an end frame, which copyValue
 * copies. getStartTime and getEndTime convert those frames to microseconds through FrameTimeUtils.
 * Both are excluded from JSON, so JSON carries frames rather than times.
 */
package com.prilaren.edit3d.bean3d.entity;

import app.keyframe.FrameTimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class IBean {
    private String id;

    private int startFrame;

    private int endFrame;

    @JsonIgnore
    public void copyValue(IBean src) {
        id = src.getId();
        startFrame = src.getStartFrame();
        endFrame = src.getEndFrame();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    @JsonIgnore
    public long getStartTime() {
        return FrameTimeUtils.frameToMicroTime(getStartFrame());
    }

    @JsonIgnore
    public long getEndTime() {
        return FrameTimeUtils.frameToMicroTime(getEndFrame());
    }
}
