/*
 * Stand-in for the 3D engine's texture manager (engine3d.core, a fork of Rajawali that no
 * registry serves): the textures a renderer added to the GPU, removed again on request or when
 * the renderer's surface goes away.
 */
package engine3d.core.material.texture;

import java.util.ArrayList;
import java.util.List;

public class TextureManager {
    private final List<BaseTexture> textures = new ArrayList<>();

    public void addTexture(BaseTexture texture) throws BaseTexture.TextureException {
        if (!textures.contains(texture)) {
            texture.add();
            textures.add(texture);
        }
    }

    public void removeTexture(BaseTexture texture) {
        if (textures.remove(texture)) {
            try {
                texture.remove();
            } catch (BaseTexture.TextureException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeAll() {
        for (BaseTexture texture : new ArrayList<>(textures)) {
            removeTexture(texture);
        }
    }
}
