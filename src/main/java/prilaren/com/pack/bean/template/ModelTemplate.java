/*
 * Describes a 3D model template made of a scene, a list of clip resources and Android-only
 * per-object settings; @JsonTypeInfo falls back to this class when no type name is given. init()
 * derives the duration, canvas size and a flat element list from those resources. Picture
 * submeshes become "pictureBox" elements, and color submeshes and color widget clips become
 * "widget" elements. A click box comes from the ObjSpParam matching the submesh name when that
 * holds four values, and otherwise from the submesh's image frame. The lookup methods scan
 * resources in list order and return the first match.
 */
package prilaren.com.pack.bean.template;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.prilaren.edit3d.bean3d.entity.ClipResBean;
import com.prilaren.edit3d.bean3d.entity.ColorWidgetClipResBean;
import com.prilaren.edit3d.bean3d.entity.ModelResBean;
import com.prilaren.edit3d.bean3d.entity.SceneBean;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshColorInfo;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshEditInfo;
import com.prilaren.edit3d.bean3d.entity.submesheditinfo.SubmeshPictureInfo;
import com.prilaren.vavcomposition.utils.entity.AreaF;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(defaultImpl = ModelTemplate.class, use = JsonTypeInfo.Id.NAME)
public class ModelTemplate extends Template {

    public String bgColor;
    public int totalFrame;
    public List<ClipResBean> resources;
    public SceneBean scene;
    public ModelTemplate.AndroidParam androidParam;
    public int[] canvasSize;

    @JsonIgnore
    public int[] getClickBoxFromSubmeshPictureInfo(SubmeshPictureInfo info) {
        int[] clickBox = new int[4];
        if (null != info) {
            ObjSpParam objSpParam = getObjSpParamByName(info.name);
            if (null != objSpParam && null != objSpParam.clickBox && objSpParam.clickBox.length >= 4) {
                clickBox[0] = objSpParam.clickBox[0];
                clickBox[1] = objSpParam.clickBox[1];
                clickBox[2] = objSpParam.clickBox[2];
                clickBox[3] = objSpParam.clickBox[3];
            } else {
                clickBox[0] = info.getImageFramePF().xi();
                clickBox[1] = info.getImageFramePF().yi();
                clickBox[2] = info.getImageFramePF().wi();
                clickBox[3] = info.getImageFramePF().hi();
            }
        }
        return clickBox;
    }

    @JsonIgnore
    public List<Element> getElementsByResources() {
        List<Element> list = new ArrayList<>();
        int id = 1;
        for (ClipResBean resource : resources) {
            if (resource instanceof ModelResBean) {
                List<SubmeshEditInfo> submeshEditInfos = ((ModelResBean) resource).getSubmeshEditInfos();
                if (null != submeshEditInfos && !submeshEditInfos.isEmpty()) {
                    Element element;
                    for (SubmeshEditInfo submeshEditInfo : submeshEditInfos) {
                        if (submeshEditInfo instanceof SubmeshPictureInfo) {
                            SubmeshPictureInfo info = (SubmeshPictureInfo) submeshEditInfo;
                            element = new Element();
                            element.elementId = id++;
                            element.type = "pictureBox";
                            int[] clickBox = getClickBoxFromSubmeshPictureInfo(info);
                            element.x = clickBox[0];
                            element.y = clickBox[1];
                            element.w = clickBox[2];
                            element.h = clickBox[3];
                            element.placeHolderImage = info.placeholder;
                            // A placeholder scale of zero or less keeps the Element's own default.
                            if (info.placeholderScale > 0.0f) {
                                element.placeHolderScale = info.placeholderScale;
                            }
                            list.add(element);
                        } else if (submeshEditInfo instanceof SubmeshColorInfo) {
                            element = new Element();
                            element.elementId = id++;
                            // Widget elements get only an id and a type; their size and position
                            // keep their defaults.
                            element.type = "widget";
                            list.add(element);
                        }
                    }
                }
            } else if (resource instanceof ColorWidgetClipResBean) {
                Element element = new Element();
                element.elementId = id++;
                element.type = "widget";
                list.add(element);
            }
        }
        return list;
    }

    @JsonIgnore
    public SubmeshPictureInfo getSubmeshPictureInfo() {
        for (ClipResBean resource : resources) {
            if (resource instanceof ModelResBean) {
                for (SubmeshEditInfo submesh : ((ModelResBean) resource).getSubmeshEditInfos()) {
                    if (submesh instanceof SubmeshPictureInfo) {
                        return (SubmeshPictureInfo) submesh;
                    }
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public SubmeshColorInfo getSubmeshColorInfo() {
        for (ClipResBean resource : resources) {
            if (resource instanceof ModelResBean) {
                for (SubmeshEditInfo submesh : ((ModelResBean) resource).getSubmeshEditInfos()) {
                    if (submesh instanceof SubmeshColorInfo) {
                        return (SubmeshColorInfo) submesh;
                    }
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public void init() {
        duration = totalFrame / fps;
        width = getCanvasSize()[0];
        height = getCanvasSize()[1];
        elements = getElementsByResources();
    }

    /**
     * The fallback is a new array on each call, so changing one has no effect on later calls.
     */
    public int[] getCanvasSize() {
        return canvasSize != null ? canvasSize : new int[] {1920, 1080};
    }

    @JsonIgnore
    @Nullable
    public String getResourcePath(String imagePath) {
        if (TextUtils.isEmpty(imagePath)){
            return null;
        }
        return TemplateProject.getFileDir(templateId) + imagePath;
    }

    @JsonIgnore
    public AreaF getPictureClickBox() {
        AreaF areaF = null;
        if (resources != null && !resources.isEmpty()) {
            for (ClipResBean resource : resources) {
                if (resource instanceof ModelResBean) {
                    List<SubmeshEditInfo> submeshEditInfos = ((ModelResBean) resource).getSubmeshEditInfos();
                    if (submeshEditInfos != null && !submeshEditInfos.isEmpty()) {
                        for (SubmeshEditInfo submeshEditInfo : submeshEditInfos) {
                            if (submeshEditInfo instanceof SubmeshPictureInfo) {
                                int[] clickBoxFromSubmeshPictureInfo = getClickBoxFromSubmeshPictureInfo((SubmeshPictureInfo) submeshEditInfo);
                                areaF = new AreaF();
                                areaF.setPos(clickBoxFromSubmeshPictureInfo[0], clickBoxFromSubmeshPictureInfo[1]);
                                areaF.setSize(clickBoxFromSubmeshPictureInfo[2], clickBoxFromSubmeshPictureInfo[3]);
                                return areaF;
                            }
                        }
                    }
                }
            }
        }
        return areaF;
    }

    @JsonIgnore
    public ObjSpParam getObjSpParamByName(String objName) {
        if (!TextUtils.isEmpty(objName) && androidParam != null && null != androidParam.objSpParams && !androidParam.objSpParams.isEmpty()) {
            for (ObjSpParam objSpParam : androidParam.objSpParams) {
                if (objName.equals(objSpParam.name)) {
                    return objSpParam;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public int getBgColorValue() {
        int bgColorValue = 0;
        if (!TextUtils.isEmpty(bgColor)) {
            try {
                bgColorValue = Color.parseColor(bgColor.startsWith("#") ? bgColor : "#" + bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bgColorValue;
    }

    /**
     * Android-only settings; objSpParams supply per-object overrides that are looked up by name.
     */
    public static class AndroidParam {
        public boolean notUseIosPM = false;
        public float modelScale = 1.0f;
        public List<ModelTemplate.ObjSpParam> objSpParams;
    }

    /**
     * Per-object settings matched to a submesh by name. When clickBox holds at least four values,
     * it is used as [x, y, w, h] in place of the submesh frame.
     */
    public static class ObjSpParam {
        public String name;
        public boolean transparent = false;
        public boolean depthTestEnabled = true;
        public boolean depthMaskEnabled = true;
        public boolean doubleSided = false;
        public boolean backSided = false;
        public int[] clickBox;
    }
}
