/*
 * Keeps undo and redo stacks of EraserStep entries for four eraser actions, each added through its
 * own method with a fixed type code from 1 to 4. undo and redo move one step between the stacks,
 * show a toast built from string resources for the action and the step kind, then notify the
 * listener. Here onStatus is sent before the step is passed on through onResult or onError. clear
 * empties both stacks without telling the listener.
 */
package prilaren.com.pack.helper.history.eraser;

import com.mockupfor.everything.R;

import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.utils.ToastUtil;

public class EraserUndoManager {

    public Stack<EraserStep> undoStack = new Stack<>();
    public Stack<EraserStep> redoStack = new Stack<>();
    public Callback<EraserStep> listener;

    /**
     * Looks up both resource ids through App.appContext and joins the texts with a colon and a
     * space, so that context must be set before undo or redo runs.
     */
    private String formatLabel(int action, int subject){
        return App.appContext.getString(action) + ": " + App.appContext.getString(subject);
    }

    public EraserUndoManager() {

    }

    /**
     * Any new action discards the redo stack, since those undone steps no longer follow the
     * current state.
     */
    public void addStep(EraserStep step){
        undoStack.push(step);
        redoStack.clear();
        if(listener != null)listener.onStatus(undoStack.empty(), redoStack.empty());
    }

    public void addEraser(EraserParams params){
        addStep(new EraserStep(1, params));
    }

    public void addRestore(EraserParams params){
        addStep(new EraserStep(2, params));
    }

    public void addAuto(EraserParams params){
        addStep(new EraserStep(3, params));
    }

    public void addInvert(EraserParams params){
        addStep(new EraserStep(4, params));
    }

    public boolean redo(){
        if(redoStack.isEmpty())return false;

        EraserStep step = redoStack.pop();
        undoStack.push(step);

        // A type outside 1 to 4 shows no toast, but the step still moves and the listener is still
        // told.
        switch (step.type){
            case 1:
                ToastUtil.showText(formatLabel(R.string.Redo, R.string.Eraser));
                break;
            case 2:
                ToastUtil.showText(formatLabel(R.string.Redo, R.string.Restore));
                break;
            case 3:
                ToastUtil.showText(formatLabel(R.string.Redo, R.string.Auto));
                break;
            case 4:
                ToastUtil.showText(formatLabel(R.string.Redo, R.string.Invert));
                break;
        }

        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
            listener.onResult(step);
        }

        return true;
    }

    public boolean undo(){
        if(undoStack.isEmpty())return false;

        EraserStep step = undoStack.pop();
        redoStack.push(step);

        switch (step.type){
            case 1:
                ToastUtil.showText(formatLabel(R.string.Undo, R.string.Eraser));
                break;
            case 2:
                ToastUtil.showText(formatLabel(R.string.Undo, R.string.Restore));
                break;
            case 3:
                ToastUtil.showText(formatLabel(R.string.Undo, R.string.Auto));
                break;
            case 4:
                ToastUtil.showText(formatLabel(R.string.Undo, R.string.Invert));
                break;
        }

        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
            listener.onError(step);
        }

        return true;
    }

    /**
     * Returns the newest applied step without removing it, or null when nothing can be undone.
     */
    public EraserStep current(){
        return undoStack.empty() ? null : undoStack.peek();
    }

    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }

    public void setListener(Callback<EraserStep> listener){
        this.listener = listener;
    }
}
