package gl.render;

import android.graphics.Bitmap;

/**
 * A framebuffer drawing into an attached colour texture, whose size is the framebuffer's size.
 */
public interface Framebuffer extends Framebuffer2 {

    /**
     * The attached colour texture, or null after detachColorTexture.
     */
    Texture getTexture();

    void attachColorTexture(Texture texture);

    /**
     * Detaches and returns the colour texture; the texture itself stays alive.
     */
    Texture detachColorTexture();

    boolean isValid();

    /**
     * width * height of the colour texture.
     */
    int getArea();

    /**
     * width / height of the colour texture.
     */
    double getAspect();

    /**
     * Reads the whole framebuffer; rows come in GL order, bottom row first.
     */
    Bitmap toBitmap();

    Bitmap readBitmap(int x, int y, int width, int height);
}
