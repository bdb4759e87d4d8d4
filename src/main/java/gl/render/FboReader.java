package gl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import gl.GlHelper;

import java.nio.ByteBuffer;

/**
 * A GL framebuffer object with one colour texture, which can read its pixels back into a Bitmap.
 */
public class FboReader implements Framebuffer {
    private static final String TAG = "FboReader";
    private int id;
    private Texture texture;

    /**
     * A framebuffer with a new texture of the given size attached, or null when either cannot be
     * made. Give it back with release.
     */
    public static FboReader create(int width, int height) {
        BitmapTexture texture = new BitmapTexture();
        if (!texture.isSizeCompatible(width, height, null)) {
            Log.e(TAG, "create: texture init fail " + width + " " + height);
            texture.destroy();
            return null;
        }
        FboReader fb = new FboReader();
        if (!fb.init()) {
            texture.destroy();
            return null;
        }
        fb.attachColorTexture(texture);
        return fb;
    }

    /**
     * Destroys the framebuffer together with its attached texture.
     */
    public static void release(Framebuffer framebuffer) {
        if (framebuffer == null) {
            return;
        }
        Texture texture = framebuffer.detachColorTexture();
        if (texture != null) {
            texture.destroy();
        }
        if (framebuffer instanceof FboReader) {
            ((FboReader) framebuffer).destroy();
        }
    }

    /**
     * Generates the framebuffer name; true if there is one.
     */
    public boolean init() {
        if (id != 0) {
            return true;
        }
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        id = ids[0];
        return id != 0;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean isValid() {
        return id != 0;
    }

    @Override
    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, id);
    }

    @Override
    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void attachColorTexture(Texture texture) {
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                texture.getTarget(), texture.id(), 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "attachColorTexture: framebuffer incomplete 0x" + Integer.toHexString(status));
        }
        unbind();
        this.texture = texture;
        texture.attachFramebuffer(this);
    }

    @Override
    public Texture detachColorTexture() {
        Texture detached = texture;
        if (detached != null) {
            bind();
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    detached.getTarget(), 0, 0);
            unbind();
            detached.attachFramebuffer(null);
            texture = null;
        }
        return detached;
    }

    @Override
    public Texture getTexture() {
        return texture;
    }

    @Override
    public int getWidth() {
        return texture == null ? 0 : texture.getWidth();
    }

    @Override
    public int getHeight() {
        return texture == null ? 0 : texture.getHeight();
    }

    @Override
    public int getArea() {
        return getWidth() * getHeight();
    }

    @Override
    public double getAspect() {
        return getWidth() * 1.0 / getHeight();
    }

    @Override
    public Bitmap toBitmap() {
        return readBitmap(0, 0, getWidth(), getHeight());
    }

    /**
     * glReadPixels of the region into an ARGB_8888 bitmap, whose memory layout is RGBA like the
     * pixels GL returns.
     */
    @Override
    public Bitmap readBitmap(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "readBitmap: illegal size " + width + " " + height);
            return null;
        }
        bind();
        ByteBuffer pixels = GlHelper.readRegion(x, y, width, height);
        unbind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    /**
     * Deletes the framebuffer name; an attached texture is left as it is.
     */
    public void destroy() {
        if (id != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{id}, 0);
            id = 0;
        }
    }

    @Override
    public String toString() {
        return "FboReader{id=" + id + ", texture=" + texture + '}';
    }
}
