/*
 * Reference-counted pool of textures by size, with a limit and a trim call.
 */
package app.render.pool;

import androidx.annotation.NonNull;

import gl.render.Texture;

public interface TexturePool {
    void trim();

    void setLimit(int max);

    Texture obtainTexture(int refCount, int width, int height);

    void recycleTexture(@NonNull Texture tex);
}
