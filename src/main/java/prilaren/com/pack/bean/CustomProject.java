package prilaren.com.pack.bean;

import prilaren.com.pack.bean.template.Template;
import prilaren.com.pack.bean.template.TemplateProject;

/**
 * A project made from a user's own (custom) mockup template. Opened for editing the template
 * itself (editMode), each picture box is shown as its plain image, the way the custom mockup
 * screen lays it out, instead of as a box to fill.
 */
public class CustomProject extends Project {

    public CustomProject() {
    }

    public CustomProject(TemplateProject templateProject, boolean editMode) {
        super(templateProject);
        if (editMode && template != null) {
            for (Template.Element element : template.elements) {
                if ("pictureBox".equals(element.type)) {
                    clipGroup.remove(element.elementId);
                    initOverlayClip(element.x, element.y, element.w, element.h, element.angle, element);
                }
            }
        }
    }
}
