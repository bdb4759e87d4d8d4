/*
 * Stand-in for the 3D engine's texture manager (engine3d.core, a fork of Rajawali that no
 * registry serves): takes a texture off the GPU on request. The app binds its textures to
 * materials by GL id and never hands one to the manager to add, so it keeps no list of them.
 */
package engine3d.core.material.texture;

public class TextureManager {

    public void removeTexture(BaseTexture texture) {
        try {
            texture.remove();
        } catch (BaseTexture.TextureException e) {
            e.printStackTrace();
        }
    }
}
