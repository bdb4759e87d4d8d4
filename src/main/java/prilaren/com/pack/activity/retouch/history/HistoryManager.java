/*
 * Keeps an undo/redo history of editing actions in two stacks. A new action goes on the undo stack
 * and wipes the redo stack, while undo and redo move the top action from one stack to the other.
 * After each move the optional listener gets the moved action, through onError for undo and
 * onResult for redo, then onStatus with whether each stack is empty.
 */
package prilaren.com.pack.activity.retouch.history;

import androidx.annotation.Nullable;

import com.mockupfor.everything.R;

import java.util.Stack;

import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.utils.ToastUtil;

public class HistoryManager {
    /**
     * Its top is the most recently applied action, and the top of redoStack is the most recently
     * undone one.
     */
    private final Stack<Action> undoStack = new Stack<>();
    private final Stack<Action> redoStack = new Stack<>();
    @Nullable
    private Callback<Action> listener;

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * Only actions still on the undo stack count. A retouch stroke that has been undone sits on the
     * redo stack and is ignored.
     */
    public boolean hasRetouchStroke() {
        if (undoStack.isEmpty()) {
            return false;
        }

        // Stack iterates from bottom to top, so this scans from oldest to newest and stops at the
        // first TextAction whose erase is false.
        for (Action action : undoStack) {
            if (action instanceof TextAction && !((TextAction) action).erase) {
                return true;
            }
        }

        return false;
    }

    public void push(Action action) {
        undoStack.push(action);
        // Once a new action is applied, the undone actions can no longer be redone, so the redo
        // branch is dropped and onStatus below always reports redo as empty.
        redoStack.clear();

        if (listener != null) {
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    public void redo() {
        // An empty stack only shows a toast, and the listener is not called.
        if (redoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_redos);
            return;
        }

        Action action = redoStack.pop();
        undoStack.push(action);

        if (listener != null) {
            listener.onResult(action);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    public void setListener(@Nullable Callback<Action> listener) {
        this.listener = listener;
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            ToastUtil.showRes(R.string.No_more_undos);
            return;
        }

        Action action = undoStack.pop();
        redoStack.push(action);

        if (listener != null) {
            listener.onError(action);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }
}
