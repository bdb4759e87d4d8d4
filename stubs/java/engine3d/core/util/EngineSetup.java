/*
 * Stand-in for the 3D engine's GL setup (engine3d.core, a fork of Rajawali that no registry
 * serves): puts the current GL context into the state the engine draws with (depth test, blending
 * of premultiplied colours). Called on the GL thread before a renderer's surface is created.
 */
package engine3d.core.util;

import android.opengl.GLES20;

public final class EngineSetup {

    private EngineSetup() {
    }

    public static void prepare() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
