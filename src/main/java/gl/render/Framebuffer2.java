package gl.render;

/**
 * Something GL can draw into: a texture-backed framebuffer or a window surface. bind makes it the
 * draw target, unbind goes back to the default framebuffer.
 */
public interface Framebuffer2 {
    int getWidth();

    int getHeight();

    void bind();

    void unbind();
}
