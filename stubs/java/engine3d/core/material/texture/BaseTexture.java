/*
 * Stand-in for the 3D engine's texture (engine3d.core, a fork of Rajawali that no registry
 * serves): a named GL texture id with its size and the materials that use it. Subclasses say how
 * the texture is added to, removed from and replaced on the GPU.
 */
package engine3d.core.material.texture;

import java.util.ArrayList;
import java.util.List;

import engine3d.core.material.Material;

public abstract class BaseTexture {

    public enum Type {
        RENDER_TARGET
    }

    /** Thrown when a texture can't be added, removed or bound. */
    public static class TextureException extends Exception {
        public TextureException(String message) {
            super(message);
        }
    }

    protected String textureName;
    protected int textureId = -1;
    protected int width;
    protected int height;
    protected final List<Material> materials = new ArrayList<>();

    public BaseTexture(Type type, String textureName) {
        this.textureName = textureName;
    }

    protected abstract void add() throws TextureException;

    protected abstract void remove() throws TextureException;

    protected abstract void replace() throws TextureException;

    @Override
    public abstract BaseTexture clone();

    public String getTextureName() {
        return textureName;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * A texture is shared while more than one material uses it; its GL texture then stays when
     * one of them lets it go.
     */
    public boolean isShared() {
        return materials.size() > 1;
    }

    public boolean registerMaterial(Material material) {
        if (materials.contains(material)) {
            return false;
        }
        return materials.add(material);
    }

    public boolean unregisterMaterial(Material material) {
        return materials.remove(material);
    }
}
