/*
 * Colour edit for one submesh. The JSON colour entry carries a hex string, and getFillColor turns
 * it into an Android colour int through ColorMaterial. The result is 0 when there is no material,
 * no string or a string that cannot be parsed.
 */
package com.prilaren.edit3d.bean3d.entity.submesheditinfo;

import android.graphics.Color;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class SubmeshColorInfo extends SubmeshEditInfo {

    public boolean canChangeImage = true;
    //{"fillColor": "eeeeee", "name": "Glass2_Metallic", "type": "color"}
    public ColorMaterial colorMaterial;

    public SubmeshColorInfo() {
        type = SubmeshEditInfo.SubmeshEditInfoType.Color;
    }

    @JsonIgnore
    public int getFillColor() {
        if(colorMaterial != null){
            return colorMaterial.getColor();
        }
        return 0;
    }


    public static class ColorMaterial {
        //"00b900"
        public String fillColor;

        @JsonIgnore
        public int getColor() {
            try {
                if (!TextUtils.isEmpty(fillColor)) {
                    // A leading "#" is added when missing, so "00b900" becomes "#00b900", which
                    // parseColor reads as the opaque colour 0xFF00B900.
                    String str = fillColor.startsWith("#") ? fillColor : ("#" + fillColor);
                    return Color.parseColor(str);
                }
                return 0;
            }catch (Exception e){
                e.printStackTrace();
            }
            return 0;
        }
    }

}
