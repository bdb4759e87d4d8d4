/*
 * Keeps a 2D texture and records its own width and height in textureSize, which getWidth,
 * getHeight, hasValidSize and getByteSize all read. allocate and allocateWithFormat reserve empty
 * storage with glTexImage2D, but first require isInitialized and a size that GlHelper supports;
 * uploadBuffer replaces the storage with pixel data. uploadBitmapAt writes into storage that
 * already exists and leaves the recorded size alone. readRegion reads back through the attached
 * framebuffer when it is ready, or through a short-lived FboReader when it is not.
 */
package gl.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.render.effect2.DebugFlags;
import gl.GlHelper;

import com.prilaren.vavcomposition.utils.entity.Size2;

import java.nio.ByteBuffer;

/**
 * A 2D texture whose tracked size changes only through allocate, allocateWithFormat and uploadBuffer.
 */
public class BitmapTexture extends GlResource implements Texture {
    /**
     * Changed by allocate, allocateWithFormat, uploadBuffer and resetSize; getWidth and getHeight
     * read it through TextureHelper, so it can differ from the GL storage if GL is changed
     * elsewhere.
     */
    private final Size2 textureSize = new Size2();

    @Override
    public boolean allocateWithFormat(int width, int height, int internalFormat, int format, int type) {
        // Unlike uploadBitmapAt, which returns quietly, allocation on an uninitialized texture
        // throws.
        if (!isInitialized()) {
            throw new IllegalStateException("has not initialized");
        }
        if (!GlHelper.isSizeSupported(width, height, true)) {
            Log.e(tag, "init: exceed size limit " + width + " " + height);
            return false;
        }
        // Only the size is compared, so a call at the same size with a different format keeps the
        // earlier storage and contents and still returns true.
        if (textureSize.width == width && textureSize.height == height) {
            Log.e(tag, "resize: size the same " + width + " " + height);
            return true;
        }
        // The new size is stored before the GL call, and on error resetSize sets it to 0x0. So a
        // 256x256 texture that fails to grow to 512x512 ends up 0x0, not 256x256.
        textureSize.setSize(width, height);
        bind();
        int targetName = getTarget();
        // A null data pointer reserves level 0 storage without uploading pixels, so the texel
        // contents are undefined until something is written.
        GLES20.glTexImage2D(targetName, 0, internalFormat, textureSize.width, textureSize.height,
                0, format, type, null);
        unbind();
        boolean hasError = GlHelper.checkGlError("texture init");
        if (hasError) {
            resetSize();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void uploadBitmapAt(Bitmap bitmap, int x, int y) {
        if (!isInitialized()) {
            return;
        }
        // The message adds ", isRecycled" only when the bitmap is not null.
        if (bitmap == null || bitmap.isRecycled()) {
            Log.e(tag, "uploadData: illegal args " + bitmap + (bitmap == null ? "" : ", isRecycled"));
            return;
        }
        try {
            // GLUtils.getType throws for bitmap configs it cannot map to a GL type; calling it
            // first turns that into a logged early return instead of a failing upload.
            GLUtils.getType(bitmap);
        } catch (Exception e) {
            Log.e(tag, "uploadData: ", e);
            return;
        }
        // An oversized bitmap is only logged; the upload below still runs.
        if (bitmap.getWidth() > getWidth() || bitmap.getHeight() > getHeight()) {
            Log.e(tag, "uploadData: warning bitmap size gt texture size bmSize[" + bitmap.getWidth() + ", " + bitmap.getHeight() + "]," +
                    " texSize" + textureSize);
        }
        // An alignment of 1 lets rows of any byte width be read unpadded; the setting stays in GL
        // state after this method returns.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        bind();
        // Writes into the existing level 0 storage starting at (x, y); the texture must already be
        // allocated large enough, and textureSize does not change.
        GLUtils.texSubImage2D(getTarget(), 0, x, y, bitmap);
        unbind();
    }

    @Override
    public boolean allocate(int width, int height) {
        if (!isInitialized()) {
            throw new IllegalStateException("has not initialized");
        }
        if (!GlHelper.isSizeSupported(width, height, true)) {
            Log.e(tag, "init: exceed size limit " + width + " " + height);
            return false;
        }
        if (textureSize.width == width && textureSize.height == height) {
            Log.e(tag, "resize: size the same " + width + " " + height);
            return true;
        }
        // Same steps as allocateWithFormat, but always with RGBA and unsigned-byte storage.
        textureSize.setSize(width, height);
        bind();
        int targetName = getTarget();
        GLES20.glTexImage2D(targetName, 0, GLES20.GL_RGBA, textureSize.width, textureSize.height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        unbind();
        boolean hasError = GlHelper.checkGlError("texture init");
        if (hasError) {
            resetSize();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Bitmap readRegion(int x, int y, int width, int height) {
        // With no ready framebuffer, each call creates, attaches, reads, detaches and destroys its
        // own FboReader; if the reader cannot init, the result is null.
        if (!isFramebufferReady()) {
            // No framebuffer attached: read through a temporary one.
            FboReader reader = new FboReader();
            if (reader.init()) {
                reader.attachColorTexture(this);
                Bitmap bitmap = reader.readBitmap(x, y, width, height);
                reader.detachColorTexture();
                reader.destroy();
                if (DebugFlags.enabled) {
                    GlHelper.assertNoGlError("after read as bitmap");
                }
                return bitmap;
            }
            if (DebugFlags.enabled) {
                GlHelper.assertNoGlError("after read as bitmap");
            }
            return null;
        }
        Bitmap bitmap = getFramebuffer().readBitmap(x, y, width, height);
        if (DebugFlags.enabled) {
            GlHelper.assertNoGlError("after read as bitmap");
        }
        return bitmap;
    }

    @Override
    public void uploadBuffer(int width, int height, @NonNull ByteBuffer pixels) {
        // Unlike allocate, this checks neither initialization, size limits nor GL errors, and it
        // records width by height as the size whether or not the upload succeeded; pixels must
        // hold at least width*height*4 bytes.
        bind();
        GLES20.glTexImage2D(getTarget(), 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        unbind();
        textureSize.setSize(width, height);
    }

    @Override
    public boolean hasValidSize() {
        // False after resetSize or a failed allocation, because both leave the size at 0x0.
        return size().width > 0 && size().height > 0;
    }

    @NonNull
    @Override
    public Size2 size() {
        return textureSize;
    }

    @Override
    public int getByteSize() {
        // Counts 4 bytes per texel whatever format was allocated; for example, 1920x1080 gives
        // 8,294,400.
        return getWidth() * 4 * getHeight();
    }

    @Override
    protected void resetSize() {
        // Clears the superclass state first, then zeroes the recorded size.
        super.resetSize();
        textureSize.setSize(0, 0);
    }


    @Override
    public int getHeight() {
        return TextureHelper.getHeight(this);
    }

    @Override
    public int getWidth() {
        return TextureHelper.getWidth(this);
    }

    @Override
    public int getTarget() {
        return TextureHelper.getTarget(this);
    }

    @Override
    public void uploadBitmap(Bitmap bitmap) {
        TextureHelper.uploadBitmap(this, bitmap);
    }

    @Override
    public Bitmap readPixels() {
        return TextureHelper.readPixels(this);
    }

    @Override
    public boolean isSizeCompatible(int width, int height, TextureParams params) {
        return TextureHelper.isSizeCompatible(this, width, height, params);
    }

    @Override
    public boolean isRegionCompatible(int width, int height, TextureParams params,
                                      int format, int internalFormat, int type) {
        return TextureHelper.isRegionCompatible(this, width, height, params, format, internalFormat, type);
    }

    @Override
    public int getBindingQuery() {
        return TextureHelper.getBindingQuery(this);
    }
}
