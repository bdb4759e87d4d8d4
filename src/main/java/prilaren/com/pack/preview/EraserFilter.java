/*
 * Maintains an erase mask for a layer and composites the layer through it. render first builds the
 * mask texture from the saved image at params.erasePath or from a solid fill, then applies up to
 * three passes into pooled framebuffers: a MockupPreFilter pass when params.textureMode is set, a
 * brush pass while erasing, and an OverlayFilter pass when params.overlayId is set. The mask can
 * be exported through maskCallback before the final EraserShowFilter draw, and the composite can
 * be captured through resultCallback. The caller supplies params, an optional maskPath image and
 * callbacks; release frees the programs, textures and pooled buffer.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;
import render.ignorable.IgnorableRenderer;

import prilaren.com.pack.bean.EraserParams;
import prilaren.com.pack.effects.EraserShowFilter;
import prilaren.com.pack.effects.MockupPreFilter;
import prilaren.com.pack.effects.OverlayFilter;
import prilaren.com.pack.callback.ResultCallback;
import prilaren.com.pack.opengl.filter.BlendMode;
import prilaren.com.pack.opengl.filter.GlProgram;
import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.opengl.filter.TextureUtils;
import prilaren.com.pack.utils.BitmapUtil;
import prilaren.com.pack.utils.GeometryUtils;

/**
 * Keeps the erase mask in currentTexture, sized to the view's aspect ratio within a 2500 bound.
 * Each mask pass renders into a new pooled framebuffer that replaces this.buffer, and then
 * currentTexture points at that buffer's texture. The last step composites the source with the
 * mask into the output.
 */
public class EraserFilter extends IgnorableRenderer {

    private EraserShowFilter compositeRenderer;
    private prilaren.com.pack.effects.EraserFilter brushRenderer;
    private MockupPreFilter filterRenderer;
    private OverlayFilter stickerRenderer;

    /**
     * Invoked with a downscaled copy of the mask during render and then cleared, so it fires once
     * per assignment.
     */
    public ResultCallback<Bitmap> maskCallback;
    /**
     * Unlike maskCallback, stays set and receives a capture of the composite after every render.
     */
    public ResultCallback<Bitmap> resultCallback;
    public EraserParams params;

    /**
     * Pooled framebuffer whose texture is the mask after the latest pass; null until the first
     * pass, and handed back to the pool on swap or release.
     */
    private Framebuffer buffer;

    /**
     * Texture loaded from maskPath and read by the brush in place of the layer; NO_TEXTURE until
     * loaded or after release.
     */
    private int overlayTexture = TextureUtils.NO_TEXTURE;
    /**
     * The mask: either a texture loaded from a bitmap, owned and deleted here, or the texture of
     * buffer, which goes back with the pooled framebuffer.
     */
    private int currentTexture = TextureUtils.NO_TEXTURE;

    private int viewWidth, viewHeight;
    private int texWidth, texHeight;

    /**
     * Consumed when the mask is built from params.erasePath: the bitmap is mirrored horizontally
     * once and the flag is cleared.
     */
    public boolean pendingFlip; // 是否需要翻转擦除路径图片
    private String maskPath;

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
        if (this.filterRenderer != null) {
            this.filterRenderer.destroy();
            this.filterRenderer = null;
        }
        if (this.stickerRenderer != null) {
            this.stickerRenderer.destroy();
            this.stickerRenderer = null;
        }
        // Textures and the pooled buffer are released after the programs are destroyed.
        releaseResources(pool);
    }

    @Override
    public boolean isIgnored() {
        return ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 buffer, @NonNull Texture srcTexture) {
        if (brushRenderer == null) {
            brushRenderer = new prilaren.com.pack.effects.EraserFilter();
        }
        if (compositeRenderer == null) {
            compositeRenderer = new EraserShowFilter();
        }

        this.viewWidth = buffer.getWidth();
        this.viewHeight = buffer.getHeight();

        // The mask resolution follows the view's aspect ratio within a 2500 bound, so it does not
        // track the view's pixel size.
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(2500, 2500, (float) viewWidth / viewHeight);
        texWidth = (int) rect.width;
        texHeight = (int) rect.height;

        // Runs on the first render and again after releaseResources has reset the mask to
        // NO_TEXTURE.
        if (currentTexture == TextureUtils.NO_TEXTURE) {
            Bitmap eraseBitmap = null;
            if (params != null && params.erasePath != null) {
                eraseBitmap = BitmapUtil.decodeSampled(params.erasePath, texWidth, texHeight);
                if (eraseBitmap == null) { // 异常，创建一个纯色位图
                    eraseBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(eraseBitmap);
                    // Mode 1 starts with a black mask and any other mode with a transparent one;
                    // the same rule applies when no erase image is given.
                    canvas.drawColor(params == null || params.mode == 1 ? Color.BLACK : Color.TRANSPARENT);
                }
                if (pendingFlip) {
                    Bitmap flip = BitmapUtil.flipHorizontal(eraseBitmap);
                    BitmapUtil.recycleSafely(eraseBitmap);
                    eraseBitmap = flip;
                    pendingFlip = false;
                }
            } else {
                eraseBitmap = Bitmap.createBitmap(texWidth, texHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(eraseBitmap);
                canvas.drawColor(params == null || params.mode == 1 ? Color.BLACK : Color.TRANSPARENT);
            }
            // The bitmap is recycled right after upload, leaving the texture as the only copy of
            // the starting mask.
            currentTexture = TextureUtils.loadTexture(eraseBitmap, TextureUtils.NO_TEXTURE, false);
            BitmapUtil.recycleSafely(eraseBitmap);
        }

        if (!compositeRenderer.isInitialized()) {
            compositeRenderer.init();
        }
        // this class no params, just draw and return
        if (params == null) {
            buffer.bind();
            compositeRenderer.draw(srcTexture.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
            buffer.unbind();
            return;
        }

        if (params.textureMode != 0) {
            if (filterRenderer == null) {
                filterRenderer = new MockupPreFilter();
            }
            if (!filterRenderer.isInitialized()) {
                filterRenderer.init();
            }
            // Each pass reads currentTexture and writes a fresh framebuffer of the mask size;
            // swapBuffer then makes that framebuffer's texture the new mask.
            Framebuffer target = pool.obtainFramebuffer(1, texWidth, texHeight);
            target.bind();
            GLES20.glViewport(0, 0, texWidth, texHeight);
            filterRenderer.setMode(params.textureMode);
            filterRenderer.draw(currentTexture, GlUtils.VERTEX_BUFFER, GlUtils.FLIP_TEX_COORD_BUFFER);
            target.unbind();
            swapBuffer(pool, target);
            // Resetting textureMode makes this pass run once per request rather than every frame.
            params.textureMode = 0;
        }

        // if in erase state (draw erase)
        if (params.actionEvent == 0 || params.actionEvent == 2) {
            // load the mask image as a texture once; the brush then reads it in place of the layer
            if (overlayTexture == TextureUtils.NO_TEXTURE && maskPath != null) {
                // Decoded at view size rather than mask size and flipped vertically before upload;
                // if decoding fails maskPath is cleared so the file is not tried again every
                // frame.
                Bitmap eraseBitmap = BitmapUtil.decodeSampled(maskPath, viewWidth, viewHeight);
                if (eraseBitmap != null) {
                    Bitmap flip = BitmapUtil.flipVertical(eraseBitmap);
                    BitmapUtil.recycleSafely(eraseBitmap);
                    eraseBitmap = flip;
                    overlayTexture = TextureUtils.loadTexture(eraseBitmap, TextureUtils.NO_TEXTURE, false);
                    BitmapUtil.recycleSafely(eraseBitmap);
                } else {
                    maskPath = null;
                }
            }

            if (!brushRenderer.isInitialized()) {
                brushRenderer.init();
            }
            brushRenderer.setParams(params);
            Framebuffer target = pool.obtainFramebuffer(1, texWidth, texHeight);
            target.bind();
            GLES20.glViewport(0, 0, texWidth, texHeight);
            // The current mask is the brush's overlay input and the layer, or the maskPath image
            // once loaded, is its main input; the output becomes the new mask.
            brushRenderer.setOverlayTexture(currentTexture, false);
            brushRenderer.draw(overlayTexture != TextureUtils.NO_TEXTURE ? overlayTexture : srcTexture.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
            target.unbind();
            swapBuffer(pool, target);
        }

        // draw the overlay texture if one is set
        if (params.overlayId != TextureUtils.NO_TEXTURE) {
            if (stickerRenderer == null) {
                stickerRenderer = new OverlayFilter();
            }
            if (!stickerRenderer.isInitialized()) {
                stickerRenderer.init();
            }
            Framebuffer target = pool.obtainFramebuffer(1, texWidth, texHeight);
            target.bind();
            GLES20.glViewport(0, 0, texWidth, texHeight);
            stickerRenderer.setOverlayTexture(currentTexture, false);
            stickerRenderer.draw(params.overlayId, GlUtils.VERTEX_BUFFER, GlUtils.FLIP_TEX_COORD_BUFFER);
            target.unbind();
            swapBuffer(pool, target);
            // Once merged into the mask the overlay texture is released, and the value
            // releaseTexture returns replaces overlayId.
            params.overlayId = TextureUtils.releaseTexture(params.overlayId);
        }

        // need export mask bitmap?
        if (maskCallback != null) {
            // Called after all mask passes, so the exported mask includes this frame's changes.
            maskCallback.onResult(makePreviewBitmap(pool));
            maskCallback = null;
        }

        params.setSafe();

        buffer.bind();
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // params.HFlip mirrors the composite horizontally.
        compositeRenderer.setRotation(BlendMode.NORMAL, params.HFlip, true);
        compositeRenderer.setOverlayTexture(currentTexture, false);
        compositeRenderer.draw(srcTexture.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        if (resultCallback != null) {
            // The capture runs while buffer is still bound, so it reads the composite just drawn.
            Bitmap bitmap = GlUtils.captureBitmap(viewWidth, viewHeight, true);
            resultCallback.onResult(bitmap);
        }
        buffer.unbind();
    }

    public Bitmap makePreviewBitmap(FramebufferPool pool) {
        // The preview is bounded by 1000 in each dimension and keeps the view's aspect ratio; it
        // reflects the view size stored by the last render.
        GeometryUtils.FloatRect rect = GeometryUtils.fitRatio(1000, 1000, (float) viewWidth / viewHeight);
        Framebuffer temp = pool.obtainFramebuffer(1, rect.wInt(), rect.hInt());
        // A GlProgram is built and destroyed on each call, and the framebuffer is read into a
        // bitmap before it returns to the pool.
        GlProgram renderer = new GlProgram();
        renderer.init();
        temp.bind();
        GLES20.glViewport(0, 0, rect.wInt(), rect.hInt());
        renderer.draw(currentTexture, GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        temp.unbind();
        renderer.destroy();
        Bitmap output = temp.toBitmap();
        pool.recycleFramebuffer(temp);
        return output;
    }

    /**
     * The order matters: the old mask texture is deleted only when buffer does not own it, then
     * the old framebuffer goes back to the pool, and only then is target adopted. For example, on
     * the first pass currentTexture is the loaded bitmap texture and buffer is null, so the
     * texture is deleted; on later passes it is buffer's texture, so the framebuffer is recycled
     * instead.
     */
    private void swapBuffer(FramebufferPool pool, Framebuffer target) {
        releaseCurrentTexture();
        if (buffer != null) {
            pool.recycleFramebuffer(buffer);
        }
        buffer = target;
        currentTexture = buffer.getTexture().id();
    }

    public void releaseCurrentTexture() {
        // Textures owned by buffer are left to the pool; only a separately loaded mask texture is
        // deleted here.
        if (buffer == null || buffer.getTexture().id() != currentTexture) {
            TextureUtils.releaseTexture(currentTexture);
        }
    }

    /**
     * Also deletes overlayTexture, which comes only from loading maskPath.
     */
    public void releaseTextures() {
        if (buffer == null || buffer.getTexture().id() != currentTexture) {
            TextureUtils.releaseTexture(currentTexture);
        }
        TextureUtils.releaseTexture(overlayTexture);
    }

    /**
     * Afterwards both ids are NO_TEXTURE, so the next render rebuilds the mask from params and
     * reloads maskPath.
     */
    public void releaseResources(FramebufferPool pool) {
        this.releaseCurrentTexture();
        this.releaseTextures();
        if (buffer != null) {
            pool.recycleFramebuffer(buffer);
            buffer = null;
        }
        overlayTexture = TextureUtils.NO_TEXTURE;
        currentTexture = TextureUtils.NO_TEXTURE;
    }

    /**
     * Marking the layer cache dirty makes the layer render again with the new params.
     */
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
     * Only read while overlayTexture is unset, so a new path after a successful load takes effect
     * only after releaseResources.
     */
    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

}
