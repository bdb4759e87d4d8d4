/*
 * Keeps outline color and size edits on undo and redo stacks. Each undo or redo moves the top
 * change across and passes ToastUtil.showText a label built from two string resources. It then
 * hands the change to the listener and reports whether each stack is empty.
 */
package prilaren.com.pack.helper.history.outline;

import com.mockupfor.everything.R;

import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.utils.ToastUtil;

public class OutlineHistory {
    public Stack<OutlineChange> undoStack = new Stack<>();
    public Stack<OutlineChange> redoStack = new Stack<>();

    public Callback<OutlineChange> listener;

    public void pushChange(OutlineChange change){
        undoStack.push(change);
        redoStack.clear();
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    /**
     * Color edits are kind 1 and size edits kind 2; the kind only picks the label used on undo and
     * redo.
     */
    public void recordColorChange(OutlineParams before, OutlineParams after){
        pushChange(new OutlineChange(1, before, after));
    }

    public void recordSizeChange(OutlineParams before, OutlineParams after){
        pushChange(new OutlineChange(2, before, after));
    }

    public boolean redo(){
        if(redoStack.isEmpty()){
            return false;
        }
        OutlineChange top = redoStack.pop();
        undoStack.push(top);
        // Kinds other than 1 and 2 produce no label but still reach the listener below.
        switch (top.kind){
            case 1:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Color));
                break;
            case 2:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Size));
                break;
        }
        if(listener != null){
            listener.onResult(top);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }

    /**
     * Joins the two resolved strings as action, colon and space, then part; both ids must name
     * string resources or getString throws.
     */
    private String describeChange(int actionResId, int partResId) {
        String action = App.appContext.getString(actionResId);
        String part = App.appContext.getString(partResId);
        return action + ": " + part;
    }

    public void clear(){
        undoStack.clear();
        redoStack.clear();
    }

    public void setListener(Callback<OutlineChange> listener) {
        this.listener = listener;
    }

    /**
     * Unlike redo's onResult, the undone change goes to onError; onStatus then reports the stacks
     * after the move.
     */
    public boolean undo(){
        if(undoStack.isEmpty()){
            return false;
        }
        OutlineChange top = undoStack.pop();
        redoStack.push(top);
        switch (top.kind){
            case 1:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Color));
                break;
            case 2:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Size));
                break;
        }
        if(listener != null){
            listener.onError(top);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }
}
