/*
 * Wraps a lazily created frame renderer as a pipeline filter that draws the whole input texture
 * into the full destination framebuffer. It passes mode as the key color, 0.8 as the threshold and
 * 0 as the slope. A mode of 0 marks the filter as ignored.
 */
package prilaren.com.pack.chroma;

import androidx.annotation.NonNull;

import gl.render.Framebuffer2;
import gl.render.Texture;

import app.render.pool.FramebufferPool;
import render.ignorable.IgnorableRenderer;

import com.prilaren.vavcomposition.utils.entity.AreaF;

public class ChromaFilter extends IgnorableRenderer {


    private int mode;

    private FrameRenderer renderer;


    public ChromaFilter(int mode) {

        this.mode = mode;
    }

    @Override
    public void release(@NonNull FramebufferPool pool) {
        // Destroying and nulling the renderer lets a later render call build a fresh one.
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
    }

    @Override
    public boolean isIgnored() {
        return mode == 0;
    }

    @Override
    public void render(@NonNull FramebufferPool pool, @NonNull Framebuffer2 dst, @NonNull Texture texture) {

        if (renderer == null)
            renderer = RendererFactory.create();

        // The source area starts at the origin and spans the texture's full width and height.
        AreaF area = new AreaF();
        area.setPos(0, 0);
        area.setSize(texture.getWidth(), texture.getHeight());
        renderer.render(dst, 0, 0, dst.getWidth(), dst.getHeight(), texture, area, mode, 0.8f, 0);
    }


}
