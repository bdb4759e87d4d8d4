/*
 * Draws the source texture into the target through a GrayscaleFilter, lazily creating,
 * initializing and resizing the effect on each render.
 */
package prilaren.com.pack.preview;

import androidx.annotation.NonNull;

import gl.render.Framebuffer2;
import gl.render.Texture;
import app.render.pool.FramebufferPool;
import render.ignorable.IgnorableRenderer;

import prilaren.com.pack.opengl.filter.GlUtils;
import prilaren.com.pack.effects.GrayscaleFilter;

public class PassThroughFilter extends IgnorableRenderer {

    private GrayscaleFilter effect;

    public PassThroughFilter() {
        effect = new GrayscaleFilter();
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        if (effect != null){
            effect.destroy();
            // Nulling lets render build a fresh effect, so the renderer still works after release.
            effect = null;
        }
    }

    @Override
    public boolean isIgnored() {
        // Returns false regardless of the ignore flag, unlike the other IgnorableRenderer
        // subclasses here.
        return false;
    }

    @Override
    public void render(@NonNull FramebufferPool pool,
                       @NonNull Framebuffer2 target,
                       @NonNull Texture source) {
        if (effect == null){
            effect = new GrayscaleFilter();
        }
        if(!effect.isInitialized()){
            effect.init();
        }

        // Checked on every render so that a target of a new size resizes the effect before
        // drawing.
        if (effect.getWidth() != target.getWidth() || effect.getHeight() != target.getHeight()){
            effect.onOutputSizeChanged(target.getWidth(), target.getHeight());
        }

        target.bind();
        effect.draw(source.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        target.unbind();
    }
}
