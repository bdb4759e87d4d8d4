/*
 * Keeps undo and redo stacks of AdjustStep entries whose type code comes from the caller of
 * addAdjust. Adding a step clears the redo stack. undo and redo each move one step between the
 * stacks and pass it to the listener, onError for undo and onResult for redo, then report through
 * onStatus whether each stack is empty. It has a public constructor and a public addStep, so each
 * owner keeps its own instance.
 */
package prilaren.com.pack.helper.history.adjust;

import java.util.Stack;

import prilaren.com.pack.bean.Adjust;
import prilaren.com.pack.helper.Callback;

public class AdjustUndoManager {

    public Stack<AdjustStep> undoStack = new Stack<>();
    public Stack<AdjustStep> redoStack = new Stack<>();
    public Callback<AdjustStep> listener;

    public AdjustUndoManager() {

    }

    public void addStep(AdjustStep step){
        undoStack.push(step);
        redoStack.clear();
        if(listener != null)listener.onStatus(undoStack.empty(), redoStack.empty());
    }

    public void addAdjust(int type, Adjust adjust){
        addStep(new AdjustStep(type, adjust));
    }

    public boolean redo(){
        if(redoStack.isEmpty())return false;

        AdjustStep step = redoStack.pop();
        undoStack.push(step);
        if(listener != null){
            listener.onResult(step);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }

        return true;
    }

    public boolean undo(){
        if(undoStack.isEmpty())return false;

        AdjustStep step = undoStack.pop();
        redoStack.push(step);
        if(listener != null){
            listener.onError(step);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }

        return true;
    }

    public AdjustStep current(){
        return undoStack.empty() ? null : undoStack.peek();
    }

    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }

    public void setListener(Callback<AdjustStep> listener){
        this.listener = listener;
    }
}
