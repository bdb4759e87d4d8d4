/*
 * Renders a texture in gray. Each pixel's RGB becomes one weighted sum of its channels and alpha
 * is kept, so pure red (1, 0, 0) becomes gray 0.299.
 */
package prilaren.com.pack.effects;

import java.nio.FloatBuffer;

import prilaren.com.pack.opengl.filter.GlProgram;

public class GrayscaleFilter extends GlProgram {

    public GrayscaleFilter() {
        // The vertex shader passes the position and texture coordinate through unchanged, and the
        // fragment shader samples only inputImageTexture.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n   textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    // Convert to grayscale using NTSC conversion weights\n" +
                        "    lowp float gray = dot(textureColor.rgb, vec3(0.299, 0.587, 0.114));\n" +
                        "    \n" +
                        "    gl_FragColor = vec4(gray, gray, gray, textureColor.a);\n" +
                        "}");
    }


    /**
     * The draw, onInit and onInitialized overrides only call the superclass, so drawing and setup
     * behave as in GlProgram.
     */
    @Override
    public int draw(int texture, FloatBuffer vertBuf, FloatBuffer texBuf) {
        return super.draw(texture, vertBuf, texBuf);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
