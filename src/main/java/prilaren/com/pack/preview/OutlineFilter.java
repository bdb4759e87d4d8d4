/*
 * Draws an outline around the content of an input texture. A small mask is rendered from the
 * input, read back into an int array, processed by the native JniUtil.getOutlineBackImage call and
 * uploaded into a pooled outlineTexture. This rebuild happens only when the work size changes or
 * dirty is set. When the layer has a render target, the mask is first rescaled to the cache size.
 * The outline renderer then combines the input and the mask into the cache buffer using the
 * colour, threshold and outline-only settings.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import render.ignorable.IgnorableRenderer;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Objects;

import prilaren.com.pack.bean.OutlineParams;
import prilaren.com.pack.utils.GeometryUtils;
import prilaren.com.pack.utils.JniUtil;
import prilaren.com.pack.utils.MatrixUtils;

public class OutlineFilter extends IgnorableRenderer {
    private OutlineParams params = new OutlineParams();

    private prilaren.com.pack.effects.OutlineFilter renderer;
    private AntiAliasBlackMaskFilter drawer;

    private boolean outlineOnly;
    private int[] pixelBuffer;
    private Texture outlineTexture;

    /**
     * Set through setDirty(); it forces a mask rebuild and is cleared only once pendingRedraw is
     * also set.
     */
    public boolean dirty;
    public boolean pendingRedraw;

    @Override
    public boolean isIgnored() {
        return params == null || params.isDefault() || ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 cacheBuffer, @NonNull Texture texture) {
        if (renderer == null) {
            renderer = new prilaren.com.pack.effects.OutlineFilter();
        }

        // The work size comes from fitRatio with a 300x300 base and the cache buffer's aspect
        // ratio; the mask is built at this size.
        GeometryUtils.FloatRect ar = GeometryUtils.fitRatio(300, 300, 1f * cacheBuffer.getWidth() / cacheBuffer.getHeight());
        boolean createSizeChanged = false;
        // createSizeChanged forces a rebuild whenever the array or the texture was reallocated,
        // because neither then holds the mask.
        if (pixelBuffer == null || pixelBuffer.length != ar.wInt() * ar.hInt()) {
            pixelBuffer = new int[ar.wInt() * ar.hInt()];
            createSizeChanged = true;
        }
        if (outlineTexture == null) {
            outlineTexture = pool.obtainTexture(1, ar.wInt(), ar.hInt());
            createSizeChanged = true;
        } else if (outlineTexture.getWidth() != ar.wInt() || outlineTexture.getHeight() != ar.hInt()) {
            pool.recycleTexture(outlineTexture);
            outlineTexture = pool.obtainTexture(1, ar.wInt(), ar.hInt());
            createSizeChanged = true;
        }

        if (createSizeChanged || dirty) {
            int drawSizeW = ar.wInt();
            int drawSizeH = ar.hInt();
            Framebuffer cacheFb = pool.obtainFramebuffer(1, drawSizeW, drawSizeH);
            if (drawer == null) {
                drawer = new AntiAliasBlackMaskFilter();
            }
            // The mask pass scales by 1/scale and the resize pass below scales by scale, so the
            // two cancel; for example, a render target scale of 2 gives 2.48 in both passes.
            // Without a render target, scale is 1 and the resize pass is skipped.
            float scale = computeScale();

            drawer.ensureInitialized();
            drawer.useProgram();
            drawer.setViewport(0, 0, drawSizeW, drawSizeH);
            drawer.bindTexture(drawer.getInputTextureName(), texture);

            drawer.getVertexMatrix().setIdentity();
            drawer.getVertexMatrix().scale(1 / scale, 1 / scale, 1f, 0, 0, 0);
            drawer.getTextureMatrix().setIdentity();
            cacheFb.bind();
            drawer.draw();

            // Calculate the array of outline
            ByteBuffer byteBuffer = GlHelper.readRegion(0, 0, drawSizeW, drawSizeH);
            IntBuffer intBuffer = byteBuffer.asIntBuffer();
            ((Buffer) intBuffer).position(0);
            intBuffer.get(pixelBuffer);

            cacheFb.unbind();
            drawer.unbindProgram();
            pool.recycleFramebuffer(cacheFb);

            // Example: a 300x150 work size gives min(30, 15) = 15.
            int size = (int) Math.min(0.1f * drawSizeW, 0.1f * drawSizeH);
            JniUtil.getOutlineBackImage(pixelBuffer, drawSizeW, drawSizeH, 100, size);

            // After get() the position sits at the limit, so compact() copies nothing; it only
            // resets the position to 0 and the limit to capacity, which lets put() overwrite the
            // bytes from the start.
            intBuffer.compact();
            intBuffer.put(pixelBuffer);
            ((Buffer) intBuffer).position(0);
            // The IntBuffer is a view of byteBuffer, so the bytes uploaded here are the
            // processed mask.
            outlineTexture.uploadBuffer(drawSizeW, drawSizeH, byteBuffer);
        }

        // The two flags clear only as a pair; setDirty(true) on its own makes every render rebuild
        // the mask.
        if (dirty && pendingRedraw) {
            dirty = false;
            pendingRedraw = false;
        }

        Texture img = outlineTexture;
        Framebuffer imgFb = null;
        // 根据渲染目标对img进行缩放
        if (getLayer() != null && getLayer().getRenderTarget() != null) {
            // The rescaled mask lives in a pooled framebuffer the size of the cache buffer and is
            // recycled after the outline pass.
            imgFb = pool.obtainFramebuffer(1, cacheBuffer.getWidth(), cacheBuffer.getHeight());
            if (drawer == null) {
                drawer = new AntiAliasBlackMaskFilter();
            }
            float scale = computeScale();
            drawer.ensureInitialized();
            drawer.useProgram();
            drawer.setViewport(0, 0,cacheBuffer.getWidth(), cacheBuffer.getHeight());
            drawer.bindTexture(drawer.getInputTextureName(), outlineTexture);

            drawer.getVertexMatrix().setIdentity();
            drawer.getVertexMatrix().scale(scale, scale, 1f, 0, 0, 0);
            drawer.getTextureMatrix().setIdentity();
            drawer.setOpacity(1f);
            drawer.runWithState(imgFb);

            drawer.unbindProgram();
            img = imgFb.getTexture();
        }
        // 绘制outline
        renderer.setColor(params.color);
        renderer.setThreshold(GeometryUtils.fromPercent(params.sizePro, 0f, 0.95f));
        renderer.setOutlineOnly(outlineOnly);
        renderer.render(cacheBuffer, texture, img);
        if (imgFb != null) {
            pool.recycleFramebuffer(imgFb);
        }
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
        if (drawer != null) {
            drawer.destroy();
            drawer = null;
        }
        if (outlineTexture != null) {
            pool.recycleTexture(outlineTexture);
            outlineTexture = null;
        }
        // With the array and the texture gone, the next render reallocates them and so rebuilds
        // the mask.
        pixelBuffer = null;
    }

    public void setOutlineOnly(boolean outlineOnly) {
        this.outlineOnly = outlineOnly;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (getLayer() != null) {
            getLayer().markCacheDirty();
        }
    }

    public void setPendingRedraw(boolean pendingRedraw) {
        this.pendingRedraw = pendingRedraw;
    }

    /**
     * The layer cache is marked dirty only when the params differ by equals(). A non-null argument
     * is stored as a new OutlineParams built from it, and null becomes the none params.
     */
    public void setParams(OutlineParams params) {
        if (!Objects.equals(this.params, params) && getLayer() != null) {
            getLayer().markCacheDirty();
        }
        if (params != null) {
            this.params = new OutlineParams(params);
        } else {
            this.params = OutlineParams.createNoneOutlineParams();
        }
    }

    /**
     * 有渲染目标时，比例为其缩放比例的1.24倍，否则为1
     */
    private float computeScale() {
        if (getLayer() != null) {
            GlBuffer renderTarget = getLayer().getRenderTarget();
            if (renderTarget != null) {
                float fixed = MatrixUtils.scaleOf(renderTarget);
                return fixed * 1.24f;
            }
        }
        return 1f;
    }

}
