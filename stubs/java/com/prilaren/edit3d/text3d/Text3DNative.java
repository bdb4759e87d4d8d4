/*
 * Stand-in for the 3D-text engine's native side (com.prilaren.edit3d.text3d.Text3DNative, part of
 * the 3D engine that no registry serves). Edit3DRenderer makes one per renderer and releases it
 * with the renderer; the stand-in holds no native memory, so release has nothing to free.
 */
package com.prilaren.edit3d.text3d;

public class Text3DNative {

    public void release() {
    }
}
