/*
 * Base keyframe holding a time pair, an int func and four curve-control floats. The time is
 * converted to microseconds only when first asked for. microTime is a cache in which -1 means not
 * yet computed: getMicroTime fills it, and setTime and copyValue reset it.
 */
package com.prilaren.edit3d.bean3d.keyframe;

import app.keyframe.FrameTimeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;

public abstract class KeyFrameBean {

    private int[] time = new int[2];
    private int func;
    private float[] curveControl = new float[4];
    private long microTime = -1;

    public void copyValue(KeyFrameBean bean){
        try {
            // copyOf pads or cuts to a fixed size, so {3} becomes {3, 0}. If either source array
            // is null, the NullPointerException resets both arrays to zeros.
            this.time = Arrays.copyOf(bean.getTime(), 2);
            this.curveControl = Arrays.copyOf(bean.getCurveControl(), 4);
        }catch (Exception e){
            this.time = new int[2];
            this.curveControl = new float[4];
        }
        this.func = bean.getFunc();
        this.microTime = -1;
    }


    //region getter/setter
    public float[] getCurveControl() {
        return curveControl;
    }

    public int getFunc() {
        return func;
    }

    @JsonIgnore
    public long getMicroTime(){
        if(microTime == -1){
            // A null or one-element time caches 0. Otherwise time[0] counts whole seconds and
            // time[1] goes through frameToMicroTime. Editing the array from getTime in place
            // leaves the cache stale, so changes must go through setTime.
            if(time == null || time.length < 2){
                microTime = 0;
            }else {
                // 转换为微秒并缓存
                microTime = time[0] * FrameTimeUtils.MICROS_PER_SECOND + FrameTimeUtils.frameToMicroTime(time[1]);
            }
        }
        return microTime;
    }

    public int[] getTime() {
        return time;
    }

    public void setCurveControl(float[] curveControl) {
        this.curveControl = curveControl;
    }

    public void setFunc(int func) {
        this.func = func;
    }

    public void setTime(int[] time) {
        this.time = time;
        this.microTime = -1;
    }
    //endregion

}
