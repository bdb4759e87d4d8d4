/*
 * Undo and redo for text edits identified by kinds 1 to 8. Next to the two stacks it keeps four
 * lists for color, stroke, shadow and background changes made through the record methods, so the
 * last methods can return the newest one of each. Undo removes a change from its list and redo
 * appends it again. Both also pass a label to ToastUtil.showText and notify the listener.
 * Instances come from the two singleton subclasses.
 */
package prilaren.com.pack.helper.history.text;

import com.mockupfor.everything.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import prilaren.com.pack.App;
import prilaren.com.pack.bean.TextExtra;
import prilaren.com.pack.helper.Callback;
import prilaren.com.pack.utils.ToastUtil;
import prilaren.com.pack.view.colorView.ColorSwatchView;

public class TextHistory {
    public Stack<TextChange> undoStack = new Stack<>();
    public Stack<TextChange> redoStack = new Stack<>();

    /**
     * Each list holds only changes of its kind that are on the undo stack, in push order. Undo
     * removes an entry by identity, since TextChange does not override equals.
     */
    public List<TextChange> colorChanges = new ArrayList<>();
    public List<TextChange> strokeChanges = new ArrayList<>();
    public List<TextChange> shadowChanges = new ArrayList<>();
    public List<TextChange> backgroundChanges = new ArrayList<>();

    public Callback<TextChange> listener;

    protected TextHistory() {
    }

    /**
     * Adds to the undo stack only, because the per-kind lists are updated by the record methods.
     * Pushing a kind 2, 4, 5 or 7 change here leaves lastColorChange and the others unchanged.
     */
    public void pushChange(TextChange change) {
        undoStack.push(change);
        redoStack.clear();
        if (listener != null) {
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
    }

    /**
     * Kind 7; the same change object goes on the undo stack and into backgroundChanges, which undo
     * later removes by identity.
     */
    public void recordBackgroundChange(TextExtra extra, List<ColorSwatchView> outList, ColorSwatchView colorSwatchView) {
        TextChange change = new TextChange(7, extra, outList, colorSwatchView);
        pushChange(change);
        backgroundChanges.add(change);
    }

    public void recordColorChange(TextExtra extra, List<ColorSwatchView> outList, ColorSwatchView colorSwatchView) {
        TextChange change = new TextChange(2, extra, outList, colorSwatchView);
        pushChange(change);
        colorChanges.add(change);
    }

    /**
     * Kinds 6, 1, 3 and 8 take no swatch data and have no list of their own.
     */
    public void recordCurveChange(TextExtra extra) {
        pushChange(new TextChange(6, extra));
    }

    public void recordFontChange(TextExtra extra) {
        pushChange(new TextChange(1, extra));
    }

    /**
     * Kind 5 is the only kind that also stores the given index.
     */
    public void recordShadowChange(TextExtra extra, List<ColorSwatchView> outList, ColorSwatchView colorSwatchView, int index) {
        TextChange change = new TextChange(5, extra, outList, colorSwatchView, index);
        pushChange(change);
        shadowChanges.add(change);
    }

    public void recordSpacingChange(TextExtra extra) {
        pushChange(new TextChange(3, extra));
    }

    public void recordStrokeChange(TextExtra extra, List<ColorSwatchView> outList, ColorSwatchView colorSwatchView) {
        TextChange change = new TextChange(4, extra, outList, colorSwatchView);
        pushChange(change);
        strokeChanges.add(change);
    }

    public void recordTextChange(TextExtra extra) {
        pushChange(new TextChange(8, extra));
    }


    /**
     * Returns null when no background change is on the undo side; for example, after recording two
     * and undoing one, the first is returned.
     */
    public TextChange lastBackgroundChange() {
        if (backgroundChanges.isEmpty()) {
            return null;
        }
        return backgroundChanges.get(backgroundChanges.size() - 1);
    }

    public TextChange lastColorChange() {
        if (colorChanges.isEmpty()) {
            return null;
        }
        return colorChanges.get(colorChanges.size() - 1);
    }

    public TextChange lastShadowChange() {
        if (shadowChanges.isEmpty()) {
            return null;
        }
        return shadowChanges.get(shadowChanges.size() - 1);
    }

    public TextChange lastStrokeChange() {
        if (strokeChanges.isEmpty()) {
            return null;
        }
        return strokeChanges.get(strokeChanges.size() - 1);
    }

    public TextChange current() {
        if (undoStack.empty()) {
            return null;
        }
        return undoStack.peek();
    }

    /**
     * Joins the two resolved strings with a single space, unlike the colon form in the other
     * histories.
     */
    public String describeChange(int actionResId, int partResId) {
        String action = resolveString(actionResId);
        String part = resolveString(partResId);
        return action + " " + part;
    }

    public String resolveString(int resId) {
        return App.appContext.getString(resId);
    }

    /**
     * Example: record color A and B, then undo once so colorChanges is [A]; redo puts B back on
     * the undo stack and appends it, giving [A, B].
     */
    public boolean redo() {
        if (redoStack.isEmpty()) {
            return false;
        }
        TextChange change = redoStack.pop();
        undoStack.push(change);
        // onResult runs before the switch re-adds the change to its list, so inside it
        // lastColorChange and the others still return the previous entry.
        if (listener != null) {
            listener.onResult(change);
        }
        switch (change.kind) {
            case 7:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Background));
                backgroundChanges.add(change);
                break;

            case 2:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Color));
                colorChanges.add(change);
                break;

            case 6:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Curve));
                break;

            case 1:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Font));
                break;

            case 5:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Shadow));
                shadowChanges.add(change);
                break;

            case 3:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Spacing));
                break;

            case 4:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Stroke));
                strokeChanges.add(change);
                break;
            case 8:
                ToastUtil.showText(describeChange(R.string.Redo, R.string.Text));
                break;
        }
        if (listener != null) {
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }

    /**
     * Resets all six collections together so the lists cannot point at changes that are no longer
     * on a stack; no listener call is made.
     */
    public void clear() {
        undoStack.clear();
        redoStack.clear();

        colorChanges.clear();
        strokeChanges.clear();
        shadowChanges.clear();
        backgroundChanges.clear();
    }

    public boolean undo() {
        if (undoStack.isEmpty()) {
            return false;
        }
        TextChange change = undoStack.pop();
        redoStack.push(change);
        // The list update happens before onError below, so the listener already sees the undone
        // change gone from lastColorChange and the others.
        switch (change.kind) {
            case 7:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Background));
                backgroundChanges.remove(change);
                break;

            case 2:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Color));
                colorChanges.remove(change);
                break;

            case 6:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Curve));
                break;

            case 1:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Font));
                break;

            case 5:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Shadow));
                shadowChanges.remove(change);
                break;

            case 3:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Spacing));
                break;

            case 4:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Stroke));
                strokeChanges.remove(change);
                break;
            case 8:
                ToastUtil.showText(describeChange(R.string.Undo, R.string.Text));
                break;

        }
        if (listener != null) {
            listener.onError(change);
            listener.onStatus(undoStack.empty(), redoStack.empty());
        }
        return true;
    }
}
