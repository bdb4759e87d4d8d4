/*
 * Draws a 2D texture through a matrix-driven quad with two optional fragment effects: an edge fade
 * that softens the texture's border, and a darkening overlay, with the result scaled by an
 * opacity. Setters only store values in fields, and prepareDraw pushes them as uniforms after the
 * base class has loaded the vertex and texture matrices and bound the texture coordinates, so
 * changes take effect on the next draw. The texSize uniform comes from the most recent setViewport
 * call, so the viewport must be set before drawing for the fade width to be right.
 */
package app.render.filter;

import androidx.annotation.NonNull;

public class AntiAliasBlackMaskFilter extends BaseMatrixFilter {
    /**
     * Viewport size in pixels, sent as texSize so the edge fade spans a fixed number of pixels
     * whatever the drawn size.
     */
    private int texWidth;
    private int texHeight;
    private float opacity = 1f;
    private boolean antiAliasingEnabled = false;
    private boolean blackMaskEnabled = false;
    /**
     * The edge fade multiplies four smoothsteps, one per side, each ramping over 5/texSize of the
     * coordinate range, then mixes from transparent black to the sample; with a 500-pixel width
     * the ramp is 0.01, so at uv.x = 0.005 that factor is 0.5. The mask blends black at alpha 0.6
     * over the color: the overlay's rgb is zero, so r.rgb = color.rgb * 0.4 while the alpha stays
     * color.a, and then every channel is multiplied by opacity.
     */
    public AntiAliasBlackMaskFilter() {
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
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform float opacity;\n" +
                        "uniform vec2 texSize;\n" +
                        "uniform int antiAliasingEnabled;" +
                        "uniform int blackMaskEnabled;" +
                        "vec4 antiAliasing2D(sampler2D tex, vec2 uv, vec2 parent, vec4 pos) {\n" +
                        "    float pct = smoothstep(pos.x, pos.x + 5.0/parent.x, uv.x) * smoothstep(pos.y, pos.y + 5.0/parent.y, uv.y) * smoothstep(pos.x, pos.x + 5.0/parent.x, 1.0 - uv.x) * smoothstep(pos.y, pos.y + 5.0/parent.y, 1.0 - uv.y);\n" +
                        "//    pct *= (smoothstep(0.0, 3.0/parent.x, pos.x) * smoothstep(0.0, 3.0/parent.y, pos.y) * smoothstep(0.0, 3.0/parent.x, 1.0 - pos.x) * smoothstep(0.0, 3.0/parent.y, 1.0 - pos.y));\n" +
                        "    return mix(vec4(0.0), texture2D(tex, uv), pct);\n" +
                        "}" +
                        "void main() {\n" +
                        "     vec4 color;\n" +
                        "     if (antiAliasingEnabled == 1) {" +
                        "         color = antiAliasing2D( inputImageTexture, textureCoordinate, texSize, vec4(0.0, 0.0, 1.0, 1.0));\n" +
                        "     } else {\n" +
                        "         color = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     }" +
                        "     if(blackMaskEnabled == 1){" +
                        "         vec4 overlay = vec4(0.0, 0.0, 0.0, 0.6);" +
                        "         vec4 r = color + overlay - color * overlay.a;" +
                        "         gl_FragColor = vec4(r.rgb, color.a) * opacity;\n" +
                        "     }else{" +
                        "         gl_FragColor = color * opacity;\n" +
                        "     }" +
                        "}");
    }

    public void setAntiAliasingEnabled(boolean antiAliasingEnabled) {
        this.antiAliasingEnabled = antiAliasingEnabled;
    }

    public void setBlackMaskEnabled(boolean blackMaskEnabled){
        this.blackMaskEnabled = blackMaskEnabled;
    }

    /**
     * Opacity scales all four output channels, so 0.5 halves both color and alpha.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        super.setViewport(x, y, width, height);
        texWidth = width;
        texHeight = height;
    }

    @Override
    protected void finishDraw() {
        super.finishDraw();
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("opacity", opacity);
        // The flags travel as GLSL int uniforms because the shader compares them with 1.
        setInt("antiAliasingEnabled", antiAliasingEnabled ? 1 : 0);
        setInt("blackMaskEnabled", blackMaskEnabled ? 1 : 0);
        setVec2("texSize", texWidth, texHeight);
    }

    /**
     * Reuses the same vertex shader with a caller-supplied fragment shader, which receives
     * textureCoordinate; prepareDraw still sends opacity, both flags and texSize under the same
     * names.
     */
    public AntiAliasBlackMaskFilter(String fs) {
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
                fs);
    }

    @NonNull
    @Override
    protected String getTexCoordAttribute() {
        return "inputTextureCoordinate";
    }

    /**
     * Name of the sampler uniform in the built-in fragment shader, declared here without an
     * override.
     */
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
