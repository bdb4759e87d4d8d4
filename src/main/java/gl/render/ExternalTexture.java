/*
 * Marker for GL objects that use the external texture target.
 */
package gl.render;

public interface ExternalTexture extends GlObject {
}
