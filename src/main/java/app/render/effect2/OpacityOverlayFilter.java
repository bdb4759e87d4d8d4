/*
 * Supplies the two-texture shader that EffectGroup's drawOverlay uses to lay one layer over
 * another. The second texture is scaled by opacity and composited over the first with
 * premultiplied source-over: base + overlay - base * overlay.a. The opacity uniform is uploaded in
 * prepareDraw, so setOpacity must come before the draw it should affect.
 */
package app.render.effect2;

import androidx.annotation.NonNull;

import app.render.filter.DualTextureFilter;

final class OpacityOverlayFilter extends DualTextureFilter {

    /**
     * Starts at 1, so the overlay is drawn unchanged until setOpacity is called.
     */
    private float opacity = 1;

    public OpacityOverlayFilter() {
        // Opacity scales alpha as well. An opaque red base under a half-transparent premultiplied
        // blue overlay (0, 0, 0.5, 0.5) at opacity 1 gives (0.5, 0, 0.5, 1).
        super("precision highp float;\n" +
                "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "uniform float opacity;\n" +
                "\n" +
                "\n" +
                "highp vec4 unpremultiply(in highp vec4 color) {\n" +
                "    color.rgb /= step(1.0, 1.0 - color.a) + color.a;\n" +
                "    return color;\n" +
                "}\n" +
                " \n" +
                "highp vec4 premultiply(in highp vec4 color) {\n" +
                "    color.rgb *= color.a;\n" +
                "    return color;\n" +
                "}\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2)*opacity;\n" +
                "\n" +
                "    gl_FragColor = base + overlay - base * overlay.a;" +
                "}");
    }

    public void setOpacity(float op) {
        this.opacity = op;
    }

    @Override
    protected void finishDraw() {
        super.finishDraw();
    }

    @Override
    protected void prepareDraw() {
        super.prepareDraw();
        setFloat("opacity", opacity);
    }

    @NonNull
    @Override
    protected String getAttributeName() {
        return "position";
    }

}
