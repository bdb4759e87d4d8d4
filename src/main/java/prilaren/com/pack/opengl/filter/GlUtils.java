package prilaren.com.pack.opengl.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import gl.GlHelper;

/**
 * Shared quad buffers for GlProgram.draw and readback of the bound framebuffer.
 */
public final class GlUtils {

    /**
     * Full-screen quad as a triangle strip: bottom left, bottom right, top left, top right.
     */
    public static final FloatBuffer VERTEX_BUFFER = GlHelper.createFloatBuffer(GlHelper.DEFAULT_VERTEX_COORDS);

    /**
     * Texture coordinates for textures drawn by GL, whose first row is the bottom one.
     */
    public static final FloatBuffer TEX_COORD_BUFFER =
            GlHelper.createFloatBuffer(TexCoordUtils.getCoords(BlendMode.NORMAL, false, false));

    /**
     * Texture coordinates for textures uploaded from bitmaps, whose first row is the top one.
     */
    public static final FloatBuffer FLIP_TEX_COORD_BUFFER =
            GlHelper.createFloatBuffer(TexCoordUtils.getCoords(BlendMode.NORMAL, false, true));

    private GlUtils() {
    }

    /**
     * Reads width x height pixels from the origin of the bound framebuffer. With flipVertical the
     * rows are put top row first, as a Bitmap expects.
     */
    public static Bitmap captureBitmap(int width, int height, boolean flipVertical) {
        ByteBuffer pixels = GlHelper.readRegion(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        if (!flipVertical) {
            return bitmap;
        }
        Matrix flip = new Matrix();
        flip.setScale(1f, -1f);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        bitmap.recycle();
        return flipped;
    }
}
