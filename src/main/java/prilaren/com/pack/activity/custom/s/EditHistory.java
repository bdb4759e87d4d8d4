/*
 * Applies history entries to a MockupCustomActivity by checking the action's type and passing it
 * to the panel that owns that kind of state. GroupAction is expanded recursively, so nested groups
 * also work. A type that matches no branch is silently ignored. Because the checks use abstract
 * base types, for example FlagAction and MeshValueAction, both ValueActions, both go to panel3d.
 */
package prilaren.com.pack.activity.custom.s;

import java.util.Stack;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.UndoManager;

public class EditHistory extends UndoManager {

    protected final MockupCustomActivity activity;

    public EditHistory(MockupCustomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void apply(EditAction action, boolean undo) {
        if (action instanceof GroupAction) {
            // snapshot returns a copy, so popping it during undo leaves the group's own items
            // intact for a later redo.
            Stack<EditAction> parts = ((GroupAction) action).snapshot();
            // Undo replays grouped actions in reverse order, redo in original order.
            if (undo) {
                while (!parts.empty()) {
                    apply(parts.pop(), undo);
                }
            } else {
                for (EditAction part : parts) {
                    apply(part, undo);
                }
            }
        } else if (action instanceof MeshAction) {
            activity.bgPanel.apply((MeshAction) action, undo);
        } else if (action instanceof ValueAction) {
            activity.panel3d.apply((ValueAction) action, undo);
        } else if (action instanceof LayerAction) {
            activity.picBoxPanel.apply((LayerAction) action, undo);
        } else if (action instanceof EraserAction) {
            activity.erasePanel.apply((EraserAction) action, undo);
        }else if(action instanceof ClipAction){
            activity.applyClipAction((ClipAction) action, undo);
        }
    }

}
