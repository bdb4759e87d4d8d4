/*
 * Single-method callback that ActionManager passes unchanged to AdController.show.
 */
package app.ui.action;

public interface ActionCallback {
    void onAction();
}
