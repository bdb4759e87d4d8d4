/*
 * Common handle for GL objects: id, target, binding, optional framebuffer, and teardown.
 */
package gl.render;

public interface GlObject {
    boolean isInitialized();

    int id();

    int getTarget();

    int getBindingQuery();

    Framebuffer getFramebuffer();

    void attachFramebuffer(Framebuffer framebuffer);

    boolean isFramebufferReady();

    boolean matchesSampler(TextureParams params);

    void bind();

    void unbind();

    void destroy();
}
