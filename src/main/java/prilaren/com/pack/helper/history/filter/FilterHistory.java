/*
 * Records filter states for undo and redo on two stacks, with the same push, move and notify flow
 * as the other histories. Each record stores what filter.clone() returns, and peek exposes the
 * newest undo entry without moving it.
 */
package prilaren.com.pack.helper.history.filter;

import java.util.Stack;

import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.helper.Callback;

public class FilterHistory {
    public Stack<FilterChange> undoStack = new Stack<>();
    public Stack<FilterChange> redoStack = new Stack<>();

    public Callback<FilterChange> listener;

    public void pushChange(FilterChange change){
        undoStack.push(change);
        redoStack.clear();
        if(listener != null){
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    /**
     * A null filter is first replaced by Filter.getNoneFilter(), so clone() is not called on null.
     */
    public void recordChange(Filter filter){
        if(filter == null){
            filter = Filter.getNoneFilter();
        }
        pushChange(new FilterChange(1, filter.clone()));
    }

    /**
     * Returns null on an empty undo stack instead of letting Stack.peek throw EmptyStackException.
     */
    public FilterChange peek(){
        if(undoStack.empty()){
            return null;
        }
        return undoStack.peek();
    }

    public boolean redo(){
        if(redoStack.isEmpty()){
            return false;
        }
        FilterChange top = redoStack.pop();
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

    public void setListener(Callback<FilterChange> listener) {
        this.listener = listener;
    }

    /**
     * Undoing a kind-1 change passes it to onError, and then onStatus reports whether each stack
     * is empty.
     */
    public boolean undo(){
        if(undoStack.isEmpty()){
            return false;
        }
        FilterChange top = undoStack.pop();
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
