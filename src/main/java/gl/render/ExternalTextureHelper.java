/*
 * Gives every ExternalTexture the same external OES target and binding query, whichever instance
 * is passed.
 */
package gl.render;

import android.opengl.GLES11Ext;

public final class ExternalTextureHelper {
    public static int getTarget(ExternalTexture texture) {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public static int getBindingQuery(ExternalTexture texture) {
        return GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES;
    }
}
