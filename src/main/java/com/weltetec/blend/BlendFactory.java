/*
 * Builds shader-backed Blenders from one shared factory. A mode picks a one-line GLSL body for
 * blendColor, fragmentShader wraps it in a shader that composites over onto background, and
 * ModeBlender draws that shader through its own BlendProgram. Each create call returns a new
 * Blender with its own program.
 */
package com.weltetec.blend;

/**
 * Makes Blenders for blend modes. Colours are premultiplied: the mode's function mixes the
 * unpremultiplied colours, and the result is composited source-over as in the W3C compositing
 * rules.
 */
public final class BlendFactory {
    /**
     * The factory has no fields besides this instance, so every caller gets the same object.
     */
    private static final BlendFactory INSTANCE = new BlendFactory();

    private BlendFactory() {
    }

    public static BlendFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Same as createWithFlip with both flips off.
     */
    public Blender createBlender(BlendMode mode) {
        return createWithFlip(mode, false, false);
    }

    /**
     * A Blender whose over texture is mirrored horizontally and/or vertically.
     */
    public Blender createWithFlip(BlendMode mode, boolean flipHorizontal, boolean flipVertical) {
        // Shader text is built anew for each Blender, so two blenders of the same mode never share
        // a program.
        return new ModeBlender(fragmentShader(blendFunction(mode)), flipHorizontal, flipVertical);
    }

    /**
     * Body of vec3 blendColor(vec3 b, vec3 s), b the background and s the over colour.
     */
    private static String blendFunction(BlendMode mode) {
        // A null mode throws here, since a switch on an enum dereferences it; BlendEffect maps
        // null to NORMAL before calling.
        switch (mode) {
            case DARKEN:
                return "return min(b, s);";
            case MULTIPLY:
                return "return b * s;";
            case COLORBURN:
                // The divisor is floored at 0.0001, so s = 0 gives 1 - min(1, (1 - b) / 0.0001) =
                // 0 for any b below 1, and 1 for b = 1, instead of dividing by zero.
                return "return vec3(1.0) - min(vec3(1.0), (vec3(1.0) - b) / max(s, vec3(0.0001)));";
            case LINEARBURN:
                return "return max(b + s - vec3(1.0), vec3(0.0));";
            case DARKERCOLOR:
                return "return lum(b) < lum(s) ? b : s;";
            case LIGHTEN:
                return "return max(b, s);";
            case SCREEN:
                return "return b + s - b * s;";
            case COLORDODGE:
                // 1 - s is floored the same way, so s = 1 drives any b above 0 to 1.
                return "return min(vec3(1.0), b / max(vec3(1.0) - s, vec3(0.0001)));";
            case LIGHTERCOLOR:
                return "return lum(b) > lum(s) ? b : s;";
            case OVERLAY:
                // step(0.5, x) is 0 below 0.5 and 1 from 0.5 up, choosing the multiply or screen
                // branch; OVERLAY tests b here, HARDLIGHT below tests s.
                return "return mix(2.0 * b * s, vec3(1.0) - 2.0 * (vec3(1.0) - b) * (vec3(1.0) - s), step(0.5, b));";
            case SOFTLIGHT:
                return "return (vec3(1.0) - 2.0 * s) * b * b + 2.0 * s * b;";
            case HARDLIGHT:
                return "return mix(2.0 * b * s, vec3(1.0) - 2.0 * (vec3(1.0) - b) * (vec3(1.0) - s), step(0.5, s));";
            case DIVIDE:
                // Zero s is floored, so it drives any b above 0 to 1.
                return "return min(vec3(1.0), b / max(s, vec3(0.0001)));";
            case NORMAL:
            default:
                return "return s;";
        }
    }

    /**
     * Alpha scales the over colour and its alpha together. Both colours are unpremultiplied, with
     * zero alpha giving black. The blend is weighted against s by background alpha, then
     * composited source-over. For MULTIPLY, base rgb 0.25 at alpha 0.5 and opaque over 0.8 give b
     * 0.5, blend 0.4, mixed 0.5*0.8 + 0.5*0.4 = 0.6, and output 0.6 at alpha 1.
     */
    static String fragmentShader(String blendFunction) {
        return "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform float alpha;\n" +
                "float lum(vec3 c) {\n" +
                "    return dot(c, vec3(0.3, 0.59, 0.11));\n" +
                "}\n" +
                "vec3 blendColor(vec3 b, vec3 s) {\n" +
                "    " + blendFunction + "\n" +
                "}\n" +
                "void main() {\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec4 over = texture2D(inputImageTexture2, textureCoordinate2) * alpha;\n" +
                "    vec3 b = base.a > 0.0 ? base.rgb / base.a : vec3(0.0);\n" +
                "    vec3 s = over.a > 0.0 ? over.rgb / over.a : vec3(0.0);\n" +
                "    vec3 mixed = (1.0 - base.a) * s + base.a * clamp(blendColor(b, s), 0.0, 1.0);\n" +
                "    gl_FragColor = vec4(mixed * over.a + base.rgb * (1.0 - over.a),\n" +
                "            over.a + base.a * (1.0 - over.a));\n" +
                "}";
    }
}
