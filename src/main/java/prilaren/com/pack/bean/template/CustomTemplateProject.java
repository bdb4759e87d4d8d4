/*
 * Builds a template project whose template is made either from one image or from another project,
 * and keeps its elements and files in step. From an image, init(String) takes an id and reads the
 * image size. It then adds an overlay element, copying the image into the project folder, and a
 * widget element. From another project, the constructors read its JSON into this one; under a new
 * id they also copy its folder and rewrite the JSON. Every create method takes the next id from
 * one private counter, which is raised past existing ids on load, and returns the element without
 * adding it to the template.
 */
package prilaren.com.pack.bean.template;

import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.prilaren.utils.JsonUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import prilaren.com.pack.data.DataManager;
import prilaren.com.pack.settings.StatusManager;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.ToastUtil;

public class CustomTemplateProject extends TemplateProject {
    /**
     * Prefix of the generated name, so an id of 7 gives "custom7".
     */
    private static final String TYPE = "custom";

    /**
     * Counter behind every new element id; each create method pre-increments it, so on a fresh
     * project the first element gets 2.
     */
    private int elementId = 1;

    public CustomTemplateProject() {

    }

    @JsonIgnore
    @Nullable
    public Template.Element getPicBoxElement() {
        if (template != null && template.elements != null) {
            for (Template.Element element : template.elements) {
                if ("pictureBox".equals(element.type)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Joins the project folder for templateId directly with the element's placeholder file name.
     */
    public String getPlaceHolderPath(Template.Element element) {
        return getFileDir(templateId) + element.placeHolderImage;
    }

    /**
     * Same scan as getPicBoxElement, for the first "overlay" element.
     */
    @JsonIgnore
    @Nullable
    public Template.Element getBgElement() {
        if (template != null && template.elements != null) {
            for (Template.Element element : template.elements) {
                if ("overlay".equals(element.type)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getPicBoxElement, for the first "widget" element.
     */
    @JsonIgnore
    @Nullable
    public Template.Element getWidgetElement() {
        if (template != null && template.elements != null) {
            for (Template.Element element : template.elements) {
                if ("widget".equals(element.type)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * The placeholder name is prefixed with the current time in milliseconds, so picture boxes
     * created at different moments get different placeholder names. The element is not added to
     * the template; the caller adds it.
     */
    public Template.Element createPicBoxElement() {
        Template.Element element = new Template.Element();
        element.elementId = ++elementId;
        element.type = "pictureBox";
        element.placeHolderImage = System.currentTimeMillis() + "mockup_text_2.png";
        element.replaceOffset = "{0.,0.}";
        element.imageName = "picbox_" + element.elementId;
        element.maskImageName = "picbox_mask_" + element.elementId;
        element.placeHolderScale = 1.0f;
        return element;
    }

    /**
     * Sized to the whole project at call time, so width and height must be set first; the caller
     * adds it to the template.
     */
    public Template.Element createWidgetElement() {
        Template.Element element = new Template.Element();
        element.elementId = ++elementId;
        element.w = width;
        element.h = height;
        element.type = "widget";
        element.imageName = element.elementId + "_widget";
        return element;
    }

    /**
     * NON_EMPTY leaves null and empty fields out of the file. Nothing is written when template is
     * null. On any failure the error is logged and editTime stays unchanged, so editTime only
     * advances after a successful write.
     */
    public void saveTemplateJson() {
        String jsonPath = getJsonPath();
        if (template != null) {
            try {
                File file = new File(jsonPath);
                ObjectMapper mapper = new ObjectMapper();
                mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
                FileUtils.createFile(file);
                mapper.writeValue(file, template);
                editTime = System.currentTimeMillis();
            } catch (Exception e) {
                LogUtil.error(TAG, "saveTemplateJson: ", e);
            }
        }
    }

    /**
     * templateId must be assigned before initTemplate, which copies it into the new template.
     */
    public void init(String resPath) {
        templateId = StatusManager.getInstance().getCustomMockupId();
        name = TYPE + templateId;
        categoryName = TemplateGroup.getCustomTemplateGroupName();
        isCustom = true;

        initTemplate(resPath);
    }

    /**
     * If the source JSON can't be read, this project's files are deleted (unless it shares the
     * source project's id) and the method returns before the element counter is raised.
     */
    public void init(TemplateProject templateProject, int templateId) {
        this.templateId = templateId;
        name = templateProject.name;
        width = templateProject.width;
        height = templateProject.height;
        categoryName = templateProject.categoryName;
        isCustom = true;
        customPreviewName = templateProject.customPreviewName;

        try {
            File file = new File(templateProject.getJsonPath());
            template = JsonUtils.readValue(file, Template.class);
            // The loaded template carries this project's id rather than the source's, so a later
            // save writes the new id.
            template.templateId = templateId;
        } catch (Throwable throwable) {
            LogUtil.error(TAG, "getTemplate: ", throwable);
            if (templateId != templateProject.templateId) {
                deleteProjectFile();
            }
            return;
        }

        Template.Element bgElement = null;

        // Raises the counter to one past the largest loaded id, and the next create adds one more:
        // ids 2 and 3 leave the counter at 4, and the next element gets 5. Requires
        // template.elements to be non-null.
        for (Template.Element element : template.elements) {
            if (bgElement == null && "overlay".equals(element.type)) {
                bgElement = element;
            }
            elementId = Math.max(element.elementId + 1, elementId);
        }
    }

    /**
     * Keeps the source's id, so this project works on the same folder and no files are copied. On
     * a null source or template it shows a toast and leaves all fields at their defaults.
     */
    public CustomTemplateProject(TemplateProject templateProject) {
        if (templateProject == null || templateProject.getTemplate() == null) {
            ToastUtil.showText("Template info error!");
            return;
        }
        init(templateProject, templateProject.templateId);
    }

    /**
     * Link to another custom project, set only through resetTemplateEditProject.
     */
    @Nullable
    public CustomTemplateProject customTemplateEditProject;

    /**
     * Under a different id, copies the source folder into this project's folder and then rewrites
     * the JSON there so the file carries the new id. A toast reports a null source, a failed read
     * or a failed copy.
     */
    public CustomTemplateProject(TemplateProject templateProject, int templateId) {
        if (templateProject == null || templateProject.getTemplate() == null) {
            ToastUtil.showText("Template info error!");
            return;
        }
        init(templateProject, templateId);
        if (template != null && FileUtils.copyDir(templateProject.getFileDir(), getFileDir())) {
            saveTemplateJson();
            return;
        }
        ToastUtil.showText("Template info error!");
    }

    public void resetTemplateEditProject(CustomTemplateProject baseProject) {
        this.customTemplateEditProject = baseProject;
    }

    /**
     * Width and height come from the image's decoded bounds and must be set before the create
     * calls, which copy them into the elements. The overlay is added first, so on a fresh project
     * it gets id 2 and the widget gets id 3.
     */
    private void initTemplate(String resPath) {
        template = new CustomTemplate();
        BitmapFactory.Options options = BitmapUtil.decodeBounds(resPath);
        width = options.outWidth;
        height = options.outHeight;
        template.width = width;
        template.height = height;
        template.boxCount = 1;
        template.templateId = templateId;

        template.elements = new ArrayList<>();
        template.elements.add(createOverlayElement(resPath));
        template.elements.add(createWidgetElement());
    }

    /**
     * Besides building the overlay, this sets the project's customPreviewName to "previewImage".
     */
    public Template.Element createOverlayElement() {
        Template.Element element = new Template.Element();
        element.elementId = ++elementId;
        element.w = width;
        element.h = height;
        element.type = "overlay";
        element.imageName = element.elementId + "_bg";

        customPreviewName = "previewImage";
        return element;
    }

    private Template.Element createOverlayElement(String resPath) {
        //bg overlay
        Template.Element bgElement = createOverlayElement();

        // Copies the image so that the overlay's imageName names a file inside the project folder.
        copyFileToSelfDir(resPath, bgElement.imageName);

        return bgElement;
    }

    /**
     * Unregisters the project from DataManager before its folder is removed.
     */
    public void deleteProject() {
        DataManager.getInstance().removeCustomTemplate(this);
        deleteProjectFile();
    }

    public void deleteProjectFile() {
        FileUtils.deleteFile(getFileDir());
    }

    /**
     * Does nothing without a template or when the template yields no image path. An existing
     * target is deleted and an empty file created before copying. If creating that file fails, the
     * stack trace is printed and nothing is copied.
     */
    private void copyFileToSelfDir(String resPath, String targetName) {
        if (template == null) {
            return;
        }

        String targetPath = template.getImagePath(targetName);
        if (targetPath == null) {
            return;
        }
        File file = new File(targetPath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileUtils.createFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        FileUtils.copyFile(resPath, targetPath);
    }

    /**
     * Takes the rect's int accessors as the element's bounds; nothing else on the element changes.
     */
    public void initParams(Template.Element element, GeometryUtils.FloatRect fitRect) {
        element.w = fitRect.wInt();
        element.h = fitRect.hInt();
        element.x = fitRect.xInt();
        element.y = fitRect.yInt();
    }

    /**
     * Removes the first element equal to the given one; does nothing when there is no template or
     * list.
     */
    public void removeElement(Template.Element element) {
        if (template != null && template.elements != null) {
            template.elements.remove(element);
        }
    }
}
