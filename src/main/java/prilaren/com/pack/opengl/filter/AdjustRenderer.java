/*
 * Applies eight colour adjustments to a texture in a single fragment shader pass; a fully
 * transparent pixel comes out as zero in all channels. The setters only store values, and onDraw,
 * which GlProgram.draw calls with the program in use, uploads all eight on every draw, so a change
 * shows on the next render. render binds the target, fits the viewport to it and draws the source
 * over the shared quad. The program must first be built with init, since draw returns -1 and draws
 * nothing until then.
 */
package prilaren.com.pack.opengl.filter;

import android.opengl.GLES20;

import gl.render.Framebuffer2;
import gl.render.Texture;

/**
 * Colour adjustment in one pass. Every value is a fraction from 0 to 1 where 0.5 changes nothing;
 * the input is premultiplied and so is the output.
 */
public class AdjustRenderer extends GlProgram {
    /**
     * Passes the quad position through and hands the texture coordinate on unchanged.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    // Each value v becomes s = 2v - 1 in -1..1, then: brightness adds s, contrast and exposure
    // scale by 2^s, saturation mixes with grey by 1 + s, hue turns by s * 180 degrees in YIQ,
    // highlight and shadow lift or lower the bright and dark tones, vibrance saturates muted
    // colours more than vivid ones.
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float brightness;\n" +
            "uniform float contrast;\n" +
            "uniform float saturation;\n" +
            "uniform float hue;\n" +
            "uniform float exposure;\n" +
            "uniform float highlight;\n" +
            "uniform float shadow;\n" +
            "uniform float vibrance;\n" +
            "const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            "const mat3 RGB2YIQ = mat3(0.299, 0.596, 0.212, 0.587, -0.274, -0.523, 0.114, -0.322, 0.311);\n" +
            "const mat3 YIQ2RGB = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);\n" +
            "    c *= pow(2.0, exposure * 2.0 - 1.0);\n" +
            "    c += brightness * 2.0 - 1.0;\n" +
            "    c = (c - 0.5) * pow(2.0, contrast * 2.0 - 1.0) + 0.5;\n" +
            "    float l = dot(c, W);\n" +
            "    c += (shadow * 2.0 - 1.0) * 0.5 * (1.0 - l) * (1.0 - l);\n" +
            "    c += (highlight * 2.0 - 1.0) * 0.5 * l * l;\n" +
            "    c = mix(vec3(dot(c, W)), c, saturation * 2.0);\n" +
            "    float mx = max(c.r, max(c.g, c.b));\n" +
            "    float amount = (mx - (c.r + c.g + c.b) / 3.0) * (1.0 - vibrance * 2.0) * 3.0;\n" +
            "    c = mix(c, vec3(mx), amount);\n" +
            "    vec3 yiq = RGB2YIQ * c;\n" +
            "    float angle = (hue * 2.0 - 1.0) * 3.14159265;\n" +
            "    float cs = cos(angle);\n" +
            "    float sn = sin(angle);\n" +
            "    yiq.yz = vec2(yiq.y * cs - yiq.z * sn, yiq.y * sn + yiq.z * cs);\n" +
            "    c = clamp(YIQ2RGB * yiq, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(c * color.a, color.a);\n" +
            "}";

    /**
     * All start at 0.5, which maps to s = 0 in the shader: exposure and contrast scale by 2^0 = 1,
     * brightness adds 0, the shadow and highlight terms are 0, saturation mixes with factor 1.0,
     * the vibrance amount is 0 and hue turns by 0.
     */
    private float brightness = 0.5f;
    private float contrast = 0.5f;
    private float saturation = 0.5f;
    private float hue = 0.5f;
    private float exposure = 0.5f;
    private float highlight = 0.5f;
    private float shadow = 0.5f;
    private float vibrance = 0.5f;

    public AdjustRenderer() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public static AdjustRenderer create() {
        return new AdjustRenderer();
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    /**
     * No clamping here; for example 0.75 gives s = 0.5, so distances from mid grey scale by 2^0.5,
     * about 1.41, and 0.7 becomes 0.5 + 0.2 * 1.41, about 0.78.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    /**
     * 0 mixes with factor 0 and gives pure grey; 1 mixes with factor 2 and pushes colours twice as
     * far from their grey.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    /**
     * 1 gives s = 1 and doubles every channel before the other steps; 0 halves it.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    /**
     * The shader uses 1 - 2v as the factor, so values above 0.5 turn the amount negative and move
     * channels away from the maximum, saturating muted colours.
     */
    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    @Override
    protected void onDraw() {
        // Each location is looked up by name on every draw; a name the program lacks gives -1,
        // which glUniform1f ignores.
        int program = getProgramId();
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "brightness"), brightness);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "contrast"), contrast);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "saturation"), saturation);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "hue"), hue);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "exposure"), exposure);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "highlight"), highlight);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "shadow"), shadow);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "vibrance"), vibrance);
    }

    /**
     * Draws the adjusted source over the whole target.
     */
    public void render(Framebuffer2 target, Texture source) {
        target.bind();
        // The viewport must match the target's size, or the quad would cover only part of it.
        GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
        // Unflipped coordinates, matching a source whose first row is the bottom one, as in a
        // texture drawn by GL.
        draw(source.id(), GlUtils.VERTEX_BUFFER, GlUtils.TEX_COORD_BUFFER);
        target.unbind();
    }
}
