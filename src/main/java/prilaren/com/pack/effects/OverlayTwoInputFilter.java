/*
 * Base for shaders that combine the input texture with a second overlay texture bound to texture
 * unit 3. The overlay comes from a bitmap or a decoded file path loaded in onInitialized, or from
 * an outside texture passed to setOverlayTexture. When an extra overlay filter is present,
 * drawOverlay renders the overlay through it into an offscreen framebuffer before each draw, and
 * bindSecondTexture binds that result in place of the raw overlay. destroy frees the owned
 * texture, the framebuffer and the overlay filter.
 */
package prilaren.com.pack.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import prilaren.com.pack.opengl.buffer.FrameBuffer;
import prilaren.com.pack.opengl.filter.BlendMode;
import prilaren.com.pack.opengl.filter.GlProgram;
import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.opengl.filter.TexCoordUtils;
import prilaren.com.pack.opengl.filter.TextureUtils;
import prilaren.com.pack.utils.BitmapUtil;

public class OverlayTwoInputFilter extends GlProgram {
    private int overlayWidth;
    protected int overlayHeight;
    private String overlayPath;
    protected int overlayOptions;

    /**
     * NO_TEXTURE marks that no overlay is set; drawOverlay does nothing in that state.
     */
    public int overlayTextureId = TextureUtils.NO_TEXTURE;
    /**
     * When true, destroy deletes overlayTextureId; passing false to setOverlayTexture leaves an
     * outside texture for its owner to delete.
     */
    private boolean ownsTexture = true;
    private BitmapUtil.ScaleMode overlayDecodeConfig;
    public int coord2Location;
    public int textureLocation2;
    /**
     * Holds eight floats, two per corner of the quad, for the second texture coordinate attribute;
     * setRotation rebuilds it.
     */
    private ByteBuffer texCoord2Buffer;
    private GlProgram overlayFilter;
    private FrameBuffer overlayCanvasFbo;
    private Bitmap overlayBitmap;
    private boolean recycleOverlayBitmap = true;

    public OverlayTwoInputFilter(String fragmentShader) {
        this("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "}", fragmentShader);
    }

    public OverlayTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // The second coordinates start unrotated but flipped vertically.
        setRotation(BlendMode.NORMAL, false, true);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (ownsTexture)
            GLES20.glDeleteTextures(1, new int[]{overlayTextureId}, 0);
        // Reset so a later drawOverlay sees no overlay.
        overlayTextureId = TextureUtils.NO_TEXTURE;
        if (overlayCanvasFbo != null) {
            overlayCanvasFbo.release();
            overlayCanvasFbo = null;
        }
        if (overlayFilter != null) {
            overlayFilter.destroy();
            overlayFilter = null;
        }
    }

    @Override
    public int draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return super.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void bindSecondTexture() {
        // The overlay is rendered first so the offscreen texture is current before it is bound
        // below.
        drawOverlay();
        if (coord2Location >= 0) {
            GLES20.glEnableVertexAttribArray(coord2Location);
            // The position is rewound because the same buffer is read again on every draw.
            texCoord2Buffer.position(0);
            GLES20.glVertexAttribPointer(coord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoord2Buffer);
        }
        // Unit 3 keeps the overlay apart from the input texture's unit; the sampler uniform below
        // is set to the same index.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        // Prefer the pre-rendered overlay when an overlay filter produced one
        int overlayTextureId = overlayCanvasFbo == null ? this.overlayTextureId : overlayCanvasFbo.getTexture();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
        GLES20.glUniform1i(textureLocation2, 3);
    }

    @Override
    public void onInit() {
        super.onInit();
        coord2Location = GLES20.glGetAttribLocation(getProgramId(), "inputTextureCoordinate2");
        textureLocation2 = GLES20.glGetUniformLocation(getProgramId(), "inputImageTexture2");
        if (coord2Location >= 0) {
            GLES20.glEnableVertexAttribArray(coord2Location);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        if (overlayBitmap != null) {
            // A supplied bitmap wins over the path, and recycleOverlayBitmap decides whether the
            // loader may recycle it; a bitmap decoded from the path is held by this method alone,
            // so it is always passed with recycle true.
            overlayTextureId = TextureUtils.loadTexture(overlayBitmap, TextureUtils.NO_TEXTURE, recycleOverlayBitmap);
        } else if (overlayPath != null) {
            Bitmap bitmap = BitmapUtil.decodeWithScaleMode(overlayPath, overlayWidth, overlayHeight, overlayOptions, overlayDecodeConfig);
            // On a failed decode the overlay id stays as it was.
            if (bitmap != null) {
                overlayTextureId = TextureUtils.loadTexture(bitmap, TextureUtils.NO_TEXTURE, true);
            }
        }
        if (overlayFilter != null) {
            overlayFilter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Keeps the overlay filter at this filter's output size, which drawOverlay also uses for
        // its framebuffer.
        if (overlayFilter != null) overlayFilter.onOutputSizeChanged(width, height);
    }

    // Renders the overlay texture through the overlay filter into an offscreen buffer
    public void drawOverlay() {
        try {
            // Returns without drawing unless this filter is initialized, an overlay filter exists
            // and an overlay texture is set; bindSecondTexture then uses the raw texture only if
            // no framebuffer was created earlier.
            if (!isInitialized()) return;
            if (overlayFilter == null) return;
            if (overlayTextureId == TextureUtils.NO_TEXTURE) return;
            if (overlayCanvasFbo == null) {
                overlayCanvasFbo = new FrameBuffer();
            }

            // The framebuffer and viewport follow the current output size, e.g. a 1080×1080 output
            // gives a 1080×1080 overlay image.
            overlayCanvasFbo.setSize(outputWidth, outputHeight);
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            overlayFilter.draw(overlayTextureId, GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
            overlayCanvasFbo.flush();
        } catch (Exception e) {
            // Errors are logged and swallowed so a failed overlay pass does not stop the main
            // draw.
            LogUtil.error("GPUImageTwoInputFilter", "drawOverlay: ", e);
        }
    }

    public void setOverlayTexture(int textureId, boolean ownsTexture) {
        this.overlayTextureId = textureId;
        this.ownsTexture = ownsTexture;
    }

    public void setRotation(BlendMode mode, boolean flipHorizontal, boolean flipVertical) {
        float[] buffer = TexCoordUtils.getCoords(mode, flipHorizontal, flipVertical);
        // 32 bytes hold the eight floats; GL reads them in native byte order, and flip sets the
        // float view's limit to the eight values written, while the byte buffer itself is what
        // gets stored.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer texCoords = bb.asFloatBuffer();
        texCoords.put(buffer);
        texCoords.flip();
        this.texCoord2Buffer = bb;
    }
}
