package com.weltetec.blend;

import app.render.geometry.FullScreenQuad;
import app.render.geometry.TextureQuad;
import gl.render.Framebuffer2;
import gl.render.GlBuffer;
import gl.render.GlProgram;

/**
 * A full-screen pass over two textures, inputImageTexture and inputImageTexture2, with a given
 * fragment shader. It gets the varyings textureCoordinate and textureCoordinate2 and the uniform
 * float alpha. getTransform moves the coordinates of both textures, getTransform2 only those of
 * the second.
 */
public class BlendProgram extends GlProgram {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "uniform mat4 uTransform;\n" +
            "uniform mat4 uTransform2;\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            "void main() {\n" +
            "    gl_Position = position;\n" +
            "    vec4 coord = uTransform * vec4(inputTextureCoordinate, 0.0, 1.0);\n" +
            "    textureCoordinate = coord.xy;\n" +
            "    textureCoordinate2 = (uTransform2 * coord).xy;\n" +
            "}";

    private final FullScreenQuad quad = FullScreenQuad.create();
    private final TextureQuad texCoords = TextureQuad.create();
    private final GlBuffer transform = new GlBuffer();
    private final GlBuffer transform2 = new GlBuffer();
    private float alpha = 1f;
    private Framebuffer2 target;

    public BlendProgram(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    /**
     * Builds the program when needed and makes it current.
     */
    public void use() {
        ensureInitialized();
        useProgram();
    }

    /**
     * Back to alpha 1, identity transforms, no viewport and no target.
     */
    public void resetUniforms() {
        alpha = 1f;
        transform.setIdentity();
        transform2.setIdentity();
        setViewport(0, 0, 0, 0);
        target = null;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public GlBuffer getTransform() {
        return transform;
    }

    public GlBuffer getTransform2() {
        return transform2;
    }

    /**
     * The framebuffer draw binds before and unbinds after drawing; null draws into whatever is
     * bound.
     */
    public void setTarget(Framebuffer2 target) {
        this.target = target;
    }

    @Override
    public void draw() {
        if (target != null) {
            target.bind();
        }
        super.draw();
        setFloat("alpha", alpha);
        setMatrix4Array("uTransform", 1, transform.getBuffer());
        setMatrix4Array("uTransform2", 1, transform2.getBuffer());
        int texCoordLoc = getAttribLocation("inputTextureCoordinate");
        if (texCoordLoc != -1) {
            texCoords.enableAttribArray(texCoordLoc);
            texCoords.bindAttribute(texCoordLoc);
        }
        quad.draw(getAttribLocation("position"));
        if (texCoordLoc != -1) {
            texCoords.disableAttribArray(texCoordLoc);
        }
        if (target != null) {
            target.unbind();
        }
    }
}
