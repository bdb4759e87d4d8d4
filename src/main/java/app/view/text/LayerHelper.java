/*
 * Appends a child renderer to a layer by inserting at its current child count.
 */
package app.view.text;

import render.ignorable.IgnorableRenderer;

public final class LayerHelper {
    public static void appendChild(LayerContainer layer, IgnorableRenderer renderer) {
        layer.addChild(
                layer.getChildren().size(), renderer);
    }
}
