/*
 * Holds the parsed content of a template JSON: canvas size, main image and the element list.
 * Helpers collect the font names and symbol image names that the elements use. Other helpers build
 * paths inside the unpacked template folder from logoId and the cutout flag.
 */
package prilaren.com.pack.bean.logo;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.bean.template.MeshData;
import prilaren.com.pack.data.StorageDirs;

/**
 * Logo 模板资产内容
 */
public class LogoSources {
    /**
     * 图片名
     */
    public String image;
    /**
     * 模板id
     */
    public int logoId;

    public int width;
    public int height;
    public List<LogoSources.Element> elements;

    @JsonIgnore
    public Set<String> getFontSource() {
        // A HashSet keeps each typeface once even if several text elements share it.
        Set<String> set = new HashSet<>();

        for (LogoSources.Element element : elements) {
            if (!ElementType.TEXT.equals(element.type)) {
                continue;
            }

            if (element.textExtra == null) {
                continue;
            }

            set.add(element.textExtra.typefaceName);
        }

        return set;
    }

    @JsonIgnore
    public Set<String> getSymbolSource() {
        Set<String> set = new HashSet<>();

        for (LogoSources.Element element : elements) {
            // Collects only a symbol's imageName; its overlayImageName is not included here.
            if (!ElementType.SYMBOL.equals(element.type)) {
                continue;
            }

            if (element.imageName == null) {
                continue;
            }

            set.add(element.imageName);
        }

        return set;
    }

    @JsonIgnore
    public String getImagePath(boolean cutoutTemplate) {
        // image is appended after the folder's trailing slash.
        return getLogoDirPath(cutoutTemplate) + image;
    }

    @JsonIgnore
    public String getLogoDirPath(boolean cutoutTemplate) {

        if (cutoutTemplate) {
            // Resolves to the same folder as Logo.getFileDirPath, plus a trailing slash.
            return StorageDirs.getInstance().getImagesDir() + "cutout/" + "cutout_resources/" + "cutout_template_" + logoId + "/";
        } else {
            return StorageDirs.getInstance().getImagesDir() + "logo/" + "logo_resources/" + "logo_template_" + logoId + "/";
        }
    }

    @JsonIgnore
    public String getEraserPath(boolean cutoutTemplate, int index) {
        // Example: index 2 gives ".../eraserImage_2.png" inside the template folder.
        return getLogoDirPath(cutoutTemplate) + "eraserImage_" + index + ".png";
    }

    @JsonIgnore
    public boolean isDefaultEraser(String path) {
        if (path == null) return false;

        // A bare name with no slash counts as default, while a full path does not.
        return !path.contains("/");
    }

    /**
     * The constants are plain strings compared with equals against Element.type. SOURCE retention
     * means nothing of the annotation remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ElementType {
        String TEXT = "text";
        String SYMBOL = "symbol";
        String BACKGROUND = "background";
        String GRAPHICS = "graphics";
    }


    /**
     * One layer of the template, positioned by x, y, w, h, angle and opacity. imageName,
     * overlayImageName and textExtra feed the resource collection in LogoDownloadHelper.
     */
    public static class Element {
        public int elementId;
        public String type;

        public int x;
        public int y;
        public int w;
        public int h;
        public float angle;
        public float opacity;

        @Nullable
        public String imageName;

            /*
                颜色统一用int，如果外部需要可以转换为ARGB
             */
        @JsonInclude(JsonInclude.Include.NON_DEFAULT)
        public boolean canColor;
        @JsonInclude(JsonInclude.Include.NON_DEFAULT)
        public int backgroundColor;

        @JsonInclude(JsonInclude.Include.NON_DEFAULT)
        public int overlayColor = 0;
        @Nullable
        public String overlayImageName;

        @JsonInclude(JsonInclude.Include.NON_DEFAULT)
        public boolean needCenter;

        public boolean hFlip;

        public boolean canReplace;
        @Nullable
        public TextExtra textExtra;
        @Nullable
        public OutlineParams outlineParams;
        @Nullable
        public String eraserPath;

        @Nullable
        public MeshData meshData;
    }
}
