/*
 * Keeps an undo and redo history of SourceStep records in two stacks. Each add method wraps its
 * arguments in a step with a fixed type code and pushes it through addStep. undo moves the newest
 * step to the redo stack and hands it to listener.onError, while redo moves it back and hands it
 * to listener.onResult. After each add, undo or redo the listener gets onStatus with whether each
 * stack is empty; clear empties both stacks without notifying it.
 */
package prilaren.com.pack.helper.background;

import java.util.List;
import java.util.Stack;

import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.helper.Callback;

public class SourceHistory {

    public Stack<SourceStep> undoStack = new Stack<>();
    public Stack<SourceStep> redoStack = new Stack<>();
    public Callback<SourceStep> listener;

    protected SourceHistory() {

    }

    /**
     * A new step leaves the undone steps with no state to follow, so the redo stack is dropped
     * here.
     */
    protected void addStep(SourceStep step){
        undoStack.push(step);
        redoStack.clear();
        if(listener != null)listener.onStatus(undoStack.empty(), redoStack.empty());
    }

    public void addListStep(List<Integer> items, boolean flag, int index){
        addStep(new SourceStep(0, flag, items, index));
    }

    public void addSource(ImageSource source){
        addStep(new SourceStep(1, source));
    }

    public void addSourceStep(ImageSource source){
        addStep(new SourceStep(2, source));
    }

    public void addPair(String patternSourceId, String colorName){
        addStep(new SourceStep(3, patternSourceId, colorName));
    }

    public boolean redo(){
        if(redoStack.isEmpty())return false;

        SourceStep step = redoStack.pop();
        undoStack.push(step);
        if(listener != null){
            listener.onResult(step);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }

        return true;
    }

    public boolean undo(){
        if(undoStack.isEmpty())return false;

        SourceStep step = undoStack.pop();
        redoStack.push(step);
        if(listener != null){
            listener.onError(step);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }

        return true;
    }

    public SourceStep current(){
        return undoStack.empty() ? null : undoStack.peek();
    }

    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }
    
}
