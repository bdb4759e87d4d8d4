/*
 * Picture edit for one submesh. The JSON gives the canvas size, object size and image frame as
 * strings, plus a background colour, a placeholder name and scale, and flip and back-side flags.
 * Getters parse the three geometry strings into CGPointF or CGPointF2 on the first call and cache
 * the result. getBgColorValue turns bgColor into an Android colour int: it adds "#" when missing
 * and returns 0 for an empty or unparsable string.
 */
package com.prilaren.edit3d.bean3d.entity.submesheditinfo;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.prilaren.edit3d.bean3d.entity.CGPointF;
import com.prilaren.edit3d.bean3d.entity.CGPointF2;

public class SubmeshPictureInfo extends SubmeshEditInfo {

    //{"bgColor": "i", "canvasSize": "{1536, 5000}", "placeholder":"eng_logo.jpg"}
    public String bgColor;
    public String canvasSize;
    public String imageFrame;
    public String objectSize;
    public String placeholder;
    public float placeholderScale;
    public boolean verticalFlip;
    public boolean horizontalFlip;
    public boolean backSide;

    public SubmeshPictureInfo() {
        type = SubmeshEditInfo.SubmeshEditInfoType.Picture;
    }

    /**
     * The cached parse is never cleared. Assigning canvasSize, objectSize or imageFrame after the
     * first get call leaves the getter returning the old value.
     */
    @JsonIgnore
    private CGPointF canvasSizePF;
    @JsonIgnore
    public CGPointF getCanvasSizePF(){
        if(canvasSizePF == null){
            canvasSizePF = new CGPointF(canvasSize);
        }
        return canvasSizePF;
    }

    @JsonIgnore
    private CGPointF objectSizePF;
    @JsonIgnore
    public CGPointF getObjectSizePF(){
        if(objectSizePF == null){
            objectSizePF = new CGPointF(objectSize);
        }
        return objectSizePF;
    }

    @JsonIgnore
    private CGPointF2 imageFramePF;
    @JsonIgnore
    public CGPointF2 getImageFramePF(){
        if(imageFramePF == null){
            imageFramePF = new CGPointF2(imageFrame);
        }
        return imageFramePF;
    }

    @JsonIgnore
    public int getBgColorValue() {
        try {
            if (!TextUtils.isEmpty(bgColor)) {
                String str = bgColor.startsWith("#") ? bgColor : ("#" + bgColor);
                return Color.parseColor(str);
            }
            return 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
