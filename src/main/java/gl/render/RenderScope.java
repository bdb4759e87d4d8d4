package gl.render;

/**
 * Applies the state before drawing and restores it after, skipping both when state is null.
 */
public final class RenderScope {
    // Draws the renderable with the given state applied around it, when there is one.
    public static void runScoped(Renderable renderable, Framebuffer2 state) {
        if (state != null) {
            state.bind();
        }
        renderable.draw();
        // Restore runs only if apply ran; an exception from draw skips it.
        if (state != null) {
            state.unbind();
        }
    }
}
