/*
 * Drives PreviewRenderer during an export through the ExportListener2 callbacks. onSetup creates a
 * framebuffer pool, optionally copies a bitmap from BitmapSource into a pooled framebuffer, and
 * initializes the preview. onDraw renders each frame, blending it with that bitmap when one was
 * loaded. onFinish returns the pooled objects and drops the pool, which the next onSetup rebuilds.
 */
package prilaren.com.pack.preview;

import android.graphics.Bitmap;

import gl.GlHelper;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.Texture;
import app.render.filter.AntiAliasBlackMaskFilter;
import app.render.pool.FramebufferPool;
import app.render.pool.Tex2dFramebufferPool;

import com.weltetec.blend.Blender;
import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;
import com.prilaren.vavcomposition.export.ExportConfig;
import com.prilaren.vavcomposition.export.ExportListener2;

import prilaren.com.pack.bean.Project;
import prilaren.com.pack.utils.BitmapUtil;

public class ProjectRenderer implements ExportListener2 {

    private final PreviewRenderer previewRenderer;

    private FramebufferPool cache;
    private Framebuffer sourceTexture;
    private Framebuffer blendedTexture;
    private Blender blendEffect;
    private BitmapSource bitmapSource;

    public ProjectRenderer(Project project) {
        this.previewRenderer = new PreviewRenderer(project);
    }

    public void setBitmapSource(BitmapSource source){
        this.bitmapSource = source;
    }

    @Override
    public void onSetup(ExportConfig cfg, int width, int height) {
        if (cache == null){
            cache = new Tex2dFramebufferPool();
            cache.setLimit(100 * 1024 * 1024);
        }

        if (bitmapSource != null){
            Bitmap bmp = bitmapSource.getBitmap(width, height);

            if (bmp != null) {
                // The upload texture is temporary; it goes back to the pool once its contents are
                // copied.
                Texture texture = cache.obtainTexture(1, width, height);
                texture.uploadBitmap(bmp);

                // Obtained only once, so it keeps the size of the first onSetup until onFinish
                // returns it.
                if (sourceTexture == null){
                    sourceTexture = cache.obtainFramebuffer(1, width, height);
                }

                // copy the bitmap into the source framebuffer that is blended with every frame
                AntiAliasBlackMaskFilter renderer = new AntiAliasBlackMaskFilter();
                renderer.ensureInitialized();
                renderer.setViewport(0,0,width, height);
                renderer.useProgram();
                renderer.bindTexture(renderer.getInputTextureName(), texture);
                GlBuffer buffer = renderer.getVertexMatrix();
                buffer.setIdentity();
                // Flips Y, since the bitmap's rows are uploaded top row first while GL
                // framebuffers put row 0 at the bottom.
                buffer.flipY();
                renderer.runWithState(sourceTexture);

                // The bitmap is recycled here, so a BitmapSource must not return a bitmap it still
                // needs.
                BitmapUtil.recycleSafely(bmp);
                cache.recycleTexture(texture);

                renderer.unbindProgram();
                renderer.destroy();
            }
        }

        previewRenderer.initialize(cache, width, height);
    }

    @Override
    public void onDraw(ExportConfig cfg, Framebuffer2 framebuffer, long timeUs) {
        if (!previewRenderer.isInitialized()){
            return;
        }

        // Without a loaded bitmap the preview is drawn straight into the export framebuffer.
        if (sourceTexture == null){
            previewRenderer.render(framebuffer, timeUs);
        } else {
            if (blendedTexture == null){
                blendedTexture = cache.obtainFramebuffer(1, framebuffer.getWidth(), framebuffer.getHeight());
            }

            blendedTexture.bind();
            // Cleared each frame because the same pooled framebuffer is reused for every frame.
            GlHelper.clear(0);
            blendedTexture.unbind();
            previewRenderer.render(blendedTexture, timeUs);

            if (blendEffect == null){
                blendEffect = BlendFactory.getInstance().createBlender(BlendMode.NORMAL);
            }

            // NORMAL blending at strength 1.0 combines the preview frame with the bitmap copy into
            // the export framebuffer.
            blendEffect.blend(framebuffer,
                    framebuffer.getWidth(),
                    framebuffer.getHeight(),
                    blendedTexture.getTexture(),
                    sourceTexture.getTexture(),
                    1.0f);

        }
    }

    @Override
    public void onFinish() {
        // Preview resources are released first, before the pool is trimmed and dropped.
        previewRenderer.releaseResources();

        if (sourceTexture != null){
            cache.recycleFramebuffer(sourceTexture);
            sourceTexture = null;
        }

        if (blendedTexture != null){
            cache.recycleFramebuffer(blendedTexture);
            blendedTexture = null;
        }

        if (blendEffect != null){
            blendEffect.destroy();
            blendEffect = null;
        }

        if (cache != null){
            cache.trim();
            cache = null;
        }
    }

    public interface BitmapSource {
        Bitmap getBitmap(int width, int height);
    }
}
