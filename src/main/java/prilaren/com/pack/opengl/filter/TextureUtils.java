package prilaren.com.pack.opengl.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Creates, refills and deletes 2D textures by id; -1 stands for no texture.
 */
public final class TextureUtils {
    public static final int NO_TEXTURE = -1;

    private TextureUtils() {
    }

    /**
     * Uploads the bitmap into usedTextureId, or into a new texture when it is NO_TEXTURE, and
     * returns the id. With recycle the bitmap is recycled afterwards.
     */
    public static int loadTexture(Bitmap bitmap, int usedTextureId, boolean recycle) {
        int textureId = usedTextureId;
        if (textureId == NO_TEXTURE) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        // texImage2D rather than texSubImage2D, so a bitmap of another size replaces the storage.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    /**
     * Deletes the texture unless it is NO_TEXTURE; returns NO_TEXTURE to store back.
     */
    public static int releaseTexture(int textureId) {
        if (textureId != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        return NO_TEXTURE;
    }
}
