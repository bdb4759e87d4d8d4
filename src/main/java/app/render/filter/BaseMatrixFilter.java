/*
 * Shared base for single-texture filters drawn with a vertex matrix and a texture matrix. Callers
 * fill the two matrix buffers and the quad binder through the getters; prepareDraw rewinds and
 * uploads both matrices and enables the subclass's texture-coordinate attribute, and finishDraw
 * disables that attribute again.
 */
package app.render.filter;

import androidx.annotation.NonNull;

import app.render.geometry.BaseGlDrawer;
import app.render.geometry.TextureQuad;
import gl.render.GlBuffer;

import java.nio.Buffer;

abstract class BaseMatrixFilter extends BaseGlDrawer {
    private final TextureQuad attribBinder = TextureQuad.create();
    private final GlBuffer vertexMatrix = new GlBuffer();
    private final GlBuffer textureMatrix = new GlBuffer();

    public BaseMatrixFilter(String vs, String fs) {
        super(vs, fs);
    }

    public GlBuffer getTextureMatrix() {
        return textureMatrix;
    }

    public TextureQuad getAttribBinder() {
        return attribBinder;
    }

    public GlBuffer getVertexMatrix() {
        return vertexMatrix;
    }

    @Override
    protected void finishDraw() {
        // Turns off the array enabled in prepareDraw so the attribute does not stay enabled after
        // this draw.
        int texCoord = getAttribLocation(getTexCoordAttribute());
        if (texCoord != -1)
            attribBinder.disableAttribArray(texCoord);
    }

    @Override
    protected void prepareDraw() {
        ((Buffer) vertexMatrix.getBuffer()).position(0);
        // The buffer is rewound first because the upload reads from its current position; the cast
        // binds the call to Buffer.position. A uniform the shader lacks or the compiler dropped
        // has location -1 and is skipped.
        if (getUniformLocation("uVertexMatrix") != -1)
            setMatrix4Array("uVertexMatrix", 1, vertexMatrix.getBuffer());
        ((Buffer) textureMatrix.getBuffer()).position(0);
        if (getUniformLocation("uTextureMatrix") != -1)
            setMatrix4Array("uTextureMatrix", 1, textureMatrix.getBuffer());

        int texCoord = getAttribLocation(getTexCoordAttribute());
        if (texCoord != -1) {
            attribBinder.enableAttribArray(texCoord);
            attribBinder.bindAttribute(texCoord);
        }
    }

    @NonNull
    protected abstract String getTexCoordAttribute();
}
