/*
 * Keeps one shared undo/redo history for clip edits. Each record method wraps an old/new clip pair
 * (or, for layer order, two lists) in an action tagged with a numeric type, pushes it on the undo
 * stack and empties the redo stack. undo and redo move the top action between the two stacks. When
 * a listener is set, they then report whether each stack still holds actions, show a toast label
 * and call the listener method matching the type, with a flag giving the direction. Without a
 * listener, actions still move but nothing is applied.
 */
package prilaren.com.pack.helper.history;

import com.mockupfor.everything.R;

import java.util.List;
import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.clip.BrushClip;
import prilaren.com.pack.bean.clip.ClipBase;
import prilaren.com.pack.bean.clip.DoodleClip;
import prilaren.com.pack.bean.clip.GraphicClip;
import prilaren.com.pack.bean.clip.ImageColorClip;
import prilaren.com.pack.bean.clip.SymbolClip;
import prilaren.com.pack.bean.clip.TextClip;
import prilaren.com.pack.utils.ToastUtil;

public class ClipOperator {
    /**
     * The most recent edit is on top; record methods push here and undo pops from here.
     */
    public Stack<EditAction> undoStack = new Stack<>();
    /**
     * Holds undone actions, newest on top; any record call empties it, so redo only replays a run
     * of undos that no fresh edit has interrupted.
     */
    public Stack<EditAction> redoStack = new Stack<>();
    /**
     * Receives state updates and replay callbacks; it may be null, in which case every call to it
     * is skipped, and clear() sets it back to null.
     */
    public ClipEditListener listener;

    private static ClipOperator instance;

    private ClipOperator() {
    }

    /**
     * Builds the shared instance on the first call and returns that same object afterwards, so
     * every caller shares its stacks and listener.
     */
    public static ClipOperator getInstance() {
        if (instance == null) {
            synchronized (ClipOperator.class) {
                if (instance == null) {
                    instance = new ClipOperator();
                }
            }
        }
        return instance;
    }

    /**
     * Records a move as type 1; undo and redo hand it to changePosition.
     */
    public void recordPosition(ClipBase oldClip, ClipBase newClip) {
        // Nothing is recorded when both clips are null, so the redo stack also survives such a
        // call.
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(1, oldClip, newClip);
            undoStack.add(editAction);
            // A fresh edit makes the previously undone actions unreachable, so they are dropped
            // here.
            redoStack.clear();
            if (listener != null) {
                // Right after a push and a redo clear, this always reports undo available and redo
                // unavailable.
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records adding, removing or replacing a clip, choosing the type from the classes of the two
     * clips.
     */
    public void recordClip(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            // the action type follows the kind of clip; other clip kinds are not recorded
            int type = 0;
            // Branches are tried top to bottom, so a pair that matches several checks takes the
            // first. For example, old null and new TextClip skip every earlier branch and give
            // type 7, while a SymbolClip on either side gives type 2 whatever the other side is.
            if (oldClip instanceof SymbolClip || newClip instanceof SymbolClip) {
                type = 2;
            } else if (newClip instanceof ImageColorClip) {
                type = 4;
            } else if (oldClip instanceof DoodleClip || newClip instanceof DoodleClip) {
                type = 5;
            }else if (oldClip instanceof BrushClip || newClip instanceof BrushClip) {
                type = 17;
            } else if (oldClip instanceof GraphicClip || newClip instanceof GraphicClip) {
                type = 3;
            }else if (oldClip instanceof TextClip || newClip instanceof TextClip) {
                type = 7;
            } else {
                return;
            }
            ClipAction editAction = new ClipAction(type, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records a reorder as a ClipListAction holding both lists; the type 6 branch in undo and redo
     * casts back to that class. Unlike most clip records there is no null check, so an action is
     * pushed even for null lists.
     */
    public void recordLayerOrder(List<ClipBase> oldOrderClipList, List<ClipBase> newOrderClipList) {
        ClipListAction editAction = new ClipListAction(oldOrderClipList, newOrderClipList);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }


    /**
     * Records an opacity change as type 8 and skips the call when both clips are null.
     */
    public void recordOpacity(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(8, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records a selection change as type 9; on undo and redo this is the one type that shows no
     * toast.
     */
    public void recordSelection(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(9, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records a flip as type 10, ignoring a pair of two nulls.
     */
    public void recordFlip(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(10, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records a filter change as type 11. This record and the adjust, color, outline, shadow and
     * feather ones push an action even when both clips are null, so the listener can receive an
     * action whose clips are both null.
     */
    public void recordFilters(ClipBase oldClip, ClipBase newClip) {
        ClipAction editAction = new ClipAction(11, oldClip, newClip);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records an adjust change as a plain ClipAction of type 12, so the listener gets only the two
     * clips and no separate Adjust values.
     */
    public void recordAdjust(ClipBase oldClip, ClipBase newClip) {
        ClipAction editAction = new ClipAction(12, oldClip, newClip);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Records a copy as type 13; a pair of two nulls is ignored.
     */
    public void recordCopy(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(13, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records an eraser edit as type 14; a pair of two nulls is ignored.
     */
    public void recordEraser(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(14, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }


    /**
     * Records a crop as type 15; a pair of two nulls is ignored.
     */
    public void recordCrop(ClipBase oldClip, ClipBase newClip) {
        if (oldClip != null || newClip != null) {
            ClipAction editAction = new ClipAction(15, oldClip, newClip);
            undoStack.add(editAction);
            redoStack.clear();
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
            }
        }
    }

    /**
     * Records a color change as type 16, without a null check.
     */
    public void recordColor(ClipBase oldClip, ClipBase newClip) {
        ClipAction editAction = new ClipAction(16, oldClip, newClip);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Type 18, replayed through changeOutline.
     */
    public void recordOutline(ClipBase oldClip, ClipBase newClip) {
        ClipAction editAction = new ClipAction(18, oldClip, newClip);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Type 19, replayed through changeShadow.
     */
    public void recordShadow(ClipBase oldClip, ClipBase newClip) {
        ClipAction editAction = new ClipAction(19, oldClip, newClip);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Type 20, replayed through changeFeather.
     */
    public void recordFeather(ClipBase oldClip, ClipBase newClip) {
        ClipAction editAction = new ClipAction(20, oldClip, newClip);
        undoStack.add(editAction);
        redoStack.clear();
        if (listener != null) {
            listener.updateState(!undoStack.empty(), !redoStack.empty());
        }
    }

    /**
     * Empties both histories and detaches the listener without calling updateState. The caller
     * must therefore refresh any undo/redo controls itself, and set a new listener before later
     * records or undos are reported.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();
        listener = null;
    }

    /**
     * Returns false only when there is nothing to undo. Otherwise it moves the newest action to
     * the redo stack and returns true, even if no listener is set or the type has no branch.
     */
    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        } else {
            EditAction editAction = undoStack.pop();
            // The action moves before the listener runs, so updateState sees the stacks as they
            // stand after the undo; undoing the only action reports (false, true).
            redoStack.push(editAction);
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
                // Every branch passes true as the undo flag; a type with no case still moves
                // between the stacks but triggers no toast and no callback.
                switch (editAction.type) {
                    case 1:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Position));
                        // The casts rely on each pushed action being a ClipAction, which holds for
                        // everything the record methods here create.
                        listener.changePosition((ClipAction) editAction, true);
                        break;
                    case 2:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Symbol));
                        listener.changeSymbol((ClipAction) editAction, true);
                        break;
                    case 3:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Graphic));
                        // Type 3 shows the graphic label but reuses the symbol callback.
                        listener.changeSymbol((ClipAction) editAction, true);
                        break;
                    case 4:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Background));
                        listener.changeBackground((ClipAction) editAction, true);
                        break;
                    case 5:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Doodle));
                        listener.changeDoodle((ClipAction) editAction, true);
                        break;
                    // The action is cast to ClipListAction, the class recordLayerOrder pushes.
                    case 6:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Change_layer_order));
                        listener.changeLayerOrder((ClipListAction) editAction, true);
                        break;
                    case 7:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Text));
                        listener.changeText((ClipAction) editAction, true);
                        break;
                    case 8:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Opacity));
                        listener.changeOpacity((ClipAction) editAction, true);
                        break;
                    // Selection changes are replayed silently, with no toast.
                    case 9:
                        listener.changeSelection((ClipAction) editAction, true);
                        break;
                    case 10:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Flip));
                        listener.changeFlip((ClipAction) editAction, true);
                        break;
                    case 11:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Filters));
                        listener.changeFilters((ClipAction) editAction, true);
                        break;
                    case 12:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Adjust));
                        listener.changeAdjust((ClipAction) editAction, true);
                        break;
                    case 13:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Copy));
                        listener.changeCopy((ClipAction) editAction, true);
                        break;
                    case 14:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Eraser));
                        listener.changeEraser((ClipAction) editAction, true);
                        break;
                    case 15:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Crop));
                        listener.changeCrop((ClipAction) editAction, true);
                        break;
                    case 16:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Color));
                        listener.changeColor((ClipAction) editAction, true);
                        break;
                    case 17:
                        ToastUtil.showText(formatLabel(R.string.Undo, R.string.Brush));
                        listener.changeBrush((ClipAction) editAction, true);
                        break;
                    case 18:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Outline));
                        listener.changeOutline((ClipAction) editAction, true);
                        break;
                    case 19:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Shadow));
                        listener.changeShadow((ClipAction) editAction, true);
                        break;
                    case 20:
                        ToastUtil.showText(formatLabel(R.string.Undo,R.string.Feather));
                        listener.changeFeather((ClipAction) editAction, true);
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Mirror of undo: returns false when nothing has been undone since the last record. Otherwise
     * it moves the top action back onto the undo stack, replays it and returns true.
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        } else {
            EditAction editAction = redoStack.pop();
            // Pushing back onto the undo stack lets the same action be undone again; redoing the
            // last undone action reports (true, false).
            undoStack.push(editAction);
            if (listener != null) {
                listener.updateState(!undoStack.empty(), !redoStack.empty());
                // Same type-to-callback mapping as undo, with false passed so the listener knows
                // this is a redo.
                switch (editAction.type) {
                    case 1:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Position));
                        listener.changePosition((ClipAction) editAction, false);
                        break;
                    case 2:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Symbol));
                        listener.changeSymbol((ClipAction) editAction, false);
                        break;
                    case 3:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Graphic));
                        listener.changeSymbol((ClipAction) editAction, false);
                        break;
                    case 4:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Background));
                        listener.changeBackground((ClipAction) editAction, false);
                        break;
                    case 5:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Doodle));
                        listener.changeDoodle((ClipAction) editAction, false);
                        break;
                    // As in undo, only this branch casts to ClipListAction.
                    case 6:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Change_layer_order));
                        listener.changeLayerOrder((ClipListAction) editAction, false);
                        break;
                    case 7:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Text));
                        listener.changeText((ClipAction) editAction,false);
                        break;
                    case 8:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Opacity));
                        listener.changeOpacity((ClipAction) editAction,false);
                        break;
                    // As in undo, selection is replayed without a toast.
                    case 9:
                        listener.changeSelection((ClipAction) editAction,false);
                        break;
                    case 10:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Flip));
                        listener.changeFlip((ClipAction) editAction,false);
                        break;
                    case 11:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Filters));
                        listener.changeFilters((ClipAction) editAction,false);
                        break;
                    case 12:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Adjust));
                        listener.changeAdjust((ClipAction) editAction,false);
                        break;
                    case 13:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Copy));
                        listener.changeCopy((ClipAction) editAction,false);
                        break;
                    case 14:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Eraser));
                        listener.changeEraser((ClipAction) editAction, false);
                        break;
                    case 15:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Crop));
                        listener.changeCrop((ClipAction) editAction, false);
                        break;
                    case 16:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Color));
                        listener.changeColor((ClipAction) editAction, false);
                        break;
                    case 17:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Brush));
                        listener.changeBrush((ClipAction) editAction, false);
                        break;
                    case 18:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Outline));
                        listener.changeOutline((ClipAction) editAction,false);
                        break;
                    case 19:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Shadow));
                        listener.changeShadow((ClipAction) editAction,false);
                        break;
                    case 20:
                        ToastUtil.showText(formatLabel(R.string.Redo, R.string.Feather));
                        listener.changeFeather((ClipAction) editAction,false);
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Builds the toast text from two string resources joined by a colon and a space; with resource
     * texts "Redo" and "Crop" it yields "Redo: Crop".
     */
    private String formatLabel(int op,int name){
        return App.appContext.getString(op) + ": " + App.appContext.getString(name);

    }
}
