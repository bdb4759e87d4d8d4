/*
 * Renders one Filter over a source texture as a layer step, either as a blend of a filter texture
 * with the source or as a LUT lookup. render fetches the filter texture from FilterTextureCache
 * and calls prepare to build or reuse the effect and size the mask renderer. It draws the effect
 * into a pooled scratch framebuffer, then draws that result into the target through a
 * CutWidthMaskFilter with the original source as overlay. setFilter, or a change in horizontal
 * flip, triggers a rebuild on the next render.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import gl.GlHelper;
import gl.render.BitmapTexture;
import gl.render.Framebuffer;
import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.pool.FramebufferPool;
import render.ignorable.IgnorableRenderer;

import com.weltetec.blend.Blender;
import com.weltetec.blend.BlendFactory;
import com.weltetec.blend.BlendMode;

import prilaren.com.pack.bean.filters.Filter;
import prilaren.com.pack.data.FilterTextureCache;
import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.effects.CutWidthMaskFilter;

public class FilterRender extends IgnorableRenderer {

    private CutWidthMaskFilter frameRenderer;
    private Blender blendEffect;
    private LutEffect lutEffect;

    /**
     * True until the first prepare and after each setFilter; together with lastFlip it decides
     * when the effects are rebuilt.
     */
    private boolean needsRebuild = true;
    private Filter filter;
    private boolean lastFlip;

    public FilterRender(Filter filter) {
        this.filter = filter;
        this.frameRenderer = new CutWidthMaskFilter();
    }

    private void prepare(@NonNull FramebufferPool pool,
                         int width,
                         int height) {

        boolean normalFilter = filter.type != Filter.Type.LUT;

        // A blend effect is rebuilt when the flip changes because the flip is passed in at
        // creation, while the LUT effect takes its flip on each render.
        if (needsRebuild || filter.HFlip != lastFlip){
            if (normalFilter){
                releaseResources();
                // The blend mode is looked up by the filter type's name, so each non-LUT type must
                // match a BlendMode constant or valueOf throws IllegalArgumentException.
                blendEffect = BlendFactory.getInstance().createWithFlip(BlendMode.valueOf(filter.type.name()), filter.HFlip, true);
            } else {
                if (blendEffect != null){
                    blendEffect.destroy();
                }
                if (lutEffect == null){
                    lutEffect = new LutEffect();
                }
            }
            needsRebuild = false;
        }

        if(!frameRenderer.isInitialized()){
            frameRenderer.init();
        }

        if (frameRenderer.getWidth() != width || frameRenderer.getHeight() != height){
            frameRenderer.onOutputSizeChanged(width, height);
        }

        lastFlip = filter.HFlip;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (blendEffect != null){
            blendEffect.destroy();
        }
        if (lutEffect != null){
            lutEffect.release();
        }
        if (frameRenderer != null){
            frameRenderer.destroy();
        }
    }

    @Override
    public boolean isIgnored() {
        return ignore;
    }

    @Override
    public void render(@NonNull FramebufferPool pool,
                       @NonNull Framebuffer2 target,
                       @NonNull Texture source) {

        final int width = target.getWidth();
        final int height = target.getHeight();

        // A null filter draws nothing, leaving the target as it was.
        if (filter  == null){
            return;
        }

        boolean normalFilter = filter.type != Filter.Type.LUT;

        BitmapTexture filterTexture;
        if (normalFilter){
            filterTexture = FilterTextureCache.getInstance().getFilterTexture(filter, width, height);
        } else {
            filterTexture = FilterTextureCache.getInstance().getFilterTexture(filter, 512, 512);
        }

        // prepare runs only after the null check, since it reads filter.type and filter.HFlip.
        prepare(pool, width, height);

        // save to the pools Framebuffer, this Framebuffer is recycled at the end of render().
        Framebuffer tempFramebuffer = pool.obtainFramebuffer(1,width, height);
        tempFramebuffer.bind();
        // Clears the pooled framebuffer, since a recycled one may still hold an earlier frame's
        // pixels.
        GlHelper.clear(0);
        tempFramebuffer.unbind();

        {
            if (normalFilter){
                blendEffect.blend(tempFramebuffer,
                        target.getWidth(),
                        target.getHeight(),
                        source,
                        filterTexture,
                        filter.currLutPercent);
            } else {
                lutEffect.flipHorizontal = filter.HFlip;
                lutEffect.flipVertical = true;
                lutEffect.render(tempFramebuffer,
                        target.getWidth(),
                        target.getHeight(),
                        source,
                        filterTexture,
                        filter.currLutPercent);
            }

            target.bind();

            // The filtered result in tempFramebuffer is the input texture; the original source is
            // the overlay, whose shape it is cut to.
            frameRenderer.setOverlayTexture(source.id(), false);
            frameRenderer.draw(tempFramebuffer.getTexture().id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);

            target.unbind();

            // return the Framebuffer to pools.
            pool.recycleFramebuffer(tempFramebuffer);
        }
    }

    /**
     * Destroys the blend effect and releases the LUT effect but keeps frameRenderer, which only
     * release destroys.
     */
    public void releaseResources() {
        if (blendEffect != null){
            blendEffect.destroy();
        }
        if (lutEffect != null){
            lutEffect.release();
        }
    }

    /**
     * Forces prepare() to rebuild the effects on the next render; getLayer() must be set when this
     * is called.
     */
    public void setFilter(Filter filter){
        this.filter = filter;
        needsRebuild = true;
        getLayer().markCacheDirty();
    }
}
