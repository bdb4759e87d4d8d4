/*
 * Feathers a layer's edges. The source is rendered into a small mask fitted inside 500x500, read
 * back to the CPU and blurred by JniUtil.featherBitmap, then uploaded to maskTexture. When the
 * layer has a render target, the mask is redrawn through that transform at the destination size.
 * BlurMaskFilter2 then combines the destination, source and mask. The mask is rebuilt only when
 * dirty is set or its size changes, and the filter is skipped when the params are null or default
 * or ignore is set.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import render.ignorable.IgnorableRenderer;

import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;

import gl.GlHelper;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Objects;

import prilaren.com.pack.bean.FeatherParams;
import prilaren.com.pack.effects.BlurMaskFilter2;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.JniUtil;
import prilaren.com.pack.utils.MatrixUtils;

public class FeatherFilter extends IgnorableRenderer {

    private FeatherParams featherParams;
    private BlurMaskFilter2 featherRenderer;
    private Texture maskTexture;
    private AntiAliasBlackMaskFilter blurRenderer;
    public boolean invertMask;
    /**
     * CPU copy of the mask, one packed int per pixel, sized to the reduced mask.
     */
    private int[] maskPixels;
    /**
     * While set, the mask is rebuilt on the next render.
     */
    private boolean dirty;

    /**
     * Forces an odd radius for the feather: 0 stays 0, 4 becomes 5, and 5 stays 5.
     */
    private int adjustRadius(int featherRadius) {
        if (featherRadius == 0) {
            return 0;
        } else if (featherRadius % 2 == 0) {
            return featherRadius + 1;
        }
        return featherRadius;
    }

    /**
     * Scale factor of the layer's render target, or 1 with no layer or target; the mask pass
     * divides by it so the mask is drawn without that scale.
     */
    private float getScale() {
        if (getLayer() != null) {
            GlBuffer renderTarget = getLayer().getRenderTarget();
            if (renderTarget != null) {
                return MatrixUtils.scaleOf(renderTarget);
            }
        }
        return 1.0F;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (maskTexture != null) {
            pool.recycleTexture(maskTexture);
            maskTexture = null;
        }
        if (blurRenderer != null) {
            blurRenderer.destroy();
            blurRenderer = null;
        }
        if (featherRenderer != null) {
            featherRenderer.destroy();
            featherRenderer = null;
        }
        if (maskPixels != null) {
            maskPixels = null;
        }
    }

    @Override
    public boolean isIgnored() {
        return featherParams == null || featherParams.isDefault() || ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst,
        @NonNull Texture src) {

        if (featherRenderer == null) {
            featherRenderer = new BlurMaskFilter2();
        }

        // the mask is built at a reduced size and feathered on the CPU
        float ratio = dst.getWidth() * 1.0f / dst.getHeight();
        float drawW = 500;
        // Mask size depends only on the destination's aspect ratio, not its resolution, so a
        // resolution change at the same ratio does not rebuild the mask.
        GeometryUtils.FloatRect size = GeometryUtils.fitRatio(drawW, drawW, ratio);

        boolean updateMask = dirty;
        // A size change reallocates the pixel array and forces a rebuild, since pixels of another
        // size cannot be reused.
        if (maskPixels == null || maskPixels.length != size.wInt() * size.hInt()) {
            maskPixels = new int[size.wInt() * size.hInt()];
            updateMask = true;
        }

        if (maskTexture == null) {
            maskTexture = pool.obtainTexture(1, size.wInt(), size.hInt());
            updateMask = true;
        } else if (maskTexture.getWidth() != size.wInt() || maskTexture.getHeight() != size.hInt()) {
            pool.recycleTexture(maskTexture);
            maskTexture = pool.obtainTexture(1, size.wInt(), size.hInt());
            updateMask = true;
        }

        if (updateMask) {
            // Temporary framebuffer for the unfeathered mask; its pixels are copied out and it
            // goes back to the pool.
            Framebuffer maskFb = pool.obtainFramebuffer(1, size.wInt(), size.hInt());
            if (blurRenderer == null) {
                blurRenderer = new AntiAliasBlackMaskFilter();
            }
            blurRenderer.ensureInitialized();
            blurRenderer.setViewport(0, 0, maskFb.getWidth(), maskFb.getHeight());
            blurRenderer.useProgram();
            blurRenderer.bindTexture(blurRenderer.getInputTextureName(), src);
            blurRenderer.getVertexMatrix().setIdentity();
            float scale = getScale();
            blurRenderer.getVertexMatrix().scale(
                1.0f / scale, 1.0f / scale, 1.0f, 0, 0, 0
            );
            blurRenderer.getTextureMatrix().setIdentity();
            blurRenderer.setCheckFlags(true, 0);
            blurRenderer.setOpacity(1.0f);
            maskFb.bind();
            blurRenderer.draw();

            // readRegion returns the pixels as bytes, and the int view shares that memory, so
            // feathered ints written back through the view land in the buffer later uploaded to
            // maskTexture.
            ByteBuffer buffer = GlHelper.readRegion(0, 0, maskFb.getWidth(), maskFb.getHeight());
            IntBuffer intBuffer = buffer.asIntBuffer();
            intBuffer.position(0);
            intBuffer.get(maskPixels);

            maskFb.unbind();
            blurRenderer.unbindProgram();
            pool.recycleFramebuffer(maskFb);

            // featherParams.feather is made odd, and the pixels are feathered in place.
            int radius = adjustRadius(featherParams.feather);
            JniUtil.featherBitmap(maskPixels, maskFb.getWidth(), maskFb.getHeight(), radius);
            // After get, the view's position equals the array length; compact then moves it to the
            // remaining count (0 when the buffer holds exactly the mask), so put writes from the
            // start and position(0) rewinds for the upload.
            intBuffer.compact();
            intBuffer.put(maskPixels).position(0);
            maskTexture.uploadBuffer(maskFb.getWidth(), maskFb.getHeight(), buffer);
        }

        if (dirty && invertMask) {
            dirty = false;
            invertMask = false;
        }

        Texture mask = maskTexture;
        Framebuffer framebuffer = null;
        // With a render target, the mask is drawn through that matrix into a destination-sized
        // framebuffer so it lines up with the transformed source; otherwise the reduced
        // maskTexture is used as is.
        if (getLayer() != null) {
            GlBuffer renderTarget = getLayer().getRenderTarget();
            if (renderTarget != null) {
                framebuffer = pool.obtainFramebuffer(1, dst.getWidth(), dst.getHeight());
                if (blurRenderer == null) {
                    blurRenderer = new AntiAliasBlackMaskFilter();
                }
                blurRenderer.ensureInitialized();
                blurRenderer.useProgram();
                blurRenderer.setViewport(0, 0, dst.getWidth(), dst.getHeight());
                blurRenderer.bindTexture(blurRenderer.getInputTextureName(), maskTexture);
                blurRenderer.getVertexMatrix().setIdentity();
                blurRenderer.getVertexMatrix().set(renderTarget);
                blurRenderer.getTextureMatrix().setIdentity();
                blurRenderer.setOpacity(1.0f);
                blurRenderer.runWithState(framebuffer);
                blurRenderer.unbindProgram();
                mask = framebuffer.getTexture();
            }
        }

        featherRenderer.applyMask(dst, src, mask);
        // The temporary is returned to the pool only after applyMask has sampled it.
        if (framebuffer != null) {
            pool.recycleFramebuffer(framebuffer);
        }
    }

    /**
     * The cache is invalidated only when the params differ by equals. The stored value is a new
     * FeatherParams built from the argument, or a none-feather instance for null.
     */
    public void setFeatherParams(FeatherParams featherParams) {
        if (!Objects.equals(this.featherParams, featherParams)) {
            if (getLayer() != null) {
                getLayer().markCacheDirty();
            }
        }
        if (featherParams == null) {
            this.featherParams = FeatherParams.createNoneFeatherParams();
        } else {
            this.featherParams = new FeatherParams(featherParams);
        }
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (getLayer() != null) {
            getLayer().markCacheDirty();
        }
    }

    /**
     * Unlike setDirty, this does not mark the layer cache dirty.
     */
    public void setInvertMask(boolean invertMask) {
        this.invertMask = invertMask;
    }
}
