/*
 * Stand-in for the Rajawali fork's radial-blur post-processing effect, which stock Rajawali
 * 1.1.970 does not have. Stock Rajawali has no radial blur pass, so this renders the scene with
 * its current camera and blurs the result along both axes with the stock blur passes.
 */
package org.rajawali3d.postprocessing.effects;

import org.rajawali3d.postprocessing.APostProcessingEffect;
import org.rajawali3d.postprocessing.passes.BlurPass;
import org.rajawali3d.postprocessing.passes.RenderPass;
import org.rajawali3d.renderer.Renderer;
import org.rajawali3d.scene.Scene;

public class RadialBlurEffect extends APostProcessingEffect {
    private static final float BLUR_RADIUS = 6f;

    private final Scene scene;
    private final int width;
    private final int height;

    public RadialBlurEffect(Scene scene, int width, int height) {
        this.scene = scene;
        this.width = width;
        this.height = height;
    }

    @Override
    public void initialize(Renderer renderer) {
        addPass(new RenderPass(scene, scene.getCamera(), 0));
        addPass(new BlurPass(BlurPass.Direction.HORIZONTAL, BLUR_RADIUS, width, height));
        addPass(new BlurPass(BlurPass.Direction.VERTICAL, BLUR_RADIUS, width, height));
    }
}
