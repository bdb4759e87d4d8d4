/*
 * Keeps feather edits on an undo stack and a redo stack. New changes go on the undo stack and
 * empty the redo stack. Undo and redo move the top change between the stacks and report it to the
 * listener, then report whether each stack is now empty.
 */
package prilaren.com.pack.helper.history.feather;

import java.util.Stack;

import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.helper.Callback;

public class FeatherHistory {
    public Stack<FeatherChange> undoStack = new Stack<>();
    public Stack<FeatherChange> redoStack = new Stack<>();

    public Callback<FeatherChange> listener;

    /**
     * Any new change drops every redo entry, since those entries followed a state that has just
     * been replaced.
     */
    public void pushChange(FeatherChange change){
        undoStack.push(change);
        redoStack.clear();
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    public void recordChange(FeatherParams before, FeatherParams after){
        pushChange(new FeatherChange(1, before, after));
    }

    public boolean redo(){
        if(redoStack.isEmpty()){
            return false;
        }
        FeatherChange top = redoStack.pop();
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

    /**
     * Empties both stacks without an onStatus call.
     */
    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }

    public void setListener(Callback<FeatherChange> listener) {
        this.listener = listener;
    }

    /**
     * A kind-1 change is passed to onError here, while redo passes it to onResult; other kinds
     * only trigger onStatus.
     */
    public boolean undo(){
        if(undoStack.isEmpty()){
            return false;
        }
        FeatherChange top = undoStack.pop();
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
