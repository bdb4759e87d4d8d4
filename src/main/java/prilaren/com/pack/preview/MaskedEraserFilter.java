/*
 * Keeps a layer's erase mask in a framebuffer whose resolution follows the view's aspect ratio,
 * and composites the layer through it. The mask lives in inputBuffer, created through FboReader.
 * Each editing pass (brush strokes, alpha inversion, rescaling) draws into another framebuffer,
 * and drawTo copies the result back into inputBuffer, so inputBuffer holds the latest mask. Before
 * editing, render carries the mask over when the view size changes and rescales it when the scale
 * of the layer's render matrix differs from lastMatrix. When params is null or the mask
 * framebuffer cannot be created, the source is drawn through unchanged.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.render.FboReader;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;
import render.ignorable.IgnorableRenderer;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.effects.CutWidthMaskFilter;
import prilaren.com.pack.effects.EraserShowFilter;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.opengl.filter.BlendMode;
import prilaren.com.pack.opengl.filter.GlProgram;
import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.MatrixUtils;

import app.util.AspectUtil;

public class MaskedEraserFilter extends IgnorableRenderer {

    public EraserParams params;
    public ResultCallback<Bitmap> maskCallback;
    public ResultCallback<Bitmap> resultCallback;

    private EraserShowFilter compositeRenderer;
    private AntiAliasBlackMaskFilter drawer;
    private prilaren.com.pack.effects.EraserFilter brushRenderer;
    private AlphaInvertProgram reverseFilter;
    private CutWidthMaskFilter stickerRenderer;

    /**
     * Render matrix seen on the previous frame; seeded from params.glMatrix and compared each
     * frame to detect scale changes.
     */
    public float[] lastMatrix;

    private int viewWidth, viewHeight;

    private int texWidth, texHeight;
    /**
     * When set, the erase image is mirrored horizontally the next time the mask is built from it,
     * and the flag is then cleared.
     */
    public boolean reversed;

    /**
     * The mask; created and released through FboReader rather than the pool.
     */
    private Framebuffer inputBuffer;
    /**
     * Pooled scratch target for brush and inversion passes, kept across frames while its size
     * matches the mask.
     */
    private Framebuffer outputBuffer;

    public MaskedEraserFilter() {
        initDefaults();
    }

    /**
     * Draws the given framebuffer's texture over the whole of inputBuffer with identity matrices,
     * replacing the mask; callers pass a separate scratch or old buffer as the source.
     */
    private void drawTo(Framebuffer target) {
        if (this.drawer == null) {
            this.drawer = new AntiAliasBlackMaskFilter();
        }
        drawer.ensureInitialized();
        drawer.useProgram();
        drawer.bindTexture(drawer.getInputTextureName(), target.getTexture());
        drawer.getVertexMatrix().setIdentity();
        drawer.getTextureMatrix().setIdentity();
        drawer.setCheckFlags(true, 0);
        // The viewport is inputBuffer's size, so a source of another size is stretched to fill it,
        // which the resize step relies on.
        drawer.setViewport(0, 0, inputBuffer.getWidth(), inputBuffer.getHeight());
        this.inputBuffer.bind();
        drawer.draw();
        this.inputBuffer.unbind();
        drawer.unbindProgram();
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (this.brushRenderer != null) {
            this.brushRenderer.destroy();
            this.brushRenderer = null;
        }
        if (this.compositeRenderer != null) {
            this.compositeRenderer.destroy();
            this.compositeRenderer = null;
        }
        if (reverseFilter != null) {
            reverseFilter.release();
            reverseFilter = null;
        }
        if (stickerRenderer != null) {
            stickerRenderer.destroy();
            stickerRenderer = null;
        }

        if (drawer != null) {
            drawer.destroy();
            drawer = null;
        }
        releaseResources(pool);
    }

    @Override
    public boolean isIgnored() {
        return ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 buffer, @NonNull Texture srcTexture) {
        this.viewWidth = buffer.getWidth();
        this.viewHeight = buffer.getHeight();
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(2500, 2500, (float) viewWidth / viewHeight);
        texWidth = (int) rect.width;
        texHeight = (int) rect.height;

        // A local copy so the flip can be switched off for the frame in which the erase image has
        // already been mirrored.
        boolean hFlip = params != null && params.HFlip;

        // Fallback that draws the source unchanged into the output at view size.
        Runnable emptyRunnable = () -> {
            if (this.drawer == null) {
                this.drawer = new AntiAliasBlackMaskFilter();
            }
            drawer.ensureInitialized();

            drawer.setViewport(0, 0, viewWidth, viewHeight);
            drawer.useProgram();
            drawer.bindTexture(drawer.getInputTextureName(), srcTexture);
            drawer.runWithState(buffer);
            drawer.unbindProgram();
        };

        // the view size changed, so the mask is carried over to the new texture size
        if (inputBuffer != null && (inputBuffer.getWidth() != texWidth || inputBuffer.getHeight() != texHeight)) {
            Framebuffer old = inputBuffer;
            // The old mask is scaled into the new framebuffer by drawTo before it is released; if
            // creation fails the old buffer is kept at its old size.
            inputBuffer = FboReader.create(texWidth, texHeight);
            if (inputBuffer != null) {
                drawTo(old);
                FboReader.release(old);
            } else {
                inputBuffer = old;
            }
        }
        if (outputBuffer != null && (outputBuffer.getWidth() != texWidth || outputBuffer.getHeight() != texHeight)) {
            // The scratch buffer holds nothing needed across frames, so it is simply recycled and
            // obtained again at the new size.
            pool.recycleFramebuffer(outputBuffer);
            outputBuffer = null;
        }

        // first generate input texture
        if (inputBuffer == null) {
            Bitmap inputBitmap = null;
            if (params != null && params.erasePath != null) {
                inputBitmap = BitmapUtil.decodeSampled(params.erasePath, texWidth, texHeight);
                if (inputBitmap == null) { // 异常，创建一个全黑位图
                    inputBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                    new Canvas(inputBitmap).drawColor(Color.BLACK);
                }
                // Mirroring is applied once to the decoded image and both flags are cleared, so
                // this frame's composite does not mirror it again.
                if (reversed) {
                    Bitmap flip = BitmapUtil.flipHorizontal(inputBitmap);
                    BitmapUtil.recycleSafely(inputBitmap);
                    inputBitmap = flip;
                    reversed = false;
                    hFlip = false;
                }
            } else {
                inputBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                // Without an erase image the mask starts fully black.
                new Canvas(inputBitmap).drawColor(Color.BLACK);
            }
            // Sized from the bitmap; if that differs from texWidth and texHeight, the resize check
            // on the next frame rescales it to the mask size.
            inputBuffer = FboReader.create(inputBitmap.getWidth(), inputBitmap.getHeight());
            if (inputBuffer != null) {
                inputBuffer.getTexture().uploadBitmap(inputBitmap);
                BitmapUtil.recycleSafely(inputBitmap);
            } else {
                // Without a mask framebuffer the layer is drawn unmasked for this frame, and
                // creation is tried again on the next render.
                emptyRunnable.run();
                return;
            }
        }

        if (compositeRenderer == null) {
            compositeRenderer = new EraserShowFilter();
        }
        if (!compositeRenderer.isInitialized()) {
            compositeRenderer.init();
        }
        // this class no params, just draw and return
        if (params == null) {
            emptyRunnable.run();
            return;
        }

        // rescales the input mask when the layer's scale changes
        ResultCallback<Pair> updateMatrix = pair -> {
            float[] d;
            float[] s;
            d = (float[]) pair.first;
            s = (float[]) pair.second;
            float dScale = MatrixUtils.scaleOf(d);
            float sScale = MatrixUtils.scaleOf(s);
            // The scale is current over previous. For example, a previous scale of 2 and a current
            // scale of 1 give 0.5; on a 2000 by 1000 mask rw is 1000, rh 500, dx 500 and dy 250,
            // so the mask is drawn at half size centred in temp before drawTo copies it back.
            // Equal scales return without drawing.
            float scale = sScale / dScale;
            if (AspectUtil.FloatUtils.isEqual(scale, 1)) {
                return;
            }

            Framebuffer temp = pool.obtainFramebuffer(1, texWidth, texHeight);
            int rw = (int) (texWidth * scale);
            int rh = (int) (texHeight * scale);
            if (drawer == null) {
                drawer = new AntiAliasBlackMaskFilter();
            }
            drawer.ensureInitialized();
            drawer.useProgram();
            drawer.bindTexture(drawer.getInputTextureName(), inputBuffer.getTexture());
            drawer.getVertexMatrix().setIdentity();
            drawer.getTextureMatrix().setIdentity();
            drawer.setOpacity(1);
            drawer.setCheckFlags(true, 0);
            int dx = (texWidth - rw) / 2;
            int dy = (texHeight - rh) / 2;
            drawer.setViewport(dx, dy, rw, rh);
            temp.bind();
            drawer.draw();
            temp.unbind();
            drawer.unbindProgram();

            drawTo(temp);

            pool.recycleFramebuffer(temp);
        };

        // A missing glMatrix is set to identity, which also seeds lastMatrix on the first frame.
        if (params.glMatrix == null) {
            params.glMatrix = new float[16];
            Matrix.setIdentityM(params.glMatrix, 0);
        }
        if (lastMatrix == null) {
            lastMatrix = params.glMatrix.clone();
        }

        if (getLayer() != null) {
            // Without a render target the identity matrix is compared, so a change between having
            // and lacking a target can also trigger a rescale.
            GlBuffer target = getLayer().getRenderTarget();
            float[] currentRender;
            if (target == null) {
                // use default
                currentRender = new float[16];
                Matrix.setIdentityM(currentRender, 0);
            } else {
                currentRender = target.getMatrix().clone();
            }
            // lastMatrix is updated after the rescale, so the next frame compares against the
            // matrix the mask now matches.
            if (!GeometryUtils.arraysEqual(lastMatrix, currentRender)) {
                updateMatrix.onResult(Pair.create(lastMatrix, currentRender));
                if (currentRender != null) {
                    lastMatrix = currentRender.clone();
                }
            }
        }

        // texture mode change
        if (params.textureMode != 0) {
            String maskPath = params.maskPath;
            params.textureMode = 0;
        }

        // if in erase state (draw erase)
        if (params.actionEvent == 0 || params.actionEvent == 2) {
            if (brushRenderer == null) {
                brushRenderer = new prilaren.com.pack.effects.EraserFilter();
            }
            if (!brushRenderer.isInitialized()) {
                brushRenderer.init();
            }
            brushRenderer.setParams(params);
            // Obtained once and reused by later frames until a size change or release recycles it.
            if (outputBuffer == null) {
                outputBuffer = pool.obtainFramebuffer(1, texWidth, texHeight);
            }
            outputBuffer.bind();
            GLES20.glViewport(0, 0, texWidth, texHeight);
            // The current mask is the brush's overlay input and the layer its main input; drawTo
            // then makes the result the new mask.
            brushRenderer.setOverlayTexture(inputBuffer.getTexture().id(), false);
            brushRenderer.draw(srcTexture.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
            outputBuffer.unbind();

            drawTo(outputBuffer);
        }

        // if in reverse mask
        if (params.isReversing) {
            if (outputBuffer == null) {
                outputBuffer = pool.obtainFramebuffer(1, texWidth, texHeight);
            }
            if (reverseFilter == null) {
                reverseFilter = new AlphaInvertProgram();
            }
            outputBuffer.bind();
            GLES20.glViewport(0, 0, texWidth, texHeight);
            // AlphaInvertProgram reads the mask into outputBuffer and drawTo copies it back, so
            // the inversion never reads and writes the same texture. This pass runs on every
            // render while isReversing is set.
            reverseFilter.draw(inputBuffer.getTexture().id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
            outputBuffer.unbind();

            drawTo(outputBuffer);
        }

        // need export mask bitmap?
        if (maskCallback != null) {
            // Called after all edits, so the export includes this frame's changes; then cleared so
            // it fires once.
            maskCallback.onResult(makePreviewBitmap(pool));
            maskCallback = null;
        }

        params.setSafe();

        buffer.bind();
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // Mode 1 switches the composite to restore.
        compositeRenderer.setRestore(params.mode == 1);
        // Uses hFlip rather than params.HFlip so an image mirrored while building the mask is not
        // mirrored a second time.
        compositeRenderer.setRotation(BlendMode.NORMAL, hFlip, true);
        compositeRenderer.setOverlayTexture(inputBuffer.getTexture().id(), false);
        compositeRenderer.draw(srcTexture.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);

        if (resultCallback != null) {
            // Captured before unbind, while buffer holds the composite just drawn.
            Bitmap bitmap = GlUtils.captureBitmap(viewWidth, viewHeight, true);
            resultCallback.onResult(bitmap);
        }
        buffer.unbind();
    }

    /**
     * Same flow as the plain eraser's preview but reads inputBuffer, so it needs a render that has
     * created the mask.
     */
    public Bitmap makePreviewBitmap(FramebufferPool pool) {
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(1000, 1000, (float) viewWidth / viewHeight);
        Framebuffer temp = pool.obtainFramebuffer(1, rect.wInt(), rect.hInt());
        GlProgram renderer = new GlProgram();
        renderer.init();
        temp.bind();
        GLES20.glViewport(0, 0, rect.wInt(), rect.hInt());
        renderer.draw(inputBuffer.getTexture().id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        temp.unbind();
        renderer.destroy();
        Bitmap output = temp.toBitmap();
        pool.recycleFramebuffer(temp);
        return output;
    }

    /**
     * FboReader.release pairs with FboReader.create; the pool is not involved for the input mask.
     */
    public void releaseInput(FramebufferPool pool) {
        if (inputBuffer != null) {
            FboReader.release(inputBuffer);
            inputBuffer = null;
        }
    }

    public void releaseResources(FramebufferPool pool) {
        this.releaseInput(pool);
        if (outputBuffer != null) {
            pool.recycleFramebuffer(outputBuffer);
            outputBuffer = null;
        }
        inputBuffer = null;
        // Clearing lastMatrix makes the next render seed it again from params.glMatrix instead of
        // rescaling against a matrix from before the release.
        lastMatrix = null;
    }

    public void setParams(EraserParams params) {
        this.params = params;
        if (getLayer() != null) {
            getLayer().markCacheDirty();
        }
    }

    public void setMaskCallback(ResultCallback<Bitmap> maskCallback) {
        this.maskCallback = maskCallback;
    }

    /**
     * Only stored; it takes effect the next time the mask is built from params.erasePath, which
     * happens while inputBuffer is null.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    private void initDefaults() {
    }

}
