/*
 * Keeps undo and redo stacks of ImageStep entries. The add methods tag steps with type 0, 1 or 2
 * and push them through addStep, which drops the redo stack. undo and redo move one step between
 * the stacks, hand it to the listener (onError for undo, onResult for redo), then report through
 * onStatus whether each stack is empty. popUntilType and peekNonAdjust look back past newer steps
 * by popping onto a temporary stack and restoring it.
 */
package prilaren.com.pack.helper.history.image;

import java.util.List;
import java.util.Stack;

import prilaren.com.pack.bean.downloadSource.ImageSource;
import prilaren.com.pack.helper.Callback;

public class ImageHistory {

    public Stack<ImageStep> undoStack = new Stack<>();
    public Stack<ImageStep> redoStack = new Stack<>();
    public Callback<ImageStep> listener;

    protected ImageHistory() {

    }

    protected void addStep(ImageStep step){
        undoStack.push(step);
        redoStack.clear();
        if(listener != null)listener.onStatus(undoStack.empty(), redoStack.empty());
    }

    /**
     * The parameters come in the order items, index, flag, unlike the ImageStep constructor, which
     * takes flag, items, index.
     */
    public void addListStep(List<Integer> items, int index, boolean flag){
        addStep(new ImageStep(0, flag, items, index));
    }

    public void addSource(ImageSource source){
        addStep(new ImageStep(1, source));
    }

    public void addSourceRestore(ImageSource source){
        addStep(new ImageStep(2, source));
    }

    public boolean redo(){
        if(redoStack.isEmpty())return false;

        ImageStep step = redoStack.pop();
        undoStack.push(step);
        if(listener != null)listener.onResult(step);
        if(listener != null)listener.onStatus(undoStack.empty(), redoStack.empty());

        return true;
    }

    public boolean undo(){
        if(undoStack.isEmpty())return false;

        ImageStep step = undoStack.pop();
        redoStack.push(step);
        if(listener != null)listener.onError(step);
        if(listener != null)listener.onStatus(undoStack.empty(), redoStack.empty());

        return true;
    }

    // Newest step of the given type, or null; the undo stack is left unchanged.
    public ImageStep popUntilType(int type){
        Stack<ImageStep> stack = new Stack<>();

        ImageStep step = null;
        while (!undoStack.empty()){
            step = undoStack.pop();
            stack.push(step);

            if(step.type == type){
                break;
            }
            else {
                // Resetting after each mismatch makes the method return null, not the oldest step,
                // when no step has the type.
                step = null;
            }
        }

        // Pushing back from the temporary stack reverses the pops, so the undo stack ends in its
        // original order. For example, [A(1), B(0), C(0)] with type 1 returns A and restores A, B,
        // C.
        while (!stack.empty()){
            undoStack.push(stack.pop());
        }

        return step;
    }

    public ImageStep current(){
        return undoStack.empty() ? null : undoStack.peek();
    }

    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }

    // Newest step that is not an adjust step; the undo stack is left unchanged.
    public ImageStep peekNonAdjust(){
        if(undoStack.empty())return null;

        ImageStep resultStep = null;

        Stack<ImageStep> stash = new Stack<>();
        while (!undoStack.empty()){
            ImageStep step = undoStack.pop();
            stash.push(step);
            if(step.type != 3){
                resultStep = step;
                break;
            }
        }

        while (!stash.empty()){
            undoStack.push(stash.pop());
        }

        return resultStep;
    }

}
