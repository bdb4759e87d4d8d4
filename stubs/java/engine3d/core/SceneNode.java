/*
 * Stand-in for the 3D engine's scene node (engine3d.core, a fork of Rajawali that no registry
 * serves): a node of the scene tree with Rajawali's transform maths (position, scale,
 * orientation), a material, optional triangle geometry, children and the drawing flags the
 * renderer reads (visible, alpha, sides, transparency, depth test and mask).
 */
package engine3d.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import engine3d.core.material.Material;
import engine3d.core.renderer.BaseRenderer;

import org.rajawali3d.ATransformable3D;

public class SceneNode extends ATransformable3D {
    private Material material;
    private final List<SceneNode> children = new ArrayList<>();
    private boolean visible = true;
    private float alpha = 1f;
    private boolean doubleSided;
    private boolean backSided;
    private boolean transparent;
    private boolean depthTestEnabled = true;
    private boolean depthMaskEnabled = true;

    // triangles: 3 floats per position and normal, 2 per texture coordinate, 3 vertices each
    private FloatBuffer positions;
    private FloatBuffer normals;
    private FloatBuffer texCoords;
    private int vertexCount;

    /**
     * Nothing reads a node's name, renderer or tags back, so the stand-in keeps none of them.
     *
     * @param renderer the renderer whose scene the node is made for
     */
    public SceneNode(String name, BaseRenderer renderer) {
    }

    public void setName(String name) {
    }

    public void setTag(String key, Object value) {
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void addChild(SceneNode child) {
        children.add(child);
    }

    public int getNumChildren() {
        return children.size();
    }

    public SceneNode getChildAt(int index) {
        return children.get(index);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The stand-in draws no bounding volumes.
     */
    public void setShowBoundingVolume(boolean showBoundingVolume) {
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isDoubleSided() {
        return doubleSided;
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public boolean isBackSided() {
        return backSided;
    }

    public void setBackSided(boolean backSided) {
        this.backSided = backSided;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isDepthTestEnabled() {
        return depthTestEnabled;
    }

    public void setDepthTestEnabled(boolean depthTestEnabled) {
        this.depthTestEnabled = depthTestEnabled;
    }

    public boolean isDepthMaskEnabled() {
        return depthMaskEnabled;
    }

    public void setDepthMaskEnabled(boolean depthMaskEnabled) {
        this.depthMaskEnabled = depthMaskEnabled;
    }

    /**
     * Sets the node's triangles: 3 position values, 3 normal values and 2 texture coordinates
     * per vertex.
     */
    public void setGeometry(float[] positions, float[] normals, float[] texCoords) {
        this.vertexCount = positions.length / 3;
        this.positions = toBuffer(positions);
        this.normals = toBuffer(normals);
        this.texCoords = toBuffer(texCoords);
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public FloatBuffer getPositions() {
        return positions;
    }

    public FloatBuffer getNormals() {
        return normals;
    }

    public FloatBuffer getTexCoords() {
        return texCoords;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
