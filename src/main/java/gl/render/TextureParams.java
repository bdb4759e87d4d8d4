/*
 * Fixed sampler settings, linear filtering with clamp-to-edge wrapping, that can be applied to any
 * GL object's target.
 */
package gl.render;

import android.opengl.GLES20;

public final class TextureParams {

    public final int minFilter;
    public final int magFilter;
    public final int wrapS;
    public final int wrapT;

    public TextureParams() {
        minFilter = GLES20.GL_LINEAR;
        magFilter = GLES20.GL_LINEAR;
        wrapS = GLES20.GL_CLAMP_TO_EDGE;
        wrapT = GLES20.GL_CLAMP_TO_EDGE;
    }

    public void applyTo(GlObject textureObject) {
        int target = textureObject.getTarget();
        // glTexParameteri affects the texture bound to the target, so the object is bound first
        // and unbound after the four settings.
        textureObject.bind();
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        textureObject.unbind();
    }
}
