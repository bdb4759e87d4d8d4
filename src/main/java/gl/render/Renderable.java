/*
 * Something that draws, either directly or inside a given framebuffer state.
 */
package gl.render;

public interface Renderable {
    void runWithState(Framebuffer2 state);
    void draw();
}
