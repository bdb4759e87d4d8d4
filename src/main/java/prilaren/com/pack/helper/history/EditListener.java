/*
 * Callbacks through which the undo history replays a recorded edit on the editor; UndoManager
 * passes isUndo as true from undo() and false from redo().
 */
package prilaren.com.pack.helper.history;

public interface EditListener extends HistoryListener {

    void applyCrop(ClipAction action, boolean isUndo);

    void applyBrush(ClipAction action, boolean isUndo);

    void applyBackground(ClipAction action, boolean isUndo);

    void applyDoodle(ClipAction action, boolean isUndo);

    void applyText(ClipAction action, boolean isUndo);

    void applyColor(AdjustAction action, boolean isUndo);

    void applyTemplates(TemplateAction action, boolean isUndo);

    void applyImage(ClipAction action, boolean isUndo);

    void applyGraphic(ClipAction action, boolean isUndo);
}
