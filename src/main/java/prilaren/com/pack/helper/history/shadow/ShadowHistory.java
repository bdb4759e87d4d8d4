/*
 * Undo and redo for shadow edits. Callers record a change with a kind from 1 to 5, which adds it
 * to the undo stack and empties the redo stack. Undo and redo move the top change across and pass
 * ToastUtil.showText a label for its kind. They then give the change to the listener and report
 * whether each stack is empty.
 */
package prilaren.com.pack.helper.history.shadow;

import com.mockupfor.everything.R;

import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.ShadowParams;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.utils.ToastUtil;

public class ShadowHistory {
    public Stack<ShadowChange> undoStack = new Stack<>();
    public Stack<ShadowChange> redoStack = new Stack<>();

    public Callback<ShadowChange> listener;

    public void pushChange(ShadowChange change){
        undoStack.push(change);
        redoStack.clear();
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    /**
     * Shortcut for kind 1; recordOffsetChange below does the same for kind 2.
     */
    public void recordColorChange(ShadowParams before, ShadowParams after){
        pushChange(new ShadowChange(1, before, after));
    }

    public void recordOffsetChange(ShadowParams before, ShadowParams after){
        pushChange(new ShadowChange(2, before, after));
    }

    /**
     * Used for any kind, including 3 to 5, which have no shortcut. The kind is not range-checked,
     * so a value outside 1 to 5 gets no label on undo or redo but still reaches the listener.
     */
    public void recordChange(int kind, ShadowParams before, ShadowParams after){
        pushChange(new ShadowChange(kind, before, after));
    }

    public boolean redo(){
        if(redoStack.isEmpty()){
            return false;
        }
        ShadowChange top = redoStack.pop();
        undoStack.push(top);
        // Picks the label part from the kind; for example, kind 4 yields describeChange(Redo,
        // Blur).
        switch (top.kind){
            case 1:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Color));
                break;
            case 2:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Offset));
                break;
            case 3:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Angle));
                break;
            case 4:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Blur));
                break;
            case 5:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Opacity));
                break;
        }
        // The listener sees the change only after it is back on the undo stack, so onStatus
        // reports the redo stack as empty when this was its last entry.
        if(listener != null){
            listener.onResult(top);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }

    /**
     * Builds action, colon, space, part from two string resources read through the app context.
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

    public void setListener(Callback<ShadowChange> listener) {
        this.listener = listener;
    }

    public boolean undo(){
        if(undoStack.isEmpty()){
            return false;
        }
        ShadowChange top = undoStack.pop();
        redoStack.push(top);
        switch (top.kind){
            case 1:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Color));
                break;
            case 2:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Offset));
                break;
            case 3:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Angle));
                break;
            case 4:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Blur));
                break;
            case 5:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Opacity));
                break;
        }
        // Undo reports through onError rather than onResult, followed by onStatus with the new
        // stack states.
        if(listener != null){
            listener.onError(top);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }
}
