/*
 * Wraps a colour lookup-table fragment shader in a BlendProgram, which is given the shader source.
 * The image and the table are bound to the two sampler uniforms named by the getters.
 */
package prilaren.com.pack.effects;

import com.weltetec.blend.BlendProgram;

/**
 * Colour lookup through a 512x512 table of 8x8 tiles, each tile one of 64 blue levels with red
 * across and green down. alpha mixes the looked-up colour with the original.
 */
public class LutRenderer extends BlendProgram {
    /**
     * Colour is unpremultiplied before the lookup and premultiplied again after. Blue is scaled to
     * 0–63, and the two neighbouring tiles are blended by the fraction. For example, blue 0.5
     * gives 31.5, which mixes tiles 31 and 32 half and half; tile 31 sits at row 3, column 7,
     * origin (0.875, 0.375). The half-texel inset keeps samples from bleeding into the next tile.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float alpha;\n" +
            "vec2 tile(float index, vec2 rg) {\n" +
            "    float row = floor(index / 8.0);\n" +
            "    vec2 origin = vec2(index - row * 8.0, row) * 0.125;\n" +
            "    return origin + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * rg;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 c = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);\n" +
            "    float blue = c.b * 63.0;\n" +
            "    vec3 low = texture2D(inputImageTexture2, tile(floor(blue), c.rg)).rgb;\n" +
            "    vec3 high = texture2D(inputImageTexture2, tile(ceil(blue), c.rg)).rgb;\n" +
            "    vec3 looked = mix(low, high, fract(blue));\n" +
            "    gl_FragColor = vec4(mix(c, looked, alpha) * color.a, color.a);\n" +
            "}";

    public LutRenderer() {
        super(FRAGMENT_SHADER);
    }

    /**
     * Must match the image sampler's name in the shader.
     */
    public String getInputTextureName() {
        return "inputImageTexture";
    }

    /**
     * Must match the lookup table sampler's name in the shader.
     */
    public String getLutTextureUniform() {
        return "inputImageTexture2";
    }
}
