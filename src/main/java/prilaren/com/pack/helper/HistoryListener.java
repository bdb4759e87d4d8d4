package prilaren.com.pack.helper;

/**
 * Told by an UndoManager after every push, undo and redo. Each flag is true while that stack is
 * empty, so (false, true) means there is something to undo and nothing to redo.
 */
public interface HistoryListener {

    void onHistoryChanged(boolean undoEmpty, boolean redoEmpty);
}
