/*
 * Keeps the editor's undo and redo history as two stacks of EditAction objects in one shared
 * instance. Each push method wraps a change in an action with a numeric type code, puts it on the
 * undo stack, clears the redo stack and reports to the listener whether each stack is non-empty.
 * undo() and redo() move the top action from one stack to the other. If a listener is set, they
 * then show a toast and pass the action to the EditListener method that matches its code, with
 * isUndo telling which way to apply it.
 */
package prilaren.com.pack.helper.history;

import android.util.Pair;

import com.mockupfor.everything.R;

import java.util.Map;
import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.ImageBgClip;
import prilaren.com.pack.bean.clip.ImageBoxClip;
import prilaren.com.pack.bean.clip.ImageClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.bean.clip.VisibilityParams;
import prilaren.com.pack.bean.template.TemplateProject;
import prilaren.com.pack.utils.ToastUtil;

public class UndoManager {

    /**
     * Created lazily by getInstance() and shared by every caller.
     */
    private static UndoManager instance;

    /**
     * The newest action is on top; push methods add here and undo() pops from here.
     */
    public Stack<EditAction> undoStack;
    /**
     * Only undo() fills this stack, and every push method empties it, so the redo branch is lost
     * once a new edit is recorded.
     */
    public Stack<EditAction> redoStack;
    /**
     * May be null; the stacks still change then, but no state is reported, no toast is shown and
     * nothing is applied.
     */
    public EditListener listener;

    /**
     * Both ints are string resource ids, resolved through App.appContext and joined with a colon
     * and a space; texts "Undo" and "Text" would give "Undo: Text".
     */
    private String buildActionLabel(int action, int subject) {
        return App.appContext.getString(action) + ": " + App.appContext.getString(subject);
    }

    /**
     * Private, so getInstance() is the only way to reach the history.
     */
    private UndoManager() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    public static UndoManager getInstance() {
        // The null check is repeated inside the lock so that two threads which both saw null still
        // create only one instance.
        if (instance == null) {
            synchronized (UndoManager.class) {
                if (instance == null) {
                    instance = new UndoManager();
                }
            }
        }
        return instance;
    }

    public void pushTemplateChange(Map<String, Map<Integer, ClipBase>> clipsBefore,
                                   Map<String, Map<Integer, ClipBase>> clipsAfter,
                                   Map<Integer, Pair<VisibilityParams, VisibilityParams>> visibilityParams,
                                   TemplateProject projectBefore, TemplateProject projectAfter,
                                   int templateIndex) {
        // No null check here; undo and redo route this action to applyTemplates under code 10.
        TemplateAction action = new TemplateAction(clipsBefore, clipsAfter, visibilityParams,
                projectBefore, projectAfter, templateIndex);
        undoStack.add(action);
        // A new edit makes the redo branch invalid.
        redoStack.clear();
        if (listener != null) {
            // Reports (canUndo, canRedo); right after a push this is always (true, false).
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    public void pushAdjustChange(ClipBase previousClip, ClipBase currentClip, Adjust previousAdjust, Adjust currentAdjust) {
        // Skips only when both clips are null; either adjust value may still be null.
        if (previousClip == null && currentClip == null) return;

        AdjustAction action = new AdjustAction(previousClip, currentClip, previousAdjust, currentAdjust);
        undoStack.add(action);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    public void pushCropChange(ClipBase previousClip, ClipBase currentClip) {
        // A crop is recorded only when both clips are present.
        if (previousClip == null || currentClip == null) {
            return;
        }

        ClipAction action = new ClipAction(9, previousClip, currentClip);
        undoStack.add(action);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    public void pushPositionChange(ClipBase previousClip, ClipBase currentClip) {
        // Null clips are accepted here; code 1 goes to changePosition.
        ClipAction action = new ClipAction(1, previousClip, currentClip);
        undoStack.add(action);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Chooses the action code from the clip classes and records nothing when no class matches.
     */
    public void pushClipChange(ClipBase previousClip, ClipBase currentClip) {
        if (previousClip == null && currentClip == null) return;

        // Action type codes match the cases handled in undo() and redo()
        int type;
        // The first matching branch wins. Codes 2 to 4 look only at currentClip, so a removal
        // (currentClip null) is decided by the previousClip checks; for example, null and a
        // previous TextClip give 7.
        if (currentClip instanceof ImageColorClip) {
            type = 2;
        } else if (currentClip instanceof ImageBoxClip) {
            type = 3;
        } else if (currentClip instanceof ImageBgClip) {
            type = 4;
        } else if (currentClip instanceof DoodleClip || previousClip instanceof DoodleClip) {
            type = 8;
        } else if (currentClip instanceof BrushClip || previousClip instanceof BrushClip) {
            type = 11;
        } else if (currentClip instanceof ImageClip || previousClip instanceof ImageClip) {
            type = 5;
        } else if (currentClip instanceof TextClip || previousClip instanceof TextClip) {
            type = 7;
        } else return;

        // undo() and redo() hand type 2 to applyColor as an AdjustAction.
        ClipAction action = type == 2 ? new AdjustAction(previousClip, currentClip, null, null)
                : new ClipAction(type, previousClip, currentClip);
        // Same bookkeeping as the other push methods: record, drop the redo branch, report state.
        undoStack.add(action);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }
    
    /**
     * Null clips are accepted; code 6 is shared with ClipListAction, so both reach
     * changeLayerOrder.
     */
    public void pushLayerOrderChange(ClipBase previousClip, ClipBase currentClip) {
        ClipAction action = new ClipAction(6, previousClip, currentClip);
        undoStack.add(action);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Returns the next action redo() would apply without moving it, or null when there is none.
     */
    public EditAction peekRedo() {
        if (redoStack == null || redoStack.isEmpty()) return null;

        return redoStack.peek();
    }

    /**
     * Returns the most recent action without removing it, or null when the undo stack is empty.
     */
    public EditAction peekUndo() {
        if (undoStack == null || undoStack.isEmpty()) return null;

        return undoStack.peek();
    }

    /**
     * Returns false only when the redo stack is empty; otherwise it moves one action and returns
     * true, even with no listener set.
     */
    public boolean redo() {
        if (redoStack.isEmpty()) return false;
        EditAction action = redoStack.pop();
        // The action moves before updateState runs, so the reported flags already reflect the
        // redo.
        undoStack.push(action);
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());

            // Each case shows a toast and then calls the matching listener method with isUndo
            // false; a code with no case still moves between the stacks but nothing is shown or
            // applied.
            switch (action.type) {
                case 1:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Position));
                    ClipAction actionPos = (ClipAction) action;
                    listener.changePosition(actionPos, false);
                    break;
                case 7:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Text));
                    ClipAction actionText = (ClipAction) action;
                    listener.applyText(actionText, false);
                    break;
                // Code 3 comes from ImageBoxClip in pushClipChange and goes to applyImage.
                case 3:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Image));
                    ClipAction actionImage = (ClipAction) action;
                    listener.applyImage(actionImage, false);
                    break;
                case 4:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Background));
                    ClipAction actionBackground = (ClipAction) action;
                    listener.applyBackground(actionBackground, false);
                    break;
                case 2:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Color));
                    // Requires every code-2 action to be an AdjustAction; pushClipChange builds
                    // one for its code 2.
                    AdjustAction adjustAction = (AdjustAction) action;
                    listener.applyColor(adjustAction, false);
                    break;
                // Code 5 comes from ImageClip in pushClipChange and goes to applyGraphic.
                case 5:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Graphic));
                    ClipAction actionGraphic = (ClipAction) action;
                    listener.applyGraphic(actionGraphic, false);
                    break;
                case 11:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Brush));
                    ClipAction actionBrush = (ClipAction) action;
                    listener.applyBrush(actionBrush, false);
                    break;
                case 9:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Crop));
                    ClipAction actionCrop = (ClipAction) action;
                    listener.applyCrop(actionCrop, false);
                    break;
                case 8:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Doodle));
                    ClipAction actionDoodle = (ClipAction) action;
                    listener.applyDoodle(actionDoodle, false);
                    break;
                case 10:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Templates));
                    // Requires every code-10 action to be a TemplateAction.
                    TemplateAction actionTemplate = (TemplateAction) action;
                    listener.applyTemplates(actionTemplate, false);
                    break;
                case 6:
                    ToastUtil.showText(buildActionLabel(R.string.Redo, R.string.Change_layer_order));
                    // Both plain ClipAction objects and ClipListAction objects arrive here; for
                    // the latter the inherited clips are null.
                    ClipAction actionLayerOrder = (ClipAction) action;
                    listener.changeLayerOrder(actionLayerOrder, false);
                    break;
            }
        }
        return true;
    }

    /**
     * Empties the whole history and detaches the listener.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        // The listener is dropped without an updateState call, so it is not told the stacks are
        // empty, and a new listener must be set before undo or redo reach the editor again.
        listener = null;
    }

    /**
     * Mirrors redo(): moves the top undo action onto the redo stack and dispatches it with isUndo
     * true.
     */
    public boolean undo() {
        // An empty history returns false and makes no callback.
        if (undoStack.isEmpty()) return false;
        EditAction action = undoStack.pop();
        // Pushed before notifying, so updateState already reports that redo is available.
        redoStack.push(action);
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
            // Uses the same code-to-method mapping as redo(), so a new action code needs a case in
            // both switches.
            switch (action.type) {
                case 1:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Position));
                    ClipAction actionPos = (ClipAction) action;
                    listener.changePosition(actionPos, true);
                    break;
                case 7:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Text));
                    ClipAction actionText = (ClipAction) action;
                    listener.applyText(actionText, true);
                    break;
                case 3:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Image));
                    ClipAction actionImage = (ClipAction) action;
                    listener.applyImage(actionImage, true);
                    break;
                case 4:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Background));
                    ClipAction actionBackground = (ClipAction) action;
                    listener.applyBackground(actionBackground, true);
                    break;
                case 2:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Color));
                    AdjustAction adjustAction = (AdjustAction) action;
                    listener.applyColor(adjustAction, true);
                    break;
                case 5:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Graphic));
                    ClipAction actionGraphic = (ClipAction) action;
                    listener.applyGraphic(actionGraphic, true);
                    break;
                case 11:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Brush));
                    ClipAction actionBrush = (ClipAction) action;
                    listener.applyBrush(actionBrush, true);
                    break;
                case 9:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Crop));
                    ClipAction actionCrop = (ClipAction) action;
                    listener.applyCrop(actionCrop, true);
                    break;
                case 8:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Doodle));
                    ClipAction actionDoodle = (ClipAction) action;
                    listener.applyDoodle(actionDoodle, true);
                    break;
                case 10:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Templates));
                    TemplateAction actionTemplate = (TemplateAction) action;
                    listener.applyTemplates(actionTemplate, true);
                    break;
                case 6:
                    ToastUtil.showText(buildActionLabel(R.string.Undo, R.string.Change_layer_order));
                    ClipAction actionLayerOrder = (ClipAction) action;
                    listener.changeLayerOrder(actionLayerOrder, true);
                    break;
            }
        }
        return true;
    }
}
