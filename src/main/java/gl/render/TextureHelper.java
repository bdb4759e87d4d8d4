/*
 * Shared default behaviour for Texture implementations: a fixed 2D target and binding query, width
 * and height taken from size(), and whole-texture upload and readback done as a region at the
 * origin.
 */
package gl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public final class TextureHelper {
    public static int getTarget(Texture texture) {
        return GLES20.GL_TEXTURE_2D;
    }

    public static int getBindingQuery(Texture texture) {
        return GLES20.GL_TEXTURE_BINDING_2D;
    }

    public static int getWidth(Texture texture) {
        return texture.size().width;
    }

    public static int getHeight(Texture texture) {
        return texture.size().height;
    }

    public static void uploadBitmap(Texture texture, Bitmap bitmap) {
        texture.uploadBitmapAt(bitmap, 0, 0);
    }

    public static Bitmap readPixels(Texture texture) {
        return texture.readRegion(0, 0, texture.getWidth(), texture.getHeight());
    }

    public static boolean isSizeCompatible(Texture texture, int width, int height, TextureParams params) {
        // Can change the texture: when the sampler matches, it reallocates to the requested size.
        // When the sampler does not match, the && skips allocation and returns false.
        return texture.matchesSampler(params) && texture.allocate(width, height);
    }

    public static boolean isRegionCompatible(Texture texture, int width, int height, TextureParams params,
                                             int format, int internalFormat, int type) {
        return texture.matchesSampler(params) && texture.allocateWithFormat(width, height, internalFormat, format, type);
    }

}
