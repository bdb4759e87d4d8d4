package prilaren.com.pack.event;

import prilaren.com.pack.bean.template.TemplateProject;

/**
 * Tells the template lists that a template changed. The poster's type says how: 1 and 2 ask for
 * the template's rows to be refreshed, 3 for the lists to be rebuilt.
 */
public class TemplateChangeEvent {
    public final TemplateProject templateProject;
    public final int type;

    public TemplateChangeEvent(TemplateProject templateProject, int type) {
        this.templateProject = templateProject;
        this.type = type;
    }
}
