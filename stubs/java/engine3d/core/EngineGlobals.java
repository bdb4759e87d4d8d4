/*
 * Stand-in for the 3D engine (engine3d.core, a fork of Rajawali that no registry serves): the
 * engine's process-wide state. The context is set by the first BaseRenderer; the projection matrix
 * is the last custom projection a renderer built (row-major, 16 values), reused by preview
 * renderers.
 */
package engine3d.core;

import android.content.Context;

public final class EngineGlobals {
    public static Context context;
    public static float[] projectionMatrix;

    private EngineGlobals() {
    }
}
