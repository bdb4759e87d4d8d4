/*
 * Base for the editing panels. It holds the activity, view binding, previewer and listener, and it
 * shows or hides the subclass's panel view. Each show or hide reports the visibility flag and the
 * mode to the listener. It adds a second pair of undo and redo stacks to the undo manager, and the
 * stack getters pick the pair that matches the mode. Subclasses build their views in onInitView,
 * which the constructor calls.
 */
package prilaren.com.pack.activity.custom.blend;

import android.view.View;

import java.util.Stack;

import prilaren.com.pack.activity.custom.MockupCustomActivity;
import prilaren.com.pack.activity.custom.UndoManager;
import prilaren.com.pack.activity.custom.s.EditAction;
import prilaren.com.pack.databinding.ActivityCustomMockupBinding;
import prilaren.com.pack.preview.Previewer;

public abstract class BasePanel extends UndoManager {
    protected final MockupCustomActivity activity;
    protected final ActivityCustomMockupBinding binding;
    protected final Previewer templateEditor;
    protected final BasePanelListener panelListener;

    public void hide() {
        visible = false;
        if (panelView != null) {
            panelView.setVisibility(View.INVISIBLE);
        }
        // The listener is notified even when the panel was already hidden, and it gets the mode
        // along with the flag.
        panelListener.onStateChange(visible, altMode);
    }

    public BasePanel(MockupCustomActivity activity, ActivityCustomMockupBinding binding, Previewer templateEditor, BasePanelListener listener) {
        this.activity = activity;
        this.binding = binding;
        this.templateEditor = templateEditor;
        this.panelListener = listener;
        // This runs inside the constructor, before a subclass's constructor body and field
        // initializers, so subclass fields that have initializers or are set after super() are not
        // assigned yet.
        onInitView();
    }

    public boolean isAltMode() {
        return altMode;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    protected Stack<EditAction> getUndoStack() {
        // Undo and redo stay within one mode: while alt mode is on, actions go to the alt stacks
        // and the inherited stacks are left untouched.
        return isAltMode() ?
                altUndoStack : undoStack;
    }

    @Override
    protected Stack<EditAction> getRedoStack() {
        return isAltMode() ?
                altRedoStack : redoStack;
    }

    public void show() {
        visible = true;
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        }
        panelListener.onStateChange(visible, altMode);
    }

    /**
     * Subclasses set this in onInitView, and show and hide skip it while it is null.
     */
    protected View panelView;
    protected final Stack<EditAction> altUndoStack = new Stack<>();
    protected final Stack<EditAction> altRedoStack = new Stack<>();
    private boolean visible;
    private boolean altMode;

    public interface BasePanelListener {
        void onApply();

        void onStateChange(boolean visible, boolean altMode);
    }

    protected abstract void onInitView();

    public void onDestroy() {
    }
}
