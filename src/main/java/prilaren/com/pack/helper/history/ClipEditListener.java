/*
 * Callbacks that ClipOperator's undo and redo use to replay each recorded clip edit, one per
 * action type. Each receives the action holding the old and new clip, plus a flag that is true for
 * undo and false for redo.
 */
package prilaren.com.pack.helper.history;

public interface ClipEditListener extends HistoryListener{
    void changeFlip(ClipAction clipAction, boolean undo);

    /**
     * Receives type 4 actions, which recordClip creates when the new clip is an ImageColorClip.
     */
    void changeBackground(ClipAction clipAction, boolean undo);

    /**
     * Called for both type 2 and type 3 actions, so symbol and graphic clips share this callback.
     */
    void changeSymbol(ClipAction clipAction, boolean undo);

    void changeOpacity(ClipAction clipAction, boolean undo);

    void changeSelection(ClipAction clipAction, boolean undo);

    void changeFilters(ClipAction clipAction, boolean undo);

    void changeAdjust(ClipAction clipAction, boolean undo);

    void changeDoodle(ClipAction clipAction, boolean undo);

    void changeCopy(ClipAction clipAction, boolean undo);

    void changeEraser(ClipAction clipAction, boolean undo);

    void changeCrop(ClipAction clipAction, boolean undo);

    void changeColor(ClipAction clipAction, boolean undo);

    void changeText(ClipAction clipAction, boolean undo);

    void changeShadow(ClipAction clipAction, boolean undo);

    void changeOutline(ClipAction clipAction, boolean undo);

    void changeBrush(ClipAction clipAction, boolean undo);

    void changeFeather(ClipAction clipAction, boolean undo);
}
