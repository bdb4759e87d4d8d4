/*
 * Stand-in for the 3D engine's material (engine3d.core, a fork of Rajawali that no registry
 * serves): a named surface with a colour and the textures bound to it. The binding id picks the
 * texture the renderer samples: 0 the first of the list, any other value a GL texture id given
 * directly (-1: none, the colour is used).
 */
package engine3d.core.material;

import java.util.ArrayList;
import java.util.List;

import engine3d.core.material.texture.BaseTexture;

public class Material {
    private String name;
    private boolean enabled;
    private int bindingId;
    private final float[] color = {1f, 1f, 1f, 1f};
    private final List<BaseTexture> textures = new ArrayList<>();

    public Material(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBindingId(int bindingId) {
        this.bindingId = bindingId;
    }

    public float[] getColor() {
        return color;
    }

    public void setColor(float r, float g, float b, float a) {
        color[0] = r;
        color[1] = g;
        color[2] = b;
        color[3] = a;
    }

    public List<BaseTexture> getTextureList() {
        return textures;
    }

    public void addTexture(BaseTexture texture) throws BaseTexture.TextureException {
        if (textures.contains(texture)) {
            throw new BaseTexture.TextureException("Texture " + texture.getTextureName() + " is already on " + name);
        }
        textures.add(texture);
        texture.registerMaterial(this);
    }

    /**
     * The GL texture id to sample, or -1 when the material has none.
     */
    public int getBoundTextureId() {
        if (bindingId != 0) {
            return bindingId;
        }
        return textures.isEmpty() ? -1 : textures.get(0).getTextureId();
    }
}
