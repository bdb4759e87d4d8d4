/*
 * Contract for drawing a texture area into a framebuffer rectangle keyed by color, threshold and
 * slope, and for destroying the renderer.
 */
package prilaren.com.pack.chroma;

import gl.render.Framebuffer2;
import gl.render.Texture;

import com.prilaren.vavcomposition.utils.entity.AreaF;

public interface FrameRenderer {

    //threshold,slope
    void render(Framebuffer2 dst, int dstX, int dstY, int dstW, int dstH, Texture src, AreaF area, int color, float threshold, float slope);

    void destroy();

}
