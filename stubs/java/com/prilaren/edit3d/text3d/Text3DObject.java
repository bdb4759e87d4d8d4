/*
 * Stand-in for the 3D engine's text node (com.prilaren.edit3d.text3d.Text3DObject, part of the 3D
 * engine that no registry serves): a scene node whose glyph mesh is a child node, scaled by the
 * font size relative to the node (the node's own scale comes from its keyframes).
 */
package com.prilaren.edit3d.text3d;

import engine3d.core.SceneNode;
import engine3d.core.renderer.BaseRenderer;

public class Text3DObject extends SceneNode {
    private final SceneNode textMesh;
    private final float fontSize;

    public Text3DObject(String name, BaseRenderer renderer, float fontSize) {
        super(name, renderer);
        this.fontSize = fontSize;
        this.textMesh = new SceneNode(name + "-text", renderer);
        addChild(textMesh);
    }

    public SceneNode getTextMesh() {
        return textMesh;
    }

    public float getFontSize() {
        return fontSize;
    }
}
