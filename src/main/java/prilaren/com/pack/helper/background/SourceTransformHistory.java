/*
 * Shared, lazily created SourceHistory that also records transform offsets as type 4
 * SourceTransformStep entries, which peekNonTransform skips when looking back.
 */
package prilaren.com.pack.helper.background;

import java.util.Stack;

public class SourceTransformHistory extends SourceHistory {

    private static SourceTransformHistory instance = null;

    private SourceTransformHistory(){

    }

    public static SourceTransformHistory getInstance(){
        if (instance == null) {
            synchronized (SourceTransformHistory.class) {
                if (instance == null) {
                    instance = new SourceTransformHistory();
                }
            }
        }

        return instance;
    }

    public void addTransform(float offsetX, float offsetY){
        addStep(new SourceTransformStep(4, offsetX, offsetY));
    }

    // Newest step that is not a transform; the undo stack is left unchanged.
    public SourceStep peekNonTransform(){
        // Popped steps are parked on a temporary stack and pushed back afterwards, which restores
        // the original order. With [A, T, T] (top last, T of type 4) it pops T, T, A, returns A,
        // then restores A, T, T. If every step is type 4 the result stays null.
        if(undoStack.empty())return null;

        SourceStep step = null;

        Stack<SourceStep> stack = new Stack<>();
        while (!undoStack.empty()){
            SourceStep s = undoStack.pop();
            stack.push(s);

            if(s.type != 4){
                step = s;
                break;
            }
        }

        while (!stack.empty()){
            undoStack.push(stack.pop());
        }

        return step;
    }
}
