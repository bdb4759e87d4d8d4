/*
 * Constants naming the kinds of resource a clip can hold; some values differ from their field
 * names, such as ObjectModel for ModelObjResource.
 */
package com.prilaren.edit3d.bean3d;

/**
 * 类名: ClipResType <br/>
 * 功能: 视频片段资源类型 <br/>
 */
public interface ClipResType {

    String VideoResource = "Video";
    String GreenScreenResource = "GreenScreen";
    String ColorWidgetResource = "ColorWidget";

    String ColorTextureResource = "ColorTexture";

    String ModelObjResource = "ObjectModel";

    String TextResource = "Text";

}
