/*
 * Stand-in for the 3D engine's anti-aliasing choice (engine3d.core, a fork of Rajawali that no
 * registry serves). MULTISAMPLING needs a multisampled surface; the stand-in's offscreen targets
 * are plain textures, so the scene ignores the choice.
 */
package engine3d.core.view;

public enum AntiAliasMode {
    MULTISAMPLING
}
