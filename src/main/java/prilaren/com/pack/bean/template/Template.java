/*
 * Describes a template layout read from JSON: canvas size, timing, the elements placed on it,
 * shaders with their textures, and a color config map. The classTypeName property chooses
 * Template, CustomTemplate or ModelTemplate during deserialization. Each element keeps points as
 * strings and parses them on demand into CGPointF caches that are kept out of JSON. Lookups scan
 * the element and texture lists linearly. clone() rebuilds the element and shader lists entry by
 * entry, so the copy gets its own lists and element objects.
 */
package prilaren.com.pack.bean.template;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.weltetec.blend.BlendMode;
import com.prilaren.vavcomposition.utils.mediametadata.MediaMetadata;
import com.prilaren.vavcomposition.utils.mediametadata.MediaType;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.prilaren.edit3d.bean3d.entity.CGPointF;
import prilaren.com.pack.data.ConfigManager;

/**
 * visible = true keeps classTypeName available to the target class after type resolution; a
 * document with no classTypeName falls back to the base Template.
 */
@JsonTypeInfo(property = "classTypeName", defaultImpl = Template.class, use = JsonTypeInfo.Id.NAME, visible = true)
@JsonSubTypes({
        @JsonSubTypes.Type(value = Template.class, name = "Template"),
        @JsonSubTypes.Type(value = CustomTemplate.class, name = "CustomTemplate"),
        @JsonSubTypes.Type(value = ModelTemplate.class, name = "ModelTemplate"),
})
public class Template implements Cloneable{

    public int templateId;
    public int width;
    public int height;
    public int duration;
    public int defaultDuration;
    public int fps;

    public List<Element> elements;
    public List<Shader> shaders;

    // Defaults to 1 when the JSON omits the field.
    public int boxCount = 1;

    public Map<String, String> templateColorConfig;  // keys end in "_<colorId>"

    @JsonIgnore
    @Nullable
    public Element getElement(int elementId) {
        // A null list is treated like an empty one, so the caller gets null rather than an
        // exception.
        if (elements == null) {
            return null;
        }
        for (Template.Element element : elements) {
            if (element.elementId == elementId) {
                return element;
            }
        }
        return null;
    }

    @JsonIgnore
    public int getElementIndexByTextureId(String textureId) {
        // Returns the index of the first element whose textureId equals the argument, and -1 for a
        // null id, a null or empty list, or no match; the index refers to the current list, so it
        // goes stale if elements is replaced or reordered.
        if (elements != null && !elements.isEmpty() && textureId != null) {
            for (int i = 0; i < elements.size(); i++) {
                if (textureId.equals(elements.get(i).textureId)) {
                    return i;
                }
            }
        }
        return -1;
    }
    @JsonIgnore
    @Nullable
    public String getImagePath(String byteImageName) {
        // A null or empty name gives null rather than the bare directory path.
        if (TextUtils.isEmpty(byteImageName)){
            return null;
        }
        // getFileDir already ends in "/", so the name is appended directly.
        return TemplateProject.getFileDir(templateId) + byteImageName;
    }

    @JsonIgnore
    public int[] getTemplateColorIds(){
        if (templateColorConfig == null || templateColorConfig.size() == 0){
            return new int[0];
        }
        // One slot is allocated per key, in the map's iteration order; count advances even for
        // empty keys or keys that fail to parse, so those slots keep 0.
        int count =0;
        int[] ids = new int[templateColorConfig.size()];
        for (String key : templateColorConfig.keySet()){
            if (!TextUtils.isEmpty(key)) {
                try {
                    // Parses the text after the first underscore: "bg_3" gives 3, while a key with
                    // no underscore gives indexOf -1, then +1 = 0, so the whole key is parsed and
                    // "7" gives 7.
                    ids[count] = Integer.parseInt(key.substring(key.indexOf("_") + 1));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            count++;
        }
        return ids;
    }

    // One layer placed on the canvas, with its frame (x, y, w, h), rotation, images, and optional
    // mesh, blend and constraint data.
    public static class Element implements Cloneable{
        public int elementId;
        public String type;
        public float opacity = 1.0f;
        public int x;
        public int y;
        public int w;
        public int h;
        public float angle;
        public String imageName;
        public String maskImageName;
        public String fillMode = "fit";   //fit, fill, scale
        public int rotateRadian;

        public String placeHolderImage;
        public String textureId;
        public float placeHolderScale = 0.9f;
        @Nullable
        public MeshData meshData;
        public @Nullable BlendMode blendMode;
        public boolean placeHolderVisible = true;

        public boolean isBackShadow;
        public float imageAngle;

        @Nullable
        public String replaceOffset;
        @JsonIgnore
        private CGPointF replaceOffsetPF;
        @Nullable
        public String reshapeSize;
        @JsonIgnore
        private CGPointF reshapeSizePF;
        @Nullable
        public List<String> reshapeInfo;
        @JsonIgnore
        private List<CGPointF> reshapeInfoPFs;

        public boolean isUIMeshPos;

        @Nullable
        public String positionOffset;
        @JsonIgnore
        private CGPointF positionOffsetPF;
        public Constraints constraints;

        @JsonIgnore
        public CGPointF positionOffsetPF() {
            // A null positionOffset returns null and builds no cache; once built, the cache is not
            // refreshed if positionOffset changes.
            if (positionOffset == null) {
                return null;
            }
            if (positionOffsetPF == null) {
                positionOffsetPF = new CGPointF(positionOffset);
            }
            return positionOffsetPF;
        }

        @JsonIgnore
        public CGPointF replaceOffsetPF(){
            return replaceOffsetPF(false);
        }

        @JsonIgnore
        public CGPointF replaceOffsetPF(boolean reGenerate){
            // reGenerate forces a fresh parse, which is needed after replaceOffset has been
            // changed.
            if (replaceOffsetPF == null || reGenerate){
                replaceOffsetPF = new  CGPointF(replaceOffset);
            }
            return replaceOffsetPF;
        }

        @JsonIgnore
        public List<CGPointF> reshapeInfoPFs(){
            // Built once: when reshapeInfo is null, an empty list is cached, so reshapeInfo values
            // set later are not picked up.
            if (reshapeInfoPFs == null){
                reshapeInfoPFs = new ArrayList<>();
                if (reshapeInfo != null){
                    for (String s : reshapeInfo) {
                        reshapeInfoPFs.add(new CGPointF(s));
                    }
                }
            }
            return reshapeInfoPFs;
        }
        @JsonIgnore
        public CGPointF reshapeSizePF(){
            if (reshapeSizePF == null){
                reshapeSizePF = new CGPointF(reshapeSize);
            }
            return reshapeSizePF;
        }



        @JsonIgnore
        public MediaMetadata getPlaceHolderMedia(int templateId){
            // Prefers the element's own image in the downloaded template directory, then the same
            // name under the assets-style templates/ path; with no element image it falls back to
            // the project's placeholder, then the group's, then a bundled default. The last
            // MediaMetadata argument is 0 only for the on-disk file and 1 for every other path.
            if (placeHolderImage != null){
                String fileDir = TemplateProject.getFileDir(templateId);
                File file = new File(fileDir + placeHolderImage);
                if (file.exists()){
                    return new MediaMetadata(MediaType.STATIC_IMAGE, file.getAbsolutePath(), 0);
                }else {
                    return new MediaMetadata(MediaType.STATIC_IMAGE, TemplateGroup.getPlaceHolderImagePath(placeHolderImage), 1);
                }
            }else {
                // Finds the group holding this template id, then scans it for the matching
                // project.
                TemplateGroup templateGroup = ConfigManager.getInstance().findGroupByTemplateId(templateId);
                String path = "";
                if (templateGroup != null) {
                    TemplateProject find = null;
                    for (TemplateProject template : templateGroup.templates) {
                        if (template.templateId == templateId){
                            find = template;
                            break;
                        }
                    }
                    if (find != null && !TextUtils.isEmpty(find.placeHolderImage)) {
                        path = find.getPlaceHolderImagePath();
                    } else {
                        path = templateGroup.getPlaceHolderImagePath();
                    }
                }else {
                    // Used when no group in the config contains this template id.
                    path = "templates/mockup_text_1.png";
                }
                return new MediaMetadata(MediaType.STATIC_IMAGE, path, 1);
            }
        }


        public Element() {
        }

        public Element(String type) {
            this.type = type;
        }

        @Nullable
        @Override
        public Element clone() {
            try {
                // super.clone copies every field shallowly; the steps below give the copy its own
                // point caches, reshape list, mesh data and constraints. Strings and the raw
                // reshapeInfo list stay shared with the original.
                Element element = (Element) super.clone();
                if (replaceOffsetPF != null) {
                    element.replaceOffsetPF = new CGPointF(replaceOffsetPF);
                }
                if (reshapeSizePF != null) {
                    element.reshapeSizePF = new CGPointF(reshapeSizePF);
                }
                if (positionOffsetPF != null) {
                    element.positionOffsetPF = new CGPointF(positionOffsetPF);
                }
                if (reshapeInfoPFs != null) {
                    List<CGPointF> res = new ArrayList<>();
                    for (CGPointF reshapeInfoPF : reshapeInfoPFs) {
                        // Null points are dropped, so the copy's list can be shorter than the
                        // original.
                        if (reshapeInfoPF != null) {
                            res.add(new CGPointF(reshapeInfoPF));
                        }
                    }
                    element.reshapeInfoPFs = res;
                }
                if (meshData != null) {
                    element.meshData = new MeshData(meshData);
                }
                if (blendMode != null) {
                    // The blend mode is looked up again by its id rather than copied.
                    element.blendMode = BlendMode.getBlendModeById(blendMode.id);
                }
                if (constraints != null) {
                    element.constraints = constraints.clone();
                }
                return element;
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so this branch is not reached.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Frame that animated templates copy into the element's x, y, w and h on load (see
         * TemplateProject.getTemplate); every field is a primitive, so the shallow clone is a full
         * copy.
         */
        public static class Constraints implements Cloneable {
            public int x;
            public int y;
            public int w;
            public int h;

            @Nullable
            @Override
            public Constraints clone() {
                try {
                    return (Constraints) super.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    // Source-only annotation that holds the string values used by Element.fillMode; it leaves
    // nothing at runtime.
    @Retention(RetentionPolicy.SOURCE)
    public @interface FillMode {
        String FIT = "fit";
        String FILL = "fill";
        String SCALE = "scale";
    }

    // Source-only holder of the string values used by Element.type.
    @Retention(RetentionPolicy.SOURCE)
    public @interface ElementType {
        String PICTURE_BOX = "pictureBox";
        String OVERLAY = "overlay";
        String BACKGROUND = "background";
        String WIDGET = "widget";
    }

    public static class Shader implements Cloneable {
        public String name;
        public List<String> colorIds;
        public List<Texture> textures;
        public List<String> slotElementIds;

        /**
         * Compares the id with each texture's textureId and returns the first matching index, or
         * -1; slotElementIds is not consulted.
         */
        public int findTextureIndexBySlotElementId(String id) {
            if (textures != null && !textures.isEmpty() && id != null) {
                for (int i = 0; i < textures.size(); i++) {
                    if (id.equals(textures.get(i).textureId)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Nullable
        @Override
        public Shader clone() {
            try {
                // The textures list is rebuilt from copies with nulls skipped; the colorIds and
                // slotElementIds lists stay shared with the original.
                Shader shader = (Shader) super.clone();
                if (textures != null){
                    List<Texture> res = new ArrayList<>();
                    for (Texture texture : textures) {
                        if (texture != null) {
                            res.add(texture.clone());
                        }
                    }
                    shader.textures = res;
                }
                return shader;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static class Texture implements Cloneable {
            public String textureId;
            public String name;
            public String type;
            public boolean storyloop;

            @Nullable
            @Override
            public Texture clone() {
                try {
                    return (Texture) super.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    @Nullable
    @Override
    public Template clone() {
        try {
            // Fresh element and shader lists are built with nulls skipped; templateColorConfig and
            // the other fields stay shallow copies.
            Template clone = (Template) super.clone();
            if (elements != null){
                List<Element> cloneElements = new ArrayList<>();
                for (Element element : elements) {
                    if (element != null) {
                        cloneElements.add(element.clone());
                    }
                }
                clone.elements = cloneElements;
            }
            if (shaders != null){
                List<Shader> cloneShaders = new ArrayList<>();
                for (Shader shader : shaders) {
                    if (shader != null) {
                        cloneShaders.add(shader.clone());
                    }
                }
                clone.shaders = cloneShaders;
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
