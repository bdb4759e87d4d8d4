/*
 * Marker type with no methods; ActionManager.show accepts one but does not read it.
 */
package app.ui.action;

public interface Action {
}
