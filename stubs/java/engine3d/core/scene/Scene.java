/*
 * Stand-in for the 3D engine's scene (engine3d.core, a fork of Rajawali that no registry serves):
 * the top-level nodes in drawing order, the lights (Rajawali lights) and the current camera (a
 * Rajawali camera). update() recomputes every node's model matrix down the tree.
 */
package engine3d.core.scene;

import java.util.ArrayList;
import java.util.List;

import engine3d.core.SceneNode;
import engine3d.core.view.AntiAliasMode;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.lights.ALight;
import org.rajawali3d.math.Matrix4;

public class Scene {
    /**
     * When set, the camera keeps the projection its owner sets; otherwise a camera switched in
     * gets a perspective for the viewport.
     */
    public boolean usesCustomProjection;

    private final List<SceneNode> nodes = new ArrayList<>();
    private final List<ALight> lights = new ArrayList<>();
    private Camera camera = new Camera();
    private int viewportWidth;
    private int viewportHeight;

    /**
     * The stand-in's targets are plain textures, so the choice changes nothing.
     */
    public void setAntiAliasing(AntiAliasMode antiAliasing) {
    }

    public void addLight(ALight light) {
        lights.add(light);
    }

    public List<ALight> getLights() {
        return lights;
    }

    public synchronized int getNodeCount() {
        return nodes.size();
    }

    public synchronized void clearNodes() {
        nodes.clear();
    }

    public synchronized void addNode(SceneNode node) {
        nodes.add(node);
    }

    /**
     * Puts node in the place of the node at index.
     */
    public synchronized void replaceNode(SceneNode node, int index) {
        nodes.set(index, node);
    }

    public synchronized List<SceneNode> getNodes() {
        return new ArrayList<>(nodes);
    }

    public Camera getCamera() {
        return camera;
    }

    public void switchCamera(Camera oldCamera, Camera newCamera) {
        camera = newCamera;
        if (!usesCustomProjection && viewportWidth > 0 && viewportHeight > 0) {
            camera.setProjectionMatrix(viewportWidth, viewportHeight);
        }
    }

    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        if (!usesCustomProjection && width > 0 && height > 0) {
            camera.setProjectionMatrix(width, height);
        }
    }

    public void update() {
        for (SceneNode node : getNodes()) {
            updateMatrices(node, null);
        }
    }

    private void updateMatrices(SceneNode node, Matrix4 parent) {
        node.calculateModelMatrix(parent);
        for (int i = 0; i < node.getNumChildren(); i++) {
            updateMatrices(node.getChildAt(i), node.getModelMatrix());
        }
    }
}
