package app.view.scene;

/**
 * Marks a scene group that merges its children through drawOverlay, one child at a time.
 */
public interface MergeRenderNode {
}
