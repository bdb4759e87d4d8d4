/*
 * Callbacks shared by all history listeners: stack availability after each change, plus position
 * and layer-order replays.
 */
package prilaren.com.pack.helper.history;

public interface HistoryListener {
    void updateState(boolean undo,boolean redo);

    void changePosition(ClipAction clipAction, boolean undo);

    void changeLayerOrder(ClipAction clipAction,boolean undo);
}
