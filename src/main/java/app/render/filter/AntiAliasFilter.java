/*
 * Draws an external OES texture, such as one fed by a SurfaceTexture, onto a matrix-driven quad
 * with an optional edge fade and an opacity multiplier. prepareDraw runs the base matrix and
 * coordinate setup, then sends opacity, the fade flag and the viewport size recorded by
 * setViewport.
 */
package app.render.filter;

import androidx.annotation.NonNull;

public class AntiAliasFilter extends BaseMatrixFilter {
    private int texWidth;
    private int texHeight;
    private float opacity = 1f;
    /**
     * Sent as an int 0 or 1 in prepareDraw because the shader tests the uniform against 1.
     */
    private boolean antiAliasingEnabled = false;

    /**
     * The fragment shader needs the GL_OES_EGL_image_external extension to sample a
     * samplerExternalOES. The fade inlines the four-sided smoothstep over 5/texSize, so a
     * 1000-pixel-high viewport fades over the top and bottom 0.005 of the coordinate range, mixing
     * toward transparent black.
     */
    public AntiAliasFilter() {
        super("attribute vec4 position;\n" +
                        "attribute vec2 inputTextureCoordinate;\n" +
                        "\n" +
                        "uniform mat4 uVertexMatrix;\n" +
                        "uniform mat4 uTextureMatrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "\n" +
                        "void main(){\n" +
                        "    gl_Position = uVertexMatrix*position;\n" +
                        "    textureCoordinate = (uTextureMatrix*vec4(inputTextureCoordinate,0,1)).xy;\n" +
                        "}",
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform samplerExternalOES inputImageTexture;\n" +
                        "uniform float opacity;\n" +
                        "uniform vec2 texSize;\n" +
                        "uniform int antiAliasingEnabled;" +
                        "void main() {\n" +
                        "     vec4 color;\n" +
                        "     if (antiAliasingEnabled == 1) {" +
                        "         vec4 pos = vec4(0.0, 0.0, 1.0, 1.0);\n" +
                        "         float pct = smoothstep(pos.x, pos.x + 5.0/texSize.x, textureCoordinate.x) * smoothstep(pos.y, pos.y + 5.0/texSize.y, textureCoordinate.y) * smoothstep(pos.x, pos.x + 5.0/texSize.x, 1.0 - textureCoordinate.x) * smoothstep(pos.y, pos.y + 5.0/texSize.y, 1.0 - textureCoordinate.y);\n" +
                        "         color = mix(vec4(0.0), texture2D(inputImageTexture, textureCoordinate), pct);\n" +
                        "     } else {\n" +
                        "         color = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     }" +
                        "     gl_FragColor = color * opacity;\n" +
                        "}");
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Keeps the viewport size so texSize matches the drawn area in pixels.
     */
    @Override
    public void setViewport(int x, int y, int width, int height) {
        super.setViewport(x, y, width, height);
        texWidth = width;
        texHeight = height;
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("opacity", opacity);
        setInt("antiAliasingEnabled", antiAliasingEnabled ? 1 : 0);
        setVec2("texSize", texWidth, texHeight);
    }

    @NonNull
    @Override
    protected String getTexCoordAttribute() {
        return "inputTextureCoordinate";
    }

    @NonNull
    public String getInputTextureName() {
        return "inputImageTexture";
    }

    @NonNull
    @Override
    protected String getAttributeName() {
        return "position";
    }
}
