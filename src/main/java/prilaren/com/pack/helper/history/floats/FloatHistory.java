/*
 * Undo and redo stacks for float-pair changes. pushChange clears the redo stack. Undo and redo
 * each move the top entry across, notify the listener for kind 1, then report whether each stack
 * is empty.
 */
package prilaren.com.pack.helper.history.floats;

import java.util.Stack;

import prilaren.com.pack.helper.Callback;

public class FloatHistory {
    public Stack<FloatChange> undoStack = new Stack<>();
    public Stack<FloatChange> redoStack = new Stack<>();

    public Callback<FloatChange> listener;

    public void pushChange(FloatChange change){
        undoStack.push(change);
        redoStack.clear();
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    /**
     * Wraps the pair as kind 1 so that undo and redo pass it on to the listener.
     */
    public void recordChange(float firstValue, float secondValue){
        pushChange(new FloatChange(1, firstValue, secondValue));
    }

    /**
     * Returns false and notifies nobody when there is nothing to redo; otherwise the change goes
     * back on the undo stack before onResult sees it.
     */
    public boolean redo(){
        if(redoStack.isEmpty()){
            return false;
        }
        FloatChange top = redoStack.pop();
        undoStack.push(top);
        if(top.kind == 1){
            if(listener != null){
                listener.onResult(top);
            }
        }
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }

    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }

    public void setListener(Callback<FloatChange> listener) {
        this.listener = listener;
    }

    public boolean undo(){
        if(undoStack.isEmpty()){
            return false;
        }
        FloatChange top = undoStack.pop();
        redoStack.push(top);
        if(top.kind == 1){
            if(listener != null){
                listener.onError(top);
            }
        }
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }
}
