/*
 * A render-target texture named by its index whose add, remove and replace hooks do nothing, so it
 * only carries a texture id set from outside. clone returns null.
 */
package prilaren.com.pack.edit3d;

import engine3d.core.material.texture.BaseTexture;

public class Edit3DTexture extends BaseTexture {

    public Edit3DTexture(int index) {
        super(Type.RENDER_TARGET, "Edit3DTexture" + index);
    }

    @Override
    protected void add() throws TextureException {
    }

    @Override
    protected void remove() throws TextureException {

    }

    @Override
    protected void replace() throws TextureException {

    }

    @Override
    public BaseTexture clone() {
        return null;
    }
}
