/*
 * Reports whether a GL object has a non-null framebuffer attached.
 */
package gl.render;

public final class FramebufferCheck {
    public static boolean hasFramebuffer(GlObject object) {
        return object.getFramebuffer() != null;
    }
}
