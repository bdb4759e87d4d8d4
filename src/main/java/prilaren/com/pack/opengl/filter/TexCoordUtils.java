package prilaren.com.pack.opengl.filter;

/**
 * Texture coordinates for the GlUtils.VERTEX_BUFFER quad, with optional flips.
 */
public final class TexCoordUtils {
    private static final float[] NORMAL_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    private TexCoordUtils() {
    }

    /**
     * A new array of four (s, t) pairs; a flip mirrors s or t about 0.5.
     */
    public static float[] getCoords(BlendMode rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = NORMAL_COORDS.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
