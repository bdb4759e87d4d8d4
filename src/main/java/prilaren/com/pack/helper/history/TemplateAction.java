/*
 * Holds what is needed to undo or redo a template change: the clip maps and template projects from
 * before and after, pairs of visibility params per integer key, and the template index. It is
 * stored under action code 10, with null for EditAction's other two arguments.
 */
package prilaren.com.pack.helper.history;

import android.util.Pair;

import java.util.Map;

import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.TemplateProject;

public class TemplateAction extends EditAction {

    public Map<String, Map<Integer, ClipBase>> clipsBefore;
    public Map<String, Map<Integer, ClipBase>> clipsAfter;
    public TemplateProject projectBefore;
    public TemplateProject projectAfter;
    public Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilityParams;
    public int templateIndex;

    /**
     * Keeps the given references as is; pushTemplateChange passes its arguments straight through,
     * and undo() and redo() cast every code-10 action to this class.
     */
    public TemplateAction(Map<String, Map<Integer, ClipBase>> clipsBefore,
                          Map<String, Map<Integer, ClipBase>> clipsAfter,
                          Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilityParams,
                          TemplateProject projectBefore, TemplateProject projectAfter, int templateIndex) {
        // templates action
        super(10, null, null);
        this.clipsBefore = clipsBefore;
        this.clipsAfter = clipsAfter;
        this.visibilityParams = visibilityParams;
        this.projectBefore = projectBefore;
        this.projectAfter = projectAfter;
        this.templateIndex = templateIndex;
    }
}
