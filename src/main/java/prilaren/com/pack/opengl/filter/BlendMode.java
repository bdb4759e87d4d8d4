package prilaren.com.pack.opengl.filter;

/**
 * Rotation applied to texture coordinates by TexCoordUtils; NORMAL keeps them upright.
 */
public enum BlendMode {
    NORMAL
}
