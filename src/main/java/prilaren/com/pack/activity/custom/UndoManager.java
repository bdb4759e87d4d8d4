/*
 * Keeps undo and redo histories as two stacks of EditAction and leaves the actual state change to
 * the subclass's apply. push records a new action and empties the redo stack. undo and redo move
 * the top action from one stack to the other and then call apply with the direction. After every
 * change, the listener learns whether each stack is empty. For example, after push A, push B and
 * then undo, the undo stack holds A and the redo stack holds B. A following push C then discards
 * B.
 */
package prilaren.com.pack.activity.custom;

import androidx.annotation.Nullable;

import java.util.Stack;

import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.helper.HistoryListener;

@SuppressWarnings("ALL")
public abstract class UndoManager {

    protected final String tag = getClass().getSimpleName();
    protected final Stack<EditAction> undoStack = new Stack<>();
    protected final Stack<EditAction> redoStack = new Stack<>();

    @Nullable
    protected HistoryListener listener;

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public void push(EditAction item) {
        Stack<EditAction> undoStack = getUndoStack();
        Stack<EditAction> redoStack = getRedoStack();

        // Any new edit clears the redo stack, because the redo history no longer follows from the
        // current state.
        undoStack.add(item);
        redoStack.clear();

        if (listener != null) {
            // Both arguments are emptiness flags, undo first and redo second, so a true value
            // means that direction is unavailable.
            listener.onHistoryChanged(UndoManager.this.undoStack.empty(), UndoManager.this.redoStack.empty());
        }
    }

    protected Stack<EditAction> getUndoStack() {
        return undoStack;
    }

    protected Stack<EditAction> getRedoStack() {
        return redoStack;
    }

    @Nullable
    public EditAction redo() {
        Stack<EditAction> undoStack = getUndoStack();
        Stack<EditAction> redoStack = getRedoStack();

        if (redoStack.isEmpty()) {
            return null;
        }

        // The action moves to the undo stack before apply runs, so apply already sees the updated
        // history.
        EditAction action = redoStack.pop();
        undoStack.push(action);
        apply(action, false);

        if (listener != null) {
            listener.onHistoryChanged(UndoManager.this.undoStack.empty(), UndoManager.this.redoStack.empty());
        }

        return action;
    }

    public void setListener(@Nullable HistoryListener listener) {
        this.listener = listener;
    }

    @Nullable
    public EditAction undo() {
        Stack<EditAction> undoStack = getUndoStack();
        Stack<EditAction> redoStack = getRedoStack();

        // An empty stack returns null and leaves the listener untouched.
        if (undoStack.isEmpty()) {
            return null;
        }

        EditAction action = undoStack.pop();
        redoStack.push(action);

        apply(action, true);

        if (listener != null) {
            listener.onHistoryChanged(UndoManager.this.undoStack.empty(), UndoManager.this.redoStack.empty());
        }

        return action;
    }

    /**
     * undo is true when the action's effect must be reversed, and false when it must be replayed.
     */
    public abstract void apply(EditAction action, boolean undo);

}
