/*
 * Stand-in for the Rajawali fork's shorter BloomEffect constructor (scene, size, colours, blend
 * mode). Stock Rajawali 1.1.970 also takes the camera; this one passes the scene's current camera
 * to the stock bloom effect, which does the work.
 */
package org.rajawali3d.postprocessing.effects;

import org.rajawali3d.postprocessing.passes.BlendPass;
import org.rajawali3d.scene.Scene;

public class SceneBloomEffect extends BloomEffect {

    public SceneBloomEffect(Scene scene, int width, int height, int lowThreshold, int highThreshold,
                            BlendPass.BlendMode blendMode) {
        super(scene, scene.getCamera(), width, height, lowThreshold, highThreshold, blendMode);
    }
}
